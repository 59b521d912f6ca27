package com.ibm.team.scm.common;

/**
 * A component that was once in a workspace or stream (and is no longer), with the number of bases
 * its history there holds.
 */
public interface IPastComponentInfo {

	/**
	 * @return the component
	 */
	IComponentHandle component();

	/**
	 * @return the number of bases in the component's history in the workspace
	 */
	long numBasisInHistory();
}
