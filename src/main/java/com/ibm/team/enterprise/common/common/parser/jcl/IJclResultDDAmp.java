package com.ibm.team.enterprise.common.common.parser.jcl;

import java.util.Map;

/**
 * Interface for the DD statement AMP parameter structure
 * 
 */
public interface IJclResultDDAmp
{
	/**
	 * The AMORG value is kept apart from the other AMP keywords.
	 */
	public String getAmorg();

	public Map<String, String> getKeywords();
}
