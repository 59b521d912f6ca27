package com.ibm.team.build.internal.java.ui.editors.result.compile;

import com.ibm.team.build.internal.ui.editors.result.AbstractBuildTreeNode;

/**
 * This is the base class from which all Compile results related tree nodes are derived. It is simply a common tree node base class.
 * Currently, there is no common implementation.
 */
public abstract class AbstractCompileTreeNode extends AbstractBuildTreeNode implements ICompileTreeNode {
    /**
     *
     *
     * @param parent
     *          - the parent node of this node or <code>null</code> if there is no parent.
     */
    public AbstractCompileTreeNode(ICompileTreeNode parent) {
        // A null parent makes this node the root of the compile tree, as CompileBuildResultNode
        // does.
        super(parent);
    }
}
