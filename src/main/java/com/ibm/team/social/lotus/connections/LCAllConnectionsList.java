package com.ibm.team.social.lotus.connections;

import com.ibm.team.social.common.JTextUtil;
import com.ibm.team.social.common.contentlibrary.social.ISocialSite;
import com.ibm.team.social.common.contentlibrary.social.IViewDescriptor;
import com.ibm.team.social.common.contentlibrary.social.PageArguments;
import com.ibm.team.social.common.contentlibrary.social.QueryArguments;
import com.ibm.team.social.common.contentlibrary.social.SearchMethod;
import com.ibm.team.social.lotus.connections.nls.Messages;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Search-driven list over the "/atom" service. It reports that it requires search parameters, and
 * its entries are typed "search".
 */
@SuppressWarnings("nls")
public class LCAllConnectionsList extends LCListBase {
	private IViewDescriptor[] _views;
	private SearchMethod[] _searchMethods;

	/**
	 * Initializes a new instance of the LCAllConnectionsList class.
	 * 
	 * @param siteP
	 */
	public LCAllConnectionsList(ISocialSite siteP) throws Exception {
		super(siteP, "/atom");

		// The capacity is only a sizing hint. On 2.5 or later four views are added.
		List<IViewDescriptor> lstViews = new ArrayList<IViewDescriptor>(3);

		AllConnectionsView allConSolidatedView = new AllConnectionsView(site.connector);
		lstViews.add(allConSolidatedView);

		if (site.connector.getLCVersion() >= 2.5) {
			lstViews.add(new PublicUpdates(site.connector, null));
			// The subclass is used so that top updates becomes the default view for this list.
			lstViews.add(new AllConnectionsTopUpdates(site.connector, null));
			lstViews.add(new MyUpdates(site.connector, null));
		}

		_views = lstViews.toArray(new IViewDescriptor[0]);

		// There is a single search method, labelled with the list name.
		_searchMethods = new SearchMethod[1];
		_searchMethods[0] = new SearchMethod("", Messages.LCAllConnectionsList_Name, "iconUrlByListId");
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
	 * /// Gets the search methods supported by the social site.
	 * 
	 * @return SearchMethod[].
	 */
	@Override
	public SearchMethod[] getSearchMethods() {
		return _searchMethods;
	}

	/**
	 * /// Gets the name of list, for display to human beings, rather than machines.
	 * 
	 * @return string.
	 */
	@Override
	public String getName() {
		return Messages.LCAllConnectionsList_Name;
	}

	/**
	 * /// Gets the identifier of the list, unchanging from version to version and across service providers.
	 * 
	 * @return string.
	 */
	@Override
	public String getId() {
		return "com.ibm.social.list.all";
	}

	/**
	 * /// Gets a value indicating whether this list requires a search text to return results.
	 * 
	 * @return <c>true</c> if it [requires search parameters]; otherwise, <c>false</c>.
	 */
	@Override
	public boolean requiresSearchParameters() {
		return true;
	}

	@Override
	protected String getEntryType() {
		return "search";
	}

	/**
	 * These are our views - they derive from LCViewBase which offers reusable implementations and structure to the list for defininig it's views.
	 */

	/**
	 * Defines all objects.
	 */
	private static class AllConnectionsView extends LCViewBase {
		/**
		 * Initializes a new instance of the AllConnectionsView class.
		 * 
		 * @param connector
		 */
		public AllConnectionsView(LCConnector connector) {
			super(connector);
		}

		/**
		 * /// Gets the name or label of this view, for display to human beings in tooltips and lists of views.
		 * 
		 * @return string.
		 */
		@Override
		public String getName() {
			return Messages.LCAllConnectionsList_Name;
		}

		/**
		 * /// Gets the identifier of the view, which must be unchanging from version to version and across service providers.
		 * 
		 * @return string.
		 */
		@Override
		public String getId() {
			return "AllConnections";
		}

		/**
		 * /// Gets the name of the group within which this view appears along with all other such views in the group- example My Blogs.
		 * 
		 * @return string.
		 */
		@Override
		public String getGroup() {
			return "AllConnections";
		}

		/**
		 * /// Gets a value indicating whether this view is user specific.
		 * 
		 * @return <c>true</c> if this instance is user specific; otherwise, <c>false</c>.
		 */
		@Override
		public boolean isUserSpecific() {
			return false;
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
			// Tags come from the search facets only when a search term is set. Otherwise null is
			// returned.
			if (!JTextUtil.IsNullOrEmpty(query.getSearchTerm())) {
				return "/mysearch/facets/tags?query=" + URLEncoder.encode(query.getSearchTerm(), "UTF-8");
			}
			return null;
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

			// There is no sort parameter here, only paging. For example, tag "x y" and term "z"
			// give "/mysearch/results?" + page params + "&tag=x+y&query=z".
			String path = "/mysearch/results?" + getPageQueryParams(page);

			// Tags?
			if (!JTextUtil.IsNullOrEmpty(query.getTag())) {
				path += "&tag=" + URLEncoder.encode(query.getTag(), "UTF-8");
			}

			// Filter by search term if we have one
			if (!JTextUtil.IsNullOrEmpty(query.getSearchTerm())) {
				path += "&query=" + URLEncoder.encode(query.getSearchTerm(), "UTF-8");

			}

			String searchMethodId = query.getSearchMethodId();

			if (!JTextUtil.IsNullOrEmpty(searchMethodId)) {
				// The community filter applies only to the "projectCommunity" method and a
				// non-null extra argument. The community id is appended without encoding.
				if ("projectCommunity".equals(searchMethodId)) {
					String communityId = query.getExtraArgs();
					if (communityId != null) {
						path += "&fieldvalue=community_id:" + communityId;
					}
				}
			}

			return path;
		}
	}

	/**
	 * Defines the top updates view for the all connections feed.
	 */
	private static class AllConnectionsTopUpdates extends TopUpdates {
		/**
		 * Initializes a new instance of the AllConnectionsTopUpdates class.
		 * 
		 * @param connector
		 * @param source
		 */
		public AllConnectionsTopUpdates(LCConnector connector, String source) {
			super(connector, source);
		}

		/**
		 * Gets a value indicating whether this view is the default one.
		 * 
		 * @return true if this instance is default; otherwise, false.
		 */
		@Override
		public boolean isDefault() {
			// Marks this view as the default for the list.
			return true;
		}
	}

}
