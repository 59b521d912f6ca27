/*
 * Serves the contributor remote API: listing contributors by user id, by name or all of them,
 * creating or updating a contributor, and returning the authenticated contributor. Three item
 * queries are built once when the class loads and run through the query service.
 * getAllItemsForPages then walks every result page and fetches complete items through the
 * repository item service. postContributor checks and trims its parameters, finds the existing
 * contributor through getContributors when it is not creating one, and saves through the
 * contributor service. Services are looked up on each call through getService.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.IContributorRestService;
import com.ibm.team.repository.common.model.query.BaseContributorQueryModel;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.internal.nls.Messages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Implements the contributors remote API
 */
public class ContributorRestService extends AbstractService implements IContributorRestService {

    /**
     * Stored as the email address when none is given, so the email address is set on every save.
     */
    private static final String EMPTY_STRING = ""; //$NON-NLS-1$
    
    private static final IItemQuery ALL_CONTRIBUTORS_QUERY = createAllContributorsQuery();
    /**
     * Assigned in the static block, which runs after the two field initialisers around it, so all
     * three queries exist before any method uses them.
     */
    private static final IItemQuery ALL_CONTRIBUTORS_BY_USER_ID_QUERY;
    private static final IItemQuery ALL_CONTRIBUTORS_BY_NAME_QUERY = createContributorByNameQuery();

    static {
        ALL_CONTRIBUTORS_BY_USER_ID_QUERY = createContributorByUserIdQuery();
    }

    /**
     * @return a new "all contributors" query
     */
    private static IItemQuery createAllContributorsQuery() {
        final BaseContributorQueryModel.ContributorQueryModel contributorQueryModel = BaseContributorQueryModel.ContributorQueryModel.ROOT;

        // No filter is added, so this query matches every contributor.
        IItemQuery contributorsQuery = (IItemQuery) IItemQuery.FACTORY.newInstance(contributorQueryModel);

        return contributorsQuery;
    }

    /**
     * @return a new "contributor by name" query
     */
    private static IItemQuery createContributorByNameQuery() {
        final BaseContributorQueryModel.ContributorQueryModel contributorQueryModel = BaseContributorQueryModel.ContributorQueryModel.ROOT;

        IItemQuery contributorByNameQuery = (IItemQuery) IItemQuery.FACTORY.newInstance(contributorQueryModel);
        // The single string argument is compared for equality with the contributor name and is
        // supplied from the parameter array at query time.
        contributorByNameQuery.filter(contributorQueryModel.name()._eq(contributorByNameQuery.newStringArg()));

        return contributorByNameQuery;
    }

    /**
     * @return a new "contributor by user id" query
     */
    private static IItemQuery createContributorByUserIdQuery() {
        final BaseContributorQueryModel.ContributorQueryModel contributorQueryModel = BaseContributorQueryModel.ContributorQueryModel.ROOT;

        IItemQuery contributorByUserIdQuery = (IItemQuery) IItemQuery.FACTORY.newInstance(contributorQueryModel);

        contributorByUserIdQuery.filter(contributorQueryModel.userId()._eq(contributorByUserIdQuery.newStringArg()));

        return contributorByUserIdQuery;
    }

    /**
     * Returns the contributors matching the given user id or name, or all
     * contributors if neither is given
     */
    public IContributor[] getContributors(ParmsGetContributors parms) throws TeamRepositoryException {
        // User id takes precedence: when both userId and name are set, name is ignored.
        if (parms.userId != null) {
            return findAllContributorsByUserId(parms.userId);
        } else if (parms.name != null) {
            return findAllContributorsByName(parms.name);
        } else {
            return findAllContributors();
        }
    }

