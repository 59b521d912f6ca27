package com.ibm.team.scm.common.internal.query;

import com.ibm.team.repository.common.model.query.BaseAuditableQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.scm.common.internal.query.impl.ChangeSetQueryModelImpl;

/**
 * The query model of change sets.
 */
public interface BaseChangeSetQueryModel extends BaseAuditableQueryModel {

	/**
	 * The changes the change set holds.
	 */
	BaseChangeQueryModel.ManyChangeQueryModel changes();

	interface ChangeSetQueryModel extends BaseChangeSetQueryModel, ISingleItemQueryModel {
		ChangeSetQueryModel ROOT = new ChangeSetQueryModelImpl(null, null);
	}

	interface ManyChangeSetQueryModel extends BaseChangeSetQueryModel, IManyItemQueryModel {
		// a reference to many change sets
	}
}
