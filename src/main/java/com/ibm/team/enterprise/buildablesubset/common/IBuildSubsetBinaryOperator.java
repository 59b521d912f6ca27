/*
 * Combines two subsets into one; enum constants satisfy name() automatically.
 */
package com.ibm.team.enterprise.buildablesubset.common;

/**
 * Build Subset expression operator
 * 
 */
public interface IBuildSubsetBinaryOperator {

	String name();
	IBuildableSubset operate(IBuildableSubset left, IBuildableSubset right);

}
