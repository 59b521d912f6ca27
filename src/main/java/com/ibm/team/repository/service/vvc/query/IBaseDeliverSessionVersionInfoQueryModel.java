/*
 * Query model whose only own field links to its deliver session, so predicates reach session
 * fields such as state or title through deliverSession(). The single and many nested variants
 * follow the shared pattern.
 */
package com.ibm.team.repository.service.vvc.query;

import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.query.impl.DeliverSessionVersionInfoQueryModelImpl;

public interface IBaseDeliverSessionVersionInfoQueryModel extends BaseSimpleItemQueryModel {

	public IBaseDeliverSessionQueryModel.IDeliverSessionQueryModel deliverSession();
	
	public static interface IDeliverSessionVersionInfoQueryModel extends IBaseDeliverSessionVersionInfoQueryModel, ISingleItemQueryModel {
		/**
		 * Shared instance, created when the nested interface initializes, with null arguments.
		 */
		public static final IBaseDeliverSessionVersionInfoQueryModel.IDeliverSessionVersionInfoQueryModel ROOT = new DeliverSessionVersionInfoQueryModelImpl(null, null);
	}
	
	public static interface IManyDeliverSessionVersionInfoQueryModel extends IBaseDeliverSessionVersionInfoQueryModel, IManyItemQueryModel {
	}
}
