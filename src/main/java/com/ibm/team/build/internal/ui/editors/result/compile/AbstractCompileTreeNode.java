package com.ibm.team.build.internal.ui.editors.result.compile;

import com.ibm.team.build.internal.ui.editors.result.AbstractBuildTreeNode;

/**
 * Class to represent common functionality for all compile nodes.
 *
 * 
 */
public abstract class AbstractCompileTreeNode extends AbstractBuildTreeNode implements ICompileTreeNode {


	/**
	 * Class constructor.
	 * 
	 * @param parentNode, the parent node
	 */
	public AbstractCompileTreeNode(ICompileTreeNode parentNode) {
		// The root CompileBuildResultNode passes null here, so a node may have no parent.
		super(parentNode);
	}

}
