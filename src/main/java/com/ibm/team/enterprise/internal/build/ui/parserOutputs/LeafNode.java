package com.ibm.team.enterprise.internal.build.ui.parserOutputs;

import java.util.Collections;
import java.util.List;

/**
 * Tree node which has no children elements.
 *
 */
public class LeafNode extends TreeNode {

	public LeafNode(Object data) { super(data); }
	
	public LeafNode(Object data, TreeNode parent) {
        super(data, parent);
    }
    
	/**
	 * this type of node doesn't support children
	 * @see com.ibm.team.enterprise.internal.build.ui.parserOutputs.TreeNode#addChild(com.ibm.team.enterprise.internal.build.ui.parserOutputs.TreeNode)
	 */
    @Override
    public final void addChild(TreeNode child) {
    	// nothing to do here
    }
    
    /**
     * Both add methods are final no-ops, so children passed to a leaf are silently dropped rather
     * than rejected.
     */
    @Override
    public final void addChildren(List<TreeNode> children) {
    	// nothing to do here
    }

    /**
     * Node is a leaf
     * @return false
     */
    @Override
    public final boolean hasChildren() {
        return false;
    }
    
    /**
     * Node is a leaf, so always return an empty list
     * @return An empty list
     */
    @Override
    public final List<TreeNode> getChildren() {
        // This is the shared immutable empty list, so any attempt by a caller to add to it throws.
        return Collections.EMPTY_LIST;
    }
}
