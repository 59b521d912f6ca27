package com.ibm.team.social.lotus.connections;

import com.ibm.team.social.common.JTextUtil;
import com.ibm.team.social.common.contentlibrary.social.IViewDescriptor;
import com.ibm.team.social.common.contentlibrary.social.PageArguments;
import com.ibm.team.social.common.contentlibrary.social.QueryArguments;

public abstract class LCViewBase implements IViewDescriptor {

	protected LCConnector connector;

	public LCViewBase(LCConnector connectorP){
		connector = connectorP; 
	}
		
	public String getIconLookup(){
		return "iconUrlByListId";
	}
	
	/**
	 * @return the name of this view for presenting to the user.
	 */
	public abstract String getName();

	/**
	 * @return the id of this view; this is used to identify the view and is
	 *         typically an invariant, not NL-language aware name.
	 */
	@Override
	public abstract String getId();
	
	/**
	 * @return additional categorization of the view, e.g. Updates, Files, Metrics, Wikis,
	 * 			for display to the user to visually categorize the different views
	 * 			Return null to suppress display
	 */
	public abstract String getGroup();	
	
	/**
	 * This view's data is specific to the user identified at the time the data is requested.
	 * If true, clients can choose not to cache this data, since it is user-changing
	 */
	@Override
	public abstract boolean isUserSpecific();	

	/**
	 * Is search-related data available from this view?
	 * This may or may not be distinct from whether tags are available from this view
	 */
	public boolean isSearchable(){
		return true;
	}	
	
	public boolean isDefault(){
		return false;
	}	
	
	
	/**
	 * @return <code>true</code> if data from this view should be controlled by whether auto-refresh is turned on.
	 */
	public boolean isAutoRefreshable(){
		return false;
	}	
	
	
	/**
	 * @return the URL for retrieving the data for this view that will supply tag information for filtering
	 * Used by content library to build UI, hence XML format.
	 */
	public abstract String getTagsServicePathAndQuery(QueryArguments query) throws Exception;	
	
	
	/**
	 * @return the URL for retrieving the XML for this view that will be processed and 
	 * 			returned to the client as JSON in a standardized format.
	 */
	public abstract String getListServicePathAndQuery(QueryArguments query, PageArguments page) throws Exception;
	
	
	
	/**
	 * Page number is start index divided by page size, truncated, plus one unless zero-based.
	 * Start 40 with size 20 gives 2 zero-based or 3 one-based; start 45 gives the same. A page
	 * size of 0 throws ArithmeticException.
	 */
	protected static int getPageNumber(PageArguments page, boolean zeroBased){
		return ((page.getPageStartIndex()/page.getPageSize()) + (zeroBased?0:1));
	}
	
	
	// the component rest apis are page-based
	protected static String getPageQueryParams(PageArguments page, boolean zeroBased){
		return "page=" + getPageNumber(page, zeroBased) + "&ps=" + page.getPageSize();
	}

	/**
	 * Defaults to one-based page numbers.
	 */
	protected static String getPageQueryParams(PageArguments page){
		return getPageQueryParams(page, false);
	}
	
	
	/**
	 * Always one-based and names the size "pageSize", unlike the "ps" form above. Sort parameters
	 * are added only for a non-empty sort expression, with direction "asc" or "desc" taken from
	 * getAscending.
	 */
	protected static String getPageParams(PageArguments page){
		String params = "page=" + getPageNumber(page, false) + "&pageSize=" + page.getPageSize();
		if (!JTextUtil.IsNullOrEmpty(page.getSortExpression())){
			params += "&sortBy=" + page.getSortExpression() + "&sortOrder=" + (page.getAscending()?"asc":"desc");
		}
		return params;
	}
	
}