    public IContributor postContributor(ParmsPostContributor parms) throws TeamRepositoryException {
        // Blank or whitespace-only values are rejected with IllegalArgumentException before any
        // lookup or item creation takes place.
        if (parms.name == null || parms.name.trim().length() == 0) {
            throw new IllegalArgumentException("'name' must be non-null and non-empty"); //$NON-NLS-1$
        }
        if (parms.userId == null || parms.userId.trim().length() == 0) {
            throw new IllegalArgumentException("'userId' must be non-null and non-empty"); //$NON-NLS-1$
        }
        IContributor contributor = null;
        // When newContributor is true a fresh item is created. Otherwise the one contributor with
        // this user id is updated, and zero or several matches raise ItemNotFoundException.
        if (parms.newContributor) {
            contributor = (IContributor) IContributor.ITEM_TYPE.createItem();
        } else {
            ParmsGetContributors parmsGet = new ParmsGetContributors();
            parmsGet.userId = parms.userId;
            IContributor[] contribs = getContributors(parmsGet);
            if (contribs.length != 1) {
                throw new ItemNotFoundException(NLS.bind(Messages.getClientString("ContributorRestService.ContributorNotFound"), //$NON-NLS-1$
                        new Object[] { parmsGet.userId }));
            }
            // The fetched contributor is not changed directly; a working copy is taken and edited
            // instead.
            contributor = (IContributor) contribs[0].getWorkingCopy();
        }
        
        contributor.setName(parms.name.trim());
        contributor.setUserId(parms.userId.trim());
        // A null email becomes the empty string; otherwise it is trimmed like the name and the
        // user id.
        String emailAddress = (parms.emailAddress != null) ? parms.emailAddress.trim() : EMPTY_STRING;
        contributor.setEmailAddress(emailAddress);

        // The caller receives the contributor that the contributor service returns from the save.
        return getContributorService().saveContributor(contributor);    
    }

    /**
     * @return The contributor service
     */
    private IContributorService getContributorService() {
        return getService(IContributorService.class);
    }

    /**
     * @return All contributors in the repository
     * @throws TeamRepositoryException
     */
    private IContributor[] findAllContributors() throws TeamRepositoryException {
        // Integer.MAX_VALUE is passed as the page size, and getAllItemsForPages still follows
        // further pages if the service returns more than one.
        IItemQueryPage page = queryService().queryItems(ALL_CONTRIBUTORS_QUERY, IQueryService.EMPTY_PARAMETERS, Integer.MAX_VALUE);
        List results = getAllItemsForPages(page);

        return (IContributor[]) results.toArray(new IContributor[results.size()]);
    }

    /**
     * @return All contributors matching the given name in the repository
     * @throws TeamRepositoryException
     */
    private IContributor[] findAllContributorsByName(String contributorName) throws TeamRepositoryException {
        // The name is passed as given, so it must equal the stored name exactly to match.
        IItemQueryPage page = queryService().queryItems(ALL_CONTRIBUTORS_BY_NAME_QUERY, new Object[] {contributorName}, Integer.MAX_VALUE);
        List results = getAllItemsForPages(page);

        return (IContributor[]) results.toArray(new IContributor[results.size()]);
    }

    /**
     * @return All contributors with the given user id
     * @throws TeamRepositoryException
     */
    private IContributor[] findAllContributorsByUserId(String userId) throws TeamRepositoryException {
        IItemQueryPage page = queryService().queryItems(ALL_CONTRIBUTORS_BY_USER_ID_QUERY, new Object[] {userId}, Integer.MAX_VALUE);
        List results = getAllItemsForPages(page);
        
        return (IContributor[]) results.toArray(new IContributor[results.size()]);
    }

    /**
     * Returns the currently authenticated contributor
     */
    public IContributor getCurrentContributor() throws TeamRepositoryException {
        // Turns the authenticated contributor's handle into the full item, fetching it again on
        // every call.
        return (IContributor) getService(IRepositoryItemService.class).fetchItem(getAuthenticatedContributor(), null);
    }

    /**
     * Iterate through query result pages and extract all the query results
     * before returning
     * 
     * @param page First page of query result
     * @return List of resolved IContributor handles that match query
     * @throws TeamRepositoryException
     */
    private List getAllItemsForPages(IItemQueryPage page) throws TeamRepositoryException {
        // Sized from the first page's result size, as a capacity hint only.
        List results = new ArrayList(page.getResultSize());
        do {
            // Each page's handles go to one fetchItems call for complete items, and the items are
            // appended in page order.
            IItemHandle[] handles = (IItemHandle[]) page.getItemHandles().toArray(new IItemHandle[page.getItemHandles().size()]);
            results.addAll(Arrays.asList(getService(IRepositoryItemService.class).fetchItems(handles, IRepositoryItemService.COMPLETE)));
            // The loop ends at the first page with no next page; otherwise the next page is
            // fetched using this page's token and next start position.
            if (page.hasNext()) {
                page = (IItemQueryPage) queryService().fetchPage(page.getToken(), page.getNextStartPosition(), Integer.MAX_VALUE);
            } else {
                break;
            }
        } while (true);
        return results;
    }

    /**
     * @return the query service
     */
    private IQueryService queryService() {
        return getService(IQueryService.class);
    }
}
