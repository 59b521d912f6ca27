/*
 * Exposes a connected site's communities as a list with selectable views, and creates communities
 * and discussion forum topics on that site. The constructor builds the view set once, based on the
 * version the connector reports, and getViews returns that same array. Each view turns query and
 * paging arguments into a service path and query string through the shared getQueryParams. The
 * create methods build Atom entries, send them through the site's connector, and resolve the new
 * item into a list entry through the site.
 */
package com.ibm.team.social.lotus.connections;

import com.ibm.team.social.common.JTextUtil;
import com.ibm.team.social.common.contentlibrary.ContentLibraryError;
import com.ibm.team.social.common.contentlibrary.ContentLibraryException;
import com.ibm.team.social.common.contentlibrary.social.ICommunityManager;
import com.ibm.team.social.common.contentlibrary.social.IListEntry;
import com.ibm.team.social.common.contentlibrary.social.ISocialSite;
import com.ibm.team.social.common.contentlibrary.social.IViewDescriptor;
import com.ibm.team.social.common.contentlibrary.social.PageArguments;
import com.ibm.team.social.common.contentlibrary.social.QueryArguments;
import com.ibm.team.social.lotus.connections.nls.Messages;
import com.ibm.team.social.lotus.connections.web.WebHttpException;
import com.ibm.team.social.lotus.connections.xml.AtomEntry;
import com.ibm.team.social.lotus.connections.xml.CommunityAtomEntry;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.StatusLine;

public class LCCommunitiesList extends LCListBase implements ICommunityManager {

	/**
	 * Built in the constructor and never reassigned; callers receive the views in the order they
	 * were added.
	 */
	private IViewDescriptor[]	_views;

	public LCCommunitiesList(ISocialSite siteP) throws Exception {
		super(siteP, "/service/atom");
		List<IViewDescriptor> lstViews = new ArrayList<IViewDescriptor>(4);
		
		lstViews.add(new PublicCommunities(this.site.connector));
		lstViews.add(new MyCommunities(this.site.connector));
				
		// Update views are added only when the connector reports version 2.5 or later, so older
		// servers expose two views and newer ones five. Each update view receives the feature
		// title derived from this list's id.
		if (this.site.connector.getLCVersion() >= 2.5) {
			lstViews.add(new PublicUpdates(this.site.connector, LCUtil.getFeatureTitleFromListId(this.getId())));
			lstViews.add(new TopUpdates(this.site.connector, LCUtil.getFeatureTitleFromListId(this.getId())));
			lstViews.add(new MyUpdates(this.site.connector, LCUtil.getFeatureTitleFromListId(this.getId())));
		}
		
		this._views = lstViews.toArray(new IViewDescriptor[0]);

	}

	public IViewDescriptor[] getViews() {
		return this._views;
	}

	public String getName() {
		return Messages.LCCommunitiesList_Name;
	}

	public String getId() {
		return "com.ibm.social.list.communities";
	}

	protected String getEntryType() {
		return "community";
	}

	private static abstract class CommunitiesViewBase extends LCViewBase {

		public CommunitiesViewBase(LCConnector connector) {
			super(connector);
		}

		public String getGroup() {
			return "Communities";
		}

		/**
		 * Starts from the base class's paging parameters and appends optional sort, tag and search
		 * terms, skipping each one that is null or empty. For example, sort "title" ascending with
		 * tag "a b" yields the paging parameters followed by "&sortField=title&asc=true&tag=a+b".
		 * Tag and search term are URL-encoded as UTF-8; the sort expression is appended as given.
		 */
		protected final String getQueryParams(QueryArguments query, PageArguments page) throws Exception {
			String queryParams = getPageQueryParams(page);

			if (!JTextUtil.IsNullOrEmpty(page.getSortExpression())) {
				queryParams += "&sortField=" + page.getSortExpression() + "&asc=" + (page.getAscending() ? "true" : "false");
			}
            
			if (!JTextUtil.IsNullOrEmpty(query.getTag())) {
				queryParams += "&tag=" + URLEncoder.encode(query.getTag(), "UTF-8");
			}

			if (!JTextUtil.IsNullOrEmpty(query.getSearchTerm())) {
				queryParams += "&search=" + URLEncoder.encode(query.getSearchTerm(), "UTF-8");
			}

			return queryParams;
		}
	}

