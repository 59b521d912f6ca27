/*
 * Builds a tree of team areas under the project area builder. doGenerate hands the configured
 * IHierarchy a node generator, whose child, sibling and up calls create teams. Each new team takes
 * its name from a running counter and then runs every registered member strategy, whose collector
 * adds each contributor to that team with no roles. hierarchy must be set before generating,
 * because doGenerate dereferences it without a check.
 */
package com.ibm.team.apt.client.datagen.build.impl;

import com.ibm.team.apt.client.datagen.build.IMemberGenerationStrategy;
import com.ibm.team.apt.client.datagen.build.ITeamAreaGenerationStrategy;
import com.ibm.team.apt.client.datagen.build.hierarchy.AbstractNodeGenerator;
import com.ibm.team.apt.client.datagen.build.hierarchy.IHierarchy;
import com.ibm.team.apt.client.datagen.build.hierarchy.INodeGenerator;
import com.ibm.team.process.common.IRole;
import com.ibm.team.process.common.internal.setup.builders.ProjectAreaBuilder;
import com.ibm.team.process.common.internal.setup.builders.TeamAreaBuilder;
import com.ibm.team.repository.common.IContributorHandle;

import java.util.HashSet;
import java.util.Set;

public class TeamAreaGenerationStrategy extends AbstractDataGenerationStrategy implements ITeamAreaGenerationStrategy {
	private IHierarchy fHierarchyStrategy;
	/**
	 * A set, so a strategy equal to one already registered is not added twice; the order in which
	 * strategies run is not fixed.
	 */
	private Set<IMemberGenerationStrategy> fMemberStrategies;
	private int fGeneratedCount;
	
	public TeamAreaGenerationStrategy(StrategyParams params) {
		super(params);
		fMemberStrategies = new HashSet<IMemberGenerationStrategy>();
		fGeneratedCount = 0;
	}
	
	@Override
	protected void doGenerate() {
		// Configure the generator
		fHierarchyStrategy.nodeGenerator(getNodeGenerator());
		// Create the team areas according to the secified tree hierarchy
		fHierarchyStrategy.generate();
		
		// Reset for the next time
		fGeneratedCount = 0;
	}

	private TeamAreaBuilder doGenerateTeamArea() {
		// Post-increment numbers teams from zero, so the default format gives "Team 0", then "Team
		// 1", and so on.
		String name = String.format(fNameFormat, fGeneratedCount++);
		TeamAreaBuilder builder = fTestSetup.teamArea(name).name(name);
		
		return doGenerateTeamAreaMembers(builder);
	}

	private TeamAreaBuilder doGenerateTeamAreaMembers(TeamAreaBuilder teamArea) {
		for (IMemberGenerationStrategy strategy : fMemberStrategies) {
			// The collector is replaced for each team, so the strategy's full count of members is
			// generated again and attached to this team.
			strategy.memberCollector(doGetTeamAreaMemberCollector(teamArea));
			strategy.generate();
		}
		
		return teamArea;
	}
	
	private IMemberGenerationStrategy.IMemberCollector doGetTeamAreaMemberCollector(final TeamAreaBuilder teamArea) {
		return new IMemberGenerationStrategy.IMemberCollector() {
			@Override
			public void add(IContributorHandle contributor) {
				teamArea.member(contributor, new IRole[] {});
			}
		};
	}

	@Override
	public INodeGenerator<TeamAreaBuilder, ProjectAreaBuilder> getNodeGenerator() {
		// The root is the project area builder, so top-level teams attach to it and nested teams
		// attach to their parent team.
		return new AbstractNodeGenerator<TeamAreaBuilder, ProjectAreaBuilder>(fBuilder) {
			@Override
			public TeamAreaBuilder doCreateNode() {
				return doGenerateTeamArea();
			}

			@Override
			public void addChildToRoot(TeamAreaBuilder child) {
				root().teamArea(child);
			}

			@Override
			public void addChildToNode(TeamAreaBuilder child, TeamAreaBuilder parent) {
				parent.teamArea(child);
			}
		};
	}

	@Override
	public ITeamAreaGenerationStrategy hierarchy(IHierarchy hierarchyStrategy) {
		fHierarchyStrategy = hierarchyStrategy;
		return this;
	}

	@Override
	public ITeamAreaGenerationStrategy memberGenerator(IMemberGenerationStrategy memberStrategy) {
		fMemberStrategies.add(memberStrategy);
		// Hands this strategy's project area builder to the member strategy at registration.
		memberStrategy.builder(fBuilder);
		
		return this;
	}
	
	@Override
	protected String getDefaultNameFormat() {
		return "Team %d";
	}
}
