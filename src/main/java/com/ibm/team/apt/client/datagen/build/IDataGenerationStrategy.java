/*
 * Contract for data generators that are configured through calls returning the strategy type, so
 * they can be chained before generate() runs.
 */
package com.ibm.team.apt.client.datagen.build;

import com.ibm.team.process.common.internal.setup.builders.ProjectAreaBuilder;

public interface IDataGenerationStrategy
{

	public IDataGenerationStrategy builder(ProjectAreaBuilder projectAreaBuilder);

	public void generate();

	public IDataGenerationStrategy nameFormat(String string);

}
