package com.ibm.team.social.lotus.connections;

import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.social.common.JTextUtil;
import com.ibm.team.social.common.contentlibrary.social.IActivityManager;
import com.ibm.team.social.common.contentlibrary.social.IListEntry;
import com.ibm.team.social.common.contentlibrary.social.ISocialSite;
import com.ibm.team.social.common.contentlibrary.social.IViewDescriptor;
import com.ibm.team.social.common.contentlibrary.social.OperationArguments;
import com.ibm.team.social.common.contentlibrary.social.PageArguments;
import com.ibm.team.social.common.contentlibrary.social.QueryArguments;
import com.ibm.team.social.common.contentlibrary.utils.log.LogEnum;
import com.ibm.team.social.common.contentlibrary.utils.log.Logger;
import com.ibm.team.social.lotus.connections.nls.Messages;
import com.ibm.team.social.lotus.connections.web.WebHttpException;
import com.ibm.team.social.lotus.connections.xml.ActivityEntryAtom;
import com.ibm.team.social.lotus.connections.xml.AtomEntry;

import java.io.StringReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.methods.EntityEnclosingMethod;

/**
 * Activities list served under the "/service/atom2" path. Its views are built once, in the
 * constructor, from the server version known at that time.
 */
@SuppressWarnings("nls")
public class LCActivitiesList extends LCListBase implements IActivityManager {
	private final IViewDescriptor[] _views;

	/**
	 * Initializes a new instance of the LCActivitiesList class.
	 * 
	 * @param siteP
	 */
	public LCActivitiesList(ISocialSite siteP) throws Exception {
		super(siteP, "/service/atom2");

		// The capacity is only a sizing hint. On 2.5 or later ten views are added and the list
		// grows as needed.
		List<IViewDescriptor> lstViews = new ArrayList<IViewDescriptor>(9);
		// The order of these adds is the order getViews returns the views in.
		lstViews.add(new MyActivities(site.connector));
		lstViews.add(new AllActivities(site.connector));
		lstViews.add(new HighPriority(site.connector));
		lstViews.add(new MediumPriority(site.connector));
		lstViews.add(new Completed(site.connector));
		lstViews.add(new IncompleteToDo(site.connector));
		lstViews.add(new CompletedToDo(site.connector));

		// The three update views are added only when the connector reports version 2.5 or higher.
		// Older servers get just the seven views above.
		if (site.connector.getLCVersion() >= 2.5) {
			lstViews.add(new PublicUpdates(site.connector, LCUtil.getFeatureTitleFromListId(this.getId())));
			lstViews.add(new TopUpdates(site.connector, LCUtil.getFeatureTitleFromListId(this.getId())));
			lstViews.add(new MyUpdates(site.connector, LCUtil.getFeatureTitleFromListId(this.getId())));
		}
		// The array is fixed after construction, and getViews hands out this same array on every
		// call.
		this._views = lstViews.toArray(new IViewDescriptor[0]);
	}

	/**
	 * /// Gets the views supported by the social site.
	 * 
	 * @return IViews[].
	 */
	@Override
	public IViewDescriptor[] getViews() {
		return _views;
	}

	/**
	 * /// Gets the name of list, for display to human beings, rather than machines.
	 * 
	 * @return string.
	 */
	@Override
	public String getName() {
		return Messages.LCActivitiesList_Name;
	}

	/**
	 * /// Gets the identifier of the list, unchanging from version to version and across service providers.
	 * 
	 * @return string.
	 */
	@Override
	public String getId() {
		return "com.ibm.social.list.activities"; //$NON-NLS-1$
	}

	@Override
	protected String getEntryType() {
		return "activity";
	}

	/**
	 * These are the Lotus Connections Activities list views. LCViewBase offers reusable functionality for this list.
	 */
	private static abstract class ActivitiesViewBase extends LCViewBase {
		/**
		 * Initializes a new instance of the ActivitiesViewBase class.
		 * 
		 * @param connector
		 */
		public ActivitiesViewBase(LCConnector connector) {
			super(connector);
		}

