/*
 * View of one person's updates, which queries the person stories endpoint with a user argument,
 * one-based paging and the optional source filter. It reports itself as user-specific and offers
 * no tag service.
 */
package com.ibm.team.social.lotus.connections;

import com.ibm.team.social.common.contentlibrary.social.PageArguments;
import com.ibm.team.social.common.contentlibrary.social.QueryArguments;
import com.ibm.team.social.lotus.connections.nls.Messages;

public class MyUpdates extends UpdatesBase{
	
	public MyUpdates(LCConnector connector, String source){
		super(connector, source);
	}
	
	@Override
	public String getName(){
		return Messages.LCViewBase_MyUpdates_Name;
	}

	@Override
	public String getId(){
		return "MyUpdates"; //$NON-NLS-1$
	}
	
	@Override
	public boolean isUserSpecific(){
		return true;
	}
	
	@Override
	public String getListServicePathAndQuery(QueryArguments query, PageArguments page) throws Exception {
		// Example: user arg "x", page start 40, size 20 and no source give
		// "/stories/public?person?x&page=3&ps=20" with the person path, that is
		// "/stories/public/person?x&page=3&ps=20".
		return "/stories/public/person?" + LCUtil.getUserQueryArg(query.getUserId(), query.getUserEmail()) + "&" + getPageQueryParams(page) + sourceParameter;
	}
	
	@Override
	public String getTagsServicePathAndQuery(QueryArguments query){
		return null;  // updates don't have tags
	}
}
