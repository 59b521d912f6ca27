/*
 * Holds two role-name constants whose string values equal their field names.
 */
package com.ibm.team.vvc.server.common.services.fronting.annotation;

public class JazzRoles
{
	public static final String JazzAdmins 			= "JazzAdmins";
	public static final String JazzProjectAdmins 	= "JazzProjectAdmins";
}