		/**
		 * /// Gets the group this list should be displayed within - such as Activities.
		 * 
		 * @return string.
		 */
		@Override
		public String getGroup() {
			return "Activities";
		}

		/**
		 * Gets a value indicating whether this view is user specific.
		 * 
		 * @return bool.
		 */
		@Override
		public boolean isUserSpecific() {
			return false;
		}

		/**
		 * /// Gets the string to be passed as HTTP query arguments to the list service.
		 * 
		 * @param query
		 * @param page
		 * 
		 * @return a string.
		 */
		protected final String getQueryParams(QueryArguments query, PageArguments page) throws Exception {
			// The result always starts with the page parameters, and each filter is appended with
			// a leading '&', so callers must supply the '?' or '&' before it. For example, sorting
			// by "title" ascending with tag "a b" gives page params +
			// "&sortfields=title&sortorder=0&tag=a+b".
			String queryParams = getPageQueryParams(page);

			// Order our pages
			if (!JTextUtil.IsNullOrEmpty(page.getSortExpression())) {
				// The sort expression is appended without encoding. A sort order of "0" means
				// ascending and "1" means descending.
				queryParams += "&sortfields=" + page.getSortExpression() + //$NON-NLS-1$
						"&sortorder=" + (page.getAscending() ? "0" : "1"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}

			// Filter by tag if we have an explicit value
			if (!JTextUtil.IsNullOrEmpty(query.getTag())) {
				// URLEncoder applies form encoding, so spaces become '+'.
				queryParams += "&tag=" + URLEncoder.encode(query.getTag(), "UTF-8");
			}

			// Filter by search term if we have one
			if (!JTextUtil.IsNullOrEmpty(query.getSearchTerm())) {
				queryParams += "&search=" + URLEncoder.encode(query.getSearchTerm(), "UTF-8");
			}

			return queryParams;
		}

		/**
		 * /// Gets the service path and query string when the tag already holds a full activities feed URL.
		 * 
		 * @param query
		 * @param page
		 * 
		 * @return string, or null if the tag is not such a URL.
		 */
		@Override
		public String getListServicePathAndQuery(QueryArguments query, PageArguments page) throws Exception {
			// Do the tags tell us what to use as 'this path' in this instance?
			if (!JTextUtil.IsNullOrEmpty(query.getTag())) {
				// A tag that starts with the activities feature URL plus "/service/atom2" is
				// treated as a full feed URL rather than a tag filter. Any other tag, or no tag,
				// returns null so the subclass builds its own query.
				String path = query.getTag();

				String pattern = connector.getFeatureUrl("activities", true) + "/service/atom2"; //$NON-NLS-1$
				// An index of 0 means the tag starts with the pattern. A match elsewhere in the
				// string does not count.
				if (path.indexOf(pattern) == 0) {
					int indexOfQuestionMark = path.indexOf("?");

					// The page parameters join an existing query with '&', otherwise they start
					// one with '?'. For example, prefix + "/x?y=1" becomes "/x?y=1&" + page
					// params. Sort, tag and search parameters are not added on this path.
					String delimiter = indexOfQuestionMark < 0 ? "?" : "&";
					return path.substring(pattern.length()) + delimiter + getPageQueryParams(page);
				}
			}
			// Why not play by the rules, and defer to the majority of the logic
			return null;
		}

		/**
		 * Returns an "/everything" feed path only when a search term is set and the search method
		 * is not titles-only. A null search method id counts as not titles-only. In every other
		 * case it returns null. With includePublic set, the result is
		 * "/everything?templates=no&priority=all&completed=yes&public=yes&" + getQueryParams(...).
		 */
		protected final String getEverythingListPathAndQuery(QueryArguments query, PageArguments page, boolean includePublic) throws Exception {

			String path = null;

			// Only a search that is not restricted to titles uses the "everything" feed
			if (!JTextUtil.IsNullOrEmpty(query.getSearchTerm())) {
				if (!"com.ibm.social.searchmethod.titlesonly".equals(query.getSearchMethodId())) {
					path = String.format("/everything?templates=no&priority=all&completed=yes%1$s&%2$s",
							includePublic ? "&public=yes" : "", getQueryParams(query, page));
				}
			}

			return path;

		}

		/**
		 * Same rule as getEverythingListPathAndQuery, but only the encoded search term is sent.
		 * Tag and paging are not included.
		 */
		protected final String getEverythingTags(QueryArguments query, boolean includePublic) throws Exception {

			String path = null;

			// Only a search that is not restricted to titles uses the "everything" feed
			if (!JTextUtil.IsNullOrEmpty(query.getSearchTerm())) {
				// Lets play by the rules - defer to the parent class if we are a title-only search scenario
				if (!"com.ibm.social.searchmethod.titlesonly".equals(query.getSearchMethodId())) {
					path = String.format("/everything/tags?templates=no&priority=all&completed=yes%1$s&search=%2$s", includePublic ? "&public=yes" : "", URLEncoder.encode(
							query.getSearchTerm(), "UTF-8"));
				}
			}

			return path;

		}

		/**
		 * Gets the name of the IViewDescriptor property used for providing the icon lookup key.
		 * 
		 * @return name of the IViewDescriptor property string.
		 */
		@Override
		public String getIconLookup() {
			return "iconUrlByDescriptorId";
		}

	}

