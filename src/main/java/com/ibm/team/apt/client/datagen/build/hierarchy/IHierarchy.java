package com.ibm.team.apt.client.datagen.build.hierarchy;

/**
 * Strategy for creating a hierarchy of nodes in a tree. 
 *
 */
public interface IHierarchy {
	/**
	 * Generate the hierarchy using the current node generator.
	 */
	void generate();

	/**
	 * Set the node generator to use for creating nodes in the hierarchy.
	 *
	 * @param nodeGenerator
	 * @return this IHierarchy instance
	 */
	IHierarchy nodeGenerator(INodeGenerator<?, ?> nodeGenerator);
}
