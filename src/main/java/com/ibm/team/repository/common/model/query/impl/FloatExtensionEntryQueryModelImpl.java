/*
 * Describes the float-valued extension entries of an item. The key field and the key-value
 * predicates come from ExtensionEntryQueryModelBase; this class adds only a numeric value field.
 */
package com.ibm.team.repository.common.model.query.impl;

import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.NumericField;
import com.ibm.team.repository.common.model.query.BaseFloatExtensionEntryQueryModel;
import java.util.List;
import java.util.Map;

/**
 * The query model of the float extension entries of items: a key and a value.
 */
public class FloatExtensionEntryQueryModelImpl extends ExtensionEntryQueryModelBase implements BaseFloatExtensionEntryQueryModel.ManyFloatExtensionEntryQueryModel, BaseFloatExtensionEntryQueryModel.FloatExtensionEntryQueryModel {

	public FloatExtensionEntryQueryModelImpl(IQueryPath anExtent, String aField) {
		super(anExtent, aField);
	}

	private NumericField value;

	public NumericField value() {
		return value;
	}

	protected void initProperties(List fieldNames, List referenceNames, Map fields) {
		super.initProperties(fieldNames, referenceNames, fields);
		// The type name passed is java.lang.Float, which tells the numeric field the Java type of
		// its values. The int and long entry models pass Integer and Long in the same way.
		value = new NumericField(_implementation, "value", Float.class.getName()); //$NON-NLS-1$
		fieldNames.add("value"); //$NON-NLS-1$
		fields.put("value", value); //$NON-NLS-1$
	}
}