	/**
	 * All activties
	 */
	private static class AllActivities extends ActivitiesViewBase {
		/**
		 * Initializes a new instance of the AllActivities class.
		 * 
		 * @param connector
		 */
		public AllActivities(LCConnector connector) {
			super(connector);
		}

		/**
		 * /// Gets the name or label of this view, for display to human beings in tooltips and lists of views.
		 * 
		 * @return string.
		 */
		@Override
		public String getName() {
			return Messages.LCActivitiesList_AllActivities_Name;
		}

		/**
		 * /// Gets the identifier of the view, which must be unchanging from version to version and across service providers.
		 * 
		 * @return string.
		 */
		@Override
		public String getId() {
			return "AllActivities";
		}

		@Override
		public String getIconLookup() {
			// Overrides the descriptor-based icon key used by the other activity views.
			return "iconUrlByListId";
		}

		/**
		 * /// Gets a Report Service query string that determines the result set of this view.
		 * 
		 * @param query
		 * @param page
		 * 
		 * @return string.
		 */
		@Override
		public String getListServicePathAndQuery(QueryArguments query, PageArguments page) throws Exception {
			// Check for common scenarios first
			String path = super.getListServicePathAndQuery(query, page);
			// A feed URL given as the tag takes precedence over both the search path and the
			// regular query.
			if (path != null) {
				return path;
			}

			// Snag the everything path eligible for this query parameter collection I may have been passed
			path = getEverythingListPathAndQuery(query, page, true);

			// If nothing found, then spoil any fun to be had, and get up to a standard fetch
			if (JTextUtil.IsNullOrEmpty(path)) {
				// Regular query
				path = "/activities?public=yes&" + getQueryParams(query, page);
			}

			// Without a qualifying search, this falls back to "/activities?public=yes&" plus the
			// query params, which carry any search term as "&search=".
			return path;
		}

		/**
		 * /// Gets a Report Service query string that determines the result set of tags available to the user within this view.
		 * 
		 * @param query
		 * 
		 * @return string.
		 */
		@Override
		public String getTagsServicePathAndQuery(QueryArguments query) throws Exception {
			// See if Lotus has any tags for the parameters
			String path = getEverythingTags(query, true);
			// The fixed fallback lists tags of incomplete public activities of any priority.
			if (JTextUtil.IsNullOrEmpty(path)) {
				// Lets be realistic and guess some tags based on the root activities
				path = "/tags?public=yes&completed=no&priority=all";
			}
			return path;
		}
	}

