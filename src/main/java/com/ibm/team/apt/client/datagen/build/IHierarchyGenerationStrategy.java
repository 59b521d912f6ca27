/*
 * Adds a hierarchy setting and a node generator, left with open type parameters, to the chainable
 * data-generation contract.
 */
package com.ibm.team.apt.client.datagen.build;

import com.ibm.team.apt.client.datagen.build.hierarchy.IHierarchy;
import com.ibm.team.apt.client.datagen.build.hierarchy.INodeGenerator;

public interface IHierarchyGenerationStrategy extends IDataGenerationStrategy {

	public INodeGenerator<?,?> getNodeGenerator();

	public IHierarchyGenerationStrategy hierarchy(IHierarchy hierarchy);

}
