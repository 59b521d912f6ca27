/*
 * Models a reference to an item of any type. It inherits every field, reference and predicate of
 * ItemQueryModelImpl and changes only the item type: its constructor runs after the superclass
 * one, so "ItemHandle" replaces the "Item" type set there. initProperties adds nothing.
 */
package com.ibm.team.repository.common.model.query.impl;

import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.model.query.BaseItemHandleQueryModel;
import java.util.List;
import java.util.Map;

/**
 * The query model of references to items of any type.
 */
public class ItemHandleQueryModelImpl extends ItemQueryModelImpl implements BaseItemHandleQueryModel.ManyItemHandleQueryModel, BaseItemHandleQueryModel.ItemHandleQueryModel {

	public ItemHandleQueryModelImpl(IQueryPath anExtent, String aField) {
		super(anExtent, aField);
		_implementation.setItemType("ItemHandle", "com.ibm.team.repository"); //$NON-NLS-1$ //$NON-NLS-2$
	}


	protected void initProperties(List fieldNames, List referenceNames, Map fields) {
		super.initProperties(fieldNames, referenceNames, fields);
	}
}
