package com.ibm.team.enterprise.common.common.parser.jcl;

/**
 * Returned structure for the Data set statement LABEL parameter
 * 
 */
public interface IJclResultDDLabel
{
	/**
	 * All LABEL subparameters are kept as Strings, including the retention and expiry values.
	 */
	public String getSequence();

	public String getLabel();

	public String getPassword();

	public String getInout();

	public String getRetpd();

	public String getExpdt();

}
