/*
 * Holds two public static string fields that give link-type identifiers, read without creating an
 * instance.
 */
package com.ibm.team.connector.ccbridge.common;

public class ActivityWorkItemLink {
	
	static public String ACT_WI_LINK_TYPE = "com.ibm.team.connector.ccbridge.common.act2wi";
	static public String VER_WI_LINK_TYPE = "com.ibm.team.connector.ccbridge.common.ver2wi";
	
}
