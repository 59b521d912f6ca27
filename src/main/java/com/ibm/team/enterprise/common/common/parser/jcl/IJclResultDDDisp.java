package com.ibm.team.enterprise.common.common.parser.jcl;

/**
 * Interface for a DD statement DISP parameter structure
 * 
 */
public interface IJclResultDDDisp
{
	/**
	 * The three positional DISP values, each kept as a plain String.
	 */
	public String getStatus();

	public String getNormal();

	public String getAbnormal();
}
