package com.ibm.team.apt.client.datagen.build.hierarchy.impl;

/**
 * Hierarchy which defines a flat list of nodes. 
 * Note that currently we cannot support more than 2048 team areas
 * on a given level.
 *
 */
public class FlatListHierarchy extends AbstractHierarchy {
	public static final int MAX_TEAMS_PER_PARENT = 2048;
	private int fCount;
	
	public FlatListHierarchy count(int count) {
		// Only the upper bound is checked. Zero or negative counts are accepted and generate
		// nothing.
		if (count > MAX_TEAMS_PER_PARENT) {
			throw new IllegalArgumentException("Cannot exceed 2048 team areas at one level");
		}
		fCount = count;
		return this;
	}
	
	@Override
	public void generate() {
		if (fCount <= 0) {
			return;
		}

		fNodeGenerator.child();
		
		// The first node comes from child() and the rest from sibling(). For example, a count of 3
		// gives one child and two siblings under the same parent.
		for (int i=0; i < fCount - 1; i++) {
			fNodeGenerator.sibling();
		}
	}
}
