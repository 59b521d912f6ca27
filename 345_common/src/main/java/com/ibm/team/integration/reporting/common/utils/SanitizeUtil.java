/*
 * Turns a string into canonical text of a declared type for SQL or SPARQL queries; both public
 * methods share the same per-type rules, and unconvertible input yields a default rather than an
 * error.
 */
package com.ibm.team.integration.reporting.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SanitizeUtil {
	private SanitizeUtil(){		
	}
	
	/**
	 * String values, and any type not listed, are returned exactly as given.
	 */
	public static String sanitizeSqlValue(String value, SanitizeValueType sanitizeValueType){
		switch(sanitizeValueType){
		case String:
			break;
		case Boolean:
			return sanitizeBoolean(value);
		case Date:
			return sanitizeDate(value);
		case Integer:
			return sanitizeInteger(value);
		default:
			break;
		}
		return value;
	}
	
	public static String sanitizeSparqlValue(String value, SanitizeValueType sanitizeValueType){
		switch(sanitizeValueType){
		case String:
			break;
		case Boolean:
			return sanitizeBoolean(value);
		case Date:
			return sanitizeDate(value);
		case Integer:
			return sanitizeInteger(value);
		default:
			break;
		}
		return value;
	}
	
	/**
	 * Only "true" in any letter case gives "true"; "yes", "1" or null give "false".
	 */
	private static String sanitizeBoolean(String booleanValue){
		Boolean returnValue = false;
		try{
			returnValue = new Boolean(booleanValue);
		} catch(Exception e){
			returnValue = false;
		}			
		return returnValue.toString();
	}
	
	private static String sanitizeDate(String dateValue){
		// Parsing and reformatting with one pattern normalises "2024-3-7" to "2024-03-07".
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Calendar sanitizedDate = Calendar.getInstance();
		try {
			Date date = dateFormat.parse(dateValue);
			sanitizedDate.setTime(date);
		} catch (ParseException e) {
			// unparsable input falls back to the current date
		}
		return dateFormat.format(sanitizedDate.getTime());
	}
	
	/**
	 * Null, non-numeric or out-of-range input such as "abc" or "3000000000" throws
	 * NumberFormatException and yields "0".
	 */
	private static String sanitizeInteger(String integerValue){
		Integer returnValue = 0;
		try{
			returnValue = new Integer(integerValue);
		} catch(Exception e){
			returnValue = 0;
		}			
		return returnValue.toString();
	}

	public static enum SanitizeValueType {
		Boolean, Date, Integer, String
	}
}
