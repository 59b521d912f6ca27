/*
 * Implements the single-item and many-item SimpleNewType0 query models in one class, built on the
 * simple item query model. The constructor passes the path and name upward, then tags the model
 * with its item type name and namespace. initProperties creates the combinedAttrib string field on
 * the same _implementation and registers it by name.
 */
package com.ibm.team.repository.internal.tests.omtest.query.impl;

import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.SimpleItemQueryModelImpl;
import com.ibm.team.repository.internal.tests.omtest.query.BaseSimpleNewType0QueryModel;

import java.util.List;
import java.util.Map;

public class SimpleNewType0QueryModelImpl extends SimpleItemQueryModelImpl implements
		BaseSimpleNewType0QueryModel.ManySimpleNewType0QueryModel,
		BaseSimpleNewType0QueryModel.SimpleNewType0QueryModel {
	/**
	 * Stays null until initProperties assigns it, so combinedAttrib() returns null before then.
	 */
	private StringField combinedAttrib;

	public SimpleNewType0QueryModelImpl(IQueryPath path, String name) {
		super(path, name);
		_implementation.setItemType("SimpleNewType0",
				"com.ibm.team.repository.tests.omtest");

	}

	public StringField combinedAttrib() {
		return combinedAttrib;
	}

	protected void initProperties(List propertyNames, List otherNames,
			Map fields) {
		// The superclass call comes first, so anything it adds to propertyNames comes before
		// combinedAttrib.
		super.initProperties(propertyNames, otherNames, fields);
		combinedAttrib = new StringField(_implementation, "combinedAttrib");
		propertyNames.add("combinedAttrib");
		// The map key matches the name given to StringField and the entry in propertyNames.
		fields.put("combinedAttrib", combinedAttrib);
	}
}
