package com.ibm.team.enterprise.common.common.parser.jcl;

import java.util.List;

/**
 * Interface for a Comment block
 * 
 */
public interface IJclResultComment
{
	/**
	 * Getter for the list of comment lines
	 * 
	 * @return List of comment lines
	 */
	public List<String> getComments();
}
