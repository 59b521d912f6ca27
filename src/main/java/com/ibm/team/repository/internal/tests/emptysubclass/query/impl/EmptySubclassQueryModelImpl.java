package com.ibm.team.repository.internal.tests.emptysubclass.query.impl;

import com.ibm.team.repository.internal.tests.emptysubclass.query.BaseEmptySubclassQueryModel;

/**
 * Implementation for <em><code>BaseEmptySubclassQueryModel.EmptySubclassQueryModel</code></em>;
 * Query Model for <b>Subclass</b>. 
 * @generated
 */
public class EmptySubclassQueryModelImpl extends EmptySimpleItemQueryModelImpl implements BaseEmptySubclassQueryModel.ManyEmptySubclassQueryModel, BaseEmptySubclassQueryModel.EmptySubclassQueryModel {
	
	/**
	 * Create a new query model representing the <code>EmptySubclass</code> item type.
	 * <p>
	 * This method is used to provide support for querying through reference attributes.
	 * </p>
	 * @param anExtent - extent containing the target of the reference
	 * @param aField - name of the reference field
	 * @generated
	 */	
	public EmptySubclassQueryModelImpl(com.ibm.team.repository.common.internal.querypath.IQueryPath anExtent, String aField) {
		super(anExtent, aField);
		_implementation.setItemType("EmptySubclass", "com.ibm.team.repository.tests.emptysubclass");
	}
	
	
}
