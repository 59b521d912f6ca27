package com.ibm.team.repository.service.internal.contributor;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * The two methods are inverses for URIs built on this server. The prefix is this server's URI, so
 * a URI issued before that URI changed no longer matches and maps back to null.
 */
public interface IContributorMappingService {

    /**
     * Returns the full URI for the given contributor handle. If the uri is
     * predicated on an artifact maintained in someone else's repository, then
     * one can only navigate to that data if that repository is also connected
     * in some way to this repository.
     * <p>
     * Because the mapping URI is constructed out of the URI of the current repository, the mapping URI will not resolve
     * for repositories that do not share the exact same URI origin with the repository that originally created the
     * mapping URI. For this reason, the mapping URI is not useful for exchange with other system; its useful only
     * for navigating between items and contributors in the repository on which the URI was produced.
     *
     * @param contributorHandle
     *            the contributor identity in question
     *
     * @return a {@link String} URI that identifies the user
     * @throws TeamRepositoryException -
     *             in case of errors accessing data in the repository that are
     *             required to construct the returned uri.
     */

    public String getMappingURIForContributor(IContributorHandle contributorHandle) throws TeamRepositoryException;

    /**
     * Returns the contributor handle identified by a mapping URI.
     *
     * @param uri
     *            A URI of the syntax returned by getMappingURIForContributor.
     *            If the URI does not start with this repository's mapping
     *            prefix, then null is returned.
     *
     * @return a contributor identity referred to the by the URI
     * @throws TeamRepositoryException
     */
    public IContributorHandle getContributorForMappingURI(String uri) throws TeamRepositoryException;

}
