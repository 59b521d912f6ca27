/*
 * Exposes the parts of a DD statement SPACE parameter as read-only strings, so amounts such as
 * primary and secondary are not numbers.
 */
package com.ibm.team.enterprise.common.common.parser.jcl;

/**
 * Interface for the SPACE parameter
 * 
 */
public interface IJclResultDDSpace 
{
	public String getAddress();
	
	public String getContig();
	
	public String getDirectory();
	
	public String getPrimary();
	
	public String getRelease();
	
	public String getRound();
	
	public String getSecondary();
	
	public String getUnits();
}