	/**
	 * Defines a list view containing all high-priority activities
	 */
	private static class HighPriority extends ActivitiesViewBase {
		/**
		 * Initializes a new instance of the HighPriority class.
		 * 
		 * @param connector
		 */
		public HighPriority(LCConnector connector) {
			super(connector);
		}

		/**
		 * /// Gets the name or label of this view, for display to human beings in tooltips and lists of views.
		 * 
		 * @return string.
		 */
		@Override
		public String getName() {
			return Messages.LCActivitiesList_HighPriority_Name;
		}

		/**
		 * /// Gets the identifier of the view, which must be unchanging from version to version and across service providers.
		 * 
		 * @return string.
		 */
		@Override
		public String getId() {
			return "HighPriority";
		}

		/**
		 * /// Gets a Report Service query string that determines the result set of this view.
		 * 
		 * @param query
		 * @param page
		 * 
		 * @return string.
		 */
		@Override
		public String getListServicePathAndQuery(QueryArguments query, PageArguments page) throws Exception {
			// Check for common scenarios first
			String path = super.getListServicePathAndQuery(query, page);
			// There is no "/everything" step here. A search term only reaches the server as the
			// "&search=" parameter.
			if (path != null) {
				return path;
			}
			// Regular query
			return "/activities?priority=high&public=yes&" + getQueryParams(query, page);
		}

		/**
		 * /// Gets a Report Service query string that determines the result set of tags available to the user within this view.
		 * 
		 * @param query
		 * 
		 * @return string.
		 */
		@Override
		public String getTagsServicePathAndQuery(QueryArguments query) {
			// Lets be realistic and guess some tags based on the root activities
			return "/tags?public=yes&completed=no&priority=high";
		}
	}

	/**
	 * Defines a list view containing medium priority activities
	 */
	private static class MediumPriority extends ActivitiesViewBase {
		/**
		 * Initializes a new instance of the MediumPriority class.
		 * 
		 * @param connector
		 */
		public MediumPriority(LCConnector connector) {
			super(connector);
		}

		/**
		 * /// Gets the name or label of this view, for display to human beings in tooltips and lists of views.
		 * 
		 * @return string.
		 */
		@Override
		public String getName() {
			return Messages.LCActivitiesList_MediumPriority_Name;
		}

		/**
		 * /// Gets the identifier of the view, which must be unchanging from version to version and across service providers.
		 * 
		 * @return string.
		 */
		@Override
		public String getId() {
			return "MediumPriority";
		}

		/**
		 * /// Gets a Report Service query string that determines the result set of this view.
		 * 
		 * @param query
		 * @param page
		 * 
		 * @return string.
		 */
		@Override
		public String getListServicePathAndQuery(QueryArguments query, PageArguments page) throws Exception {
			// Check for common scenarios first
			String path = super.getListServicePathAndQuery(query, page);
			// There is no "/everything" step here. A search term only reaches the server as the
			// "&search=" parameter.
			if (path != null) {
				return path;
			}

			// Regular query
			return "/activities?priority=medium&public=yes&" + getQueryParams(query, page);
		}

		/**
		 * /// Gets a Report Service query string that determines the result set of tags available to the user within this view.
		 * 
		 * @param query
		 * 
		 * @return string.
		 */
		@Override
		public String getTagsServicePathAndQuery(QueryArguments query) {
			// Lets be realistic and guess some tags based on this rule
			return "/tags?public=yes&completed=no&priority=medium";
		}
	}

	/**
	 * Defines a list view containing my activities.
	 */
	private static class MyActivities extends ActivitiesViewBase {
		/**
		 * Initializes a new instance of the MyActivities class.
		 * 
		 * @param connector
		 */
		public MyActivities(LCConnector connector) {
			super(connector);
		}

