package com.ibm.team.apt.client.datagen.build.impl;

import com.ibm.team.apt.client.datagen.build.IIterationGenerationStrategy;
import com.ibm.team.apt.client.datagen.build.hierarchy.AbstractNodeGenerator;
import com.ibm.team.apt.client.datagen.build.hierarchy.IHierarchy;
import com.ibm.team.apt.client.datagen.build.hierarchy.INodeGenerator;
import com.ibm.team.process.common.internal.setup.builders.DevelopmentLineBuilder;
import com.ibm.team.process.common.internal.setup.builders.IterationBuilder;

public class IterationGenerationStrategy extends AbstractDataGenerationStrategy implements IIterationGenerationStrategy {
	private static final String CURRENT_ITER = "Current Iteration";
	private IHierarchy fHierarchyStrategy;
	private DevelopmentLineBuilder fDevLine;
	private int fGenerationCount;

	public IterationGenerationStrategy(StrategyParams params) {
		super(params);
	}

	/**
	 * Set the development line in which to create this hierarchy of iterations.
	 * @param devline
	 * @return this strategy
	 */
	@Override
	public IterationGenerationStrategy devline(DevelopmentLineBuilder devline) {
		fDevLine = devline;
		return this;
	}
	
	@Override
	protected void doGenerate() {
		// A fresh generator per run starts with an empty path and no current node. Its root is the
		// development line set at this moment, so devline() must come first.
		fHierarchyStrategy.nodeGenerator(getNodeGenerator());
		// If generate() throws, the counter is not reset and later names continue from where it
		// stopped.
		fHierarchyStrategy.generate();
		
		// Reset for next generation
		fGenerationCount = 0;
	}

	@Override
	public INodeGenerator<IterationBuilder, DevelopmentLineBuilder> getNodeGenerator() {
		// Reads fNameFormat and fGenerationCount from the strategy on every call, so changes made
		// between runs take effect.
		return new 	AbstractNodeGenerator<IterationBuilder, DevelopmentLineBuilder>(fDevLine) {
			@Override
			public IterationBuilder doCreateNode() {
				// The counter starts at 0, so the first name is "Iteration 0". After this line it
				// already holds the next value.
				IterationBuilder builder = fTestSetup.iteration().name(String.format(fNameFormat, fGenerationCount++));
				
				// The first iteration generated is marked with the current iteration
				if (fGenerationCount == 1) {
					builder.currentIteration(fTestSetup.iteration(CURRENT_ITER).name(CURRENT_ITER));
				}

				return builder;
			}

			@Override
			public void addChildToRoot(IterationBuilder child) {
				// Only top-level iterations attach to the development line. Nested ones attach to
				// their parent iteration.
				root().iteration(child);
			}

			@Override
			public void addChildToNode(IterationBuilder child, IterationBuilder parent) {
				parent.child(child);
			}
		};
	}

	/**
	 * Set the {@link IHierarchy} which will define how the iterations are generated.
	 * @param hierarchyStrategy
	 * @return this strategy
	 */
	@Override
	public IterationGenerationStrategy hierarchy(IHierarchy hierarchyStrategy) {
		fHierarchyStrategy = hierarchyStrategy;
		return this;
	}

	@Override
	protected String getDefaultNameFormat() {
		return "Iteration %d";
	}
}
