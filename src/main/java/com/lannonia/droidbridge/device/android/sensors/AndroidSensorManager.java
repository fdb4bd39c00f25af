package com.lannonia.droidbridge.device.android.sensors;

import com.lannonia.droidbridge.util.MIDletSystemProperties;

/**
 * Sets up the sensor API support for MIDlets.
 */
public class AndroidSensorManager 
{
    /**
     * Publishes the supported sensor API version as a system property.
     */
    public static void init()
    {
        MIDletSystemProperties.setProperty("microedition.sensor.version", "1.2");
    }
}
