/*
 * Serves contributor reads and create-or-update requests by handing work to server services
 * fetched through getService. A read runs one of three prebuilt static queries, chosen by which
 * parameter is set. It then fetches the matching items in batches and returns them as an array. A
 * write first checks the parameters. It then either creates a blank contributor item or finds the
 * single existing one by user id through the read path, copies trimmed values onto it, and passes
 * it to the contributor service to save.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.IContributorRestService;
import com.ibm.team.repository.common.model.query.BaseContributorQueryModel.ContributorQueryModel;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.internal.nls.Messages;

import java.util.ArrayList;
import java.util.List;

public class ContributorRestService extends AbstractService implements IContributorRestService {

    private static final String EMPTY_STRING = "";

    /**
     * Each query is built once when the class loads and is shared by every call. The by-user-id
     * and by-name queries each hold one string argument, which each call binds through its own
     * one-element parameter array.
     */
    private static final IItemQuery ALL_CONTRIBUTORS_QUERY = createAllContributorsQuery();
    private static final IItemQuery ALL_CONTRIBUTORS_BY_USER_ID_QUERY = createContributorByUserIdQuery();
    private static final IItemQuery ALL_CONTRIBUTORS_BY_NAME_QUERY = createContributorByNameQuery();

    @Override
    public IContributor[] getContributors(ParmsGetContributors parms) throws TeamRepositoryException {
        // User id takes precedence over name, so a request with both userId and name runs only the
        // user-id query. A request with neither returns every contributor.
        if (parms.userId != null) {
            return findAllContributorsByUserId(parms.userId);
        }
        if (parms.name != null) {
            return findAllContributorsByName(parms.name);
        }
        return findAllContributors();
    }

    @Override
    public IContributor postContributor(ParmsPostContributor parms) throws TeamRepositoryException {

        if (parms.name == null || parms.name.trim().length() == 0) {
            throw new IllegalArgumentException("'name' must be non-null and non-empty");
        }
        if (parms.userId == null || parms.userId.trim().length() == 0) {
            throw new IllegalArgumentException("'userId' must be non-null and non-empty");
        }

        IContributor contributor = null;
        // When newContributor is false, the lookup uses the untrimmed parms.userId, while the
        // value saved below is trimmed. So ' bob ' looks up ' bob ' but stores 'bob'. Zero matches
        // and two or more matches both end in ItemNotFoundException.
        if (parms.newContributor) {
            contributor = (IContributor) IContributor.ITEM_TYPE.createItem();
        } else {
            ParmsGetContributors parmsGet = new ParmsGetContributors();
            parmsGet.userId = parms.userId;
            IContributor[] contribs = getContributors(parmsGet);
            if (contribs.length != 1) {
                throw new ItemNotFoundException(NLS.bind(Messages.getClientString("ContributorRestService.ContributorNotFound"), parmsGet.userId));
            }
            // Update the existing item
            contributor = (IContributor) contribs[0].getWorkingCopy();
        }

        contributor.setName(parms.name.trim());
        contributor.setUserId(parms.userId.trim());
        // A null email address is stored as an empty string; a non-null one is trimmed like name
        // and userId.
        String emailAddress = parms.emailAddress == null ? EMPTY_STRING : parms.emailAddress.trim();
        contributor.setEmailAddress(emailAddress);

        // The caller receives whatever saveContributor returns, not the local contributor object.
        return getContributorService().saveContributor(contributor);
    }

    private IContributorService getContributorService() {
        return getService(IContributorService.class);
    }

    private IContributor[] findAllContributors() throws TeamRepositoryException {
        IItemQueryResult aResult = queryService().queryItems(ALL_CONTRIBUTORS_QUERY, IServerQueryService.EMPTY_PARAMETERS);
        // The query result is closed in finally, so it is released even when fetching the items
        // throws; the two finders below follow the same pattern.
        try {
            return toContributorArray(aResult);
        } finally {
            aResult.close();
        }
    }

    private IContributor[] findAllContributorsByName(String contributorName) throws TeamRepositoryException {
        IItemQueryResult aResult = queryService().queryItems(ALL_CONTRIBUTORS_BY_NAME_QUERY, new Object[] { contributorName });
        try {
            return toContributorArray(aResult);
        } finally {
            aResult.close();
        }
    }

    private IContributor[] findAllContributorsByUserId(String userId) throws TeamRepositoryException {
        IItemQueryResult aResult = queryService().queryItems(ALL_CONTRIBUTORS_BY_USER_ID_QUERY, new Object[] { userId });
        try {
            return toContributorArray(aResult);
        } finally {
            aResult.close();
        }
    }

    @Override
    public IContributor getCurrentContributor() throws TeamRepositoryException {
        return (IContributor) getService(IRepositoryItemService.class).fetchItem(getAuthenticatedContributor(), null);
    }

    /**
     * Pulls handles up to 100 at a time and fetches each batch as complete items through the
     * permission-aware fetch, adding the retrieved items to one list. For 250 matches that means
     * batches of 100, 100 and 50. An empty result gives a zero-length array.
     */
    private IContributor[] toContributorArray(IItemQueryResult aResult) throws TeamRepositoryException {
        List results = new ArrayList(100);
        while (aResult.hasNext()) {
            results.addAll(getService(IRepositoryItemService.class).fetchItemsPermissionAware(aResult.nextHandles(100), IRepositoryItemService.COMPLETE).getRetrievedItems());
        }
        return (IContributor[]) results.toArray(new IContributor[results.size()]);
    }

    private static IItemQuery createAllContributorsQuery() {
        ContributorQueryModel contributorQueryModel = ContributorQueryModel.ROOT;
        return (IItemQuery) IItemQuery.FACTORY.newInstance(contributorQueryModel);
    }

    private static IItemQuery createContributorByNameQuery() {
        ContributorQueryModel contributorQueryModel = ContributorQueryModel.ROOT;
        IItemQuery contributorByNameQuery = (IItemQuery) IItemQuery.FACTORY.newInstance(contributorQueryModel);
        contributorByNameQuery.filter(contributorQueryModel.name()._eq(contributorByNameQuery.newStringArg()));
        return contributorByNameQuery;
    }

    private static IItemQuery createContributorByUserIdQuery() {
        ContributorQueryModel contributorQueryModel = ContributorQueryModel.ROOT;
        IItemQuery contributorByUserIdQuery = (IItemQuery) IItemQuery.FACTORY.newInstance(contributorQueryModel);
        contributorByUserIdQuery.filter(contributorQueryModel.userId()._eq(contributorByUserIdQuery.newStringArg()));
        return contributorByUserIdQuery;
    }

    private IServerQueryService queryService() {
        return getService(IServerQueryService.class);
    }
}
