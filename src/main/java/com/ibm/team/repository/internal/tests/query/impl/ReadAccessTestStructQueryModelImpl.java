/*
 * Query model for ReadAccessTestStruct items on the simple item base. Its only addition is a
 * string field named text, which is created and registered during initProperties rather than in
 * the constructor. Apart from that, the constructor only sets the item type.
 */
package com.ibm.team.repository.internal.tests.query.impl;

import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.SimpleItemQueryModelImpl;
import com.ibm.team.repository.internal.tests.query.BaseReadAccessTestStructQueryModel;

import java.util.List;
import java.util.Map;

public class ReadAccessTestStructQueryModelImpl extends SimpleItemQueryModelImpl implements
		BaseReadAccessTestStructQueryModel.ManyReadAccessTestStructQueryModel,
		BaseReadAccessTestStructQueryModel.ReadAccessTestStructQueryModel {

	private StringField text;

	public ReadAccessTestStructQueryModelImpl(IQueryPath anExtent, String aField) {
		super(anExtent, aField);
		_implementation.setItemType("ReadAccessTestStruct", "com.ibm.team.repository.tests");
	}

	/**
	 * Returns null if called before initProperties, since the field has no other assignment.
	 */
	@Override
	public StringField text() {
		return text;
	}

	/**
	 * Inherited properties are registered first. The new field is then added under "text" to both
	 * the name list and the map that maps names to fields.
	 */
	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
		super.initProperties(allFieldNames, allReferenceNames, allFields);
		text = new StringField(_implementation, "text");
		allFieldNames.add("text");
		allFields.put("text", text);
	}

}
