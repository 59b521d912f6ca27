/*
 * Collects the strategies of each kind for one project area and runs them in a fixed order when
 * save is called. Each registered strategy is bound to the shared project-area builder. The
 * iteration strategy also gets the main development line, and the member strategy gets a collector
 * that adds each created contributor to the project area. save runs iterations, members and team
 * areas against the builder, saves it, and only then runs the work-item strategies with the saved
 * area.
 */
package com.ibm.team.apt.client.datagen.build;

import com.ibm.team.apt.client.datagen.ITestSetup;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IRole;
import com.ibm.team.process.common.internal.setup.builders.DevelopmentLineBuilder;
import com.ibm.team.process.common.internal.setup.builders.ProjectAreaBuilder;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.HashSet;
import java.util.Set;

public class ProjectAreaGenerationStrategy
{
	private final ProjectAreaBuilder fBuilder;
	private final DevelopmentLineBuilder fDevLine;
	/**
	 * These are hash sets, so adding an equal strategy again keeps one entry and it generates
	 * once; the order within each kind is unspecified.
	 */
	private final Set<IMemberGenerationStrategy> fMemberStrategies;
	private final Set<ITeamAreaGenerationStrategy> fTeamStrategies;
	private final Set<IIterationGenerationStrategy> fIterationStrategies;
	private final Set<IWorkItemGenerationStrategy> fWorkItemStrategies;
	public ProjectAreaGenerationStrategy(ITestSetup testSetup, String name)
	{
		fMemberStrategies = new HashSet<IMemberGenerationStrategy>();
		fTeamStrategies = new HashSet<ITeamAreaGenerationStrategy>();
		fIterationStrategies = new HashSet<IIterationGenerationStrategy>();
		fWorkItemStrategies = new HashSet<IWorkItemGenerationStrategy>();
		
		// Both builders come from the test setup, so it must be non-null. The development line is
		// attached to the project area here, before any iteration strategy is bound to it.
		fBuilder = testSetup.projectArea().name(name);
		fDevLine = testSetup.developmentLine().name("Main Development Line");
		fBuilder.developmentLine(fDevLine);
	}

	/**
	 * A strategy by which iterations are generated
	 * @param iterationGenerator Iteration generation object
	 */
	public ProjectAreaGenerationStrategy iterationGenerator(IIterationGenerationStrategy iterationGenerator) {
		iterationGenerator.devline(fDevLine);
		addStrategy(iterationGenerator, fIterationStrategies);

		return this;
	}

	/**
	 * A strategy by which members are generated
	 * @param memberGenerator Member generation object
	 */
	public ProjectAreaGenerationStrategy memberGenerator(IMemberGenerationStrategy memberGenerator) {

		memberGenerator.memberCollector(new IMemberGenerationStrategy.IMemberCollector() {

			@Override
			public void add(IContributorHandle contributorHandle) {
				// Each created contributor becomes a project-area member with an empty role array.
				fBuilder.member(contributorHandle, new IRole[0]);
			}

		});
		addStrategy(memberGenerator, fMemberStrategies);

		return this;
	}

	/**
	 * Saves project area to repository
	 * @throws TeamRepositoryException
	 */
	public IProjectArea save() throws TeamRepositoryException
	{

		// Members are generated before team areas, and all builder work finishes before
		// fBuilder.save. Work items come after the save because they need the saved IProjectArea.
		generateIterations();
		generateMembers();
		generateTeamAreas();
		IProjectArea area = (IProjectArea) fBuilder.save();

		generateWorkItems(area);

		return area;
	}

	/**
	 * A strategy by which team areas are generated
	 * @param teamGenerator Team area generation object
	 */
	public ProjectAreaGenerationStrategy teamGenerator(ITeamAreaGenerationStrategy teamGenerator) {
		addStrategy(teamGenerator, fTeamStrategies);

		return this;
	}

	/**
	 * A strategy by which work-items are generated
	 * @param workItemGenerator Work item generation object
	 */
	public ProjectAreaGenerationStrategy workItemGenerator(IWorkItemGenerationStrategy workItemGenerator) {
		addStrategy(workItemGenerator, fWorkItemStrategies);

		return this;
	}

	private <T extends IDataGenerationStrategy> void addStrategy(T iterationGenerator, Set<T> strategies)
	{
		// Binds the strategy to this project's builder before storing it.
		iterationGenerator.builder(fBuilder);
		strategies.add(iterationGenerator);
	}

	private void generateIterations()
	{
		for (IIterationGenerationStrategy strategy : fIterationStrategies)
		{
			strategy.generate();
		}
	}

	private void generateMembers()
	{
		for (IMemberGenerationStrategy strategy : fMemberStrategies)
		{
			strategy.generate();
		}
	}

	private void generateTeamAreas()
	{
		for (ITeamAreaGenerationStrategy strategy : fTeamStrategies)
		{
			strategy.generate();
		}
	}

	private void generateWorkItems(IProjectArea projectArea)
	{
		for (IWorkItemGenerationStrategy strategy : fWorkItemStrategies)
		{
			strategy.projectArea(projectArea).generate();
		}
	}

}