		/**
		 * /// Gets the name or label of this view, for display to human beings in tooltips and lists of views.
		 * 
		 * @return string.
		 */
		@Override
		public String getName() {
			return Messages.LCActivitiesList_MyActivities_Name;
		}

		/**
		 * /// Gets the identifier of the view, which must be unchanging from version to version and across service providers.
		 * 
		 * @return string.
		 */
		@Override
		public String getId() {
			return "MyActivities";
		}

		/**
		 * Gets a value indicating whether this view is user specific.
		 * 
		 * @return bool.
		 */
		@Override
		public boolean isUserSpecific() {
			// This is the only activities view marked user-specific.
			return true;
		}

		/**
		 * /// Gets a Report Service query string that determines the result set of this view.
		 * 
		 * @param query
		 * @param page
		 * 
		 * @return string.
		 */
		@Override
		public String getListServicePathAndQuery(QueryArguments query, PageArguments page) throws Exception {
			// Check for common scenarios first
			String path = super.getListServicePathAndQuery(query, page);
			if (path != null) {
				return path;
			}

			// Snag the everything path eligible for this query parameter collection I may have been passed
			path = getEverythingListPathAndQuery(query, page, false);

			// If nothing found, then spoil any fun to be had, and get up to a standard fetch
			if (JTextUtil.IsNullOrEmpty(path)) {
				// Regular query
				path = "/activities?" + getQueryParams(query, page);
			}

			// Unlike AllActivities, neither this path nor the search path adds public=yes.
			return path;
		}

		/**
		 * /// Gets a Report Service query string that determines the result set of tags available to the user within this view.
		 * 
		 * @param query
		 * 
		 * @return string.
		 */
		@Override
		public String getTagsServicePathAndQuery(QueryArguments query) throws Exception {
			// See if Lotus has any tags for the parameters
			String path = getEverythingTags(query, false);
			// The fallback omits public=yes, unlike the AllActivities tag query.
			if (JTextUtil.IsNullOrEmpty(path)) {
				// Lets be realistic and guess some tags based on the root activities
				path = "/tags?completed=no&priority=all";
			}
			return path;
		}

	}

	/**
	 * Defines a list view containing completed activities.
	 */
	private static class Completed extends ActivitiesViewBase {
		/**
		 * Initializes a new instance of the Completed class.
		 * 
		 * @param connector
		 */
		public Completed(LCConnector connector) {
			super(connector);
		}

		/**
		 * /// Gets the name or label of this view, for display to human beings in tooltips and lists of views.
		 * 
		 * @return string.
		 */
		@Override
		public String getName() {
			return Messages.LCActivitiesList_Completed_Name;
		}

		/**
		 * /// Gets the identifier of the view, which must be unchanging from version to version and across service providers.
		 * 
		 * @return string.
		 */
		@Override
		public String getId() {
			return "Completed";
		}

		/**
		 * /// Gets a Report Service query string that determines the result set of this view.
		 * 
		 * @param query
		 * @param page
		 * 
		 * @return string.
		 */
		@Override
		public String getListServicePathAndQuery(QueryArguments query, PageArguments page) throws Exception {
			// Check for common scenarios first
			String path = super.getListServicePathAndQuery(query, page);
			if (path != null) {
				return path;
			}

			// Servers at 2.5 or later filter with includeActivities=only, and older ones with
			// nodetype=activity. For example, on 2.5 the path is
			// "/completed?public=only&includeActivities=only&" + query params.
			String activitiesFilter = connector.getLCVersion() >= 2.5 ? "includeActivities=only" : "nodetype=activity";
			return String.format("/completed?public=only&%1$s&%2$s", activitiesFilter, getQueryParams(query, page));
		}

		/**
		 * /// Gets a Report Service query string that determines the result set of tags available to the user within this view.
		 * 
		 * @param query
		 * 
		 * @return string.
		 */
		@Override
		public String getTagsServicePathAndQuery(QueryArguments query) {
			// This is a fixed tag query and ignores the query arguments.
			return "/tags?public=only&completed=only&priority=all";
		}
	}

