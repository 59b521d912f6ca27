/*
 * Exposes one call that returns the dashboard extension data and fails with
 * TeamRepositoryException.
 */
package com.ibm.team.dashboard.common.internal.service;

import com.ibm.team.repository.common.TeamRepositoryException;

public interface IDashboardService 
{
	public IDashboardExtensionData getDashboardExtensions() throws TeamRepositoryException;	
}
