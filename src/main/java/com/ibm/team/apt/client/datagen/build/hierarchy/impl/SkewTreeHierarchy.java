package com.ibm.team.apt.client.datagen.build.hierarchy.impl;

/**
 * Hierarchy for generating a skew tree, i.e. one branch, similar to a linked list.
 * 
 *
 */
public class SkewTreeHierarchy extends AbstractHierarchy {
	private int fCount;
	
	/**
	 * Set the count of leaves in the tree, or in other words
	 * an indication of the depth of the generating tree. 
	 *
	 * @param count
	 * @return THIS
	 */
	public SkewTreeHierarchy count(int count) {
		fCount = count;
		return this;
	}
	
	@Override
	public void generate() {
		// Each child() nests under the node made just before, so count nodes form one chain count
		// levels deep.
		for (int i=0; i < fCount; i++) {
			fNodeGenerator.child();
		}
	}
}
