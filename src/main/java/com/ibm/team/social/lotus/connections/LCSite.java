/*
 * Implements a social site over one LCConnector created from the site URL with its trailing slash
 * removed. initialize must run before any list lookup, because it configures caches, restores or
 * discovers the server data and fills the list array. Calls by list id resolve to an LCListBase
 * and delegate to it. getListEntry and getTags read feed XML through the connector's global cache
 * and parse it with a namespace manager.
 */
package com.ibm.team.social.lotus.connections;

import com.ibm.team.social.common.JTextUtil;
import com.ibm.team.social.common.contentlibrary.ConnectionInfo2;
import com.ibm.team.social.common.contentlibrary.ContentLibraryError;
import com.ibm.team.social.common.contentlibrary.ContentLibraryException;
import com.ibm.team.social.common.contentlibrary.SiteCredentials;
import com.ibm.team.social.common.contentlibrary.SiteWebProxyData;
import com.ibm.team.social.common.contentlibrary.social.IListDescriptor;
import com.ibm.team.social.common.contentlibrary.social.IListEntry;
import com.ibm.team.social.common.contentlibrary.social.ISocialSite;
import com.ibm.team.social.common.contentlibrary.social.OperationArguments;
import com.ibm.team.social.common.contentlibrary.social.PageArguments;
import com.ibm.team.social.common.contentlibrary.social.QueryArguments;
import com.ibm.team.social.common.contentlibrary.social.Tag;
import com.ibm.team.social.common.contentlibrary.utils.IHostCache;
import com.ibm.team.social.common.contentlibrary.utils.ITaskManager;
import com.ibm.team.social.lotus.connections.xml.XmlDocument;
import com.ibm.team.social.lotus.connections.xml.XmlNamespaceManager;
import com.ibm.team.social.lotus.connections.xml.XmlNode;
import com.ibm.team.social.lotus.connections.xml.XmlNodeList;

import java.util.ArrayList;

public class LCSite implements ISocialSite {

	public LCConnector connector;
	/**
	 * Null until initialize runs. It keeps the order in which initialize adds lists, and
	 * getInterface depends on that order.
	 */
	private IListDescriptor[] _lists;
	private LCConnectionInfo _connInfo;

	public LCSite(String siteUrl, SiteCredentials creds, SiteWebProxyData proxy) throws Exception {
		this.connector = new LCConnector(LCUtil.RemoveTrailingSlash(siteUrl), creds, proxy);
	}

	public final IListDescriptor[] getLists() {
		return _lists;
	}

	public final IListDescriptor getList(String id) {
		// "default" is an alias for the "all" list.
		if ("com.ibm.social.list.default".equals(id)) //$NON-NLS-1$
            id = "com.ibm.social.list.all"; //$NON-NLS-1$

		IListDescriptor[] lists = getLists();
		for (int i=0; i<lists.length; i++) {
			// Lookup goes through matchId, so a list may accept ids other than its own getId.
			if (lists[i].matchId(id))
				return lists[i];
		}
		throw new IllegalArgumentException("LCSite.getList: list id '" + id + "' doesn't exist");	//$NON-NLS-1$ //$NON-NLS-2$
	}

	public final IListEntry getListEntry(String entryUri) throws Exception {
		return getListEntry(entryUri, null);
	}

	public final IListEntry getListEntry(String entryUri, String listEntryType) throws Exception {
		// A null URI is reported as an unavailable service rather than a missing entry.
		if (entryUri == null)
			throw new ContentLibraryException(ContentLibraryError.ServiceUnavailable, "Service unavailable", null); //$NON-NLS-1$

		// The entry URI serves as both the fetch URL and the cache key.
		XmlDocument xml = this.connector.ReadFeedXmlGlobalCache(entryUri, entryUri, LCConnector.getDEFAULT_CACHE_DURATION_MINUTES(), false);
		XmlNamespaceManager nsmgr = LCUtil.CreateXmlNamespaceManager(xml);

		XmlNode node = xml.selectSingleNode("//atom:entry", nsmgr); //$NON-NLS-1$
		if (node != null) {
			LCListEntry le = null;
			// Without a type, the entry class is chosen from the XML; with one, that type is used.
			if (listEntryType == null)
				le = LCUtil.getListEntryObjFromXml(this, node, nsmgr);
			else
				le = LCUtil.getListEntryObjFromXml(this, node, nsmgr, listEntryType);
			le.connector = this.connector;
			return le;
		}
		else
			throw new Exception("unknown entry " + entryUri);	//$NON-NLS-1$
	}

	public final IListEntry[] getListEntries(QueryArguments query, PageArguments page) throws Exception {
		LCListBase list = (LCListBase)getList(query.getListId());
		return list.getListEntries(query, page);
	}

