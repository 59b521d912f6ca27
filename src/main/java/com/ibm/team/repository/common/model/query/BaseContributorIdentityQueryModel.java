package com.ibm.team.repository.common.model.query;

import com.ibm.team.repository.common.query.ast.IManyQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleQueryModel;
import com.ibm.team.repository.common.query.ast.IUUIDField;

/**
 * The query model of the identities of a contributor record.
 */
public interface BaseContributorIdentityQueryModel extends BaseHelperQueryModel {

	/**
	 * The model of one ContributorIdentity.
	 */
	interface ContributorIdentityQueryModel extends BaseContributorIdentityQueryModel, ISingleQueryModel {
	}

	/**
	 * The model of a collection of ContributorIdentity.
	 */
	interface ManyContributorIdentityQueryModel extends BaseContributorIdentityQueryModel, IManyQueryModel {
	}

	IUUIDField id();

	IUUIDField stateId();
}
