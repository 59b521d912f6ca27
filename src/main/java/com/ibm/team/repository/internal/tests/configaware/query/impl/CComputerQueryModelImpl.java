/*
 * Query model for the CComputer item type: it inherits capitalId and category from
 * CCapitalQueryModelImpl and adds one string field, os.
 */
package com.ibm.team.repository.internal.tests.configaware.query.impl;

import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.internal.tests.configaware.query.BaseCComputerQueryModel;

import java.util.List;
import java.util.Map;

/**
 * CComputerQueryModelImpl
 * 
 */
public class CComputerQueryModelImpl extends CCapitalQueryModelImpl implements BaseCComputerQueryModel.ManyCComputerQueryModel, BaseCComputerQueryModel.CComputerQueryModel {
	
	/* scalar properties */
	
	private StringField os;
	
	public CComputerQueryModelImpl(IQueryPath anExtent, String aField) {
		super(anExtent, aField);
		// Runs after the CCapital constructor has set its own type name, so CComputer is the last
		// value set.
		_implementation.setItemType("CComputer", "com.ibm.team.repository.tests.configaware");
	}
	
	/* scalar properties */
	
	public StringField os() {
		return os;
	}
	
	/* property initialization */
	
	@SuppressWarnings("unchecked")
	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
		// Calling super first registers capitalId and category before os, so all three are in the
		// list and map afterwards.
		super.initProperties(allFieldNames, allReferenceNames, allFields);
		os = new StringField(_implementation, "os");
		allFieldNames.add("os");
		allFields.put("os", os);
	}
	
}
