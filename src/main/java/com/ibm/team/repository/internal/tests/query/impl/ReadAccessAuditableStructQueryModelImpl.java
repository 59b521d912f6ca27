/*
 * Query model for ReadAccessAuditableStruct items, built on the auditable query model. Besides
 * setting the item type, it adds one string field, text, which initProperties creates on
 * _implementation and registers both in the field-name list and in the name-to-field map.
 */
package com.ibm.team.repository.internal.tests.query.impl;

import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.AuditableQueryModelImpl;
import com.ibm.team.repository.internal.tests.query.BaseReadAccessAuditableStructQueryModel;

import java.util.List;
import java.util.Map;

public class ReadAccessAuditableStructQueryModelImpl extends AuditableQueryModelImpl implements
		BaseReadAccessAuditableStructQueryModel.ManyReadAccessAuditableStructQueryModel,
		BaseReadAccessAuditableStructQueryModel.ReadAccessAuditableStructQueryModel {

	private StringField text;

	public ReadAccessAuditableStructQueryModelImpl(IQueryPath anExtent, String aField) {
		super(anExtent, aField);
		_implementation.setItemType("ReadAccessAuditableStruct", "com.ibm.team.repository.tests");
	}

	/**
	 * Returns null until initProperties has run, because that is the only place the field is
	 * assigned.
	 */
	@Override
	public StringField text() {
		return text;
	}

	/**
	 * Super runs first so inherited fields are registered before text. The same string is used for
	 * the field, the list entry and the map key, so renaming one alone would split them.
	 */
	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
		super.initProperties(allFieldNames, allReferenceNames, allFields);
		text = new StringField(_implementation, "text");
		allFieldNames.add("text");
		allFields.put("text", text);
	}

}
