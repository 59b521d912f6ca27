package com.ibm.team.process.internal.common.model;

/**
 * Keys of the directives a {@link ModelGenerator} hands to the builders. The keys are identity
 * objects: a directive is found only under these very instances.
 */
public class ElementBuilderDirectives {

	/**
	 * When set, the builders read the iteration structure only and skip the configuration below it.
	 */
	public final static Object ITERATION_STRUCTURE_ONLY = new Object();

	/**
	 * When set, the elements record their offsets while they are built.
	 */
	public final static Object COMPUTE_ELEMENT_OFFSETS = new Object();

	/**
	 * Its value (the schema locations, in the form of xsi:schemaLocation) switches schema
	 * validation on.
	 */
	public final static Object USE_SCHEMA = new Object();
}
