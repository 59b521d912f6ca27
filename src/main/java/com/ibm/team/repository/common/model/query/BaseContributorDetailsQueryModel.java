package com.ibm.team.repository.common.model.query;

import com.ibm.team.repository.common.model.query.impl.ContributorDetailsQueryModelImpl;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;

/**
 * The query model of the details of contributors.
 */
public interface BaseContributorDetailsQueryModel extends BaseAuditableQueryModel {

	/**
	 * The model of one ContributorDetails.
	 */
	interface ContributorDetailsQueryModel extends BaseContributorDetailsQueryModel, ISingleItemQueryModel {
		/**
		 * The query root: the model of all the ContributorDetails items
		 */
		ContributorDetailsQueryModel ROOT = new ContributorDetailsQueryModelImpl(null, null);
	}

	/**
	 * The model of a collection of ContributorDetails.
	 */
	interface ManyContributorDetailsQueryModel extends BaseContributorDetailsQueryModel, IManyItemQueryModel {
	}

}
