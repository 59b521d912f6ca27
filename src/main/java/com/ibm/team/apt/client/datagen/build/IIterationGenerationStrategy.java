/*
 * Specializes the hierarchy contract for iterations by adding a development-line setting and
 * fixing the node generator's type parameters to the iteration and development-line builders.
 */
package com.ibm.team.apt.client.datagen.build;

import com.ibm.team.apt.client.datagen.build.hierarchy.IHierarchy;
import com.ibm.team.apt.client.datagen.build.hierarchy.INodeGenerator;
import com.ibm.team.process.common.internal.setup.builders.DevelopmentLineBuilder;
import com.ibm.team.process.common.internal.setup.builders.IterationBuilder;

public interface IIterationGenerationStrategy extends IHierarchyGenerationStrategy {

	public IIterationGenerationStrategy devline(DevelopmentLineBuilder devLine);

	@Override
	public INodeGenerator<IterationBuilder, DevelopmentLineBuilder> getNodeGenerator();

	/**
	 * The narrowed return type keeps a chain typed as this interface, so devline can still be
	 * called after hierarchy.
	 */
	@Override
	public IIterationGenerationStrategy hierarchy(IHierarchy hierarchy);

}
