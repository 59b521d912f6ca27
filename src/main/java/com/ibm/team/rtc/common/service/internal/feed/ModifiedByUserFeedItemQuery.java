/*
 * Backs the usermodified feed, which lists change events made by the user named in the user query
 * parameter. The query supplies a change-events provider built from the contributor, server query
 * and repository item services. That provider resolves the user id to a contributor and fetches
 * change events since a timestamp, up to maxResults, leaving out the categories registered as
 * excluded for this feed. It wraps the events with a cache key and a title naming the user.
 */
package com.ibm.team.rtc.common.service.internal.feed;

import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.feed.IFeedItemQuery;
import com.ibm.team.rtc.common.service.feed.AbstractFeedItemQuery;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

public class ModifiedByUserFeedItemQuery extends AbstractFeedItemQuery implements IFeedItemQuery {

    public static final String USER_MODIFIED_FEED = "usermodified";
    public static final String USER_PARAM = "user";

    /**
     * Only the user parameter is named for the key, together with this class's name; the static
     * form lets the provider build the same key without a query instance.
     */
    private static String getCacheKeyFor(Map queryParams) {
        return getCacheKey(ModifiedByUserFeedItemQuery.class.getName(), new String[] { USER_PARAM }, queryParams);
    }

    public String getCacheKey(Map queryParams) {
        return getCacheKeyFor(queryParams);
    }

    @Override
    protected AbstractChangeEventsProvider getChangeEventsProvider() {
        return new ModifiedByUserChangeEventsProvider(getContributorService(), getServerQueryService(), getRepositoryItemService());
    }

    private IRepositoryItemService getRepositoryItemService() {
        return getService(IRepositoryItemService.class);
    }

    private IServerQueryService getServerQueryService() {
        return getService(IServerQueryService.class);
    }

    private IContributorService getContributorService() {
        return getService(IContributorService.class);
    }

    public static class ModifiedByUserChangeEventsProvider extends AbstractChangeEventsProvider {

        private final IContributorService fContributorService;

        public ModifiedByUserChangeEventsProvider(IContributorService contributorService, IServerQueryService queryService, IRepositoryItemService repoService) {
            super(queryService, repoService);
            fContributorService = contributorService;
        }

        @Override
        public Response fetchChangeEventsResponse(Map<String, String[]> params, Timestamp since, int maxResults) throws TeamRepositoryException {
            String[] userParam = params.get(ModifiedByUserFeedItemQuery.USER_PARAM);
            // An invalid user parameter yields a null response instead of an exception.
            if (!ModifiedByUserFeedItemQuery.isValidParam(userParam)) {
                return null;
            }
            // Only the first value of the user parameter is used.
            IContributor user = fetchContibutor(userParam[0]);

            // The resolved contributor is passed as a criterion, and the excluded categories for
            // this feed are also passed.
            List<IChangeEvent> changeEvents = fetchChangeEvents(getFilteredCategories(), null, user, null, since, null, maxResults);

            // The title is bound to the contributor's name, which fetchContibutor loaded; the null
            // description leaves the default in place.
            return new Response(changeEvents, getCacheKeyFor(params), null /* default feed description */, NLS.bind(Messages.getString("ModifiedByUserFeedItemQuery.DOCUMENT_TITLE"),
                    user.getName()));
        }

        private IContributor fetchContibutor(String userId) throws TeamRepositoryException {
            IContributorHandle user = fContributorService.fetchContributorByUserId(userId);
            // Only the name property is requested, which is all the title needs.
            return (IContributor) fRepoService.fetchItem(user, new String[] { IContributor.NAME_PROPERTY });
        }

        /**
         * Read from the registry on every call; when no filter exists for this feed the registry
         * returns an empty list, giving an empty array.
         */
        protected String[] getFilteredCategories() {
            List<String> filteredCategories = FeedFilterRegistry.getInstance().getExcludedCategories(USER_MODIFIED_FEED);
            return filteredCategories.toArray(new String[filteredCategories.size()]);
        }
    }
}
