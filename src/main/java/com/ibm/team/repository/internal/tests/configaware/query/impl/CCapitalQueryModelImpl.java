/*
 * Query model for the CCapital item type, with two string fields, capitalId and category.
 * CComputer, CFurniture and COffice query models extend it and add their own properties.
 * initProperties registers both fields after the superclass's, so a subclass calling
 * super.initProperties gets them before its own.
 */
package com.ibm.team.repository.internal.tests.configaware.query.impl;

import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.AuditableQueryModelImpl;
import com.ibm.team.repository.internal.tests.configaware.query.BaseCCapitalQueryModel;

import java.util.List;
import java.util.Map;

/**
 * CCapitalQueryModelImpl
 * 
 */
public class CCapitalQueryModelImpl extends AuditableQueryModelImpl implements BaseCCapitalQueryModel.ManyCCapitalQueryModel, BaseCCapitalQueryModel.CCapitalQueryModel {
	
	/* scalar properties */
	
	private StringField capitalId;
	private StringField category;
	
	public CCapitalQueryModelImpl(IQueryPath anExtent, String aField) {
		super(anExtent, aField);
		// Subclass constructors call setItemType again after this line runs, so their type name is
		// the last one applied.
		_implementation.setItemType("CCapital", "com.ibm.team.repository.tests.configaware");
	}
	
	/* scalar properties */
	
	public StringField capitalId() {
		return capitalId;
	}
	
	public StringField category() {
		return category;
	}
	
	/* property initialization */
	
	@SuppressWarnings("unchecked")
	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
		super.initProperties(allFieldNames, allReferenceNames, allFields);
		capitalId = new StringField(_implementation, "capitalId");
		allFieldNames.add("capitalId");
		allFields.put("capitalId", capitalId);
		
		category = new StringField(_implementation, "category");
		allFieldNames.add("category");
		allFields.put("category", category);
	}
	
}
