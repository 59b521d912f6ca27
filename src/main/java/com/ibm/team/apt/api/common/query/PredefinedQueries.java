/*
 * Names three built-in plan queries, each bound to the short id getId returns, e.g. MYPLANS to
 * "myCurrent".
 */
package com.ibm.team.apt.api.common.query;

public enum PredefinedQueries 
{
	MYPLANS("myCurrent"), //$NON-NLS-1$
	CURRENTPLANS("current"), //$NON-NLS-1$
	ALLPLANS("all"); //$NON-NLS-1$
	
	private final String fId;
	
	private PredefinedQueries(String id)
	{
		fId = id;
	}
	
	public String getId()
	{
		return fId;
	}
}
