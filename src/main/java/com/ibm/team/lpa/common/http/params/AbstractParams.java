/*
 * Static helpers that read and write named values in an HttpParams collection. Most accessors
 * first call validateArguments, which rejects a null params or a null or empty name with
 * IllegalArgumentException, then either delegate to the matching HttpParams method or inspect the
 * raw value themselves so that both typed and String forms are accepted. validate checks a list of
 * required names, and initProperties loads a Properties set in bulk.
 */
package com.ibm.team.lpa.common.http.params;

import com.ibm.team.jfs.app.InitializationException;
import com.ibm.team.lpa.common.internal.nls.Messages;
import com.ibm.team.lpa.common.util.NLS;

import java.util.Map;
import java.util.Properties;

import org.apache.http.params.HttpParams;

public abstract class AbstractParams {

	protected static final String NULL_PARAMS = "HttpParams argument 'params' must not be null"; //$NON-NLS-1$
	protected static final String NULL_NAME = "String argument 'name' must not be null"; //$NON-NLS-1$
	protected static final String EMPTY_NAME = "String argument 'name' must not be empty"; //$NON-NLS-1$

	
	/**
	 * Each entry is copied as is with its key cast to String; no name validation is done here.
	 */
	public static void initProperties(HttpParams params, Properties props) {
		for (Map.Entry<Object, Object> entry : props.entrySet()) {
			params.setParameter((String)entry.getKey(), entry.getValue());
		}	
	}
	
	/**
	 * Stops at the first required name whose value is null or an empty String and throws
	 * InitializationException naming it; a non-String value of any kind passes.
	 */
	public static void validate(HttpParams params, String[] requiredPNames) throws InitializationException{
		for (String requiredParam: requiredPNames){
			Object foundObj = params.getParameter(requiredParam);			
			if ((foundObj == null) ||
				(foundObj instanceof String && ((String)foundObj).length()==0)
				){
				throw new InitializationException(NLS.bind(Messages.getServerString("AbstractParams.MissingRequired"), requiredParam)); //$NON-NLS-1$
			}			
		}
	}
	
	
	protected static void validateArguments(HttpParams params, String name) {
		if (params == null) {
			throw new IllegalArgumentException(NULL_PARAMS);
		}
		if (name == null) {
			throw new IllegalArgumentException(NULL_NAME);
		}
		if (name.length() == 0) {
			throw new IllegalArgumentException(EMPTY_NAME);
		}
	}
	
	/**
	 * Returns null both when the name is absent and when the stored value is not an instance of
	 * cls.
	 */
	public static Object getParameter(HttpParams params, String name,
			Class cls) {
		validateArguments(params, name);

		Object localHttpParams = params.getParameter(name);
		return cls.isInstance(localHttpParams) ? localHttpParams : null;
	}


	public static String getStringParameter(HttpParams params, String name, String defaultVal) {
		validateArguments(params, name);

		Object localHttpParams = params.getParameter(name);
		return (localHttpParams instanceof String ? (String)localHttpParams : defaultVal);
	}

	public static String getStringParameter(HttpParams params, String name) {
		validateArguments(params, name);

		Object localHttpParams = params.getParameter(name);
		return (localHttpParams instanceof String ?  (String)localHttpParams : null);
	}

	/**
	 * A String is parsed with Boolean.valueOf, so only "true" in any letter case gives true and
	 * "yes" gives false; a value of any other type falls back to defaultVal.
	 */
	public static boolean getBooleanParameter(HttpParams params, String name, boolean defaultVal) {
		validateArguments(params, name);

		Object localHttpParams = params.getParameter(name);
		if (localHttpParams == null) {
			return defaultVal;
		} else if (localHttpParams instanceof Boolean) {
			return (Boolean) localHttpParams;
		} else if (localHttpParams instanceof String) {
			return Boolean.valueOf((String)localHttpParams);
		}
		return defaultVal;
	}

	public static double getDoubleParameter(HttpParams params, String name, double defaultVal) {
		validateArguments(params, name);

		return params.getDoubleParameter(name, defaultVal);
	}

	/**
	 * Accepts an Integer or a numeric String, so 42 and "42" both give 42; a non-numeric String
	 * throws NumberFormatException and any other type, such as a Long, throws ClassCastException.
	 */
	public static int getIntParameter(HttpParams params, String name, int defaultVal) {
		validateArguments(params, name);

		// To correct HttpParams handling of Int vs Integer
		Object localHttpParams = params.getParameter(name);
		if (localHttpParams == null) {
			return defaultVal;
		} else if (localHttpParams instanceof String) {
			return Integer.valueOf((String)localHttpParams);
		} else return (Integer) localHttpParams;
	}

	public static long getLongParameter(HttpParams params, String name, long defaultVal) {
		validateArguments(params, name);

		return params.getLongParameter(name, defaultVal);
	}

	public static Object getParameter(HttpParams params, String name) {
		validateArguments(params, name);

		return params.getParameter(name);
	}

	public static boolean isParameterFalse(HttpParams params, String name){
		validateArguments(params, name);

		return params.isParameterFalse(name);
	}

	public static boolean isParameterTrue(HttpParams params, String name) {
		validateArguments(params, name);

		return params.isParameterTrue(name);
	}

	public static boolean removeParameter(HttpParams params, String name) {
		validateArguments(params, name);

		return params.removeParameter(name);
	}

	public static HttpParams setBooleanParameter(HttpParams params, String name, boolean value) {
		validateArguments(params, name);

		return params.setBooleanParameter(name, value);
	}

	public static HttpParams setDoubleParameter(HttpParams params, String name, double value) {
		validateArguments(params, name);

		return params.setDoubleParameter(name, value);
	}

	public static HttpParams setIntParameter(HttpParams params, String name, int value) {
		validateArguments(params, name);

		return params.setIntParameter(name, value);
	}

	public static HttpParams setLongParameter(HttpParams params, String name, long value) {
		validateArguments(params, name);

		return params.setLongParameter(name, value);
	}

	public static HttpParams setParameter(HttpParams params, String name, Object value) {
		validateArguments(params, name);

		return params.setParameter(name, value);
	}
	
	/**
	 * expr is a regular expression passed to String.split, so "a,b," split on "," gives [a, b]
	 * with the trailing empty piece dropped, and a character such as "|" or "." must be escaped to
	 * split on it literally. A missing or non-String value gives null.
	 */
	public static String[] getStringArrayParameter(HttpParams params, String name, String expr){
		String val = getStringParameter(params, name);
		return (val == null ? null : val.split(expr));
	}
	
	/**
	 * Joins the values with the literal delimiter, so [a, b] with "," is stored as "a,b"; a null
	 * array stores null before the delimiter is checked, so a null delimiter is accepted only
	 * then.
	 */
	public static HttpParams setStringArrayParameter(HttpParams params, String name, String[] values, String delimiter){
		validateArguments(params, name);

		if(values == null){
			return params.setParameter(name, null);
		}
		StringBuilder strVals = new StringBuilder();
		if (delimiter == null){
			throw new IllegalArgumentException("delimiter must not be null"); //$NON-NLS-1$
		}
		for (int i=0; i<values.length; i++){
			if (i>0){
				strVals.append(delimiter);
			}
			strVals.append(values[i]);
		}
		return params.setParameter(name, strVals.toString());
	}
}
