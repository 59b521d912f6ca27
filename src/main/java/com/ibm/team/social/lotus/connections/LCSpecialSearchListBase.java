/*
 * Provides a list base whose entries and tags can come from either a plain list feed or a search
 * feed. The choice is held in the instance flag shouldUseSearchFeature. getTagsFeedPath and
 * getListEntriesFeedPath set this flag before delegating to the parent, and getId and getFeedPath
 * read it to report the search list id and the "/atom" feed path. The nested view classes build
 * the service URLs: PublicSpecialSearch uses /search paths, MySpecialSearch uses /mysearch paths
 * with a user argument, and both fall back to getNonSearchListServicePathAndQuery when the query
 * has no search term.
 */
package com.ibm.team.social.lotus.connections;

import com.ibm.team.social.common.JTextUtil;
import com.ibm.team.social.common.contentlibrary.social.ISocialSite;
import com.ibm.team.social.common.contentlibrary.social.IViewDescriptor;
import com.ibm.team.social.common.contentlibrary.social.PageArguments;
import com.ibm.team.social.common.contentlibrary.social.QueryArguments;

import java.net.URLEncoder;

public abstract class LCSpecialSearchListBase extends LCListBase 
{
	/**
	 * Filled once, in the constructor, from createViews(); getViews returns this same array on
	 * every call.
	 */
	protected IViewDescriptor[] _views;
	/**
	 * Starts false; the shown code only ever sets it to true. It changes what getId and
	 * getFeedPath return, so those give the search variant only after one of the two feed-path
	 * methods has switched it on.
	 */
	protected boolean shouldUseSearchFeature = false;
	
	public LCSpecialSearchListBase(ISocialSite siteP) throws Exception
	{
		super(siteP, "");
		// createViews() is called from this superclass constructor, so a subclass override runs
		// before the subclass's own field initialisers and must not rely on them.
		_views = createViews();
	}
	
	// IMPLEMENTED
	@Override
	public IViewDescriptor[] getViews()
	{
		return _views;
	}
	
	// IMPLEMENTED
	@Override
	public boolean matchId(String listId)
	{
		// Accepts both the plain list id and the search list id, whatever the current flag value,
		// so a lookup by either id finds this list.
		if(!getListId().equals(listId) && !getSearchListId().equals(listId))
			return false;
		return true;
	}

	@Override
	public String getId()
	{
		// Example: after getTagsFeedPath has run, getId returns getSearchListId() instead of
		// getListId().
		if(shouldUseSearchFeature)
			return getSearchListId();
		return getListId();
	}

	@Override
	/**
	 * If list uses search feature then determine a list feed using search
	 */
	public String getTagsFeedPath(QueryArguments query) throws Exception
	{
		// no worries to use search feature when no query is specified
		shouldUseSearchFeature = true;
		// Sets the flag before delegating, so the parent's path-building sees the search state.
		return super.getTagsFeedPath(query);
	}
	
	@Override
	/**
	 * If list uses search feature then determine a list feed using search
	 */
	public String getListEntriesFeedPath(QueryArguments query, PageArguments page) throws Exception
	{
		// The view is looked up by the query's view id and cast to LCViewBase. A null view simply
		// fails the instanceof test below.
		LCViewBase view = (LCViewBase) getView(query.getViewId());
		// All three conditions must hold to switch to search: the view is an SSViewBase, its
		// useSearchFeature() returns true, and the search term is non-empty. Otherwise the flag
		// keeps whatever value it already had.
		if((view instanceof SSViewBase) && ((SSViewBase) view).useSearchFeature())
			if(!JTextUtil.IsNullOrEmpty(query.getSearchTerm()))
				shouldUseSearchFeature = true;
		
		return super.getListEntriesFeedPath(query, page);
	}

	@Override
	/**
	 * If list uses search feature then determine a list feed using search
	 */
	public String getFeedPath()
	{
		if(shouldUseSearchFeature)
			return("/atom");
		return super.getFeedPath();
	}
	
	/**********************************************************************************************************************************/
	/*  abstract methods and classes
	/**********************************************************************************************************************************/

	// REQUIRED
	protected abstract IViewDescriptor[] createViews();

	// REQUIRED
	protected abstract String getSearchListId();

	// REQUIRED
	protected abstract String getListId();

	// REQUIRED
	protected abstract static class SSViewBase extends LCViewBase
	{
		public SSViewBase(LCConnector connector)
		{
			super(connector);
		}
		