	public final Tag[] getTags(QueryArguments query) throws Exception {
		LCListBase list = (LCListBase)getList(query.getListId());
		String path = list.getTagsFeedPath(query);
		// An empty or null tag path gives an empty array without a fetch, as with the profiles
		// view on version 2.0 or later.
		if (JTextUtil.IsNullOrEmpty(path))
			return new Tag[0];

		String feedUrl = path;

		XmlDocument xml = this.connector.ReadFeedXmlGlobalCache(feedUrl, feedUrl, query.getCacheDurationMinutes(), false);
		XmlNamespaceManager nsmgr = LCUtil.CreateXmlNamespaceManager(xml);

		XmlNodeList nodeList = xml.selectNodes("/app:categories/atom:category", nsmgr);//$NON-NLS-1$

		// The array is sized to the category count. A category whose frequency does not parse
		// leaves a null slot, so callers must expect nulls.
		Tag[] tags = new Tag[nodeList.getCount()];

		for (int i=0; i<tags.length; i++) {
			XmlNode node = nodeList.getItem(i);
			String name = node.selectSingleNode("@term", nsmgr).getValue(); //$NON-NLS-1$
			String weightStr = node.selectSingleNode("@snx:frequency", nsmgr).getValue();//$NON-NLS-1$
			
			// A one-element array carries the parsed value out of TryParse.
			int [] weight = new int[1];
			if (LCUtil.TryParse(weightStr, weight))
				tags[i] = new Tag(name, weight[0]);
			else
				tags[i] = null;
		}

		return tags;
	}

	public final ConnectionInfo2 getConnectionInfo2() {
		if (this._connInfo == null)
			this._connInfo = new LCConnectionInfo(this.connector);
		return this._connInfo;
	}

	public final void createListEntry(OperationArguments createArgs, String newEntry) throws Exception {
		LCListBase list = (LCListBase)getList(createArgs.listId);
		list.createEntry(createArgs, newEntry);
	}

	public final String deleteListEntry(OperationArguments deleteArgs) throws Exception {
		LCListBase list = (LCListBase)getList(deleteArgs.listId);
		return list.deleteEntry(deleteArgs);
	}

	public final boolean isSupportedFeature(String featureTitle) throws Exception {
		return this.connector.isSupportedFeature(featureTitle);
	}

	public final void clearCache() throws Exception {
		this.connector.clearCache();
	}

	/**
	 * Caches stay unset when hostCache is null. The default cache duration goes through a static
	 * setter, so it is not kept per site. The returned array holds cache data at index 0 and
	 * cookies at index 1, the same layout read from arrCacheData, so it can be passed back on a
	 * later call.
	 */
	public final Object[] initialize(Object[] arrCacheData, IHostCache hostCache, ITaskManager taskManager, int defaultCacheDurationMinutes, boolean injectFault) throws Exception
	{
		if (hostCache != null) {
			this.connector.setSessionCache(hostCache.getSessionCache());
			this.connector.setGlobalCache(hostCache.getGlobalCache());
		}
		this.connector.setTaskManager(taskManager);
		LCConnector.setDEFAULT_CACHE_DURATION_MINUTES(defaultCacheDurationMinutes);
		this.connector.setInjectFault(injectFault);
		
		if (arrCacheData != null && arrCacheData[0] != null) {
			this.connector.setCacheData((LCPerServerCacheData)arrCacheData[0]);
		} else {
			this.connector.setCacheData(new LCPerServerCacheData());
			// Discovery runs only when no saved per-server data is passed in, and it runs before
			// the lists below are built.
			this.connector.discoverServicesConfiguredUrls();
		}

		// restore the cookies from connector data persisted
		if (arrCacheData != null && arrCacheData[1] != null) {
			this.connector.setCookieContainer(arrCacheData[1]);
		}
		
		ArrayList<IListDescriptor> lstDescs = new ArrayList<IListDescriptor>(10);
		LCListBase lb = null;

		lb = new LCAllConnectionsList(this);
		// Each list is kept only when its feature base URL is not null.
		if (lb.getFeatureBaseUrl() != null)
			lstDescs.add(lb);

		lb = new LCProfilesList(this);
		if (lb.getFeatureBaseUrl() != null)
			lstDescs.add(lb);

		lb = new LCCommunitiesList(this);
		if (lb.getFeatureBaseUrl() != null)
			lstDescs.add(lb);

		lb = new LCBlogsList(this);
		if (lb.getFeatureBaseUrl() != null)
			lstDescs.add(lb);

		lb = new LCActivitiesList(this);
		if (lb.getFeatureBaseUrl() != null)
			lstDescs.add(lb);

		lb = new LCDogearList(this);
		if (lb.getFeatureBaseUrl() != null)
			lstDescs.add(lb);

		lb = new LCFilesList(this);
		if (lb.getFeatureBaseUrl() != null)
			lstDescs.add(lb);

		lb = new LCWikisList(this);
		if (lb.getFeatureBaseUrl() != null)
			lstDescs.add(lb);

		// This order is the order getList and getInterface search.
		this._lists = (IListDescriptor[])lstDescs.toArray(new IListDescriptor[0]);

		return new Object[]{this.connector.getCacheData(), this.connector.getCookieContainer()};
	}

	/**
	 * Returns the first list that implements clazz, or null when none does.
	 */
	public final Object getInterface(@SuppressWarnings("rawtypes") Class clazz) {
		IListDescriptor[] lists = getLists();
		for (int i=0; i<lists.length; i++)
			if (lists[i].isImplementing(clazz))
				return lists[i];
		return null;
	}
}
