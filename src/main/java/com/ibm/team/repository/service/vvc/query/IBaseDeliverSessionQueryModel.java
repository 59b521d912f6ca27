/*
 * Deliver session fields for queries: enum state and type, string changeId and title, and a source
 * link into the configuration query model. The nested single and many variants follow the same
 * pattern as the other query models, with ROOT on the single one.
 */
package com.ibm.team.repository.service.vvc.query;

import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IEnumField;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.query.impl.DeliverSessionQueryModelImpl;

public interface IBaseDeliverSessionQueryModel extends BaseSimpleItemQueryModel {

	public IEnumField state();
	
	/**
	 * Returns the single-item configuration model, so every configuration field, including
	 * parent(), can be reached from a session.
	 */
	public IBaseConfigurationQueryModel.IConfigurationQueryModel source();
	
	public IEnumField type();
	
	public IStringField changeId();
	
	public IStringField title();
	
	public static interface IDeliverSessionQueryModel extends IBaseDeliverSessionQueryModel, ISingleItemQueryModel {
		/**
		 * Built once with two null arguments and shared by every caller.
		 */
		public static final IBaseDeliverSessionQueryModel.IDeliverSessionQueryModel ROOT = new DeliverSessionQueryModelImpl(null, null);
	}
	
	public static interface IManyDeliverSessionQueryModel extends IBaseDeliverSessionQueryModel, IManyItemQueryModel {
	}
}
