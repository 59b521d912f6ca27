/*
 * Models a work item category as an Item carrying a string id and the id of its parent category.
 * The nested CategoryBuilder sets both through chainable methods. A Category can only equal
 * another Category, and the rest of the comparison is left to Item.
 */
package com.ibm.team.workitem.web.model;

import com.ibm.jdojo.lang.JSConstants;
import com.ibm.jdojo.lang.annotations.Overload;
import com.ibm.team.rtc.foundation.web.api.model.Item;
import com.ibm.team.workitem.api.common.ICategory;

public class Category extends Item implements ICategory {
	
	@Override
	public boolean equals(Object o) {
		if(o != null && o instanceof Category) {
			return super.equals(o);
		} else {
			return false;
		}
	}
	
	public static class CategoryBuilder extends Item.AbstractItemBuilder<Category> {
		@Overload
		public CategoryBuilder(String itemId) {
			// The one-argument form forwards JSConstants.VOID as the category type id.
			this(itemId, (String) JSConstants.VOID);
		}
		
		public CategoryBuilder(String itemId, String categoryTypeId) {
			super(itemId, categoryTypeId);
		}
		
		@Override
		protected Category _create(String itemId, String typeId) {
			return new Category(itemId, typeId);
		}
		
		public CategoryBuilder id(String id) {
			_item._id = id;
			return this;
		}
		
		public CategoryBuilder parentId(String parentId) {
			_item._parentId = parentId;
			return this;
		}		
	}
	
	/**
	 * Both stay null unless the builder's parentId or id method is called.
	 */
	private String _parentId;
	private String _id;

	@Overload
	protected Category(String itemId) {
		this(itemId, (String) JSConstants.VOID);
	}

	protected Category(String itemId, String typeId) {
		super(itemId, typeId);
	}

	public String getId() {
		return _id;
	}

	public String getParentId() {
		return _parentId;
	}
	
}
