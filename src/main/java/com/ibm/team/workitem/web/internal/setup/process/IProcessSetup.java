/*
 * Declares the factory methods a setup offers for project area, team area, contributor and
 * iteration builders, each kind in a form without an id and a form taking a builder id.
 */
package com.ibm.team.workitem.web.internal.setup.process;

import com.ibm.team.workitem.web.internal.setup.builders.ContributorBuilder;
import com.ibm.team.workitem.web.internal.setup.process.builders.IterationBuilder;
import com.ibm.team.workitem.web.internal.setup.process.builders.ProjectAreaBuilder;
import com.ibm.team.workitem.web.internal.setup.process.builders.TeamAreaBuilder;

public interface IProcessSetup {

	ProjectAreaBuilder projectArea();
	
	ProjectAreaBuilder projectArea(String forBuilderId);
	
	/**
	 * Like projectArea(String), but also takes a flag for whether the registered builder persists.
	 */
	ProjectAreaBuilder projectAreaPersist(String forBuilderId, boolean persists);
	
	TeamAreaBuilder teamArea();
	
	TeamAreaBuilder teamArea(String forBuilderId);

	ContributorBuilder contributor();
	
	ContributorBuilder contributor(String forBuilderId);
	
	IterationBuilder iteration();
	
	IterationBuilder iteration(String forBuilderId);
	
}
