package com.ibm.team.repository.common.model.query;

import com.ibm.team.repository.common.model.query.impl.ContributorQueryModelImpl;
import com.ibm.team.repository.common.query.ast.IBooleanField;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;

/**
 * The query model of contributors: the users of the repository.
 */
public interface BaseContributorQueryModel extends BaseAuditableQueryModel {

	/**
	 * The model of one Contributor.
	 */
	interface ContributorQueryModel extends BaseContributorQueryModel, ISingleItemQueryModel {
		/**
		 * The query root: the model of all the Contributor items
		 */
		ContributorQueryModel ROOT = new ContributorQueryModelImpl(null, null);
	}

	/**
	 * The model of a collection of Contributor.
	 */
	interface ManyContributorQueryModel extends BaseContributorQueryModel, IManyItemQueryModel {
	}

	IStringField name();

	IStringField emailAddress();

	IStringField userId();

	IBooleanField archived();

	BaseContributorDetailsQueryModel.ContributorDetailsQueryModel details();
}
