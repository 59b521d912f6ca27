package com.ibm.team.repository.internal.tests.emptysubclass.query.impl;

import com.ibm.team.repository.internal.tests.emptysubclass.query.BaseEmptyAuditableQueryModel;

/**
 * Implementation for <em><code>BaseEmptyAuditableQueryModel.EmptyAuditableQueryModel</code></em>;
 * Query Model for <b>Auditable</b>. 
 * @generated
 */
public class EmptyAuditableQueryModelImpl extends com.ibm.team.repository.common.model.query.impl.AuditableQueryModelImpl implements BaseEmptyAuditableQueryModel.ManyEmptyAuditableQueryModel, BaseEmptyAuditableQueryModel.EmptyAuditableQueryModel {
	
	/**
	 * Create a new query model representing the <code>EmptyAuditable</code> item type.
	 * <p>
	 * This method is used to provide support for querying through reference attributes.
	 * </p>
	 * @param anExtent - extent containing the target of the reference
	 * @param aField - name of the reference field
	 * @generated
	 */	
	public EmptyAuditableQueryModelImpl(com.ibm.team.repository.common.internal.querypath.IQueryPath anExtent, String aField) {
		super(anExtent, aField);
		_implementation.setItemType("EmptyAuditable", "com.ibm.team.repository.tests.emptysubclass");
	}
	
	
}
