package com.ibm.team.apt.client.datagen;

import com.ibm.team.apt.client.datagen.build.IIterationGenerationStrategy;
import com.ibm.team.apt.client.datagen.build.IMemberGenerationStrategy;
import com.ibm.team.apt.client.datagen.build.ITeamAreaGenerationStrategy;
import com.ibm.team.apt.client.datagen.build.IWorkItemGenerationStrategy;
import com.ibm.team.apt.client.datagen.build.ProjectAreaGenerationStrategy;
import com.ibm.team.apt.client.datagen.build.hierarchy.impl.FlatListHierarchy;
import com.ibm.team.apt.client.datagen.build.hierarchy.impl.KTreeHierarchy;
import com.ibm.team.apt.client.datagen.build.hierarchy.impl.SkewTreeHierarchy;

/**
 * Entry point for generating test data. In DataGenerationSetup, setTestSetup must be called before
 * projectGenerator and before the strategy factories. Otherwise the project generator fails at
 * once, and the other strategies are built with a null test setup. Each factory method returns a
 * new object.
 */
public interface IDataGenerationSetup {

	/**
	 * Returns a strategy for building projects
	 * @param name the name of the project area
	 */
	public ProjectAreaGenerationStrategy projectGenerator(String name);

	/**
	 * Returns a strategy for building members
	 */
	public IMemberGenerationStrategy memberGenerator();

	/**
	 * Sets the test setup that is a part of this data generator.
	 * @param testSetup
	 */
	public void setTestSetup(ITestSetup testSetup);

	/**
	 * Returns a hierarchy builder for organizing trees
	 */
	public KTreeHierarchy kTreeHierarchy();

	/**
	 * Returns a strategy for building team areas
	 */
	public ITeamAreaGenerationStrategy teamGenerator();

	/**
	 * Returns a strategy for building iterations
	 */
	public IIterationGenerationStrategy iterationGenerator();

	/**
	 * Returns a hierarchy builder for creation of a flat list of items
	 */
	public FlatListHierarchy flatListHierarchy();

	/**
	 * Returns a hierarchy builder for creating stepped-trees
	 */
	public SkewTreeHierarchy skewTreeHierarchy();

	/**
	 * Returns a strategy for building work-items
	 */
	public IWorkItemGenerationStrategy workItemGenerator();
}
