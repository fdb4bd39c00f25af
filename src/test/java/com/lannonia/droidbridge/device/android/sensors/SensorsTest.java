/*
 * Checks that AndroidSensorManager.init publishes the sensor version as a system property, and
 * that AndroidSensorUtils maps the operator names eq, gt, ge, lt and le to the codes 0 to 4 and
 * evaluates each code against a limit. An unknown name maps to -1, and that code is never met.
 */
package com.lannonia.droidbridge.device.android.sensors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SensorsTest {

	@Test
	public void initPublishesTheSensorVersion() {
		AndroidSensorManager.init();
		assertEquals("1.2", System.getProperty("microedition.sensor.version"));
	}

	@Test
	public void operatorsAreParsedAndEvaluated() {
		String[] names = { "eq", "gt", "ge", "lt", "le" };
		// rows: op; columns: value below, equal to and above the limit 2
		boolean[][] met = { { false, true, false }, { false, false, true }, { false, true, true },
				{ true, false, false }, { true, true, false } };
		for (int i = 0; i < names.length; i++) {
			int op = AndroidSensorUtils.getIntOp(names[i]);
			assertEquals(i, op);
			for (int v = 0; v < 3; v++) {
				assertEquals(names[i] + " " + (v + 1), met[i][v], AndroidSensorUtils.isMet(v + 1, 2, op));
			}
		}
		assertEquals(-1, AndroidSensorUtils.getIntOp("ne"));
		// The code -1 from an unknown name is never met, even when the value equals the limit.
		assertFalse(AndroidSensorUtils.isMet(2, 2, -1));
		// isMet accepts fractional values: 2.5 is above the limit 2.
		assertTrue(AndroidSensorUtils.isMet(2.5, 2, AndroidSensorUtils.OP_GREATER_THAN));
	}
}
