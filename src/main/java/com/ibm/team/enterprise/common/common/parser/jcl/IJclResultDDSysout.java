package com.ibm.team.enterprise.common.common.parser.jcl;

/**
 * Interface for the DD statement SYSOUT parameter
 * 
 */
public interface IJclResultDDSysout 
{
	/**
	 * Named getClazz because "class" is a reserved word in Java.
	 */
	public String getClazz();
	
	public String getWriter();
	
	public String getForm();
	
}
