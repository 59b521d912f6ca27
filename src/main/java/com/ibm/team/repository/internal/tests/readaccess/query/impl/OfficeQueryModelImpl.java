/*
 * Builds the query path for an Office item on top of the Capital model it extends. It adds one
 * reference, furniture, whose child model is created on first access and then reused. The class
 * both registers that name and resolves it by string, and leaves every other name to the Capital
 * model.
 */
package com.ibm.team.repository.internal.tests.readaccess.query.impl;

import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.internal.tests.readaccess.query.BaseOfficeQueryModel;

import java.util.List;
import java.util.Map;

public class OfficeQueryModelImpl extends CapitalQueryModelImpl implements BaseOfficeQueryModel.ManyOfficeQueryModel, BaseOfficeQueryModel.OfficeQueryModel {
	
    // -------------------------------------------------------------------------------------------
    // Construction
    // -------------------------------------------------------------------------------------------
	
	public OfficeQueryModelImpl(IQueryPath anExtent, String aField) {
		super(anExtent, aField);
        _implementation.setItemType("Office", "com.ibm.team.repository.tests.readaccess");
	}
	
	// -------------------------------------------------------------------------------------------
    // Property Path Navigation
    // -------------------------------------------------------------------------------------------
	
	private FurnitureQueryModelImpl furniture;
	
	public FurnitureQueryModelImpl furniture() {
		// The lock makes the null check and the creation one step, so threads calling furniture()
		// at the same time get the same child.
		synchronized (this) {
		    if (furniture == null) {
		    	furniture = new FurnitureQueryModelImpl(_implementation, "furniture");
		    	// This is called with false, as the Library model does for its books, members and
		    	// events references.
		    	getImplementation(furniture).setSingleValueRef(false);
		    }
		    return furniture;
		}
	}
	
    // -------------------------------------------------------------------------------------------
    // Properties
    // -------------------------------------------------------------------------------------------

    protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
        // The parent's registration runs first, so furniture is added after every reference name
        // the Capital side puts in the list.
        super.initProperties(allFieldNames, allReferenceNames, allFields);
        // Initialize reference fields
		allReferenceNames.add("furniture");
    }

	protected AbstractQueryPathModel getReference(String name) {
		// Any name other than furniture is resolved by the Capital model through
		// super.getReference.
		if ("furniture".equals(name)) {
			return furniture();
		}
		
		return super.getReference(name);
	}
}
