/*
 * Query model with one own field, targetStream, which links into the configuration query model so
 * queries can filter on any configuration field of the target. The single and many variants follow
 * the common pattern, with ROOT on the single one.
 */
package com.ibm.team.repository.service.vvc.query;

import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.query.impl.DeliveredChangeQueryModelImpl;

public interface IBaseDeliveredChangeQueryModel extends BaseSimpleItemQueryModel {

	public IBaseConfigurationQueryModel.IConfigurationQueryModel targetStream();
	
	public static interface IDeliveredChangeQueryModel extends IBaseDeliveredChangeQueryModel, ISingleItemQueryModel {
		public static final IBaseDeliveredChangeQueryModel.IDeliveredChangeQueryModel ROOT = new DeliveredChangeQueryModelImpl(null, null);
	}
	
	public static interface IManyDeliveredChangeQueryModel extends IBaseDeliveredChangeQueryModel, IManyItemQueryModel {
	}
}
