/*
 * View of top updates, querying the top stories endpoint with one-based paging and the optional
 * source filter. It offers no tag service.
 */
package com.ibm.team.social.lotus.connections;

import com.ibm.team.social.common.contentlibrary.social.PageArguments;
import com.ibm.team.social.common.contentlibrary.social.QueryArguments;
import com.ibm.team.social.lotus.connections.nls.Messages;

public class TopUpdates extends UpdatesBase {
	
	public TopUpdates(LCConnector connector, String source){
		super(connector, source);
	}
	
	@Override
	public String getName(){
		return Messages.LCViewBase_TopUpdates_Name;
	}

	@Override
	public String getId(){
		return "TopUpdates"; //$NON-NLS-1$
	}
	
	@Override
	public boolean isUserSpecific(){
		// Marked user-specific even though the path carries no user argument, so the result may be
		// treated as varying by user.
		return true;
	}
	
	@Override
	public String getListServicePathAndQuery(QueryArguments query, PageArguments page){
		return "/stories/top?" + getPageQueryParams(page) + sourceParameter;  
	}
	
	@Override
	public String getTagsServicePathAndQuery(QueryArguments query){
		return null;  // updates don't have tags
	}
	
}
