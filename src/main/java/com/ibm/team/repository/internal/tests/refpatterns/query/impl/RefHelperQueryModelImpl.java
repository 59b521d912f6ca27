/*
 * Implements the helper model that holds references. String fields are created eagerly in
 * initProperties. Each reference model is created lazily, the first time its accessor is called,
 * and under this object's monitor. initProperties only registers reference names, and getReference
 * maps a registered name back to its accessor, so lookup by name and a direct call share one
 * cached instance per reference. Every child is built on this model's _implementation, so its path
 * extends from this node.
 */
package com.ibm.team.repository.internal.tests.refpatterns.query.impl;

import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.HelperQueryModelImpl;
import com.ibm.team.repository.internal.tests.refpatterns.query.BaseRefHelperQueryModel;

import java.util.List;
import java.util.Map;

public class RefHelperQueryModelImpl extends HelperQueryModelImpl implements BaseRefHelperQueryModel.ManyRefHelperQueryModel, BaseRefHelperQueryModel.RefHelperQueryModel {

	private StringField name;
	/**
	 * Reference models start as null and are filled in by their accessors, so read them only
	 * through the accessors, never directly.
	 */
	private NoRefsQueryModelImpl singleHelper;
	private NoRefsQueryModelImpl manyHelpers;
	private NoRefsQueryModelImpl sortedHelpers;
	private RefItemQueryModelImpl singleItem;
	private RefItemQueryModelImpl manyItems;
	private RefItemQueryModelImpl sortedItems;
	private StringField optionalAttributeWithDefault;

	public RefHelperQueryModelImpl(IQueryPath anExtent, String aField) {
		super(anExtent, aField);
	}

	public StringField name() {
		return this.name;
	}
	/**
	 * Locks on this instance and keeps the null check and the assignment inside the lock, so two
	 * threads calling at once cannot build two different children. Single-valued references leave
	 * the child's single-value flag untouched.
	 */
	public NoRefsQueryModelImpl singleHelper() {
		synchronized (RefHelperQueryModelImpl.this) {
			if(this.singleHelper == null) {
				this.singleHelper = new NoRefsQueryModelImpl(_implementation, "singleHelper");
			}
			return this.singleHelper;
		}
	}
	public NoRefsQueryModelImpl manyHelpers() {
		synchronized (RefHelperQueryModelImpl.this) {
			if(this.manyHelpers == null) {
				this.manyHelpers = new NoRefsQueryModelImpl(_implementation, "manyHelpers");
				// Marks the child as many-valued once, right after it is created and before the
				// lock is released. No caller can therefore get the child before the flag is set.
				// Without this line the child keeps whatever single-value setting it was built
				// with.
				getImplementation(this.manyHelpers).setSingleValueRef(false);
			}
			return this.manyHelpers;
		}
	}
	/**
	 * Built the same way as manyHelpers, only under its own field name; nothing here records any
	 * ordering.
	 */
	public NoRefsQueryModelImpl sortedHelpers() {
		synchronized (RefHelperQueryModelImpl.this) {
			if(this.sortedHelpers == null) {
				this.sortedHelpers = new NoRefsQueryModelImpl(_implementation, "sortedHelpers");
				getImplementation(this.sortedHelpers).setSingleValueRef(false);
			}
			return this.sortedHelpers;
		}
	}
	/**
	 * Returns an item model nested under this helper. Its constructor tags the path with the
	 * RefItem type.
	 */
	public RefItemQueryModelImpl singleItem() {
		synchronized (RefHelperQueryModelImpl.this) {
			if(this.singleItem == null) {
				this.singleItem = new RefItemQueryModelImpl(_implementation, "singleItem");
			}
			return this.singleItem;
		}
	}
	public RefItemQueryModelImpl manyItems() {
		synchronized (RefHelperQueryModelImpl.this) {
			if(this.manyItems == null) {
				this.manyItems = new RefItemQueryModelImpl(_implementation, "manyItems");
				getImplementation(this.manyItems).setSingleValueRef(false);
			}
			return this.manyItems;
		}
	}
	public RefItemQueryModelImpl sortedItems() {
		synchronized (RefHelperQueryModelImpl.this) {
			if(this.sortedItems == null) {
				this.sortedItems = new RefItemQueryModelImpl(_implementation, "sortedItems");
				getImplementation(this.sortedItems).setSingleValueRef(false);
			}
			return this.sortedItems;
		}
	}
	public StringField optionalAttributeWithDefault() {
		return this.optionalAttributeWithDefault;
	}
	
	/**
	 * Runs super first so that inherited names come before this type's own.
	 */
	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
		super.initProperties(allFieldNames, allReferenceNames, allFields);
		this.name = new StringField(_implementation, "name");
		allFieldNames.add("name");
		allFields.put("name", this.name);

		// Only names are added for references. No models are created here and nothing goes into
		// allFields, so each reference stays unbuilt until getReference or its accessor is called.
		allReferenceNames.add("singleHelper");
		allReferenceNames.add("manyHelpers");
		allReferenceNames.add("sortedHelpers");
		allReferenceNames.add("singleItem");
		allReferenceNames.add("manyItems");
		allReferenceNames.add("sortedItems");

		this.optionalAttributeWithDefault = new StringField(_implementation, "optionalAttributeWithDefault");
		allFieldNames.add("optionalAttributeWithDefault");
		allFields.put("optionalAttributeWithDefault", this.optionalAttributeWithDefault);
}
	/**
	 * Compares name with each registered reference in turn. For example, "manyItems" returns
	 * manyItems(), which creates the child and flags it many-valued on first use. Any other name,
	 * including null, falls through to the superclass lookup.
	 */
	protected AbstractQueryPathModel getReference(String name) {
		if("singleHelper".equals(name)) return singleHelper();
		if("manyHelpers".equals(name)) return manyHelpers();
		if("sortedHelpers".equals(name)) return sortedHelpers();
		if("singleItem".equals(name)) return singleItem();
		if("manyItems".equals(name)) return manyItems();
		if("sortedItems".equals(name)) return sortedItems();
		return super.getReference(name);
	}
}
