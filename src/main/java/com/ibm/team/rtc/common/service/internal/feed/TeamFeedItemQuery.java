/*
 * Serves the "team" change-event feed. A request names either a project area plus a user, or a
 * single team area by UUID. The project case returns events from the project area and from each
 * team area in it that lists the user as a contributor. TeamChangeEventsProvider URL-decodes the
 * parameters and resolves areas and contributors through the query, item and contributor services.
 * It then passes the process-area handles to the inherited fetchChangeEvents, excluding the
 * categories registered for this feed. getCacheKeyFor reads the same parameters with the same
 * precedence as the provider, so requests that select the same events get the same key.
 */
package com.ibm.team.rtc.common.service.internal.feed;

import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.internal.common.query.BaseProjectAreaQueryModel;
import com.ibm.team.process.internal.common.query.BaseTeamAreaQueryModel;
import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.feed.FeedBadRequestException;
import com.ibm.team.repository.service.feed.FeedItemNotFoundException;
import com.ibm.team.repository.service.feed.IFeedItemQuery;
import com.ibm.team.rtc.common.service.feed.AbstractFeedItemQuery;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

public class TeamFeedItemQuery extends AbstractFeedItemQuery implements IFeedItemQuery
{
    /**
     * Feed id that is used to look up the categories excluded from this feed.
     */
    public static final String TEAM_FEED = "team";

    public static final String PROJECT_AREA = "project_area";
    public static final String PROJECT_AREA_ID = "project_area_id";
    public static final String TEAM_AREA = "team_area";
    public static final String USER = "user";
    
    /**
     * Cache-key prefix for single-team requests; USER_TEAMS_CACHE_KEY is the prefix for
     * project-plus-user requests, and INVALID_PARAMS is the key for anything else.
     */
    public static final String TEAM_CACHE_KEY = "specificTeam";
    public static final String USER_TEAMS_CACHE_KEY = "team";
    public static final String INVALID_PARAMS = "invalid_params";

    public static class TeamChangeEventsProvider extends AbstractChangeEventsProvider
    {
        /**
         * Used only to resolve the "user" parameter into a contributor handle.
         */
        private final IContributorService fContributorService;

        public TeamChangeEventsProvider(IContributorService contributorService, IServerQueryService queryService, IRepositoryItemService repoService)
        {
            super(queryService, repoService);
            fContributorService = contributorService;
        }

        /**
         * project_area takes precedence: if it is present without user, the result is null even
         * when team_area is given. The result is also null when neither area parameter is present.
         */
        public IFeedItemQuery.Response fetchChangeEventsResponse(Map<String, String[]> params, Timestamp since, int maxResults)
            throws TeamRepositoryException
        {
            IFeedItemQuery.Response response = null;
            String projectArea = getParam(params, PROJECT_AREA);
            String teamArea = getParam(params, TEAM_AREA);
            if (projectArea != null)
            {
                String user = getParam(params, USER);
                if (user != null)
                {
                    // When project_area_id is present, it selects the project by UUID and the
                    // project_area value is ignored, although project_area is still required to
                    // reach this branch.
                    String projectId = getParam(params, TeamFeedItemQuery.PROJECT_AREA_ID);
                    IProjectArea project = 
                        projectId != null ? fetchProjectAreaByItemId(projectId) : fetchProjectAreaByName(projectArea);
                    List<IChangeEvent> events = fetchEventsInUserTeams(user, since, project, maxResults);
                    response = new IFeedItemQuery.Response(events, getCacheKeyFor(params), null, null);
                }
            }
            else if (teamArea != null)
            {
                List<IChangeEvent> events = fetchEventsInTeam(fetchTeamArea(teamArea), since, maxResults);
                response = new IFeedItemQuery.Response(events, getCacheKeyFor(params), null, null);
            }
            return response;
        }

        /**
         * Uses only the first value for the key and URL-decodes it; returns null when isValidParam
         * rejects the value array.
         */
        public static String getParam(Map<String, String[]> parameterMap, String key) throws FeedBadRequestException
        {
            String[] params = (String[])parameterMap.get(key);
            return TeamFeedItemQuery.isValidParam(params) ? decodeParameter(params[0]) : null;
        }

