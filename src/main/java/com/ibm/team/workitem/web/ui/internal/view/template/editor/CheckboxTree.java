/*
 * Manages a tree of checkbox nodes in which ids starting with '_' act as shared keys. addNode
 * accepts each such full id only once. propogateCheckboxChange sets every '_' node whose id
 * without suffix matches the changed id. getSelectedElements walks the tree depth first and
 * gathers checked '_' nodes, one per id without suffix. selectAll and deselectAll set each
 * checkbox node reached through unbroken chains of checkbox nodes.
 */
package com.ibm.team.workitem.web.ui.internal.view.template.editor;

import com.ibm.jdojo.jazz.ui.Tree;
import com.ibm.jdojo.jazz.ui.tree.AbstractItem;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.util.JSArrays;

import java.util.ArrayList;
import java.util.List;

public class CheckboxTree extends Tree {

	/**
	 * Full ids of added '_' nodes. addNode checks this list to refuse a repeat.
	 */
	private List<String> _data = new ArrayList<String>();
	private CheckboxTreeNode _root;
	
	/**
	 * Returns false and adds nothing when the same '_' id was added before, while other ids may
	 * repeat. A null parent attaches the child at the top level.
	 */
	public boolean addNode(CheckboxTreeNode parent, CheckboxTreeNode child){
		// ids starting with '_' may only be added once
		if((child.getItemId().charAt(0) == '_')&& ((_data.indexOf(child.getItemId()))!= -1)){
			return false;
		}
		if(parent == null){
			this.addChild(child, this.getChildren().length);
		} else {
			parent.addChild(child, this.getChildren().length);
		}
		if(child.getItemId().charAt(0) == '_'){
			_data.add(child.getItemId());
		}
		return true;
	}
	
	public CheckboxTreeNode[] getSelectedElements(){
		CheckboxTreeNode[] result = JSArrays.create();
		_findSelected(result, this.getChildren(), null);
		return result;
	}
	
	@Override
	public void onSelectionChanged(AbstractItem[] selection){
		super.onSelectionChanged(selection);
	}
	
	public void propogateCheckboxChange(String changedItemId, boolean isChecked){
		_propogateCheckboxChange(changedItemId, isChecked, this.getChildren());
	}
	
	
	public void selectAll(){
		_changeSelection(true, this.getChildren());
	}
	
	public void deselectAll(){
		_changeSelection(false, this.getChildren());
	}
	
	/**
	 * Descends only through CheckboxTreeNode items, so children under any other item type keep
	 * their state.
	 */
	private void _changeSelection(boolean isChecked, AbstractItem[] nodes){
		if(nodes == null || nodes.length == 0){
			return;
		}
		for(AbstractItem cur: nodes){
			if(Types.isInstance(cur, CheckboxTreeNode.class)){
				((CheckboxTreeNode)cur).setChecked(isChecked);
				_changeSelection(isChecked, cur.getChildren());
			}
		}
	}

	/**
	 * foundItemIds is one array shared by the whole walk, so an id found in one branch suppresses
	 * later matches elsewhere. Checked nodes with the same id without suffix in two branches yield
	 * only the first in depth-first order. Checked ids without a leading '_' are still recorded
	 * but never returned.
	 */
	protected void _findSelected(CheckboxTreeNode[] result, AbstractItem[] nodes, String[] foundItemIds){
		if(nodes == null || nodes.length == 0){
			return;
		}
		foundItemIds = foundItemIds == null ? new String[0] : foundItemIds;
		for(AbstractItem cur: nodes){
			if(Types.isInstance(cur, CheckboxTreeNode.class)){
				if(((CheckboxTreeNode)cur).isChecked()){
					String itemId = ((CheckboxTreeNode)cur).getItemIdWithoutSuffix();
					if(JSArrays.indexOf(foundItemIds, itemId) == -1){
						JSArrays.push(foundItemIds, ((CheckboxTreeNode)cur).getItemIdWithoutSuffix());
						if(itemId.charAt(0) == '_'){
							JSArrays.push(result, cur);
						}
					}
				}
			}
			// Recurses into every item, checkbox or not, unlike _changeSelection.
			_findSelected(result, cur.getChildren(), foundItemIds);
		}		
	}

	/**
	 * Sets each '_' node whose id without suffix equals changedItemId through the non-propagating
	 * setter, searching every branch.
	 */
	private void _propogateCheckboxChange(String changedItemId, boolean isChecked, AbstractItem[] nodes){
		if(nodes == null || nodes.length == 0){
			return;
		}
		for(AbstractItem cur: nodes){
			if(Types.isInstance(cur, CheckboxTreeNode.class)){
				String itemId = ((CheckboxTreeNode)cur).getItemIdWithoutSuffix();
				if(itemId.charAt(0) == '_'){
					if(itemId.equals(changedItemId)){
						((CheckboxTreeNode)cur).setCheckedWithoutPropagation(isChecked);
					}
				}
			}
			_propogateCheckboxChange(changedItemId, isChecked, cur.getChildren());
		}
		
	}
	
	public CheckboxTreeNode getRoot(){
		return this._root;
	}
}
