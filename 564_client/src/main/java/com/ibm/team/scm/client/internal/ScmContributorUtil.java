package com.ibm.team.scm.client.internal;

import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.internal.client.ProcessClientService;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributorRecord;
import com.ibm.team.repository.common.IContributorUserId;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.query.BaseContributorRecordQueryModel;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.service.IQueryService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * A collection of static SCM contributor utility functions.
 *
 */
public class ScmContributorUtil {

    /**
     * The maximum size we expect a batch of contributors to be
     */
    public static final int MAX_SIZE = 1024;

    /**
     * Only values 1 and 2 add a filter. Any other value behaves like FLAG_INCLUDE_BOTH_USERS.
     */
    public static final int FLAG_INCLUDE_BOTH_USERS = 0;
    public static final int FLAG_INCLUDE_USERS_WITH_USERIDS = 1;
    public static final int FLAG_INCLUDE_USERS_WITHOUT_USERIDS = 2;

    /**
     * A convenience query to fetch the contributors.
     * <p>
     * The following conditions must be true or else the empty list will be returned & the progress monitor will be handled correctly:
     * <ul>
     * <li>repository.getId() != null</li>
     * <li>repository.loggedIn()</li>
     * <li>repository.getErrorState() == 0</li>
     * </ul>
     *
     * @param repository The repository that will be used for the query.
     * @param userIdFilter the type of contributors that should be included in the query.
     *            <p>Valid inputs are:
     *            <ul>
     *            <li> FLAG_INCLUDE_USERS_WITH_USERIDS
     *            <li> FLAG_INCLUDE_USERS_WITHOUT_USERIDS
     *            <li> FLAG_INCLUDE_BOTH_USERS
     *            </ul>
     * @param maxResultSize the maximum number of contributors the query returns
     * @param monitor the progress monitor to use
     * @return The list of contributors to query or empty list if repository is not logged in.
     * @throws TeamRepositoryException if the query cannot be executed.
     */
    public static List fetchContributors(ITeamRepository repository, int userIdFilter, int maxResultSize, IProgressMonitor monitor) throws TeamRepositoryException {
        IItemQuery query = createContributors(userIdFilter, maxResultSize);

        List contributors = queryItems(query, repository, monitor);
        return contributors;
    }

    private static IItemQuery createContributors(int userIdFilter, int maxResultSize) {
        BaseContributorRecordQueryModel.ContributorRecordQueryModel model = BaseContributorRecordQueryModel.ContributorRecordQueryModel.ROOT;
        IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);

        // Sorting by name means the combined pages come back in ascending name order.
        query.orderByAsc(model.name());

        if (userIdFilter == FLAG_INCLUDE_USERS_WITHOUT_USERIDS) {
            // find contributors with no userIds
            IPredicate noUserId = model.userIds()._isEmpty();
            query.filter(noUserId);
        }
        else if (userIdFilter == FLAG_INCLUDE_USERS_WITH_USERIDS) {
            // find contributors with at least one userId
            IPredicate userId = model.userIds()._isEmpty()._not();
            query.filter(userId);
        }
        query.setResultLimit(maxResultSize);

        return query;
    }

    private static List queryItems(IItemQuery query, ITeamRepository teamRepository, IProgressMonitor monitor)
                    throws TeamRepositoryException {
        // Two work units per expected page of MAX_SIZE results: one for the page query and one for
        // fetching its complete items. For example, maxResultSize 3000 gives 3000/1024 + 1 = 3
        // pages, so 6 units. A limit of 0 still reserves 2 units.
        SubMonitor progress = SubMonitor.convert(monitor, 2 * (query.getResultLimit() / 1024 + 1));
        try {
            /*
             * Check to see if the query is valid
             */
            UUID repoID = teamRepository.getId();
            if (repoID == null || !teamRepository.loggedIn() || teamRepository.getErrorState() != 0) {
                // This shared list is immutable, unlike the ArrayList returned otherwise, so
                // callers must not add to it. The finally block still completes the monitor on
                // this path.
                return Collections.EMPTY_LIST;
            }
            List allItems = new ArrayList();
            // Must stay in step with the 1024 used to size the progress monitor.
            int pageSize = MAX_SIZE;
            ProcessClientService processService = (ProcessClientService) teamRepository.getClientLibrary(IProcessItemService.class);

            /*
             * This actually runs the query. Note: the returned page may be empty.
             */
            IItemQueryPage page = processService.queryItems(query, IQueryService.EMPTY_PARAMETERS, pageSize, progress.newChild(1));

            // Items are fetched and later pages requested only when the first page has results. An
            // empty first page returns an empty, mutable list.
            if (page.getResultSize() > 0) {
                /*
                 * Fetch the complete items for the handles on this page.
                 */
                List items = teamRepository.itemManager().fetchCompleteItems(page.getItemHandles(), 0, progress.newChild(1));
                allItems.addAll(items);

                while (page.hasNext()) {
                    /*
                     * Continue to request the next page of results
                     */
                    UUID token = page.getToken();
                    int nextStartPosition = page.getNextStartPosition();
                    // The token and start position from the previous page continue the same result
                    // set, so pages arrive in order and no items repeat.
                    page = (IItemQueryPage) processService.fetchPage(token, nextStartPosition, pageSize, progress.newChild(1));
                    items = teamRepository.itemManager().fetchCompleteItems(page.getItemHandles(), 0, progress.newChild(1));
                    allItems.addAll(items);
                }
            }
            return allItems;
        }
        finally {
            progress.done();
        }
    }

    /**
     * Set the userId of a contributor that has no userIds yet.
     *
     * <p>
     * You must <em>not</em> first ask for the working copy to avoid modifying the base contributor.
     *
     * @param teamRepository
     * @param contributor
     * @param newUserId
     * @param monitor
     * @throws TeamRepositoryException
     */
    public static void setUserId(ITeamRepository teamRepository, IContributorRecord contributor, String newUserId, IProgressMonitor monitor)
    throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor);

        // Precondition: the contributor has no user ids yet. Otherwise Eclipse's Assert throws and
        // nothing is sent to the server.
        Assert.isTrue(contributor.getUserIds().isEmpty());
        // The working copy is taken only after the original is checked, so the passed-in record
        // itself is never changed.
        contributor = (IContributorRecord) contributor.getWorkingCopy();
        contributor.getUserIds().add(IContributorUserId.FACTORY.create(newUserId));
        teamRepository.contributorManager().updateContributorRecords(Collections.singletonList(contributor), Collections.EMPTY_LIST, progress);
    }
}
