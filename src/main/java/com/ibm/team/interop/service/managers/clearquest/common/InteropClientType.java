/*
 * String constants naming the two interop client kinds, CQ and JAZZ.
 */
package com.ibm.team.interop.service.managers.clearquest.common;

public class InteropClientType {
	
	public static final String CQ = "CQ";
	public static final String JAZZ = "JAZZ";

}
