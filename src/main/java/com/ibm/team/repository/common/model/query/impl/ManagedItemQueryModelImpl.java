/*
 * Query model for managed items: the constructor tags the query path with the ManagedItem type in
 * the com.ibm.team.repository namespace. The inherited item model supplies every queryable
 * property.
 */
package com.ibm.team.repository.common.model.query.impl;

import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.model.query.BaseManagedItemQueryModel;
import java.util.List;
import java.util.Map;

/**
 * The query model of managed items.
 */
public class ManagedItemQueryModelImpl extends ItemQueryModelImpl implements BaseManagedItemQueryModel.ManyManagedItemQueryModel, BaseManagedItemQueryModel.ManagedItemQueryModel {

	public ManagedItemQueryModelImpl(IQueryPath anExtent, String aField) {
		super(anExtent, aField);
		_implementation.setItemType("ManagedItem", "com.ibm.team.repository"); //$NON-NLS-1$ //$NON-NLS-2$
	}


	/**
	 * Adds nothing to what the parent registers, so the field and reference lists are exactly the
	 * item model's.
	 */
	protected void initProperties(List fieldNames, List referenceNames, Map fields) {
		super.initProperties(fieldNames, referenceNames, fields);
	}
}
