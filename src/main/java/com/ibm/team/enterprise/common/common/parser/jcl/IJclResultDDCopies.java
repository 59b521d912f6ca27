package com.ibm.team.enterprise.common.common.parser.jcl;

import java.util.List;

/**
 * Interface for a DD statement COPIES parameter structure
 * 
 */
public interface IJclResultDDCopies
{
	/**
	 * The copy count stays a String, exactly as it was parsed.
	 */
	public String getNumber();

	public List<String> getGroups();
}
