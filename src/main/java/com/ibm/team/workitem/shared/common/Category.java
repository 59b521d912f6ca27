/*
 * Represents a category as an Item that is also a tree node. getId and getParentId return ids set
 * through chainable setters, kept apart from the item id. Equality needs another Category and then
 * follows Item's item id and label check.
 */
package com.ibm.team.workitem.shared.common;

public class Category extends Item implements ITreeItem {
	
	public static final String PATH_SEPARATOR = "/";
	
	private String _parentId;
	private String _categoryId;
	
	public Category(String itemId, String label) {
		super(itemId, label);
	}

	public String getId() {
		return this._categoryId;
	}
	
	public Category setId(String categoryId) {
		this._categoryId = categoryId;
		return this;
	}
	
	public String getParentId () {
		return this._parentId;
	}
	
	public Category setParentId(String parentId) {
		this._parentId = parentId;
		return this;
	}

	public boolean equals(Object o) {
		if (o == null || !(o instanceof Category)) {
			return false;
		} else {
			return super.equals(o);
		}
	}
}
