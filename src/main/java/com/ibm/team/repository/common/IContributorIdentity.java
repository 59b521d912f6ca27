package com.ibm.team.repository.common;

import com.ibm.team.repository.common.model.ContributorIdentity;
import com.ibm.team.repository.common.model.RepositoryFactory;

/**
 * An identity of a contributor record: the item id of a contributor it stands for.
 */
public interface IContributorIdentity {

	/**
	 * Creates identities.
	 */
	interface IFactory {

		/**
		 * @return a new identity standing for the contributor of the given item id
		 */
		IContributorIdentity create(UUID id);
	}

	IFactory FACTORY = new IFactory() {
		public IContributorIdentity create(UUID id) {
			ContributorIdentity result = RepositoryFactory.eINSTANCE.createContributorIdentity();
			result.setId(id);
			return result;
		}
	};

	UUID getId();
}
