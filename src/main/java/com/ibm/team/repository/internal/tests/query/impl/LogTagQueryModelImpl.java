/*
 * Query model for a log tag helper structure with a single string field, value. It adds no
 * references, so name lookups go entirely through the inherited getReference.
 */
package com.ibm.team.repository.internal.tests.query.impl;

import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.HelperQueryModelImpl;
import com.ibm.team.repository.internal.tests.query.BaseLogTagQueryModel;

import java.util.List;
import java.util.Map;

public class LogTagQueryModelImpl extends HelperQueryModelImpl implements BaseLogTagQueryModel.ManyLogTagQueryModel, BaseLogTagQueryModel.LogTagQueryModel {
	
	public LogTagQueryModelImpl(IQueryPath anExtent, String aField) {
		
		super(anExtent, aField);
	}

	private StringField value;
	public StringField value() {
		return value;
	}
	
	/**
	 * value stays null until this runs. It is then registered under the same key in allFieldNames
	 * and allFields, after the inherited properties.
	 */
	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
		super.initProperties(allFieldNames, allReferenceNames, allFields);
		
		
		value = new StringField(_implementation, "value"); //$NON-NLS-1$
		allFieldNames.add("value"); //$NON-NLS-1$
		allFields.put("value", value); //$NON-NLS-1$
		
	}
	
	
}