		/**
		 * Defaults to true. A subclass can override it to false so that a search term alone does
		 * not switch the list to the search feed.
		 */
		public boolean useSearchFeature()
		{
			return true;
		}
	}

	/**********************************************************************************************************************************/
	/*  special search inheritable classes
	/**********************************************************************************************************************************/

	protected abstract static class SpecialSearchViewBase extends SSViewBase
	{
		public SpecialSearchViewBase(LCConnector connector)
		{
			super(connector);
		}
		
		// OPTIONAL 
		public String getGroup()
		{
			// Reports the fixed group name "SpecialSearch".
			return "SpecialSearch";
		}

		/**
		 * The returned value is placed in the component= parameter without URL encoding.
		 */
		protected abstract String getComponent();
		
		// REQUIRED
		protected abstract String getNonSearchListServicePathAndQuery(QueryArguments query, PageArguments page) throws Exception;
	}

	/**********************************************************************************************************************************/

	protected abstract static class PublicSpecialSearch extends SpecialSearchViewBase
	{
		public PublicSpecialSearch(LCConnector connector)
		{
			super(connector);
		}
		
		// IMPLEMENTED
		public boolean isUserSpecific()
		{
			return false;
		}

		// IMPLEMENTED
		@Override
		public String getListServicePathAndQuery(QueryArguments query, PageArguments page) throws Exception
		{
			// Example: component "files", search term "a b" and tag "x" give
			// "/search/results?component=files&query=a+b&<page params>&tag=x". URLEncoder turns
			// the space into '+'.
			if(!JTextUtil.IsNullOrEmpty(query.getSearchTerm())) // special search isn't executed when there is no query specified
			{
				String path = "/search/results?component=" + getComponent() + '&' +
				"query=" + URLEncoder.encode(query.getSearchTerm(), "UTF-8") + '&' +
				getPageQueryParams(page);
				if(!JTextUtil.IsNullOrEmpty(query.getTag()))
					path += "&tag=" + URLEncoder.encode(query.getTag(), "UTF-8");
				return path;
			}
			else
				return getNonSearchListServicePathAndQuery(query, page);
		}
		
		// IMPLEMENTED
		@Override
		public String getTagsServicePathAndQuery(QueryArguments query) throws Exception
		{
			// The tags path is always built; the query parameter is added only when a search term
			// is present.
			String path = "/search/facets/tags?component=" + getComponent();
			if (!JTextUtil.IsNullOrEmpty(query.getSearchTerm()))
			{
				path += "&query=" + URLEncoder.encode(query.getSearchTerm(), "UTF-8");
			}
			return path;
		}
	}	

	/**********************************************************************************************************************************/

	protected abstract static class MySpecialSearch extends SpecialSearchViewBase
	{
		public MySpecialSearch(LCConnector connector)
		{
			super(connector);
		}
		
		// IMPLEMENTED
		public boolean isUserSpecific()
		{
			return true;
		}

		// IMPLEMENTED
		@Override
		public String getListServicePathAndQuery(QueryArguments query, PageArguments page) throws Exception
		{
			if(!JTextUtil.IsNullOrEmpty(query.getSearchTerm()))
			{
				// getUserQueryArg prefers the user id over the email and throws if both are empty.
				// That makes a user identity mandatory for a user-specific search.
				String path = "/mysearch/results?component=" + getComponent() + "&query=" + URLEncoder.encode(query.getSearchTerm(), "UTF-8") + "&" +
				LCUtil.getUserQueryArg(query.getUserId(), query.getUserEmail()) + '&' +
				getPageQueryParams(page);
				if(!JTextUtil.IsNullOrEmpty(query.getTag()))
					path += "&tag=" + URLEncoder.encode(query.getTag(), "UTF-8");
				return path;
			}
			else
				return getNonSearchListServicePathAndQuery(query, page);
		}

		// IMPLEMENTED
		@Override
		public String getTagsServicePathAndQuery(QueryArguments query) throws Exception
 		{
			// Unlike the results path, this builds the user argument even when there is no search
			// term, so it throws whenever both the user id and the email are empty.
			String path = "/mysearch/facets/tags?component=" + getComponent()  + '&' + LCUtil.getUserQueryArg(query.getUserId(), query.getUserEmail());
			if (!JTextUtil.IsNullOrEmpty(query.getSearchTerm()))
			{
				path += "&query=" + URLEncoder.encode(query.getSearchTerm(), "UTF-8");
			}
			return path;
		}
	}
}
