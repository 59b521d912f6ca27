package com.ibm.team.repository.internal.tests.emptysubclass.query.impl;

import com.ibm.team.repository.internal.tests.emptysubclass.query.BaseEmptySimpleItemQueryModel;

/**
 * Implementation for <em><code>BaseEmptySimpleItemQueryModel.EmptySimpleItemQueryModel</code></em>;
 * Query Model for <b>SimpleItem</b>. 
 * @generated
 */
public class EmptySimpleItemQueryModelImpl extends com.ibm.team.repository.common.model.query.impl.SimpleItemQueryModelImpl implements BaseEmptySimpleItemQueryModel.ManyEmptySimpleItemQueryModel, BaseEmptySimpleItemQueryModel.EmptySimpleItemQueryModel {
	
	/**
	 * Create a new query model representing the <code>EmptySimpleItem</code> item type.
	 * <p>
	 * This method is used to provide support for querying through reference attributes.
	 * </p>
	 * @param anExtent - extent containing the target of the reference
	 * @param aField - name of the reference field
	 * @generated
	 */	
	public EmptySimpleItemQueryModelImpl(com.ibm.team.repository.common.internal.querypath.IQueryPath anExtent, String aField) {
		super(anExtent, aField);
		_implementation.setItemType("EmptySimpleItem", "com.ibm.team.repository.tests.emptysubclass");
	}
	
	
}
