/*
 * Exposes getCurrentWork, which returns an empty CurrentWork array for any contributor;
 * CurrentWork has no members.
 */
package com.ibm.team.workitem.rcp.ui.internal;

import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.TeamRepositoryException;

public class SCMUtilities 
{
	public static class CurrentWork {}
	
	public static CurrentWork[] getCurrentWork(IContributor contributors) throws TeamRepositoryException
	{
		return new CurrentWork[ 0 ];
	}
}
