/*
 * Describes the large-string extension entries of an item: the key field and key-value predicates
 * are inherited from ExtensionEntryQueryModelBase, plus a string value field. ItemQueryModelImpl
 * builds it for largeStringExtensions and marks it many-valued.
 */
package com.ibm.team.repository.common.model.query.impl;

import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.BaseLargeStringExtensionEntryQueryModel;
import java.util.List;
import java.util.Map;

/**
 * The query model of the largestring extension entries of items: a key and a value.
 */
public class LargeStringExtensionEntryQueryModelImpl extends ExtensionEntryQueryModelBase implements BaseLargeStringExtensionEntryQueryModel.ManyLargeStringExtensionEntryQueryModel, BaseLargeStringExtensionEntryQueryModel.LargeStringExtensionEntryQueryModel {

	public LargeStringExtensionEntryQueryModelImpl(IQueryPath anExtent, String aField) {
		super(anExtent, aField);
	}

	private StringField value;

	public StringField value() {
		return value;
	}

	protected void initProperties(List fieldNames, List referenceNames, Map fields) {
		super.initProperties(fieldNames, referenceNames, fields);
		// A plain StringField, unlike the numeric entry models, which pass a Java type name for
		// their value.
		value = new StringField(_implementation, "value"); //$NON-NLS-1$
		fieldNames.add("value"); //$NON-NLS-1$
		fields.put("value", value); //$NON-NLS-1$
	}
}
