/*
 * Converts between contributor handles and user URIs made of the server URI, '/users/' and a user
 * id. The base URI comes from the server description service; lookups go through the query and
 * item services. getContributorForURI strips the base and runs a one-result query on user id.
 * getURIForContributor fetches the contributor's id property and builds the URI with
 * getURIForUserId.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.common.model.query.BaseContributorQueryModel.ContributorQueryModel;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IContributorResolutionService;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.IServerQueryService;

/**
 * This service takes URIs that are in the form {base repo URI}/users/{userId} and translates them into the
 * corresponding {@link IContributor} in the server.
 *
 */
public class ContributorResolutionService extends AbstractService implements IContributorResolutionService {

    public ContributorResolutionService() {
        super();
    }

    @Override
    public IContributorHandle getContributorForURI(String uri) throws TeamRepositoryException {
        if (uri == null) {
            throw new IllegalArgumentException("uri must not be null"); //$NON-NLS-1$
        }
        // The base is rebuilt from the server description on every call. A URI with any other
        // prefix yields null rather than an exception. Everything after '/users/' is taken
        // verbatim as the user id, so '{base}/users/alice' looks up 'alice' with no URL decoding.
        String expectedUriBase = getServerDescriptionService().getJazzTeamServerURI() + "/users/"; //$NON-NLS-1$
        if (!uri.startsWith(expectedUriBase)) {
            return null;
        }
        String userId = uri.substring(expectedUriBase.length());

        return fetchContributorByUserId(userId);
    }

    private IContributorHandle fetchContributorByUserId(String userId) throws TeamRepositoryException {
        ContributorQueryModel r = ContributorQueryModel.ROOT;
        IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(r);
        query.filter(r.userId()._eq(query.newStringArg()));
        // The query is built on each call and capped at one result. It returns the first matching
        // handle, or null when no contributor has that user id. The result is closed in finally.
        query.setResultLimit(1);
        IItemQueryResult queryResult = getQueryService().queryItems(query, new Object[] { userId });
        try {
            return queryResult.hasNext() ? (IContributorHandle) queryResult.nextHandle() : null;
        } finally {
            queryResult.close();
        }
    }

    @Override
    public String getURIForContributor(IContributorHandle contributorHandle) throws TeamRepositoryException {
        if (contributorHandle == null) {
            throw new IllegalArgumentException("contributorHandle must not be null"); //$NON-NLS-1$
        }
        // Only the property named by the item type's idPropertyName is requested; getUserId is
        // then read from that partly fetched contributor.
        String[] properties = new String[] { ((ItemType) contributorHandle.getItemType()).idPropertyName() };
        IContributor contrib = (IContributor) getRepoItemService().fetchItem(contributorHandle, properties);
        return getURIForUserId(contrib.getUserId());
    }

    public String getURIForUserId(String userId) {
        if (userId == null) {
            throw new IllegalArgumentException("contributorHandle must not be null"); //$NON-NLS-1$
        }
        // The user id is appended as is, with no encoding, mirroring the prefix stripping in
        // getContributorForURI.
        return getServerDescriptionService().getJazzTeamServerURI() + "/users/" + userId; //$NON-NLS-1$
    }

    private IRepositoryItemService getRepoItemService() {
        return getService(IRepositoryItemService.class);
    }

    private IServerDescriptionService getServerDescriptionService() {
        return getService(IServerDescriptionService.class);
    }

    private IServerQueryService getQueryService() {
        return getService(IServerQueryService.class);
    }
}