	private static abstract class ToDosViewBase extends ActivitiesViewBase {
		/**
		 * Initializes a new instance of the ToDosViewBase class.
		 * 
		 * @param connector
		 */
		public ToDosViewBase(LCConnector connector) {
			super(connector);
		}

		/**
		 * /// Gets the name of the group within which this ToDos list appears along with all other such views in the group- example My Todos.
		 * 
		 * @return string.
		 */
		@Override
		public String getGroup() {
			return "Todos";
		}

		/**
		 * /// Gets a Report Service query string that determines the result set of this view.
		 * 
		 * @param query
		 * @param page
		 * 
		 * @return string.
		 */
		@Override
		public String getListServicePathAndQuery(QueryArguments query, PageArguments page) throws Exception {
			// Regular query for the user's ToDo items
			return "/todos?nodetype=todo&public=no&" + getQueryParams(query, page);
		}

		/**
		 * /// Gets a Report Service query string that determines the result set of tags available to the user within this view.
		 * 
		 * @param query
		 * 
		 * @return string.
		 */
		@Override
		public String getTagsServicePathAndQuery(QueryArguments query) {
			return "/everything/tags?nodetype=todo"; //$NON-NLS-1$
		}
	}

	/**
	 * Defines the incomplete ToDo items for the current logged in user
	 */
	private static class IncompleteToDo extends ToDosViewBase {
		/**
		 * Initializes a new instance of the IncompleteToDo class.
		 * 
		 * @param connector
		 */
		public IncompleteToDo(LCConnector connector) {
			super(connector);
		}

		/**
		 * /// Gets the name or label of this view, for display to human beings in tooltips and lists of views.
		 * 
		 * @return string.
		 */
		@Override
		public String getName() {
			return Messages.LCActivitiesList_IncompleteToDo_Name;
		}

		/**
		 * /// Gets the identifier of the view, which must be unchanging from version to version and across service providers.
		 * 
		 * @return string.
		 */
		@Override
		public String getId() {
			return "IncompleteToDo";
		}
	}

	/**
	 * Defines the completed ToDo items for the current logged in user.
	 */
	private static class CompletedToDo extends ToDosViewBase {
		/**
		 * Initializes a new instance of the CompletedToDo class.
		 * 
		 * @param connector
		 */
		public CompletedToDo(LCConnector connector) {
			// Differs from IncompleteToDo only by appending "&completedTodos=only" after the whole
			// base query, including paging and filters.
			super(connector);
		}

		/**
		 * /// Gets the name or label of this view, for display to human beings in tooltips and lists of views.
		 * 
		 * @return string.
		 */
		@Override
		public String getName() {
			return Messages.LCActivitiesList_CompletedToDo_Name;
		}

		/**
		 * /// Gets the identifier of the view, which must be unchanging from version to version and across service providers.
		 * 
		 * @return string.
		 */
		@Override
		public String getId() {
			return "CompletedToDo";
		}

		/**
		 * /// Gets a Report Service query string that determines the result set of this view.
		 * 
		 * @param query
		 * @param page
		 * 
		 * @return string.
		 */
		@Override
		public String getListServicePathAndQuery(QueryArguments query, PageArguments page) throws Exception {
			// Same query as ToDo view, but with option flag enabled.
			return super.getListServicePathAndQuery(query, page) + "&completedTodos=only";
		}
	}

	/**
	 * /// Creates an activity.
	 * 
	 * @param title
	 * @param dueDate
	 * @param description
	 * @param tags
	 * 
	 * @return IListEntry
	 */
	public final IListEntry createActivity(String title, String dueDate, String description, String[] tags) throws Exception {
		AtomEntry atAct = new AtomEntry();
		// A new AtomEntry is built on every call and passed to createArtifact together with the
		// "/activities" path.
		return createArtifact(atAct, title, description, tags, "activity", "Activity", "/activities");
	}

