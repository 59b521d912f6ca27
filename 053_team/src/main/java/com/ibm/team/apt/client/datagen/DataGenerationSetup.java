/*
 * Acts as a factory for the data-generation objects, and each call returns a new hierarchy or
 * strategy. The iteration, member, team and work-item strategies each receive a parameter object
 * that carries the repository given at construction and the test setup stored by setTestSetup. The
 * test setup is read when each factory method runs, so setTestSetup must be called first;
 * strategies created earlier hold a null test setup.
 */
package com.ibm.team.apt.client.datagen;

import com.ibm.team.apt.client.datagen.build.IIterationGenerationStrategy;
import com.ibm.team.apt.client.datagen.build.IMemberGenerationStrategy;
import com.ibm.team.apt.client.datagen.build.ITeamAreaGenerationStrategy;
import com.ibm.team.apt.client.datagen.build.IWorkItemGenerationStrategy;
import com.ibm.team.apt.client.datagen.build.ProjectAreaGenerationStrategy;
import com.ibm.team.apt.client.datagen.build.hierarchy.impl.FlatListHierarchy;
import com.ibm.team.apt.client.datagen.build.hierarchy.impl.KTreeHierarchy;
import com.ibm.team.apt.client.datagen.build.hierarchy.impl.SkewTreeHierarchy;
import com.ibm.team.apt.client.datagen.build.impl.AbstractDataGenerationStrategy;
import com.ibm.team.apt.client.datagen.build.impl.IterationGenerationStrategy;
import com.ibm.team.apt.client.datagen.build.impl.MemberGenerationStrategy;
import com.ibm.team.apt.client.datagen.build.impl.TeamAreaGenerationStrategy;
import com.ibm.team.apt.client.datagen.build.impl.WorkItemGenerationStrategy;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.rtc.common.internal.setup.ISetupStore;
import com.ibm.team.rtc.common.internal.setup.builders.AbstractSetup;
import com.ibm.team.rtc.common.internal.setup.builders.IArtifactBuilderContext;

public class DataGenerationSetup extends AbstractSetup implements IDataGenerationSetup {

	/**
	 * Fixed at construction and shared by every strategy this factory creates.
	 */
	private final ITeamRepository fTeamRepository;
	/**
	 * Null until setTestSetup runs. projectGenerator passes it straight to
	 * ProjectAreaGenerationStrategy, whose constructor calls projectArea() on it, so calling
	 * projectGenerator first fails with a NullPointerException.
	 */
	private ITestSetup fTestSetup;

	public DataGenerationSetup(IArtifactBuilderContext buildContext, ISetupStore store, ITeamRepository teamRepository) {
		super(buildContext, store);
		fTeamRepository = teamRepository;
	}
	@Override
	public KTreeHierarchy kTreeHierarchy() {
		return new KTreeHierarchy();
	}

	@Override
	public FlatListHierarchy flatListHierarchy() {
		return new FlatListHierarchy();
	}

	@Override
	public IIterationGenerationStrategy iterationGenerator() {
		return new IterationGenerationStrategy(buildStrategyParams());
	}

	@Override
	public IMemberGenerationStrategy memberGenerator() {
		return new MemberGenerationStrategy(buildStrategyParams());
	}

	@Override
	public ProjectAreaGenerationStrategy projectGenerator(String name) {

		return new ProjectAreaGenerationStrategy(fTestSetup, name);
	}

	@Override
	public void setTestSetup(ITestSetup testSetup) {
		fTestSetup = testSetup;
	}

	@Override
	public SkewTreeHierarchy skewTreeHierarchy() {
		return new SkewTreeHierarchy();
	}

	@Override
	public ITeamAreaGenerationStrategy teamGenerator() {
		return new TeamAreaGenerationStrategy(buildStrategyParams());
	}

	@Override
	public IWorkItemGenerationStrategy workItemGenerator() {
		return new WorkItemGenerationStrategy(buildStrategyParams());
	}

	/**
	 * Builds a new parameter object on every call and captures the current fTestSetup, so a later
	 * setTestSetup does not reach strategies already created.
	 */
	private AbstractDataGenerationStrategy.StrategyParams buildStrategyParams() {
		return new AbstractDataGenerationStrategy.StrategyParams().teamRepository(fTeamRepository).testSetup(fTestSetup);
	}

}
