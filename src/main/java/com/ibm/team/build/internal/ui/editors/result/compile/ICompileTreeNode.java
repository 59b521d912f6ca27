package com.ibm.team.build.internal.ui.editors.result.compile;

import com.ibm.team.build.internal.ui.editors.result.IDeferredBuildTreeNode;

/**
 * The page's success and warning filters decide visibility from hasWarnings and hasErrors.
 */
public interface ICompileTreeNode extends IDeferredBuildTreeNode {

	/**
	 * Returns <code>true</code> if this node has any warnings.
	 * 
	 * @return <code>true</code> if this node has any warnings.
	 */
	public boolean hasWarnings();

	/**
	 * Returns <code>true</code> if this node has any errors.
	 * 
	 * @return <code>true</code> if this node has any errors.
	 */
	public boolean hasErrors();
}
