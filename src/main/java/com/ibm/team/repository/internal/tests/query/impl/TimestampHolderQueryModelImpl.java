/*
 * Query model for TimestampHolder items, adding one date-time field named ts to the simple item
 * model. The field is created on the shared _implementation in initProperties and registered under
 * that name, and the constructor sets the item type.
 */
package com.ibm.team.repository.internal.tests.query.impl;

import com.ibm.team.repository.common.internal.querypath.DateTimeField;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.model.query.impl.SimpleItemQueryModelImpl;
import com.ibm.team.repository.internal.tests.query.BaseTimestampHolderQueryModel;

import java.util.List;
import java.util.Map;

public class TimestampHolderQueryModelImpl extends SimpleItemQueryModelImpl implements
		BaseTimestampHolderQueryModel.ManyTimestampHolderQueryModel,
		BaseTimestampHolderQueryModel.TimestampHolderQueryModel {

	private DateTimeField ts;

	public TimestampHolderQueryModelImpl(IQueryPath anExtent, String aField) {
		super(anExtent, aField);
		_implementation.setItemType("TimestampHolder", "com.ibm.team.repository.tests");
	}

	/**
	 * Returns null until initProperties has assigned the field.
	 */
	@Override
	public DateTimeField ts() {
		return ts;
	}

	/**
	 * Inherited fields are registered first, and then ts goes into both the name list and the
	 * name-to-field map under the same key.
	 */
	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
		super.initProperties(allFieldNames, allReferenceNames, allFields);
		ts = new DateTimeField(_implementation, "ts");
		allFieldNames.add("ts");
		allFields.put("ts", ts);
	}

}
