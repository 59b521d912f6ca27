/*
 * Exposes a site's user profiles as a searchable list, with status-update views added when the
 * connector reports version 2.5 or later. The constructor fixes the views and the search methods
 * once, and it offers an email search only when the connector exposes email. getListEntriesFeedXml
 * either reads one user's profile feed through the global cache or defers to the base list.
 * Colleague state is shown by appending an xhtml div with a "colleague" attribute under the
 * profile's vcard span. inviteColleague rewrites the cached profile under the same
 * "siteUrl:userid" key that the single-profile read uses, so the two key formats must stay
 * identical.
 */
package com.ibm.team.social.lotus.connections;

import com.ibm.team.social.common.JTextUtil;
import com.ibm.team.social.common.contentlibrary.UserProfileManager;
import com.ibm.team.social.common.contentlibrary.social.ISocialSite;
import com.ibm.team.social.common.contentlibrary.social.IViewDescriptor;
import com.ibm.team.social.common.contentlibrary.social.PageArguments;
import com.ibm.team.social.common.contentlibrary.social.QueryArguments;
import com.ibm.team.social.common.contentlibrary.social.SearchMethod;
import com.ibm.team.social.common.contentlibrary.utils.IExpirationCache;
import com.ibm.team.social.common.contentlibrary.utils.SimpleCacheItem;
import com.ibm.team.social.lotus.connections.nls.Messages;
import com.ibm.team.social.lotus.connections.web.WebHttpException;
import com.ibm.team.social.lotus.connections.xml.XmlDocument;
import com.ibm.team.social.lotus.connections.xml.XmlNamespaceManager;
import com.ibm.team.social.lotus.connections.xml.XmlNode;
import com.ibm.team.social.lotus.connections.xml.XmlNodeList;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.HttpMethod;

public class LCProfilesList extends LCListBase implements UserProfileManager
{
	/**
	 * Set once in the constructor. The profile search view always comes first, and the status
	 * views follow only on version 2.5 or later.
	 */
	private IViewDescriptor[] _views;
	/**
	 * Lists the search methods in display order. "name" is always first, and "email" is present
	 * only when the connector exposes email.
	 */
	private SearchMethod[] _searchMethods; 

	public LCProfilesList(ISocialSite siteP) throws Exception {
		super(siteP, "/atom");

        // The capacity is only a hint: on version 2.5 or later six views are added and the list
        // grows.
        List<IViewDescriptor> lstViews = new ArrayList<IViewDescriptor>(5);
        lstViews.add(new ProfilesSearchView(site.connector));
        // This is a double comparison: a connector reporting 2.0 gets only the search view, and
        // one reporting 2.5 or 3.0 gets all six views.
        if (site.connector.getLCVersion() >= 2.5)
        {
            lstViews.add(new NetworkStatusUpdates(site.connector));
            lstViews.add(new MyStatusUpdates(site.connector));
            // getId returns a constant, so calling it from the constructor is safe before the
            // subclass fields are set.
            lstViews.add(new PublicUpdates(site.connector, LCUtil.getFeatureTitleFromListId(this.getId())));
            lstViews.add(new TopUpdates(site.connector, LCUtil.getFeatureTitleFromListId(this.getId())));
            lstViews.add(new MyUpdates(site.connector, LCUtil.getFeatureTitleFromListId(this.getId())));
        }

        _views = lstViews.toArray(new IViewDescriptor[0]);
        
        if (site.connector.getEmailExposed()) {
	        _searchMethods = new SearchMethod[] {
	        		new SearchMethod("name", Messages.LCProfilesList_SearchMethod_Name),  //$NON-NLS-1$
	                new SearchMethod("search", Messages.LCProfilesList_SearchMethod_Keyword),  //$NON-NLS-1$
	                new SearchMethod("phoneNumber", Messages.LCProfilesList_SearchMethod_PhoneNumber),  //$NON-NLS-1$
	                new SearchMethod("jobTitle", Messages.LCProfilesList_SearchMethod_JobTitle),  //$NON-NLS-1$
	                new SearchMethod("email", Messages.LCProfilesList_SearchMethod_Email)  //$NON-NLS-1$
	        };   	
        } else {
	        _searchMethods = new SearchMethod[] {
	                new SearchMethod("name", Messages.LCProfilesList_SearchMethod_Name),  //$NON-NLS-1$
	                new SearchMethod("search", Messages.LCProfilesList_SearchMethod_Keyword),  //$NON-NLS-1$
	                new SearchMethod("phoneNumber", Messages.LCProfilesList_SearchMethod_PhoneNumber),  //$NON-NLS-1$
	                new SearchMethod("jobTitle", Messages.LCProfilesList_SearchMethod_JobTitle)  //$NON-NLS-1$
	        };
        }
	}

