package com.ibm.team.repository.common.model.query;

import com.ibm.team.repository.common.model.query.impl.OAuthConsumerRegistrationQueryModelImpl;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;

/**
 * The query model of the registrations of OAuth consumers.
 */
public interface BaseOAuthConsumerRegistrationQueryModel extends BaseSimpleItemQueryModel {

	/**
	 * The model of one OAuthConsumerRegistration.
	 */
	interface OAuthConsumerRegistrationQueryModel extends BaseOAuthConsumerRegistrationQueryModel, ISingleItemQueryModel {
		/**
		 * The query root: the model of all the OAuthConsumerRegistration items
		 */
		OAuthConsumerRegistrationQueryModel ROOT = new OAuthConsumerRegistrationQueryModelImpl(null, null);
	}

	/**
	 * The model of a collection of OAuthConsumerRegistration.
	 */
	interface ManyOAuthConsumerRegistrationQueryModel extends BaseOAuthConsumerRegistrationQueryModel, IManyItemQueryModel {
	}

	IStringField key();

	IStringField name();

}
