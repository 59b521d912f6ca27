/*
 * Implements the single-item and many-item AuditableOldType0 query models in one class, built on
 * the auditable query model. The constructor passes the path and name upward, then tags the model
 * with its item type name and namespace. initProperties creates the attrib1 and attrib2 string
 * fields on the same _implementation and registers each by name.
 */
package com.ibm.team.repository.internal.tests.omtest.query.impl;

import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.AuditableQueryModelImpl;
import com.ibm.team.repository.internal.tests.omtest.query.BaseAuditableOldType0QueryModel;

import java.util.List;
import java.util.Map;

public class AuditableOldType0QueryModelImpl extends AuditableQueryModelImpl implements
		BaseAuditableOldType0QueryModel.ManyAuditableOldType0QueryModel,
		BaseAuditableOldType0QueryModel.AuditableOldType0QueryModel {
	/**
	 * Both fields stay null until initProperties assigns them, so attrib1() and attrib2() return
	 * null before then.
	 */
	private StringField attrib1;

	private StringField attrib2;

	public AuditableOldType0QueryModelImpl(IQueryPath path, String name) {
		super(path, name);
		_implementation.setItemType("AuditableOldType0",
				"com.ibm.team.repository.tests.omtest");

	}

	public StringField attrib1() {
		return attrib1;
	}

	public StringField attrib2() {
		return attrib2;
	}

	protected void initProperties(List propertyNames, List otherNames,
			Map fields) {
		// The superclass call comes first, so anything it adds to propertyNames comes before
		// attrib1, which in turn comes before attrib2.
		super.initProperties(propertyNames, otherNames, fields);
		attrib1 = new StringField(_implementation, "attrib1");
		propertyNames.add("attrib1");
		// Each map key matches the name given to the field and the entry in propertyNames.
		fields.put("attrib1", attrib1);
		attrib2 = new StringField(_implementation, "attrib2");
		propertyNames.add("attrib2");
		fields.put("attrib2", attrib2);
	}
}
