package com.ibm.team.repository.common.model.query;

import com.ibm.team.repository.common.model.query.impl.ContributorRecordQueryModelImpl;
import com.ibm.team.repository.common.query.ast.IBooleanField;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;

/**
 * The query model of contributor records: the user ids and identities of a person.
 */
public interface BaseContributorRecordQueryModel extends BaseAuditableQueryModel {

	/**
	 * The model of one ContributorRecord.
	 */
	interface ContributorRecordQueryModel extends BaseContributorRecordQueryModel, ISingleItemQueryModel {
		/**
		 * The query root: the model of all the ContributorRecord items
		 */
		ContributorRecordQueryModel ROOT = new ContributorRecordQueryModelImpl(null, null);
	}

	/**
	 * The model of a collection of ContributorRecord.
	 */
	interface ManyContributorRecordQueryModel extends BaseContributorRecordQueryModel, IManyItemQueryModel {
	}

	IStringField name();

	IStringField emailAddress();

	IBooleanField archived();

	BaseContributorUserIdQueryModel.ManyContributorUserIdQueryModel userIds();

	BaseContributorIdentityQueryModel.ManyContributorIdentityQueryModel identities();

	BaseContributorDetailsQueryModel.ContributorDetailsQueryModel details();
}
