/*
 * A generic tree node holding a value, an ordered list of children, a back-link to its parent and
 * a marked flag that callers set. addChild links both directions and returns this node for
 * chaining, while removeChild only drops the child from the list and leaves its _parent as it was.
 */
package com.ibm.team.workitem.web.mvvm.view.queryable.combo;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSArrays;

public class TreeNode<T> extends DojoObject {
	private T _value;
	
	private TreeNode<T>[] _children;
	
	private TreeNode<T> _parent;
	
	private boolean _marked;
	
	public TreeNode(T value) {
		this._value = value;
		this._children = JSArrays.<TreeNode<T>>create();
	}
	
	public T getValue() {
		return _value;
	}
	
	public TreeNode<T> getParent() {
		return _parent;
	}
	
	public void setMarked(boolean marked) {
		_marked = marked;
	}
	
	public boolean isMarked() {
		return _marked;
	}
	
	public TreeNode<T> addChild(TreeNode<T> child) {
		// The child is neither checked for duplicates nor removed from an earlier parent.
		JSArrays.push(_children, child, new TreeNode[0]);
		child._parent = this;
		return this;
	}
	
	public boolean removeChild(TreeNode<T> child) {
		int index = JSArrays.indexOf(_children, child);		
		if(index > -1) {
			JSArrays.splice(_children, index, 1);
			return true;
		}
		return false;
	}
	
	public boolean hasChildren() {		
		return (_children.length > 0) ? true : false;
	}
	
	public TreeNode<T>[] getChildren() {	
		// The live array is returned, so changes to it change this node.
		return this._children;
	}
	
	public void accept(ITreeNodeVisitor<T> visitor) {
		// Only this node is handed over; descending into children is up to the visitor.
		visitor.visit(this);		
	}
	
}
