package com.ibm.team.repository.common.model.query;

import com.ibm.team.repository.common.model.query.impl.RepositoryRootQueryModelImpl;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;

/**
 * The query model of the root item of the repository.
 */
public interface BaseRepositoryRootQueryModel extends BaseAuditableQueryModel {

	/**
	 * The model of one RepositoryRoot.
	 */
	interface RepositoryRootQueryModel extends BaseRepositoryRootQueryModel, ISingleItemQueryModel {
		/**
		 * The query root: the model of all the RepositoryRoot items
		 */
		RepositoryRootQueryModel ROOT = new RepositoryRootQueryModelImpl(null, null);
	}

	/**
	 * The model of a collection of RepositoryRoot.
	 */
	interface ManyRepositoryRootQueryModel extends BaseRepositoryRootQueryModel, IManyItemQueryModel {
	}

	IStringField name();
}
