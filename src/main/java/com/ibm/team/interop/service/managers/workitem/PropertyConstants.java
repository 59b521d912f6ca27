/*
 * Shared strings used to check external property names and to default missing field values.
 */
package com.ibm.team.interop.service.managers.workitem;

public class PropertyConstants {
	
	public static final String PATH_SEPARATOR = "/";
	
	public static final String DOT_NOTATION = ".";  //$NON-NLS-1$
	
	public static final String EMPTY_STRING = new String();
	
}
