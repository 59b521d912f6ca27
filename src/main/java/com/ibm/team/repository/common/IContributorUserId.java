package com.ibm.team.repository.common;

import com.ibm.team.repository.common.model.ContributorUserId;
import com.ibm.team.repository.common.model.RepositoryFactory;

/**
 * A user id of a contributor record.
 */
public interface IContributorUserId {

	/**
	 * Creates user ids.
	 */
	interface IFactory {

		/**
		 * @return a new user id holding the given one
		 */
		IContributorUserId create(String userId);
	}

	IFactory FACTORY = new IFactory() {
		public IContributorUserId create(String userId) {
			ContributorUserId result = RepositoryFactory.eINSTANCE.createContributorUserId();
			result.setUserId(userId);
			return result;
		}
	};

	String getUserId();
}
