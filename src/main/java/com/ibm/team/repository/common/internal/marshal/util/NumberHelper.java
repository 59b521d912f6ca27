/*
 * Converts a Number or a String to a primitive type. Each method narrows a Number with its
 * xxxValue() call and parses a String strictly, and throws IllegalArgumentException naming the
 * target type for null or any other type.
 */
package com.ibm.team.repository.common.internal.marshal.util;

public class NumberHelper {
	private static IllegalArgumentException createIllegalArgumentException(Class claz) {
		return new IllegalArgumentException("The value cannot be converted to an " + claz.getName());
	}
	 
	public static int getInteger(Object value) throws IllegalArgumentException {
		int rValue;
	
		// Narrowing a Number does not check range: a Long of 3000000000 becomes -1294967296, and a
		// Double of 2.9 becomes 2.
		if(value instanceof Number) {
			rValue = ((Number)value).intValue();
		} else if(value instanceof String) {
			// Parsing rejects "2.9" or " 12" with NumberFormatException, which is itself an
			// IllegalArgumentException, so a caller catching that type sees both kinds of failure.
			rValue = Integer.parseInt((String)value);
		} else {
			throw createIllegalArgumentException(int.class);	
		}
		return rValue;
	}
	
	public static long getLong(Object value) throws IllegalArgumentException {
		long rValue;
	
		if(value instanceof Number) {
			rValue = ((Number)value).longValue();
		} else if(value instanceof String) {
			rValue = Long.parseLong((String)value);
		} else {
			throw createIllegalArgumentException(long.class);	
		}
		return rValue;
	}
	
	public static short getShort(Object value) throws IllegalArgumentException {
		short rValue;
	
		if(value instanceof Number) {
			rValue = ((Number)value).shortValue();
		} else if(value instanceof String) {
			rValue = Short.parseShort((String)value);
		} else {
			throw createIllegalArgumentException(short.class);	
		}
		return rValue;
	}
	
	public static float getFloat(Object value) throws IllegalArgumentException {
		float rValue;
	
		if(value instanceof Number) {
			rValue = ((Number)value).floatValue();
		} else if(value instanceof String) {
			rValue = Float.parseFloat((String)value);
		} else {
			throw createIllegalArgumentException(float.class);	
		}
		return rValue;
	}
	
	public static double getDouble(Object value) throws IllegalArgumentException {
		double rValue;
	
		if(value instanceof Number) {
			rValue = ((Number)value).doubleValue();
		} else if(value instanceof String) {
			rValue = Double.parseDouble((String)value);
		} else {
			throw createIllegalArgumentException(double.class);	
		}
		return rValue;
	}
	
	public static byte getByte(Object value) throws IllegalArgumentException {
		byte rValue;		
		
		// An Integer of 200 narrows to -56, while the string "200" fails to parse because it is
		// out of byte range.
		if(value instanceof Number) {
			rValue = ((Number)value).byteValue();
		} else if(value instanceof String) {
			rValue = Byte.parseByte((String)value);
		} else {
			throw createIllegalArgumentException(byte.class);	
		}
		return rValue;
	}	
}
