package com.ibm.team.rtc.foundation.web.ui.widgets;

import com.ibm.jdojo.jazz.ui.Tree;
import com.ibm.jdojo.jazz.ui.tree.AbstractItem;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.util.JSArrays;

public class CheckboxTree extends Tree {

    /**
     * Returns only the topmost SELECTED nodes. Descent stops at a SELECTED node, so its
     * descendants are not listed. MIXED and UNSELECTED nodes are searched below.
     */
    public CheckboxTreeNode[] getSelectedElements() {
        CheckboxTreeNode[] result = JSArrays.create();
        this._findSelected(result, this.getChildren());
        return result;
    }
    /**
     * Searches the whole tree and returns the first match in depth-first pre-order. Items that are
     * not CheckboxTreeNodes, and their subtrees, are skipped.
     */
    public AbstractItem getItem(String id) {
    	CheckboxTreeNode[] result = JSArrays.create();
    	this._findSelectedItem(result, this.getChildren(), id);
    	return result[0];
    } 
    /**
     * Select all elements in tree
     */
    public void selectAll() {
        this._changeSelection(CheckboxTreeNode.CheckBoxTreeNodeState.SELECTED, this.getChildren());
    }

    /**
     * deselect all elements in tree
     */
    public void deselectAll() {
        this._changeSelection(CheckboxTreeNode.CheckBoxTreeNodeState.UNSELECTED, this.getChildren());

    }

    /**
     * Private method which change the selection state on the basis of the mode
     * passed to this method by recursively finding child nodes
     * 
     */
    private void _changeSelection(CheckboxTreeNode.CheckBoxTreeNodeState mode, AbstractItem[] nodes) {
        if (nodes == null || nodes.length == 0) {
            return;
        }
        // Sets each node's state and view only. No parent inference runs, since every node gets
        // the same mode.
        for (AbstractItem cur : nodes) {
            if (Types.isInstance(cur, CheckboxTreeNode.class)) {
                ((CheckboxTreeNode) cur).setCheckBoxNodeState(mode);
                this._changeSelection(mode, cur.getChildren());
            }
        }
    }

    /**
     * Protected method to look for the items with the given id
     */
    protected void _findSelectedItem(CheckboxTreeNode[] result, AbstractItem[] nodes, String id) {
    	if (nodes == null || nodes.length == 0) {
    		return;
    	}
    	for (AbstractItem cur : nodes) {
    		if (Types.isInstance(cur, CheckboxTreeNode.class)) {
    			if (((CheckboxTreeNode) cur).getItemId() == id) {
    				JSArrays.push(result, cur);
    			}
    			this._findSelectedItem(result, cur.getChildren(), id);
    		}
    	}
    }

    /**
     * Protected method to look for the selected items
     */
    protected void _findSelected(CheckboxTreeNode[] result, AbstractItem[] nodes) {
        if (nodes == null || nodes.length == 0) {
            return;
        }
        for (AbstractItem cur : nodes) {
            if (Types.isInstance(cur, CheckboxTreeNode.class)) {
                if (((CheckboxTreeNode) cur).isTreeNodeSelected()) {
                    JSArrays.push(result, cur);
                } else {
                    this._findSelected(result, cur.getChildren());
                }
            }
        }

    }
}
