/*
 * Query model for an extension entry whose value is a string. initProperties appends a string
 * field named value after the parent's properties, in both the ordered name list and the
 * name-to-field map.
 */
package com.ibm.team.repository.common.model.query.impl;

import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.BaseStringExtensionEntryQueryModel;
import java.util.List;
import java.util.Map;

/**
 * The query model of the string extension entries of items: a key and a value.
 */
public class StringExtensionEntryQueryModelImpl extends ExtensionEntryQueryModelBase implements BaseStringExtensionEntryQueryModel.ManyStringExtensionEntryQueryModel, BaseStringExtensionEntryQueryModel.StringExtensionEntryQueryModel {

	public StringExtensionEntryQueryModelImpl(IQueryPath anExtent, String aField) {
		super(anExtent, aField);
	}

	private StringField value;

	/**
	 * Returns null until initProperties has run.
	 */
	public StringField value() {
		return value;
	}

	protected void initProperties(List fieldNames, List referenceNames, Map fields) {
		super.initProperties(fieldNames, referenceNames, fields);
		// Created after the parent's call, so value comes after the inherited names in the list.
		value = new StringField(_implementation, "value"); //$NON-NLS-1$
		fieldNames.add("value"); //$NON-NLS-1$
		fields.put("value", value); //$NON-NLS-1$
	}
}