	/**
	 * Toggles the completion state of a ToDo item.
	 * 
	 * @param todoId
	 */
	public final void toggleTodo(String todoId) throws Exception {
		String url = site.connector.getFeatureUrl("activities", true) + "/service/html/post/togglecomplete?activityNodeUuid=" + todoId; //$NON-NLS-1$ //$NON-NLS-2$
		HttpMethod response = null;
		try {
			response = site.connector.PostFeedXml(url, "", "POST");
		} catch (WebHttpException whe) {
			// The error response is kept so the finally block can release its connection before
			// the exception propagates.
			response = whe.getResponse();
			throw whe;
		} finally {
			// The response is null when PostFeedXml failed with something other than
			// WebHttpException. In that case there is nothing to release.
			if (response != null) {
				response.releaseConnection();
			}
		}
	}

	/**
	 * /// Creates a new entry at the location given by the operation arguments.
	 * 
	 * @param createArgs
	 * @param newEntry
	 */
	@Override
	public void createEntry(OperationArguments createArgs, String newEntry) throws Exception {

		// Only this path is supported, and createArgs.entryId is used as the collection URL.
		if ("com.ibm.social.activities.entry".equals(createArgs.path)) {
			addActivityEntry(createArgs.entryId, newEntry);
			return;
		}

		// Any other path, including null, ends here.
		throw new IllegalArgumentException("LCActivitiesList.createEntry newargs.path doesn't exist - newargs.path");
	}

	/**
	 * The collection id is used directly as the POST URL. The expected JSON shape is {"title":...,
	 * "fields":[{"link":{"title":..., "href":...}}]}, and each field becomes a "Bookmark:" link
	 * field.
	 */
	public final void addActivityEntry(String activityEntriesCollectionId, String newEntryJson) throws Exception {

		StringReader sr = null;
		JSONObject jsObj = null;

		ActivityEntryAtom at = new ActivityEntryAtom();

		try {
			// Convert newEntryJson to an ActivityEntryAtom obj to send to server
			sr = new StringReader(newEntryJson);
			jsObj = JSONObject.parse(sr);
			at.addTitle((String) jsObj.get("title"));

			// Add field links (for now only bookmarks)
			JSONArray jrFlds = (JSONArray) jsObj.get("fields");

			// A missing "fields" array or a field without "link" throws here, and the catch below
			// handles it.
			for (int i = 0; i < jrFlds.size(); i++) {
				JSONObject joFld = (JSONObject) jrFlds.get(i);
				JSONObject joLnk = (JSONObject) joFld.get("link");
				at.addLinkField("Bookmark:", (String) joLnk.get("title"), (String) joLnk.get("href"));
			}
		} catch (Exception e) {
			// Parse failures are only logged. The post still goes ahead with whatever title and
			// links were added to the atom before the failure.
			Logger.Write(LogEnum.Error, "addActivityEntry: Failed parse act entry json");
		} finally {
			if (sr != null) {
				sr.close();
			}
		}

		// Make server call
		String url = activityEntriesCollectionId;
		HttpMethod response = null;
		try {
			response = site.connector.PostFeedXml(url, at.toString(), "POST");
			// The cast requires PostFeedXml to return an EntityEnclosingMethod.
			String responseText = LCConnector.GetResponseText((EntityEnclosingMethod) response);
			// The server can report failure inside the body rather than through the HTTP status,
			// so an "<error xmlns" marker is treated as failure. This exception is not a
			// WebHttpException, so only the finally block runs for it.
			if (!JTextUtil.IsNullOrEmpty(responseText) && responseText.contains("<error xmlns")) {
				throw new Exception("Failed to create ctivityEntry");
			}
		} catch (WebHttpException whe) {
			// The error response is kept so the finally block can release its connection before
			// the exception propagates.
			response = whe.getResponse();
			throw whe;
		} finally {
			if (response != null) {
				response.releaseConnection();
			}
		}
	}

}