	public SearchMethod[] getSearchMethods() {
		return _searchMethods;
	}
	
	public boolean requiresSearchParameters() {
		return true;
	}
	
	public IViewDescriptor[] getViews() {
		return _views;
	}

	public String getName() {
		return Messages.LCProfilesList_Name;
	}

	public String getId() {
		return "com.ibm.social.list.profiles"; //$NON-NLS-1$
	}

	@Override
	protected String getEntryType() {
		return "profile"; //$NON-NLS-1$
	}

	/**
	 * Reads the logged-in user's colleague feed through the global cache, keyed by the colleague
	 * URI plus the logged-in user id. It returns true when the search term equals the author or
	 * contributor id or email of any entry. If the feed has entries but none match, the result is
	 * false. If the feed has no entries, the result is true only when the term is the logged-in
	 * user's own id. A null feed gives false.
	 */
	private boolean checkIfColleague(QueryArguments query) throws Exception {
		// setup profile service
		LCProfileService entry = site.connector.getProfileService(null, null);
		XmlDocument xml = site.connector.ReadFeedXmlGlobalCache(entry.getColleagueUri(),
				entry.getColleagueUri() + site.connector.getLoggedInUserId(),
        		query.getCacheDurationMinutes(),
        		false);

		if (xml!=null) {
			XmlNamespaceManager nsmgr = LCUtil.CreateXmlNamespaceManager(xml);
			XmlNodeList connections = xml.selectNodes("/atom:feed/atom:entry", nsmgr);//$NON-NLS-1$
			if (connections != null && connections.getCount() > 0) {
				for (int i=0; i<connections.getCount(); i++) {
					LCListEntry connection = new LCListEntry(connections.getItem(i), nsmgr, "entry"); //$NON-NLS-1$

					String authorId = connection.getStringProperty("authorId"); //$NON-NLS-1$
					String authorEmail = connection.getStringProperty("authorEmail"); //$NON-NLS-1$
					String contributorId = connection.getStringProperty("contributorId"); //$NON-NLS-1$
					String contributorEmail = connection.getStringProperty("contributorEmail"); //$NON-NLS-1$

					// A match on either the author side or the contributor side of a connection
					// counts.
					if (query.getSearchTerm().equals(authorId) ||
							query.getSearchTerm().equals(authorEmail) ||
							query.getSearchTerm().equals(contributorId) ||
							query.getSearchTerm().equals(contributorEmail)) {
						return true;
					}
				}
				return false;
			} else if (query.getSearchTerm().equals(site.connector.getLoggedInUserId())) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public XmlDocument getListEntriesFeedXml(QueryArguments query, PageArguments page) throws Exception {
		XmlDocument xml = null;
		// "getuserprofile" selects the single-profile path. Its cache key, siteUrl + ":" + term,
		// must match the key that inviteColleague builds to mark an invite as pending.
		if ("getuserprofile".equals(query.getExtraArgs())) { //$NON-NLS-1$
			xml = site.connector.ReadFeedXmlGlobalCache(getListEntriesFeedPath(query, page),
					site.connector.getSiteUrl() + ":" + query.getSearchTerm(), //$NON-NLS-1$
                    query.getCacheDurationMinutes(),
                    false);

			// Marks the profile document as a colleague only after the colleague feed confirms it;
			// otherwise the document is returned without a colleague div.
			if (checkIfColleague(query))
				addColleagueStatus(xml, "true"); //$NON-NLS-1$
		} else {
			// Only a pre-2.5 connector asking for the "MyStatusUpdates" view skips the base read.
			// For example, version 2.0 with that view id returns null, and any other view or
			// version reads normally.
			if (site.connector.getLCVersion() >= 2.5 || !"MyStatusUpdates".equals(query.getViewId())) //$NON-NLS-1$
				xml = super.getListEntriesFeedXml(query, page);
		}

		return xml;
	}

	/**
	 * Default view that searches profiles across the site; it is not tied to the current user.
	 */
	private static class ProfilesSearchView extends LCViewBase
	{
		public ProfilesSearchView(LCConnector connector) {
			super(connector);
		}
		public String getName() {
			return Messages.LCProfilesList_Name;
		}
		public String getId() {
			return "ProfilesSearchView"; //$NON-NLS-1$
		}

		public String getGroup() {
			return "ProfilesSearchView"; //$NON-NLS-1$
		}

	    public boolean isUserSpecific() {
	       return false; // override
	    }
	    
		public String getListServicePathAndQuery(QueryArguments query, PageArguments page)
				throws Exception {
			// The chosen search method id becomes the query parameter name, and "search" is used
			// when none is set. For example, method "name" with term "smith" gives
			// "/search.do?<page params>&name=smith&format=full".
			String path = "/search.do?" + getPageQueryParams(page) ; //$NON-NLS-1$
	        if (!JTextUtil.IsNullOrEmpty(query.getTag()))
	            path += "&profileTags=" + URLEncoder.encode(query.getTag(), "UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$
	        if (!JTextUtil.IsNullOrEmpty(query.getSearchTerm()))
	            path += "&" + (query.getSearchMethodId()!=null ? query.getSearchMethodId() : "search") + "=" + URLEncoder.encode(query.getSearchTerm(), "UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			path += "&format=full"; //$NON-NLS-1$
			return path;
		}
		public String getTagsServicePathAndQuery(QueryArguments query) {
			// Returns no tag path on 2.0 or later, so LCSite.getTags returns an empty array for
			// this view.
			return (this.connector.getLCVersion()>=2.0d) ? null : "/tagCloud.do"; //$NON-NLS-1$
		}
	}

	/**
	 * Shared settings for the status-update views: one group, no search, auto-refresh on and no
	 * tag feed.
	 */
	private static abstract class StatusUpdatesBase extends LCViewBase {
		public StatusUpdatesBase(LCConnector connector) {
			super(connector);
		}
		public String getGroup() {
			return "StatusUpdates"; //$NON-NLS-1$
		}
		public boolean isSearchable() {
			return false; // override
		}
	    public boolean isAutoRefreshable() {
	        return true; // override
	    }
	    public String getTagsServicePathAndQuery(QueryArguments query) {
	        return null;
	    }
	}

	private static class NetworkStatusUpdates extends StatusUpdatesBase
	{
		public NetworkStatusUpdates(LCConnector connector) {
			super(connector);
		}
		public String getName() {
			return Messages.LCProfilesList_NetworkStatusUpdates;
		}
		public String getId() {
			return "NetworkStatusUpdates"; //$NON-NLS-1$
		}
		   
	    public boolean isUserSpecific() {
	       return true; // override
	    }
	    /**
	     * The only view here that reports itself as the default.
	     */
	    public boolean isDefault() {
	        return true; // override
	     }
	    
		public String getListServicePathAndQuery(QueryArguments query, PageArguments page)
				throws Exception {
			// Builds the related-entries feed for the user identified by the query's user id or
			// email, with comments inline.
			return "/mv/theboard/entries/related.do?comments=inline&" + getPageQueryParams(page) + "&" + LCUtil.getUserQueryArg(query.getUserId(), query.getUserEmail()); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	private static class MyStatusUpdates extends StatusUpdatesBase
	{
		public MyStatusUpdates(LCConnector connector) {
			super(connector);
		}
		public String getName() {
			return Messages.LCProfilesList_MyStatusUpdates;
		}
		public String getId() {
			return "MyStatusUpdates"; //$NON-NLS-1$
		}
		   
	    public boolean isUserSpecific() {
	       return true; // override
	    }
	    
		public String getListServicePathAndQuery(QueryArguments query, PageArguments page)
				throws Exception {
			// Same as the network view but without "related", so the feed covers the user's own
			// board entries.
			return "/mv/theboard/entries.do?comments=inline&" + getPageQueryParams(page) + "&" + LCUtil.getUserQueryArg(query.getUserId(), query.getUserEmail()); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
	
	/**
	 * Both URL builders append LCUtil's user query argument to this list's feature base URL, so
	 * they need that base URL to be set.
	 */
	public final String getProfileViewUrl(String userid, String email) throws Exception {
		String PROF_VIEW_LC_URL = this.featureBaseUrl + "/html/profileView.do?"; //$NON-NLS-1$
        String viewUrl = PROF_VIEW_LC_URL + LCUtil.getUserQueryArg(userid, email);
        return viewUrl;
    }

	public final String getProfilePhotoUrl(String userid, String email) throws Exception {
		String PHOTO_LC_URL = this.featureBaseUrl + "/photo.do?"; //$NON-NLS-1$
        String photoUrl = PHOTO_LC_URL + LCUtil.getUserQueryArg(userid, email);
        return photoUrl;
    }

	/**
	 * Returns whatever GetExecutedHttpGetMethod yields for the photo URL built above.
	 */
	public final Object getProfilePhotoObject(String userid, String email) throws Exception {

        return site.connector.GetExecutedHttpGetMethod(getProfilePhotoUrl(userid, email));
    }
	
	/**
	 * Builds the status XML through a profile service obtained with null arguments and sends it as
	 * a PUT to the status URI. On WebHttpException the response is taken from the exception so the
	 * finally block can release its connection before the exception propagates.
	 */
	public final void updateStatus(String content) throws Exception {
		// setup profile service
		LCProfileService entry = site.connector.getProfileService(null, null);
		String statusXml = entry.createProfileStatus(content);
		HttpMethod response = null;
		try {
			response = site.connector.PostFeedXml(entry.getStatusUri(), statusXml, "PUT"); //$NON-NLS-1$
		} catch (WebHttpException whe) {
    		response = whe.getResponse();
    		throw whe;
    	} finally {
    		if (response != null)
    			response.releaseConnection();
    	}
    }
	
	/**
	 * POSTs a colleague request for userid. A failure whose body contains "CLFRN1168E" is treated
	 * like a success, and any other WebHttpException is rethrown.
	 */
	public final void inviteColleague(String userid) throws Exception {
		// setup profile service
		LCProfileService entry = site.connector.getProfileService(userid, null);
		String colleague = entry.createProfileColleague();
		HttpMethod response = null;
		boolean markAsPending = false;
		try {
			response = site.connector.PostFeedXml(entry.getColleagueUri(), colleague, "POST"); //$NON-NLS-1$
			markAsPending = true;
		} catch (WebHttpException whe) {
    		response = whe.getResponse();
    		String responseText = whe.getResponseBodyAsString();
    		if (responseText != null && responseText.indexOf("CLFRN1168E")>0) { //$NON-NLS-1$
    			markAsPending = true; // invitation already pending
    		} else
    			throw whe;
    	} finally {
    		// Runs only after success or the pending case. It rewrites the cached profile of
    		// userid so the next "getuserprofile" read shows "pending" without a new fetch.
    		if (markAsPending) {
				IExpirationCache globalCache = site.connector.getGlobalCache();
				if (globalCache!=null) {
					String cacheKey = site.connector.getSiteUrl() + ":" + userid; //$NON-NLS-1$
					SimpleCacheItem item = globalCache.getItem(cacheKey);
					// The global cache holds the profile as a string, so it is parsed, changed and
					// stored back as a string.
					String xmlAsString = (String) item.getCachedObject();
					XmlDocument xml = new XmlDocument();
					xml.LoadXml(xmlAsString);
					addColleagueStatus(xml, "pending"); //$NON-NLS-1$
					item.setCachedObject(xml.toString());
				}
			}
    		if (response != null) {
    			response.releaseConnection();
    		}
    	}
		
    }

	/**
	 * Appends the div under the first span with class "vcard" anywhere in the document; without
	 * such a span the document is left unchanged. Each call appends a new div and does not replace
	 * one added earlier.
	 */
	private void addColleagueStatus(XmlDocument xml,String status) {
		XmlNamespaceManager nsmgr = LCUtil.CreateXmlNamespaceManager(xml);
		XmlNode vCard = xml.selectSingleNode("//xhtml:span[@class=\'vcard\']", nsmgr); //$NON-NLS-1$
		if (vCard != null) {
			XmlNode div = xml.createElement("xhtml", "div", "http://www.w3.org/1999/xhtml"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			div.setAttribute("colleague", status); //$NON-NLS-1$
			vCard.appendChild(div);
		}
	}
	
	public final void clearProfileService() throws Exception {
		site.connector.clearProfileService();
	}
}
