/*
 * Query model for the COffice item type: capitalId and category come from CCapitalQueryModelImpl,
 * and it adds a many-valued furniture reference to CFurnitureQueryModelImpl. initProperties
 * registers the reference name, and the furniture model is created lazily by furniture(), which
 * getReference also uses.
 */
package com.ibm.team.repository.internal.tests.configaware.query.impl;

import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.internal.tests.configaware.query.BaseCOfficeQueryModel;

import java.util.List;
import java.util.Map;

/**
 * COfficeQueryModelImpl
 * 
 */
public class COfficeQueryModelImpl extends CCapitalQueryModelImpl implements BaseCOfficeQueryModel.ManyCOfficeQueryModel, BaseCOfficeQueryModel.COfficeQueryModel {
	
	private CFurnitureQueryModelImpl furniture;
	
	public COfficeQueryModelImpl(IQueryPath anExtent, String aField) {
		super(anExtent, aField);
		// Runs after the CCapital constructor, so COffice is the last type name set.
		_implementation.setItemType("COffice", "com.ibm.team.repository.tests.configaware");
	}
	
	/* reference properties */
	
	public CFurnitureQueryModelImpl furniture() {
		synchronized (this) { 
			if (furniture == null) {
				furniture = new CFurnitureQueryModelImpl(_implementation, "furniture");
				// Set once at creation, marking furniture as many-valued.
				getImplementation(furniture).setSingleValueRef(false);
			}
			return furniture;
		}
	}
	
	/* property initialization */
	
	@SuppressWarnings("unchecked")
	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
		super.initProperties(allFieldNames, allReferenceNames, allFields);
		allReferenceNames.add("furniture");
	}

	protected AbstractQueryPathModel getReference(String name) {
		if ("furniture".equals(name)) {
			return furniture();
		}
		return super.getReference(name);
	}
	
}
