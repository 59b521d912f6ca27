package com.ibm.team.repository.common.model.query;

import com.ibm.team.repository.common.model.query.impl.AuditableQueryModelImpl;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;

/**
 * The query model of auditable items, whose states are kept.
 */
public interface BaseAuditableQueryModel extends BaseManagedItemQueryModel {

	/**
	 * The model of one Auditable.
	 */
	interface AuditableQueryModel extends BaseAuditableQueryModel, ISingleItemQueryModel {
		/**
		 * The query root: the model of all the Auditable items
		 */
		AuditableQueryModel ROOT = new AuditableQueryModelImpl(null, null);
	}

	/**
	 * The model of a collection of Auditable.
	 */
	interface ManyAuditableQueryModel extends BaseAuditableQueryModel, IManyItemQueryModel {
	}

}
