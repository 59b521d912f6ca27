/*
 * Query model for a key/value pair whose key is a string field and whose value is a boolean field;
 * both fields are created and registered in initProperties rather than lazily, and the accessors
 * only return them.
 */
package com.ibm.team.jrs.internal.query.impl;

import com.ibm.team.jrs.internal.query.BaseBooleanIndexValueQueryModel;
import com.ibm.team.repository.common.internal.querypath.BooleanField;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.HelperQueryModelImpl;

import java.util.List;
import java.util.Map;

public class BooleanIndexValueQueryModelImpl extends HelperQueryModelImpl implements BaseBooleanIndexValueQueryModel.ManyBooleanIndexValueQueryModel, BaseBooleanIndexValueQueryModel.BooleanIndexValueQueryModel {

	public BooleanIndexValueQueryModelImpl(IQueryPath anExtent, String aField) {
		super(anExtent, aField);
	}

	private StringField key;

	private BooleanField value;

	/**
	 * Returns null if called before initProperties has run, since key is assigned only there.
	 */
	public StringField key() {
		return this.key;
	}

	public BooleanField value() {
		return this.value;
	}

	/**
	 * Each field is both appended to allFieldNames and put into allFields under the same name, so
	 * the ordered name list and lookups by name agree.
	 */
	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
		super.initProperties(allFieldNames, allReferenceNames, allFields);
		this.key = new StringField(_implementation, "key");
		allFieldNames.add("key");
		allFields.put("key", this.key);
		this.value = new BooleanField(_implementation, "value");
		allFieldNames.add("value");
		allFields.put("value", this.value);
	}

}
