package com.ibm.team.repository.common.internal;

import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.IParameterWrapper;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;

/**
 * The contributors of the repository over REST: found by user id or name, created and changed.
 */
public interface IContributorRestService extends ITeamModelledRestService {

	/**
	 * The parameters of {@link IContributorRestService#getContributors(ParmsGetContributors)}:
	 * the user id, or else the name, to look for.
	 */
	public static class ParmsGetContributors implements IParameterWrapper {
		public String userId;
		public String name;
	}

	/**
	 * The parameters of {@link IContributorRestService#postContributor(ParmsPostContributor)}.
	 */
	public static class ParmsPostContributor implements IParameterWrapper {
		public String userId;
		public String name;
		public String emailAddress;
		/** whether the contributor is to be created (rather than changed) */
		public boolean newContributor;
	}

	/**
	 * @return the contributors of the given user id, or else of the given name
	 */
	IContributor[] getContributors(ParmsGetContributors parms) throws TeamRepositoryException;

	/**
	 * Creates or changes a contributor.
	 *
	 * @return the contributor as saved
	 */
	IContributor postContributor(ParmsPostContributor parms) throws TeamRepositoryException;

	/**
	 * @return the contributor of the current request's user
	 */
	IContributor getCurrentContributor() throws TeamRepositoryException;
}
