/*
 * Signals a repository failure about one build map, keeping that build map alongside the message
 * so a handler can read it back through getBuildmap.
 */
package com.ibm.team.enterprise.build.buildmap.common;

import com.ibm.team.enterprise.build.buildmap.common.model.IBuildMap;
import com.ibm.team.repository.common.TeamRepositoryException;

public class InconsistentBuildMapException extends TeamRepositoryException
{
	private static final long serialVersionUID = 9044020505188393065L;

	private final IBuildMap fBuildMap;
	
	public InconsistentBuildMapException(IBuildMap buildmap, String message)
	{
		super(message);
		// The build map is stored as given, without a null check.
		this.fBuildMap = buildmap;
	}
	
	public IBuildMap getBuildmap()
	{
		return fBuildMap;
	}
	
	
}
