/*
 * Implements both the single-item and many-item TwoHelperInstances query models on top of the
 * auditable query model implementation.
 */
package com.ibm.team.repository.internal.tests.twohelperinstances.query.impl;

import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.model.query.impl.AuditableQueryModelImpl;
import com.ibm.team.repository.internal.tests.twohelperinstances.query.BaseTwoHelperInstancesQueryModel;

public class TwoHelperInstancesQueryModelImpl 
	extends AuditableQueryModelImpl
	implements BaseTwoHelperInstancesQueryModel.ManyTwoHelperInstancesQueryModel, BaseTwoHelperInstancesQueryModel.TwoHelperInstancesQueryModel {
	
	public TwoHelperInstancesQueryModelImpl(IQueryPath anExtent, String aField) {
		super(anExtent, aField);
		// Tags the query with its item type name and with the same namespace URI that
		// TwohelperinstancesPackageImpl uses for its package.
		_implementation.setItemType("TwoHelperInstances", "com.ibm.team.repository.tests.twohelperinstances");
	}
	
}
