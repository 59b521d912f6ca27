/*
 * Declares the query model types for TwoHelperInstances items, one for a single item and one for
 * many, both extending the auditable query model.
 */
package com.ibm.team.repository.internal.tests.twohelperinstances.query;

import com.ibm.team.repository.common.model.query.BaseAuditableQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.internal.tests.twohelperinstances.query.impl.TwoHelperInstancesQueryModelImpl;

public interface BaseTwoHelperInstancesQueryModel extends BaseAuditableQueryModel {
	
	public interface TwoHelperInstancesQueryModel extends BaseTwoHelperInstancesQueryModel, ISingleItemQueryModel {
		/**
		 * The root query model has no extent and no field, and is where queries over
		 * TwoHelperInstances start.
		 */
		public final static BaseTwoHelperInstancesQueryModel.TwoHelperInstancesQueryModel ROOT = new TwoHelperInstancesQueryModelImpl(null, null);
	}
	
	public interface ManyTwoHelperInstancesQueryModel extends BaseTwoHelperInstancesQueryModel, IManyItemQueryModel {
	}
	
}
