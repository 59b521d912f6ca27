/*
 * Query model for unmanaged items: an item model tagged with the UnmanagedItem type that registers
 * no properties beyond those of its parent.
 */
package com.ibm.team.repository.common.model.query.impl;

import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.model.query.BaseUnmanagedItemQueryModel;
import java.util.List;
import java.util.Map;

/**
 * The query model of unmanaged items.
 */
public class UnmanagedItemQueryModelImpl extends ItemQueryModelImpl implements BaseUnmanagedItemQueryModel.ManyUnmanagedItemQueryModel, BaseUnmanagedItemQueryModel.UnmanagedItemQueryModel {

	public UnmanagedItemQueryModelImpl(IQueryPath anExtent, String aField) {
		super(anExtent, aField);
		_implementation.setItemType("UnmanagedItem", "com.ibm.team.repository"); //$NON-NLS-1$ //$NON-NLS-2$
	}


	/**
	 * Passes straight to the parent, so the field and reference lists are exactly as the item
	 * model leaves them.
	 */
	protected void initProperties(List fieldNames, List referenceNames, Map fields) {
		super.initProperties(fieldNames, referenceNames, fields);
	}
}
