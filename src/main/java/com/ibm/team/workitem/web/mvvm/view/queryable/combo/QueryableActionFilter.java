/*
 * Filters combo actions by a search string while keeping their tree shape. apply builds a tree
 * from the actions and lets MarkTreeNodeVisitor mark each node whose label matches, together with
 * its ancestors. It then returns the actions of the nodes from getNodes(true), flagging as parent
 * those that have a marked child. getActions returns the nodes from getNodes(false) and flags any
 * node with children. Both methods set the parent flag on the stored action objects, so each call
 * overwrites the flags left by the previous one.
 */
package com.ibm.team.workitem.web.mvvm.view.queryable.combo;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.rtc.foundation.web.ui.views.autocomplete.MatchInformation;

public class QueryableActionFilter extends DojoObject {
    
    public static class MarkTreeNodeVisitor extends DojoObject implements ITreeNodeVisitor<QueryableComboAction> {

        public MarkTreeNodeVisitor(String filter) {
            _filter = filter;
        }
        
        @Override
        public MarkTreeNodeVisitor visit(TreeNode<QueryableComboAction> node) {
            // Children are visited even when this node does not match, because a descendant can
            // still match on its own.
            if (_isMatching(node)) {
                _markNode(node);
            }
            if (node.hasChildren()) {
                for (TreeNode<QueryableComboAction> child : node.getChildren()) {
                    child.accept(this);
                }
            }
            return this;
        }

        /**
         * Mark the input node and its ancestors, stopping at the first
         * ancestor that is already marked.
         * 
         * @param node
         */
        private void _markNode(TreeNode<QueryableComboAction> node) {
            node.setMarked(true);
            TreeNode<QueryableComboAction> parent = node.getParent();
            // Within this visitor, marking always climbs to the first marked ancestor, so that
            // ancestor's own ancestors are already marked. For example, in root > A > B with A
            // already matched, marking B stops at A.
            while ((parent != null) && !parent.isMarked()) {
                parent.setMarked(true);
                parent = parent.getParent();
            }
        }

        /**
         * Matches the label of the node's action against the filter. The node
         * is matching if the match information has highlights.
         * 
         * @param node
         */
        protected boolean _isMatching(TreeNode<QueryableComboAction> node) {
            QueryableComboAction action = node.getValue();
            if(action == null) {
                return false;
            }
            MatchInformation match = new MatchInformation(action.getLabel(), _filter);
            /* Associate the match information with the action. */
            action.setMatchInformation(match);
            return match.hasHighlights();
        }

        private String _filter;

    }
    
    public QueryableActionFilter(QueryableComboAction[] actionsToFilter) {
        _actions = actionsToFilter;
    }

    public QueryableComboAction[] apply(String filter) {
        TreeFactory<QueryableComboAction> data = new TreeFactory<QueryableComboAction>(_actions);
        MarkTreeNodeVisitor vis = new MarkTreeNodeVisitor(filter);
        data.getRoot().accept(vis);

        QueryableComboAction[] result = (QueryableComboAction[]) JSArrays.create();
        TreeNode<QueryableComboAction>[] nodes = data.getNodes(true);
        for (TreeNode<QueryableComboAction> node : nodes) {
            QueryableComboAction action = node.getValue();
            // A matching node whose children all failed the filter is shown as a plain entry, not
            // as a parent.
            boolean parent = _hasMarkedChild(node); 
            action.setParent(parent);
            JSArrays.push(result, action);
        }
        return result;
    }
    
    public QueryableComboAction[] getActions() {
        TreeFactory<QueryableComboAction> data = new TreeFactory<QueryableComboAction>(_actions);
        QueryableComboAction[] result = (QueryableComboAction[]) JSArrays.create();
        TreeNode<QueryableComboAction>[] nodes = data.getNodes(false);
        for (TreeNode<QueryableComboAction> node : nodes) {
            QueryableComboAction action = node.getValue();
            boolean parent = node.hasChildren(); 
            action.setParent(parent);
            JSArrays.push(result, action);
        }
        return result;
    }
    
    /**
     * Only direct children are checked; marking climbs to ancestors, so a marked grandchild always
     * implies a marked child.
     */
    private boolean _hasMarkedChild(TreeNode<QueryableComboAction> node) {
        if(node.hasChildren()) {
            for(TreeNode<QueryableComboAction> child : node.getChildren()){
                if(child.isMarked()) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

	private QueryableComboAction[] _actions;

}
