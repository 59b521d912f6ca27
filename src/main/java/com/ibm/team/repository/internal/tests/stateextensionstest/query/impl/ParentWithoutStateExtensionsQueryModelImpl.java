/*
 * Implements the query model for ParentWithoutStateExtensions items on top of the auditable model,
 * adding one string field, name. The field is created and registered in initProperties, and name()
 * returns that instance.
 */
package com.ibm.team.repository.internal.tests.stateextensionstest.query.impl;

import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.AuditableQueryModelImpl;
import com.ibm.team.repository.internal.tests.stateextensionstest.query.BaseParentWithoutStateExtensionsQueryModel;

import java.util.List;
import java.util.Map;

public class ParentWithoutStateExtensionsQueryModelImpl extends AuditableQueryModelImpl implements BaseParentWithoutStateExtensionsQueryModel.ParentWithoutStateExtensionsQueryModel, BaseParentWithoutStateExtensionsQueryModel.ManyParentWithoutStateExtensionsQueryModel {

	/**
	 * Null until initProperties runs, so name() returns null before then.
	 */
	private StringField name;

	public ParentWithoutStateExtensionsQueryModelImpl(IQueryPath anExtent, String aField) {
		super(anExtent, aField);
		_implementation.setItemType("ParentWithoutStateExtensions", "com.ibm.team.repository.tests.stateextensionstest");
	}
	
	public StringField name() {
		return name;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
		// Calling super first keeps the auditable properties ahead of name in the shared lists;
		// ChildWithStateExtensionsQueryModelImpl calls this method before adding its own entries.
		super.initProperties(allFieldNames, allReferenceNames, allFields);
		name = new StringField(_implementation, "name");
		allFieldNames.add("name");
		allFields.put("name", name);
	}
}
