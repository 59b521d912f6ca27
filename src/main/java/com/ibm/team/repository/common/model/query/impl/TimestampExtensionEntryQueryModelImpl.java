/*
 * Query model for an extension entry whose value is a point in time. Like the string entry models,
 * it appends a field named value after the parent's properties, but as a DateTimeField rather than
 * a StringField.
 */
package com.ibm.team.repository.common.model.query.impl;

import com.ibm.team.repository.common.internal.querypath.DateTimeField;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.model.query.BaseTimestampExtensionEntryQueryModel;
import java.util.List;
import java.util.Map;

/**
 * The query model of the timestamp extension entries of items: a key and a value.
 */
public class TimestampExtensionEntryQueryModelImpl extends ExtensionEntryQueryModelBase implements BaseTimestampExtensionEntryQueryModel.ManyTimestampExtensionEntryQueryModel, BaseTimestampExtensionEntryQueryModel.TimestampExtensionEntryQueryModel {

	public TimestampExtensionEntryQueryModelImpl(IQueryPath anExtent, String aField) {
		super(anExtent, aField);
	}

	private DateTimeField value;

	/**
	 * Null until initProperties has run.
	 */
	public DateTimeField value() {
		return value;
	}

	protected void initProperties(List fieldNames, List referenceNames, Map fields) {
		super.initProperties(fieldNames, referenceNames, fields);
		// Registered under the same name, value, that the string entry models use; only the field
		// class differs.
		value = new DateTimeField(_implementation, "value"); //$NON-NLS-1$
		fieldNames.add("value"); //$NON-NLS-1$
		fields.put("value", value); //$NON-NLS-1$
	}
}
