package com.ibm.team.apt.client.datagen.build.hierarchy;

/**
 * Interface for an item that can help traverse and generate other items
 * in a hierarchical way.
 *
 */
public interface INodeGenerator<Type, Root> {
	/**
	 * @return The {@link Type} item that was most recently created.
	 */
	Type current();

	/**
	 * @return The parent {@link Type} item to the item last returned by {@link INodeGenerator#current()},
	 * or null if {@link INodeGenerator#current()} is already a root node.
	 */
	Type parent();
	
	/**
	 * @return The root of this generator.
	 */
	Root root();
	
	/**
	 * Create a new child {@link Type} item under the item most recently returned by 
	 * {@link INodeGenerator#current()}. Once this method is called, the new item will be the 
	 * the value returned by {@link INodeGenerator#current()}, and the most recent item returned by
	 * {@link INodeGenerator#current()}  will be the result of {@link INodeGenerator#parent()}  
	 */
	void child();

	/**
	 * Create a new sibling {@link Type} item under the parent {@link Type} of the 
	 * item most recently returned by {@link INodeGenerator#current()}. Once this method is 
	 * called, the new item will be the value returned by {@link INodeGenerator#current()}. 
	 */
	void sibling();

	/**
	 * Move up one level in the hierarchy, i.e. such that the result of 
	 * {@link INodeGenerator#current()} is the item returned by {@link INodeGenerator#parent()}
	 */
	void up();
}
