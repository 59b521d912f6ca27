/*
 * Query model for field-based text descriptions with two multi-valued references: a generic helper
 * model named fields and content types named forTypes. Both are built lazily under a lock on this
 * instance. Each is flagged as not single-valued, recorded by name in initProperties, and resolved
 * by name in getReference.
 */
package com.ibm.team.jfs.resource.internal.query.impl;

import com.ibm.team.jfs.resource.internal.query.BaseFieldsTextDescriptionQueryModel;
import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.model.query.impl.HelperQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.SimpleItemQueryModelImpl;

import java.util.List;
import java.util.Map;

/**
 * FieldsTextDescriptionQueryModelImpl - query model class for FieldsTextDescriptionQueryModel
 */
public class FieldsTextDescriptionQueryModelImpl extends SimpleItemQueryModelImpl  implements BaseFieldsTextDescriptionQueryModel.ManyFieldsTextDescriptionQueryModel, BaseFieldsTextDescriptionQueryModel.FieldsTextDescriptionQueryModel {
	
	/**
	 * Typed as the generic HelperQueryModelImpl, so it exposes no properties of its own beyond
	 * what that base class provides.
	 */
	private HelperQueryModelImpl fields;
	private ContentTypeQueryModelImpl forTypes;
	
	public FieldsTextDescriptionQueryModelImpl(IQueryPath anExtent, String aField) {
		super(anExtent, aField);
		_implementation.setItemType("FieldsTextDescription", "com.ibm.team.jfs.resource");
	}

	public HelperQueryModelImpl fields() {
		synchronized (this) {
			if (fields == null) {
				fields = new HelperQueryModelImpl(_implementation, "fields");
				// Set before the model is returned, so even the first caller receives a reference
				// already marked as not single-valued.
				getImplementation(fields).setSingleValueRef(false);
			}
			return fields;
		}
	}

	public ContentTypeQueryModelImpl forTypes() {
		synchronized (this) {
			if (forTypes == null) {
				forTypes = new ContentTypeQueryModelImpl(_implementation, "forTypes");
				getImplementation(forTypes).setSingleValueRef(false);
			}
			return forTypes;
		}
	}

	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
		super.initProperties(allFieldNames, allReferenceNames, allFields);
		// Reference names are added in the same order that getReference checks them: fields, then
		// forTypes.
		allReferenceNames.add("fields");
		allReferenceNames.add("forTypes");
	}

	/**
	 * For example, getReference("forTypes") skips the first test and returns forTypes(). A name
	 * such as "name" matches neither test and is handled by the superclass.
	 */
	protected AbstractQueryPathModel getReference(String name) {
		if ("fields".equals(name)) {
			return fields();
		}
		if ("forTypes".equals(name)) {
			return forTypes();
		}
		return super.getReference(name);
	}
}
