/*
 * Describes the Connections Files list and supplies its ten views: four file feeds, three
 * collection feeds and three updates feeds. Each file view builds a relative feed path from the
 * page arguments, plus an optional URL-encoded tag filter. Each collection view goes through
 * CollectionsViewBase. It returns the files of one collection when the query tag holds a
 * collection id, and otherwise asks the subclass for the collections feed. deleteEntry either
 * deletes a whole entry by its path or, when an entry id is given, removes one document from one
 * collection.
 */
package com.ibm.team.social.lotus.connections;

import com.ibm.team.social.common.JTextUtil;
import com.ibm.team.social.common.contentlibrary.social.ISocialSite;
import com.ibm.team.social.common.contentlibrary.social.IViewDescriptor;
import com.ibm.team.social.common.contentlibrary.social.OperationArguments;
import com.ibm.team.social.common.contentlibrary.social.PageArguments;
import com.ibm.team.social.common.contentlibrary.social.QueryArguments;
import com.ibm.team.social.lotus.connections.nls.Messages;

import java.net.URLEncoder;

/**
 * Social Connections Files list (files, collections and updates views)
 */
public class LCFilesList extends LCSpecialSearchListBase
{
	public LCFilesList(ISocialSite siteP) throws Exception
	{
		super(siteP);
	}
	
	@Override
	protected IViewDescriptor[] createViews()
	{
		// LCListBase.getView maps the default view id to element 0 of getViews(), so MyFiles acts
		// as the default wherever this array backs getViews(). The three updates views get the
		// feature title derived from this list's id, which ties them to the same feature as the
		// list.
		return new IViewDescriptor[] 
		{
			new MyFiles(site.connector),
			new SharedWithMe(site.connector),
			new SharedByMe(site.connector),
			new PublicFiles(site.connector),
			new MyCollections(site.connector),
			new SharedWithMeCollections(site.connector),
			new PublicCollections(site.connector),
			new PublicUpdates(site.connector, LCUtil.getFeatureTitleFromListId(this.getId())),
			new TopUpdates(site.connector, LCUtil.getFeatureTitleFromListId(this.getId())),
			new MyUpdates(site.connector, LCUtil.getFeatureTitleFromListId(this.getId())),
		};
	}
	@Override
	public String getName()
	{
		return Messages.LCFilesList_Name;
	}

	@Override
	protected String getSearchListId()
	{
		return "com.ibm.social.list.files.search"; //$NON-NLS-1$
	}
	
	@Override
	protected String getListId()
	{
		return "com.ibm.social.list.files"; //$NON-NLS-1$
	}
	@Override
	protected String getEntryType()
	{
		return "file"; //$NON-NLS-1$
	}
	
	@Override
	public String deleteEntry(OperationArguments deleteArgs) throws Exception
	{
		// With no entry id, the path is passed unchanged to deleteListEntry as the target of the
		// delete.
		if(deleteArgs.entryId == null)
			return site.connector.deleteListEntry(deleteArgs.path);

		//the collection Id is held in the path and the document Id in the entry Id;
		//the document is removed from that collection
		String collectionUuid = deleteArgs.path;
		String documentUuid = deleteArgs.entryId;

		// The ids are inserted without encoding; for example, collection "c1" and document "d9"
		// give "/basic/api/collection/c1/feed?itemId=d9".
		String relativePath = "/basic/api/collection/" + collectionUuid + "/feed?itemId=" + documentUuid;  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		// The relative path is appended to the Files feature URL returned by the connector, and
		// deleting that URL detaches the document from the collection.
		String url = site.connector.getFeatureUrl("files", true) + relativePath;  //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-3$
		
		return site.connector.deleteListEntry(url);
	}
	

