/*
 * Query model for the PartyDetails item type in the com.ibm.team.repository.tests namespace. It
 * adds no fields or references of its own and only fixes the item type on top of the auditable
 * base model.
 */
package com.ibm.team.repository.internal.tests.query.impl;

import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.model.query.impl.AuditableQueryModelImpl;
import com.ibm.team.repository.internal.tests.query.BasePartyDetailsQueryModel;

public class PartyDetailsQueryModelImpl extends AuditableQueryModelImpl implements BasePartyDetailsQueryModel.ManyPartyDetailsQueryModel, BasePartyDetailsQueryModel.PartyDetailsQueryModel {
	
	public PartyDetailsQueryModelImpl(IQueryPath anExtent, String aField) {
		
		super(anExtent, aField);
		_implementation.setItemType("PartyDetails","com.ibm.team.repository.tests"); //$NON-NLS-1$//$NON-NLS-2$
		
	}

	
}