        private static String decodeParameter(String parameter) throws FeedBadRequestException
        {
            String decodedParam = null;
            // Decodes as UTF-8, so "a%20b" and "a+b" both become "a b".
            try { decodedParam = URLDecoder.decode(parameter, "utf-8");
            } catch (UnsupportedEncodingException e) {
                throw new FeedBadRequestException(e.getMessage());
            }
            return decodedParam;
        }

        private List<IChangeEvent> fetchEventsInTeam(ITeamArea teamArea, Timestamp since, int maxResults) throws TeamRepositoryException
        {
            // Passes the team's own project area, which is why fetchTeamArea loads the
            // "projectArea" property.
            return fetchChangeEvents(getFilteredCategories(), null, null, new IProcessAreaHandle[] { teamArea }, since, teamArea.getProjectArea(), maxResults);
        }

        private List<IChangeEvent> fetchEventsInUserTeams(String userId, Timestamp since, IProjectArea projectArea, int maxResults) throws TeamRepositoryException
        {
            ITeamAreaHandle[] userTeamAreas = fetchTeamAreas(userId, projectArea);
            // The project area goes in slot 0 and the user's teams follow; a user in two teams
            // gives the array [project, team1, team2].
            IProcessAreaHandle[] processAreas = new IProcessAreaHandle[userTeamAreas.length + 1];
            processAreas[0] = projectArea;
            for (int i = 0; i < userTeamAreas.length; i++)
                processAreas[(i + 1)] = userTeamAreas[i];
            return fetchChangeEvents(getFilteredCategories(), null, null, processAreas, since, projectArea, maxResults);
        }

        /**
         * Finds team areas in the given project whose contributors include the user; distinct()
         * lists each team once.
         */
        private ITeamAreaHandle[] fetchTeamAreas(String userId, IProjectAreaHandle projectArea) throws TeamRepositoryException
        {
            BaseTeamAreaQueryModel.TeamAreaQueryModel teamModel = BaseTeamAreaQueryModel.TeamAreaQueryModel.ROOT;
            IItemQuery teamQuery = (IItemQuery)IItemQuery.FACTORY.newInstance(teamModel);
            teamQuery
                .filter(teamModel.projectArea()
                 ._eq(teamQuery.newItemHandleArg())._and(teamModel.contributors().itemId()._eq(teamQuery.newUUIDArg())));

            teamQuery.distinct();
            // The arguments fill the placeholders in order: the project handle for
            // newItemHandleArg, then the contributor's UUID for newUUIDArg. An unknown user fails
            // in fetchContributor before the query runs.
            List<ITeamAreaHandle> teamAreas = fQueryService.queryItemsInContext(teamQuery, 
                new Object[] { projectArea, fetchContributor(userId).getItemId() }, 
                projectArea != null ? new UUID[] { projectArea.getItemId() } : null).toList();
            return (ITeamAreaHandle[])teamAreas.toArray(new ITeamAreaHandle[teamAreas.size()]);
        }

        protected String[] getFilteredCategories()
        {
            // Excluded categories are read from the registry on each call, so registry changes
            // apply to later requests.
            List<String> filteredCategories = FeedFilterRegistry.getInstance().getExcludedCategories(TeamFeedItemQuery.TEAM_FEED);
            return (String[])filteredCategories.toArray(new String[filteredCategories.size()]);
        }

        private ITeamArea fetchTeamArea(String teamAreaItemId) throws FeedBadRequestException, TeamRepositoryException, FeedItemNotFoundException
        {
            try
            {
                // A malformed id makes UUID.valueOf throw IllegalArgumentException, which becomes
                // a bad-request error; a well-formed id with no item becomes a not-found error.
                ITeamAreaHandle teamAreaHandle = 
                    (ITeamAreaHandle)ITeamArea.ITEM_TYPE.createItemHandle(UUID.valueOf(teamAreaItemId), null);
                return (ITeamArea)fRepoService.fetchItem(teamAreaHandle, new String[] { "projectArea" });
            } catch (IllegalArgumentException e) {
                throw new FeedBadRequestException(Messages.getString("TeamFeedItemQuery.INVALID_TEAM_AREA_ID"));
            } catch (ItemNotFoundException e) {
                throw new FeedItemNotFoundException(NLS.bind(
                        Messages.getString("TeamFeedItemQuery.TEAM_AREA_DOESNT_EXIST"), teamAreaItemId, new Object[0]));
            }

        }

