package com.ibm.team.filesystem.client.internal.rest;

/**
 * Checks of the fields of request parameters. A field is named by its path: the field names and
 * array indexes from the request's parameter down to the field, as the parameters' validate methods
 * pass them (a holder's path is nested as an Object array at the front).
 */
public class ParmValidation {

	/**
	 * Throws IllegalArgumentException naming the field and the request when the value is null; any
	 * other value passes, an empty string too.
	 */
	public static void requiredValue(Object value, String requestName, Object... path) {
		if (value == null) {
			throw new IllegalArgumentException(getParameterName(path) + " is required by the request " + requestName); //$NON-NLS-1$
		}
	}

	/**
	 * The value is required and must be one of the allowed values (an exact, case-sensitive match);
	 * the failure lists the allowed values.
	 */
	public static void inEnum(String value, String requestName, String[] allowedValues, Object... path) {
		requiredValue(value, requestName, path);
		for (String allowed : allowedValues) {
			if (allowed.equals(value)) {
				return;
			}
		}
		StringBuffer list = new StringBuffer();
		for (String allowed : allowedValues) {
			if (list.length() > 0) {
				list.append(", "); //$NON-NLS-1$
			}
			list.append(allowed);
		}
		throw new IllegalArgumentException(getParameterName(path) + " of the request " + requestName + " is " + value //$NON-NLS-1$ //$NON-NLS-2$
				+ "; it must be one of: " + list); //$NON-NLS-1$
	}

	/**
	 * The path as one name: field names joined by ".", array indexes in brackets, nested paths
	 * flattened in place, null elements skipped; e.g. { { { }, "acceptChangeSets", 2 }, "workspace" }
	 * gives "acceptChangeSets[2].workspace".
	 */
	public static String getParameterName(Object[] path) {
		StringBuffer name = new StringBuffer();
		appendPath(name, path);
		return name.toString();
	}

	private static void appendPath(StringBuffer name, Object[] path) {
		if (path == null) {
			return;
		}
		for (Object element : path) {
			if (element == null) {
				continue;
			}
			if (element instanceof Object[]) {
				appendPath(name, (Object[]) element);
			} else if (element instanceof Integer) {
				name.append('[').append(element).append(']');
			} else {
				if (name.length() > 0) {
					name.append('.');
				}
				name.append(element);
			}
		}
	}
}
