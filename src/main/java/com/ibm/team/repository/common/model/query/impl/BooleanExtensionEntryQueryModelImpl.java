/*
 * Query path model of an extension entry whose value is a boolean, adding one BooleanField named
 * value to the key handled by ExtensionEntryQueryModelBase.
 */
package com.ibm.team.repository.common.model.query.impl;

import com.ibm.team.repository.common.internal.querypath.BooleanField;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.model.query.BaseBooleanExtensionEntryQueryModel;
import java.util.List;
import java.util.Map;

/**
 * The query model of the boolean extension entries of items: a key and a value.
 */
public class BooleanExtensionEntryQueryModelImpl extends ExtensionEntryQueryModelBase implements BaseBooleanExtensionEntryQueryModel.ManyBooleanExtensionEntryQueryModel, BaseBooleanExtensionEntryQueryModel.BooleanExtensionEntryQueryModel {

	public BooleanExtensionEntryQueryModelImpl(IQueryPath anExtent, String aField) {
		super(anExtent, aField);
	}

	/**
	 * Stays null until initProperties assigns it, so value() returns null before then.
	 */
	private BooleanField value;

	public BooleanField value() {
		return value;
	}

	protected void initProperties(List fieldNames, List referenceNames, Map fields) {
		super.initProperties(fieldNames, referenceNames, fields);
		// Unlike the numeric value of the BigDecimal entry model, a BooleanField is built without
		// a Java type name.
		value = new BooleanField(_implementation, "value"); //$NON-NLS-1$
		fieldNames.add("value"); //$NON-NLS-1$
		fields.put("value", value); //$NON-NLS-1$
	}
}
