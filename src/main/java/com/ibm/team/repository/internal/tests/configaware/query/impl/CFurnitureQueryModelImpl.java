/*
 * Query model for the CFurniture item type: it adds one string field, type, to the capitalId and
 * category inherited from CCapitalQueryModelImpl. COffice query models reach it through their
 * many-valued furniture reference.
 */
package com.ibm.team.repository.internal.tests.configaware.query.impl;

import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.internal.tests.configaware.query.BaseCFurnitureQueryModel;

import java.util.List;
import java.util.Map;

/**
 * CFurnitureQueryModelImpl
 * 
 */
public class CFurnitureQueryModelImpl extends CCapitalQueryModelImpl implements BaseCFurnitureQueryModel.ManyCFurnitureQueryModel, BaseCFurnitureQueryModel.CFurnitureQueryModel {
	
	/* scalar properties */
	
	private StringField type;
	
	public CFurnitureQueryModelImpl(IQueryPath anExtent, String aField) {
		super(anExtent, aField);
		// Replaces the CCapital type name set by the superclass constructor, since this call runs
		// afterwards.
		_implementation.setItemType("CFurniture", "com.ibm.team.repository.tests.configaware");
	}
	
	/* scalar properties */
	
	public StringField type() {
		return type;
	}
	
	/* property initialization */
	
	@SuppressWarnings("unchecked")
	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
		// Superclass fields are registered first, then type.
		super.initProperties(allFieldNames, allReferenceNames, allFields);
		type = new StringField(_implementation, "type");
		allFieldNames.add("type");
		allFields.put("type", type);
	}
	
}
