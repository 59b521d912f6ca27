/*
 * Query model for the Party item type in the com.ibm.team.repository.tests namespace. It adds one
 * string field, name, to the auditable base model's properties and defines no references of its
 * own.
 */
package com.ibm.team.repository.internal.tests.query.impl;

import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.AuditableQueryModelImpl;
import com.ibm.team.repository.internal.tests.query.BasePartyQueryModel;

import java.util.List;
import java.util.Map;

public class PartyQueryModelImpl extends AuditableQueryModelImpl implements BasePartyQueryModel.ManyPartyQueryModel, BasePartyQueryModel.PartyQueryModel {
	
	public PartyQueryModelImpl(IQueryPath anExtent, String aField) {
		
		super(anExtent, aField);
		_implementation.setItemType("Party","com.ibm.team.repository.tests"); //$NON-NLS-1$//$NON-NLS-2$
		
	}

	/**
	 * Null until initProperties runs, and name() returns it without creating it.
	 */
	private StringField name;
	
	public StringField name() {
		return name;
	}
	
	/**
	 * Creates name on _implementation and registers it under the same key in allFieldNames and
	 * allFields, after super has added the inherited properties.
	 */
	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
		super.initProperties(allFieldNames, allReferenceNames, allFields);
		name = new StringField(_implementation, "name"); //$NON-NLS-1$
		allFieldNames.add("name"); //$NON-NLS-1$
		allFields.put("name", name); //$NON-NLS-1$
		
	}
	
}
