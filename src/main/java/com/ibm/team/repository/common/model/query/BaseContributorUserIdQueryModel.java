package com.ibm.team.repository.common.model.query;

import com.ibm.team.repository.common.query.ast.IManyQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;

/**
 * The query model of the user ids of a contributor record.
 */
public interface BaseContributorUserIdQueryModel extends BaseHelperQueryModel {

	/**
	 * The model of one ContributorUserId.
	 */
	interface ContributorUserIdQueryModel extends BaseContributorUserIdQueryModel, ISingleQueryModel {
	}

	/**
	 * The model of a collection of ContributorUserId.
	 */
	interface ManyContributorUserIdQueryModel extends BaseContributorUserIdQueryModel, IManyQueryModel {
	}

	IStringField userId();
}
