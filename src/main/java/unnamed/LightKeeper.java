/*
 * Thread that keeps the display backlight on by calling DeviceControl.setLights(0, 100) in a loop
 * for as long as it runs.
 */
package unnamed;

import com.nokia.mid.ui.DeviceControl;
import com.lannonia.droidbridge.crashreporter.CrashReporter;

final class LightKeeper extends Thread
{
    LightKeeper(GameMidlet parent)
    {
    }

    public final void keepLightsOn()
    {
        // refreshes the backlight every five seconds, forever
        while (true)
        {
            DeviceControl.setLights(0, 100);
            try
            {
                Thread.sleep(5000);
            }
            catch (InterruptedException ex)
            {
                // An interrupt only cuts one sleep short; the loop carries on.
                ex.printStackTrace();
            }
        }
    }

    @Override
    public final void run()
    {
        try
        {
            keepLightsOn();
        }
        catch (Throwable ex)
        {
            // Any Throwable ends the loop for good and is passed to CrashReporter.
            CrashReporter.crashReport(ex);
        }
    }
}
