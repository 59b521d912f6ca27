/*
 * Base for Connections list descriptors that keeps the site, the list's feed path and its feature
 * base URL, and resolves views by id. getListEntries calls getListEntriesFeedXml, which builds the
 * URL in getListEntriesFeedPath from feature URL, feed path and the view's service path. It reads
 * that URL through the connector's global cache under a key from getCacheKey, then turns each Atom
 * entry into a list entry. createArtifact fills an Atom entry, posts it to the list's feed, and
 * re-reads the created entry from the Location header.
 */
package com.ibm.team.social.lotus.connections;

import com.ibm.team.social.common.JTextUtil;
import com.ibm.team.social.common.contentlibrary.ContentLibraryError;
import com.ibm.team.social.common.contentlibrary.ContentLibraryException;
import com.ibm.team.social.common.contentlibrary.social.IListDescriptor;
import com.ibm.team.social.common.contentlibrary.social.IListEntry;
import com.ibm.team.social.common.contentlibrary.social.ISocialSite;
import com.ibm.team.social.common.contentlibrary.social.IViewDescriptor;
import com.ibm.team.social.common.contentlibrary.social.OperationArguments;
import com.ibm.team.social.common.contentlibrary.social.PageArguments;
import com.ibm.team.social.common.contentlibrary.social.QueryArguments;
import com.ibm.team.social.common.contentlibrary.social.SearchMethod;
import com.ibm.team.social.common.contentlibrary.utils.log.LogEnum;
import com.ibm.team.social.common.contentlibrary.utils.log.Logger;
import com.ibm.team.social.lotus.connections.web.WebHttpException;
import com.ibm.team.social.lotus.connections.xml.AtomEntry;
import com.ibm.team.social.lotus.connections.xml.XmlDocument;
import com.ibm.team.social.lotus.connections.xml.XmlNamespaceManager;
import com.ibm.team.social.lotus.connections.xml.XmlNode;
import com.ibm.team.social.lotus.connections.xml.XmlNodeList;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpMethod;

public abstract class LCListBase implements IListDescriptor
{
    protected LCSite site;
    protected String feedPath;
    protected String featureBaseUrl; //url to the particular feature

    /**
     * The cast requires an LCSite. The constructor calls the overridable getId() before any
     * subclass constructor body runs, so subclass getId() must not rely on the subclass's own
     * fields.
     */
    public LCListBase(ISocialSite siteP, String feedPathP) throws Exception
    {
        this.site = (LCSite) siteP;
        this.feedPath = feedPathP;

        //url to the particular feature (we call them site lists)
        this.featureBaseUrl = site.connector.getFeatureUrl(LCUtil.getFeatureTitleFromListId(this.getId()), false);
    }

    public final String getFeatureBaseUrl() { return this.featureBaseUrl; }

	public abstract IViewDescriptor[] getViews();
	public abstract String getName();
	public boolean matchId(String listid)
	{
		return getId().equals(listid);
	}
	public abstract String getId();

	protected abstract String getEntryType();
	public SearchMethod[] getSearchMethods()
	{
		return null;
	}
	public boolean requiresSearchParameters()
	{
		return false;
	}
	/**
	 * Only interfaces count: passing a class, even one this object extends, returns false.
	 */
	public final boolean isImplementing(Class clazz)
	{
		if (clazz.isInterface() && clazz.isInstance(this))
			return true;
		return false;
	}

	public final String getListViewUrl()
	{
		return this.featureBaseUrl;
	}

	//get the view by id, special casing the default id
	protected final IViewDescriptor getView(String id)
	{
	    // The default id is compared with the constant first, so a null id passes that test and
	    // then fails at id.equals. An unknown id throws IllegalArgumentException, and an empty
	    // views array fails on the default id.
	    IViewDescriptor[] views = getViews();
	    //the default view id maps to the first view
		if ("com.ibm.social.view.default".equals(id)) return views[0];
		
		//look for view that match the id
		for (int i = 0; i < views.length; i++)
		{
			if (id.equals(views[i].getId())) return views[i];
		}
		throw new IllegalArgumentException("LCListBase.getView: view id '" + id + "' doesn't exist");
	}

	public String getTagsFeedPath(QueryArguments query) throws Exception
	{
		// An empty or null service path means the view has no tags feed, and callers get null
		// rather than a URL.
		LCViewBase view = (LCViewBase)getView(query.getViewId());
		String path = view.getTagsServicePathAndQuery(query);
		if (JTextUtil.IsNullOrEmpty(path))
			return null;
		else
            return site.connector.getFeatureUrl(LCUtil.getFeatureTitleFromListId(getId(), site.connector.getLCVersion()), true) + getFeedPath() + path;
	}

    public String getListEntriesFeedPath(QueryArguments query, PageArguments page) throws Exception
    {
    	String id = null, path = null;
    	
    	LCViewBase view = (LCViewBase) getView(query.getViewId());
        // Updates views always read the news feature's "/atom" feed, whatever list they belong to.
        // Other views use this list's id and feed path; for example, a Files view gives the Files
        // URL plus feedPath plus the view's path.
        if (view instanceof UpdatesBase) {
           id = "com.ibm.social.list.news";
           path = "/atom";
        } else {
           id = this.getId();
           path = this.getFeedPath();
        }
        return site.connector.getFeatureUrl(LCUtil.getFeatureTitleFromListId(id, site.connector.getLCVersion()), true) + path + view.getListServicePathAndQuery(query, page);
    }
	public String getFeedPath()
	{
		return this.feedPath;
	}
	