	//<summary>===============================================================================
	//    Files - Public Files
	//</summary>
	private static class PublicFiles extends PublicSpecialSearch
	{
		public PublicFiles(LCConnector connector)
		{
			super(connector);
		}
		@Override
		public String getName()
		{
			return Messages.LCFilesList_PublicFiles_Name;
		}
		public String getId()
		{
			return "PublicFiles"; //$NON-NLS-1$
		}
		@Override
        protected String getComponent() {
	        return "files"; //$NON-NLS-1$
        }
		@Override
        protected String getNonSearchListServicePathAndQuery(QueryArguments query, PageArguments page) throws Exception {
            // Reads the anonymous public documents feed. Paging parameters follow directly after
            // the '&', and a tag is added only when non-empty.
            String path = "/basic/anonymous/api/documents/feed?visibility=public&" + getPageParams(page);  //$NON-NLS-1$
            // The tag is URL-encoded as UTF-8, so a tag of "a b" becomes "&tag=a+b".
            if (!JTextUtil.IsNullOrEmpty(query.getTag()))
                path += "&tag=" + URLEncoder.encode(query.getTag(), "UTF-8");  //$NON-NLS-1$//$NON-NLS-2$
            return path;
        }
	}
	
	
	//<summary>===============================================================================
	//    Files - My Files
	//</summary>
	private static class MyFiles extends MySpecialSearch
	{
		public MyFiles(LCConnector connector)
		{
			super(connector);
		}
		@Override
		public String getName()
		{
			return Messages.LCFilesList_MyFiles_Name;
		}
		public String getId()
		{
			return "MyFiles"; //$NON-NLS-1$
		}
		@Override
        protected String getComponent() {
	        return "files"; //$NON-NLS-1$
        }
		@Override
        protected String getNonSearchListServicePathAndQuery(QueryArguments query, PageArguments page) throws Exception {
			// The user's own library feed carries no visibility or direction filter; only paging
			// and the optional tag are added.
			String path = "/basic/api/myuserlibrary/feed?" + getPageParams(page); //$NON-NLS-1$
            if (!JTextUtil.IsNullOrEmpty(query.getTag()))
                path += "&tag=" + URLEncoder.encode(query.getTag(), "UTF-8");  //$NON-NLS-1$//$NON-NLS-2$
            return path;
        }
	}
	
	
	//<summary>===============================================================================
	//    Files - Shared by me
	//</summary>
	private static class SharedByMe extends MySpecialSearch
	{
		public SharedByMe(LCConnector connector)
		{
			super(connector);
		}
		@Override
		public String getName()
		{
			return Messages.LCFilesList_SharedByMe_Name;
		}
		public String getId()
		{
			return "SharedByMe"; //$NON-NLS-1$
		}
		@Override
        protected String getComponent() {
	        return "files"; //$NON-NLS-1$
        }
		@Override
        protected String getNonSearchListServicePathAndQuery(QueryArguments query, PageArguments page) throws Exception {
			// direction=outbound selects files the current user has shared with others;
			// SharedWithMe uses the same feed with inbound.
			String path = "/basic/api/myshares/feed?direction=outbound&" + getPageParams(page); //$NON-NLS-1$
            if (!JTextUtil.IsNullOrEmpty(query.getTag()))
                path += "&tag=" + URLEncoder.encode(query.getTag(), "UTF-8");  //$NON-NLS-1$//$NON-NLS-2$
            return path;
        }
		/**
		 * A null path makes LCListBase.getTagsFeedPath return null, so this view offers no tags
		 * feed.
		 */
		@Override
		public String getTagsServicePathAndQuery(QueryArguments query) throws Exception 
		{
			return null;
		}
	}

	
	//<summary>===============================================================================
	//    Files - Shared with me
	//</summary>
	private static class SharedWithMe extends MySpecialSearch
	{
		public SharedWithMe(LCConnector connector)
		{
			super(connector);
		}
		@Override
		public String getName()
		{
			return Messages.LCFilesList_SharedWithMe_Name;
		}
		public String getId()
		{
			return "SharedWithMe"; //$NON-NLS-1$
		}
		@Override
        protected String getComponent() {
	        return "files"; //$NON-NLS-1$
        }
		@Override
        protected String getNonSearchListServicePathAndQuery(QueryArguments query, PageArguments page) throws Exception {
            // direction=inbound selects files others have shared with the current user.
            String path = "/basic/api/myshares/feed?direction=inbound&" + getPageParams(page);  //$NON-NLS-1$
            if (!JTextUtil.IsNullOrEmpty(query.getTag()))
                path += "&tag=" + URLEncoder.encode(query.getTag(), "UTF-8");  //$NON-NLS-1$//$NON-NLS-2$
            return path;
        }
		/**
		 * Returning null disables the tags feed for this view, as in SharedByMe.
		 */
		@Override
		public String getTagsServicePathAndQuery(QueryArguments query) throws Exception 
		{
			return null;
		}
	}
	
	
	//<summary>===============================================================================
	//    Common abstract implementation for Files - Collections views
	//</summary>
	private static abstract class CollectionsViewBase extends SSViewBase
	{
		public CollectionsViewBase(LCConnector connector)
		{
			super(connector);
		}
		/**
		 * Collection views always report false here, whatever the query holds.
		 */
		@Override
		public boolean useSearchFeature()
		{
			return false;
		}
		public String getIconLookup()
		{
			return "Collection.png"; //$NON-NLS-1$
		}
		@Override
		public String getGroup()
		{
			return "Collections"; //$NON-NLS-1$
		}

		@Override
		public boolean isUserSpecific()
		{
			// A true value makes LCListBase.getCacheKey append the logged-in user id to the feed
			// URL, so each user gets a separate cache entry; PublicCollections overrides this to
			// false.
			return true;
		}

