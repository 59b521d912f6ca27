/*
 * Collects tree nodes in pre-order, each node before its children, by walking the tree through
 * accept calls, and can skip unmarked nodes.
 */
package com.ibm.team.workitem.web.mvvm.view.queryable.combo;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSArrays;

public class PreOrderTreeNodeVisitor<T> extends DojoObject implements ITreeNodeVisitor<T> {

    public PreOrderTreeNodeVisitor(boolean filter) {
        _filter = filter;
        _nodes = JSArrays.create();
    }

    @Override
    public PreOrderTreeNodeVisitor<T> visit(TreeNode<T> node) {
        // When filtering, the return comes before the children are visited, so an unmarked node's
        // whole subtree is dropped.
        if ((_filter && !node.isMarked())) {
            return this;
        } else {
            JSArrays.push(_nodes, node);
        }
        if (node.hasChildren()) {
            for (TreeNode<T> child : node.getChildren()) {
                child.accept(this);
            }
        }
        return this;
    }

    public TreeNode<T>[] getNodes() {
        return _nodes;
    }
    
    /**
     * Visiting another tree with the same visitor keeps appending to this array.
     */
    private TreeNode<T>[] _nodes;
    private boolean _filter;

}