    @SuppressWarnings("nls")
    public IListEntry[] getListEntries(QueryArguments query, PageArguments page) throws ContentLibraryException, Exception
    {
    	XmlDocument xml = getListEntriesFeedXml(query, page);
    	// No feed means no entries; in that case the page's total count is left unchanged.
    	if (xml == null)
    		return new IListEntry[0];
    	Logger.Write(LogEnum.Debug, "getListEntries {0} - return xml\n{1}", getId(), xml.toString());

        XmlNamespaceManager nsmgr = LCUtil.CreateXmlNamespaceManager(xml);
        // A document without an atom:feed root is reported as ServiceUnavailable rather than as an
        // empty list.
        XmlNode ndFeed = xml.selectSingleNode("/atom:feed", nsmgr);
        if (ndFeed == null)
            throw new ContentLibraryException(ContentLibraryError.ServiceUnavailable, "Service unavailable", null);

        // Check total results in the feed
        int totalResults = 0;
        XmlNode ndTotal = xml.selectSingleNode("/atom:feed/os:totalResults", nsmgr);
        if (ndTotal != null) {
            String totalResultsStr = ndTotal.getInnerText();
            // A non-numeric total makes parseInt throw NumberFormatException. When the element is
            // missing, -1 tells the page that the total is unknown.
            totalResults = Integer.parseInt(totalResultsStr);
        } else {
        	// total results information not available
        	totalResults = -1;
        }
        page.setTotalResultsCount(totalResults);
        Logger.Write(LogEnum.Debug, "totalResults=" + totalResults);
        
        // A declared total of zero returns an empty array without reading any entries.
        if (totalResults == 0)
        {
            return new IListEntry[0];
        }
        XmlNodeList nodeList = xml.selectNodes("/atom:feed/atom:entry", nsmgr);
        IListEntry[] listEntries = new IListEntry[nodeList.getCount()];
        for (int i=0; i< listEntries.length; i++)
        {
        	// The list's entry type is passed to LCUtil, so every entry in this feed is built as
        	// the same kind.
        	listEntries[i] = getListEntryObjFromXml(nodeList.getItem(i), nsmgr);
        }
        return listEntries;
    }
    public XmlDocument getListEntriesFeedXml(QueryArguments query, PageArguments page) throws Exception
    {
    	String feedUrl = getListEntriesFeedPath(query, page);
        // For user-specific views the cache key adds the user id, so two users never share a
        // cached personal feed.
        return site.connector.ReadFeedXmlGlobalCache(feedUrl, getCacheKey(query, feedUrl), query.getCacheDurationMinutes(), false);
    }

    private String getCacheKey(QueryArguments query, String uri) throws Exception
    {
    	IViewDescriptor view = this.getView(query.getViewId());
    	// For example, URI "U" and logged-in user "42" give the key "U42"; a view that is not
    	// user-specific uses "U" alone.
    	if(view.isUserSpecific())
    	{
    		return uri + site.connector.getLoggedInUserId();
    	}
    	else
    	{
    		return uri;
    	}
    }
    public final IListEntry getListEntryObjFromXml(XmlNode xmlNode,XmlNamespaceManager nsmng) throws Exception
    {
    	return LCUtil.getListEntryObjFromXml(site, xmlNode, nsmng, this.getEntryType());
    }

    //=================================================================================
    //creating
    //=================================================================================
	public void createEntry(OperationArguments createArgs, String newEntry) throws Exception
	{
        throw new Exception("LCListBase: The method or operation is not implemented.");
    }

	public String deleteEntry(OperationArguments deleteArgs) throws Exception
	{
	    throw new Exception("LCListBase: The method or operation is not implemented.");
    }
	
	//helper for creating artifacts that the current user owns (back in the calling list implementations)
	
	@SuppressWarnings("nls")
	final public IListEntry createArtifact(
			AtomEntry entry, String title, String description, String[] tags, 
			String artifactTerm, String artifactLabel, String myArtifactUriPostfix) throws Exception
	{
		entry.addTitle(title);
		entry.addContent(description, null);
		
		// Null tags are treated as none, so only the type category is added.
		int tagsLength = (tags == null) ? 0 : tags.length;
	
		//add artifact kind
		entry.addCategory("http://www.ibm.com/xmlns/prod/sn/type", artifactTerm, artifactLabel);
	
		//add tags
		for (int i = 0; i < tagsLength; i++)
		{
			entry.addCategory(null, tags[i], null);
		}
	
		//build Url
		String myArtifactUri = site.connector.getFeatureUrl(LCUtil.getFeatureTitleFromListId(this.getId()), true)
		                          + this.getFeedPath();

		// The artifact is posted to feature URL, then feed path, then the caller's postfix.
		myArtifactUri += myArtifactUriPostfix;
	
		//post request and read result
		HttpMethod response = null;
		
		try
		{
			// On success the new entry is fetched again from its Location URL, so the caller gets
			// the server's version of it.
			response = site.connector.PostFeedXml(myArtifactUri, entry.toString(), "POST"); //$NON-NLS-1$
            
            Header locationHeader = response.getResponseHeader("Location"); //$NON-NLS-1$
            if (locationHeader != null)
            {
        	    return site.getListEntry(locationHeader.getValue());
            }
		}
		catch (WebHttpException whe)
		{
			// The response is taken from the exception so that the finally block still releases
			// its connection before the exception propagates.
			response = (HttpMethod)whe.getResponse();
			throw whe;
		}
		finally {
			
			if (response != null) {
				response.releaseConnection();
			}
		}
	
		// Reached when the POST succeeds but returns no Location header.
		throw new ContentLibraryException(ContentLibraryError.ServiceUnavailable, "Service unavailable", null);
	}
}