		@Override
		public String getListServicePathAndQuery(QueryArguments query, PageArguments page) throws Exception 
		{
			// The sort is forced to "published" on the caller's PageArguments before getPageParams
			// runs, overriding any sort the caller set. A non-empty tag is treated as a collection
			// id and inserted unencoded as a path segment. For example, tag "c1" yields
			// "/basic/api/collection/c1/feed?" plus the paging parameters, and the subclass hook
			// is then skipped.
			page.setSortExpression("published");

			//if tag contains collection Id, then return files
			//within the collection
			if(!JTextUtil.IsNullOrEmpty(query.getTag()))
				return "/basic/api/collection/" + query.getTag() + "/feed?" + getPageParams(page); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

			//collections
			return getCollectionsListServicePathAndQuery(query, page);
        }
		/**
		 * Called only when the query has no tag. Implementations return the path of the
		 * collections feed itself, relative to the list's feed path.
		 */
		protected abstract String getCollectionsListServicePathAndQuery(QueryArguments query, PageArguments page) throws Exception;
	}
	
	
	//<summary>===============================================================================
	//    Files - Public Collections
	//</summary>
	private static class PublicCollections extends CollectionsViewBase
	{
		public PublicCollections(LCConnector connector)
		{
			super(connector);
		}
		@Override
		public String getName()
		{
			return Messages.LCFilesList_PublicCollections_Name;
		}
		public String getId()
		{
			return "PublicCollections"; //$NON-NLS-1$
		}
		@Override
		public boolean isUserSpecific()
		{
			// Public collections do not vary by user, so the cache key is the feed URL alone and
			// the cached feed is shared across users.
			return false;
		}
		@Override
		protected String getCollectionsListServicePathAndQuery(QueryArguments query, PageArguments page) throws Exception 
		{
			// Collections use the search term as a title filter, URL-encoded as UTF-8, instead of
			// the tag, which CollectionsViewBase reserves for collection ids.
			String path = "/basic/anonymous/api/collections/feed?visibility=public&" + getPageParams(page); //$NON-NLS-1$

			if(!JTextUtil.IsNullOrEmpty(query.getSearchTerm()))
				path += "&title=" + URLEncoder.encode(query.getSearchTerm(), "UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$

			return path;
		}
		@Override
		public String getTagsServicePathAndQuery(QueryArguments query)
		{
			return null;
		}
	}
	
	
	//<summary>===============================================================================
	//    Files - My Collections
	//</summary>
	private static class MyCollections extends CollectionsViewBase
	{
		public MyCollections(LCConnector connector)
		{
			super(connector);
		}
		@Override
		public String getName()
		{
			return Messages.LCFilesList_MyCollections_Name;
		}
		public String getId()
		{
			return "MyCollections"; //$NON-NLS-1$
		}
		@Override
		protected String getCollectionsListServicePathAndQuery(QueryArguments query,PageArguments page) throws Exception 
		{
			// Filters by the creator taken from the query's user id, inserted unencoded. A search
			// term, when present, narrows the results by title.
			String path = "/basic/api/collections/feed?creator=" + query.getUserId() + "&" + getPageParams(page); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        
			if(!JTextUtil.IsNullOrEmpty(query.getSearchTerm()))
				path += "&title=" + URLEncoder.encode(query.getSearchTerm(), "UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$
			
			return path;
		}
		@Override
		public String getTagsServicePathAndQuery(QueryArguments query)
		{
			return null;
		}
	}
	
	
	//<summary>===============================================================================
	//    Files - Shared with me (Collections)
	//</summary>
	private static class SharedWithMeCollections extends CollectionsViewBase
	{
		public SharedWithMeCollections(LCConnector connector)
		{
			super(connector);
		}
		@Override
		public String getName()
		{
			// Reuses the display name of the SharedWithMe files view; the two are told apart by id
			// and by the "Collections" group.
			return Messages.LCFilesList_SharedWithMe_Name;
		}
		public String getId()
		{
			return "SharedWithMeCollections"; //$NON-NLS-1$
		}
		@Override
		protected String getCollectionsListServicePathAndQuery(QueryArguments query, PageArguments page) throws Exception 
		{
			// sharedWithMe=true selects the collections shared with the current user, and an
			// optional title filter is added as in the other collection views.
			String path = "/basic/api/collections/feed?sharedWithMe=true&" + getPageParams(page); //$NON-NLS-1$
			if(!JTextUtil.IsNullOrEmpty(query.getSearchTerm()))
				path += "&title=" + URLEncoder.encode(query.getSearchTerm(), "UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$
			return path;
		}
		@Override
		public String getTagsServicePathAndQuery(QueryArguments query)
		{
			return null;
		}
	}
}
