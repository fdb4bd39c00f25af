/*
 * Checks sensor values against a limit: getIntOp turns an operator string such as "ge" into one of
 * the OP_ codes, and isMet applies that code to a value and a limit.
 */
package com.lannonia.droidbridge.device.android.sensors;

import java.util.HashMap;

public class AndroidSensorUtils {

	public final static int OP_EQUALS = 0;
	
	public final static int OP_GREATER_THAN = 1;
	
	public final static int OP_GREATER_THAN_OR_EQUALS = 2;
	
	public final static int OP_LESS_THAN = 3;
	
	public final static int OP_LESS_THAN_OR_EQUALS = 4;
	
	/*
	 * This map converts operator strings to ints so
	 * that the evaluation can be done quickly.
	 */
	private static HashMap<String, Integer> sOpMap = new HashMap<String, Integer>();
	
	static {
		sOpMap.put("eq", OP_EQUALS);
		sOpMap.put("gt", OP_GREATER_THAN);
		sOpMap.put("ge", OP_GREATER_THAN_OR_EQUALS);
		sOpMap.put("lt", OP_LESS_THAN);
		sOpMap.put("le", OP_LESS_THAN_OR_EQUALS);
	}

	public AndroidSensorUtils() {}
	
	public static int getIntOp(String op) {
		// Unknown or null operator strings are not in the map, so they come back as -1.
		int result = -1;
		Integer val = sOpMap.get(op);
		if (val != null) {
			result = val.intValue();
		}
		return result;
	}
	
	/*
	 * op should be one of the ints defined above
	 */
	public static boolean isMet(double value, double limit, int op) {
		// Any code outside 0 to 4, such as the -1 from getIntOp, matches no case and gives false.
		boolean result = false;
		
		switch (op) {
			case OP_EQUALS:
				// Exact double comparison, so 0.1 + 0.2 against a limit of 0.3 is not met.
				result = (value == limit);
				break;
			case OP_GREATER_THAN:
				result = (value > limit);
				break;
			case OP_GREATER_THAN_OR_EQUALS:
				result = (value >= limit);
				break;
			case OP_LESS_THAN:
				result = (value < limit);
				break;
			case OP_LESS_THAN_OR_EQUALS:
				result = (value <= limit);
				break;
		}
		
		return result;
	}
}
