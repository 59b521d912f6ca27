/*
 * Narrows the hierarchy strategy to team areas, whose node generator produces team-area builders
 * under a project-area builder. memberGenerator attaches a member strategy, and the covariant
 * overrides keep chained calls typed as team strategies.
 */
package com.ibm.team.apt.client.datagen.build;

import com.ibm.team.apt.client.datagen.build.hierarchy.IHierarchy;
import com.ibm.team.apt.client.datagen.build.hierarchy.INodeGenerator;
import com.ibm.team.process.common.internal.setup.builders.ProjectAreaBuilder;
import com.ibm.team.process.common.internal.setup.builders.TeamAreaBuilder;

public interface ITeamAreaGenerationStrategy extends IHierarchyGenerationStrategy {

	@Override
	public INodeGenerator<TeamAreaBuilder, ProjectAreaBuilder> getNodeGenerator();

	@Override
	public ITeamAreaGenerationStrategy hierarchy(IHierarchy hierarchy);

	public ITeamAreaGenerationStrategy memberGenerator(IMemberGenerationStrategy memberGenerator);

}
