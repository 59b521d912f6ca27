/*
 * Implements the RefItem query model on top of the auditable item model. The constructor tags the
 * path with the RefItem type, and name is created in initProperties. Every reference model is
 * built lazily under this object's lock on first access, and many-valued ones are flagged right
 * after creation. A chain such as singleItem().manyItems() adds one node per call, while repeated
 * calls on the same node reuse its cached child. getReference routes the registered reference
 * names to these accessors.
 */
package com.ibm.team.repository.internal.tests.refpatterns.query.impl;

import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.AuditableQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.ItemHandleQueryModelImpl;
import com.ibm.team.repository.internal.tests.refpatterns.query.BaseRefItemQueryModel;

import java.util.List;
import java.util.Map;

public class RefItemQueryModelImpl extends AuditableQueryModelImpl implements BaseRefItemQueryModel.ManyRefItemQueryModel, BaseRefItemQueryModel.RefItemQueryModel {

	private StringField name;
	private RefHelperQueryModelImpl singleHelper;
	private RefHelperQueryModelImpl manyHelpers;
	private RefHelperQueryModelImpl sortedHelpers;
	private RefItemQueryModelImpl singleItem;
	private RefItemQueryModelImpl manyItems;
	private RefItemQueryModelImpl sortedItems;
	/**
	 * The abstract references use the framework's item handle model, and no concrete item type is
	 * set on them here.
	 */
	private ItemHandleQueryModelImpl singleAbstract;
	private ItemHandleQueryModelImpl manyAbstract;

	public RefItemQueryModelImpl(IQueryPath anExtent, String aField) {
		super(anExtent, aField);
		// Runs after super, so it replaces any item type the parent constructor set. A subclass
		// constructor can overwrite it again, as RefItemSubclassQueryModelImpl does.
		this._implementation.setItemType("RefItem","com.ibm.team.repository.tests.refpatterns");
	}

	public StringField name() {
		return this.name;
	}
	/**
	 * Follows the same locked, lazy pattern as the other accessors: the null check and the
	 * creation both happen under this instance's monitor, so concurrent callers share one child.
	 */
	public RefHelperQueryModelImpl singleHelper() {
		synchronized (RefItemQueryModelImpl.this) {
			if(this.singleHelper == null) {
				this.singleHelper = new RefHelperQueryModelImpl(_implementation, "singleHelper");
			}
			return this.singleHelper;
		}
	}
	public RefHelperQueryModelImpl manyHelpers() {
		synchronized (RefItemQueryModelImpl.this) {
			if(this.manyHelpers == null) {
				this.manyHelpers = new RefHelperQueryModelImpl(_implementation, "manyHelpers");
				// The flag is set before the lock is released, so no caller can get the child
				// before it is marked many-valued.
				getImplementation(this.manyHelpers).setSingleValueRef(false);
			}
			return this.manyHelpers;
		}
	}
	public RefHelperQueryModelImpl sortedHelpers() {
		synchronized (RefItemQueryModelImpl.this) {
			if(this.sortedHelpers == null) {
				this.sortedHelpers = new RefHelperQueryModelImpl(_implementation, "sortedHelpers");
				getImplementation(this.sortedHelpers).setSingleValueRef(false);
			}
			return this.sortedHelpers;
		}
	}
	/**
	 * The child is always a plain RefItemQueryModelImpl, even when this node is a subclass model,
	 * so subclassName cannot be reached through it.
	 */
	public RefItemQueryModelImpl singleItem() {
		synchronized (RefItemQueryModelImpl.this) {
			if(this.singleItem == null) {
				this.singleItem = new RefItemQueryModelImpl(_implementation, "singleItem");
			}
			return this.singleItem;
		}
	}
	public RefItemQueryModelImpl manyItems() {
		synchronized (RefItemQueryModelImpl.this) {
			if(this.manyItems == null) {
				this.manyItems = new RefItemQueryModelImpl(_implementation, "manyItems");
				getImplementation(this.manyItems).setSingleValueRef(false);
			}
			return this.manyItems;
		}
	}
	public RefItemQueryModelImpl sortedItems() {
		synchronized (RefItemQueryModelImpl.this) {
			if(this.sortedItems == null) {
				this.sortedItems = new RefItemQueryModelImpl(_implementation, "sortedItems");
				getImplementation(this.sortedItems).setSingleValueRef(false);
			}
			return this.sortedItems;
		}
	}
	/**
	 * Creates an item handle model on this node's path without setting an item type on it.
	 */
	public ItemHandleQueryModelImpl singleAbstract() {
		synchronized (RefItemQueryModelImpl.this) {
			if(this.singleAbstract == null) {
				this.singleAbstract = new ItemHandleQueryModelImpl(_implementation, "singleAbstract");
			}
			return this.singleAbstract;
		}
	}
	public ItemHandleQueryModelImpl manyAbstract() {
		synchronized (RefItemQueryModelImpl.this) {
			if(this.manyAbstract == null) {
				this.manyAbstract = new ItemHandleQueryModelImpl(_implementation, "manyAbstract");
				getImplementation(this.manyAbstract).setSingleValueRef(false);
			}
			return this.manyAbstract;
		}
	}
	
	/**
	 * Registers name as the only string field; unlike the helper model, RefItem has no
	 * optionalAttributeWithDefault.
	 */
	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
		super.initProperties(allFieldNames, allReferenceNames, allFields);
		this.name = new StringField(_implementation, "name");
		allFieldNames.add("name");
		allFields.put("name", this.name);

		// There are eight reference names, each matched by a branch in getReference. Adding a
		// reference means adding its name here, a branch there and a lazy accessor.
		allReferenceNames.add("singleHelper");
		allReferenceNames.add("manyHelpers");
		allReferenceNames.add("sortedHelpers");
		allReferenceNames.add("singleItem");
		allReferenceNames.add("manyItems");
		allReferenceNames.add("sortedItems");
		allReferenceNames.add("singleAbstract");
		allReferenceNames.add("manyAbstract");
}
	/**
	 * For example, getReference("singleAbstract") returns the cached item handle model and creates
	 * it on first use. Names that match no branch go to the auditable superclass.
	 */
	protected AbstractQueryPathModel getReference(String name) {
		if("singleHelper".equals(name)) return singleHelper();
		if("manyHelpers".equals(name)) return manyHelpers();
		if("sortedHelpers".equals(name)) return sortedHelpers();
		if("singleItem".equals(name)) return singleItem();
		if("manyItems".equals(name)) return manyItems();
		if("sortedItems".equals(name)) return sortedItems();
		if("singleAbstract".equals(name)) return singleAbstract();
		if("manyAbstract".equals(name)) return manyAbstract();
		return super.getReference(name);
	}
}
