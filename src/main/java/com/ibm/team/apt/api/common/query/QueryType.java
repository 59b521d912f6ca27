/*
 * Two kinds of query, keyword and predefined, each carrying the short id getId returns.
 */
package com.ibm.team.apt.api.common.query;

public enum QueryType 
{
	KEYWORD("keywords"), //$NON-NLS-1$
	PREDEFINED("predef"); //$NON-NLS-1$
	
	private final String fId;
	
	private QueryType(String id)
	{
		fId = id;
	}
	
	public String getId()
	{
		return fId;
	}
}