	private static class MyCommunities extends CommunitiesViewBase {

		public MyCommunities(LCConnector connector) {
			super(connector);
		}

		@Override
		public String getName() {
			return Messages.LCCommunitiesList_MyCommunities_Name;
		}

		@Override
		public String getId() {
			return "MyCommunities";
		}

		@Override
		public boolean isUserSpecific() {
			return true;
		}

		public String getListServicePathAndQuery(QueryArguments query, PageArguments page) throws Exception {
			return "/communities/my?" + getQueryParams(query, page);
		}

		/**
		 * The query argument is not used; this view's tag path is fixed.
		 */
		public String getTagsServicePathAndQuery(QueryArguments query) {
			return "/communities/my?outputType=categories";
		}
	}

	private static class PublicCommunities extends CommunitiesViewBase {

		public PublicCommunities(LCConnector connector) {
			super(connector);
		}

		@Override
		public String getName() {
			return Messages.LCCommunitiesList_PublicCommunities_Name;
		}

		@Override
		public String getId() {
			return "AllCommunities";
		}

		@Override
		public boolean isUserSpecific() {
			return false;
		}

		public String getListServicePathAndQuery(QueryArguments query, PageArguments page) throws Exception {
			return "/communities/all?" + getQueryParams(query, page);
		}

		public String getTagsServicePathAndQuery(QueryArguments query) {
			return "/communities/all?outputType=categories";
		}
	}
	
	/**
	 * Appends the community id, as given, as the container of the public stories feed under the
	 * news feature URL, filtered to community sources.
	 */
	public final String getCommunityFeedUrl(String communityUuid) throws Exception {
		return this.site.connector.getFeatureUrl("news", false) + "/atom/stories/public?source=communities&container=" + communityUuid;
	}

	/**
	 * The access level becomes the community type on the entry; the base class's createArtifact
	 * receives the title, description, tags, entry type and target path and does the posting.
	 */
	public final IListEntry createCommunity(String title, String accessLevel, String description, String[] tags) throws Exception {
		CommunityAtomEntry entry = new CommunityAtomEntry();
		entry.addCommunityType(accessLevel);
		return createArtifact(entry, title, description, tags, "community", null, "/communities/my");
	}
	
	/**
	 * The posted entry carries the current time as both updated and published and is marked as a
	 * forum topic. The result comes from the Location header: on a 301 or 302 status, the same
	 * entry is posted again to that location and the new Location is used. If the first response
	 * has no Location header, the method falls through to a ServiceUnavailable exception.
	 */
	public final IListEntry createDiscussionForumTopic(String uri, String title, String content) throws Exception {
		AtomEntry entry = new AtomEntry();
		entry.addTitle(title);
		entry.addContent(content, "html");
		entry.addUpdated(new Date());
		entry.addPublished(new Date());
		entry.addCategory("http://www.ibm.com/xmlns/prod/sn/type", "forum-topic", null);
		
		HttpMethod response = null;

		try {
			response = this.site.connector.PostFeedXml(uri, entry.toString(), "POST");
			Header service = response.getResponseHeader("Location");
			if (service != null) {
				StatusLine code = response.getStatusLine();
				if (code != null) {
					int itemCode = code.getStatusCode();
					if ((itemCode == 301) || (itemCode == 302)) {
						response = this.site.connector.PostFeedXml(service.getValue(), entry.toString(), "POST");
						service = response.getResponseHeader("Location");
					}
				}

				// The entry is resolved before the finally block releases the connection.
				return this.site.getListEntry(service.getValue());
			}
		}
		catch (WebHttpException whe) {
			// Keeps the failed response so that the finally block releases its connection before
			// the exception propagates.
			response = whe.getResponse();
			throw whe; // re-throw exception
		}
		finally {
			if (response != null) {
				response.releaseConnection();
			}
		}

		throw new ContentLibraryException(ContentLibraryError.ServiceUnavailable, "Service unavailable", null);
	}

}