        private IProjectArea fetchProjectAreaByItemId(String projectAreaID) throws TeamRepositoryException
        {
            try
            {
                IProjectAreaHandle projectArea = (IProjectAreaHandle)IProjectArea.ITEM_TYPE.createItemHandle(
                    UUID.valueOf(projectAreaID), null);
                // Only the name property is fetched; the same mapping as fetchTeamArea turns
                // missing items and malformed ids into not-found and bad-request errors.
                return (IProjectArea)fRepoService.fetchItem(projectArea, new String[] { "name" });
            } catch (ItemNotFoundException e) {
                throw new FeedItemNotFoundException(NLS.bind(
                        Messages.getString("TeamFeedItemQuery.PROJECT_AREA_DOESNT_EXIST_FOR_UUID"), projectAreaID, new Object[0]));
            }
            catch (IllegalArgumentException e) {
                throw new FeedBadRequestException(Messages.getString("TeamFeedItemQuery.INVALID_PROJECT_ID"));
            }
        }

        private IProjectArea fetchProjectAreaByName(String projectAreaName) throws TeamRepositoryException
        {
            BaseProjectAreaQueryModel.ProjectAreaQueryModel projectModel = BaseProjectAreaQueryModel.ProjectAreaQueryModel.ROOT;
            IItemQuery projectQuery = (IItemQuery)IItemQuery.FACTORY.newInstance(projectModel);
            // Filters by a _like comparison on the name, and only the first result is used when
            // several projects match.
            IPredicate namePredicate = projectModel.name()._like(projectQuery.newStringArg());
            projectQuery.filter(namePredicate);
            IItemQueryResult result = this.fQueryService.queryItems(projectQuery, new Object[] { projectAreaName });
            if (result.hasNext())
                return (IProjectArea)this.fRepoService.fetchItem(result.nextHandle(), new String[] { "name" });
            // Reached when the query returns no project, and reports the name that was searched
            // for.
            throw new FeedItemNotFoundException(NLS.bind(
                Messages.getString("TeamFeedItemQuery.PROJECT_AREA_DOESNT_EXIST"), projectAreaName, new Object[0]));
        }

        private IContributorHandle fetchContributor(String userId) throws TeamRepositoryException
        {
            // A null lookup result is reported as not found, with the user id in the message.
            IContributorHandle user = fContributorService.fetchContributorByUserId(userId);
            if (user == null)
                throw new FeedItemNotFoundException(NLS.bind(
                    Messages.getString("TeamFeedItemQuery.CONTRIBUTOR_DOESNT_EXIST"), userId, new Object[0]));
            return user;
        }
    }

    /**
     * Uses parameter values after decoding. For example, project_area=P with user=u gives
     * "teamPu", and team_area=T gives "specificTeamT". project_area without user gives
     * "invalid_params".
     */
    private static String getCacheKeyFor(Map<String, String[]> queryParams) throws FeedBadRequestException
    {
        String cacheKey = "invalid_params";
        String projectArea = TeamFeedItemQuery.TeamChangeEventsProvider.getParam(queryParams, "project_area");
        String teamArea = TeamFeedItemQuery.TeamChangeEventsProvider.getParam(queryParams, "team_area");
        if (projectArea != null) {
            String user = TeamFeedItemQuery.TeamChangeEventsProvider.getParam(queryParams, "user");
            if (user != null)
                cacheKey = "team" + projectArea + user;
        }
        else if (teamArea != null) {
            cacheKey = "specificTeam" + teamArea;
        }
        return cacheKey;
    }

    /**
     * A bad-request error while reading the parameters maps to "invalid_params" instead of being
     * propagated.
     */
    public String getCacheKey(Map queryParms)
    {
        try
        {
            return getCacheKeyFor(queryParms);
        } catch (FeedBadRequestException e) {
        }
        return "invalid_params";
    }

    /**
     * Creates a new provider on each call, using the services returned by getService at that
     * moment.
     */
    protected AbstractFeedItemQuery.AbstractChangeEventsProvider getChangeEventsProvider()
    {
        return new TeamChangeEventsProvider((IContributorService)getService(IContributorService.class), 
            getServerQueryService(), 
            getRepositoryItemService());
    }

    private IRepositoryItemService getRepositoryItemService() {
        return (IRepositoryItemService)getService(IRepositoryItemService.class);
    }

    private IServerQueryService getServerQueryService() {
        return (IServerQueryService)getService(IServerQueryService.class);
    }
}
