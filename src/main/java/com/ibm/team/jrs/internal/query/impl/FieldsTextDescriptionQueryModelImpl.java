/*
 * Query model for FieldsTextDescription items with two lazily built references: fields, a plain
 * HelperQueryModelImpl, and forTypes, a ContentTypeQueryModelImpl. Each reference is named in
 * initProperties, dispatched by name in getReference and created by its accessor, so a name and
 * its accessor yield the same child.
 */
package com.ibm.team.jrs.internal.query.impl;

import com.ibm.team.jrs.internal.query.BaseFieldsTextDescriptionQueryModel;
import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.model.query.impl.HelperQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.SimpleItemQueryModelImpl;

import java.util.List;
import java.util.Map;

public class FieldsTextDescriptionQueryModelImpl extends SimpleItemQueryModelImpl implements BaseFieldsTextDescriptionQueryModel.ManyFieldsTextDescriptionQueryModel, BaseFieldsTextDescriptionQueryModel.FieldsTextDescriptionQueryModel {

	public FieldsTextDescriptionQueryModelImpl(IQueryPath anExtent, String aField) {
		super(anExtent, aField);
		_implementation.setItemType("FieldsTextDescription", "com.ibm.team.jrs");
	}

	private HelperQueryModelImpl fields;

	private ContentTypeQueryModelImpl forTypes;

	/**
	 * fields is a generic HelperQueryModelImpl with no typed accessors of its own; like forTypes,
	 * it is created once under the lock and has setSingleValueRef(false) applied before any caller
	 * can see it.
	 */
	public HelperQueryModelImpl fields() {
		synchronized (this) {
			if (this.fields == null) {
				this.fields = new HelperQueryModelImpl(_implementation, "fields");
				getImplementation(this.fields).setSingleValueRef(false);
			}
			return this.fields;
		}
	}

	public ContentTypeQueryModelImpl forTypes() {
		synchronized (this) {
			if (this.forTypes == null) {
				this.forTypes = new ContentTypeQueryModelImpl(_implementation, "forTypes");
				getImplementation(this.forTypes).setSingleValueRef(false);
			}
			return this.forTypes;
		}
	}

	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
		super.initProperties(allFieldNames, allReferenceNames, allFields);
		allReferenceNames.add("fields");
		allReferenceNames.add("forTypes");
	}

	/**
	 * The two names checked here must stay in step with those added in initProperties; unknown
	 * names go to super.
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
