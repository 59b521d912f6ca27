/*
 * Implements the single-item and many-item ExtractedContent query models in one class, built on
 * the auditable query model. The constructor passes the path and name upward, then tags the model
 * with its item type name and namespace. initProperties creates the backPointer UUID field on the
 * same _implementation and registers it by name.
 */
package com.ibm.team.repository.internal.tests.omtest.query.impl;

import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.UUIDField;
import com.ibm.team.repository.common.model.query.impl.AuditableQueryModelImpl;
import com.ibm.team.repository.internal.tests.omtest.query.BaseExtractedContentQueryModel;

import java.util.List;
import java.util.Map;

public class ExtractedContentQueryModelImpl extends AuditableQueryModelImpl implements
		BaseExtractedContentQueryModel.ManyExtractedContentQueryModel,
		BaseExtractedContentQueryModel.ExtractedContentQueryModel {
	/**
	 * Stays null until initProperties assigns it, so backPointer() returns null before then.
	 */
	private UUIDField backPointer;

	public ExtractedContentQueryModelImpl(IQueryPath path, String name) {
		super(path, name);
		_implementation.setItemType("ExtractedContent",
				"com.ibm.team.repository.tests.omtest");

	}

	public UUIDField backPointer() {
		return backPointer;
	}

	protected void initProperties(List propertyNames, List otherNames,
			Map fields) {
		// The superclass call comes first, so anything it adds to propertyNames comes before
		// backPointer.
		super.initProperties(propertyNames, otherNames, fields);
		backPointer = new UUIDField(_implementation, "backPointer");
		propertyNames.add("backPointer");
		// The map key matches the name given to UUIDField and the entry in propertyNames.
		fields.put("backPointer", backPointer);
	}
}
