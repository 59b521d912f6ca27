/*
 * Change set fields usable in query predicates: an enum state field and a parentStream link into
 * the configuration query model. The nested single-item and many-item variants combine these
 * fields with the matching navigation contract.
 */
package com.ibm.team.repository.service.vvc.query;

import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IEnumField;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.query.impl.ChangeSetQueryModelImpl;

public interface IBaseChangeSetQueryModel extends BaseSimpleItemQueryModel {

	public IEnumField state();
	
	public IBaseConfigurationQueryModel.IConfigurationQueryModel parentStream();
	
	public static interface IChangeSetQueryModel extends IBaseChangeSetQueryModel, ISingleItemQueryModel {
		/**
		 * Shared instance, built once when the nested interface initializes, from the
		 * implementation class with both constructor arguments null.
		 */
		public static final IBaseChangeSetQueryModel.IChangeSetQueryModel ROOT = new ChangeSetQueryModelImpl(null, null);
	}
	
	public static interface IManyChangeSetQueryModel extends IBaseChangeSetQueryModel, IManyItemQueryModel {
	}
}
