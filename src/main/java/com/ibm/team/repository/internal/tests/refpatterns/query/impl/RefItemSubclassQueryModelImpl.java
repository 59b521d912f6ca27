/*
 * Implements the subclass query model by extending the RefItem implementation. It inherits every
 * field and every lazy reference accessor, and adds one string field, subclassName.
 */
package com.ibm.team.repository.internal.tests.refpatterns.query.impl;

import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.internal.tests.refpatterns.query.BaseRefItemSubclassQueryModel;

import java.util.List;
import java.util.Map;

public class RefItemSubclassQueryModelImpl extends RefItemQueryModelImpl implements BaseRefItemSubclassQueryModel.ManyRefItemSubclassQueryModel, BaseRefItemSubclassQueryModel.RefItemSubclassQueryModel {

	private StringField subclassName;

	public RefItemSubclassQueryModelImpl(IQueryPath anExtent, String aField) {
		super(anExtent, aField);
		// Runs after the RefItem constructor has set the type to RefItem, and replaces it with
		// RefItemSubclass so that paths from this model target the subclass.
		this._implementation.setItemType("RefItemSubclass","com.ibm.team.repository.tests.refpatterns");
	}

	public StringField subclassName() {
		return this.subclassName;
	}
	
	/**
	 * Super registers name and every RefItem reference first, and subclassName is appended after
	 * them. No getReference override is needed, because this class adds no reference.
	 */
	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
		super.initProperties(allFieldNames, allReferenceNames, allFields);
		this.subclassName = new StringField(_implementation, "subclassName");
		allFieldNames.add("subclassName");
		allFields.put("subclassName", this.subclassName);
	}
}
