/*
 * View of public updates, querying the public stories endpoint with one-based paging and the
 * optional source filter. It is not user-specific and has no tags.
 */
package com.ibm.team.social.lotus.connections;

import com.ibm.team.social.common.contentlibrary.social.PageArguments;
import com.ibm.team.social.common.contentlibrary.social.QueryArguments;
import com.ibm.team.social.lotus.connections.nls.Messages;

public class PublicUpdates extends UpdatesBase{
	
	public PublicUpdates(LCConnector connector, String source){
		super(connector, source);
	}
	
	@Override
	public String getName(){
		return Messages.LCViewBase_PublicUpdates_Name;
	}

	@Override
	public String getId(){
		return "PublicUpdates"; //$NON-NLS-1$
	}
	
	@Override
	public boolean isUserSpecific(){
		return false;
	}
		
	@Override
	public String getListServicePathAndQuery(QueryArguments query, PageArguments page){
		// Example: page start 0, size 25 and source "s" give
		// "/stories/public?page=1&ps=25&source=s".
		return "/stories/public?" + getPageQueryParams(page) + sourceParameter;
	}
	
	@Override
	public String getTagsServicePathAndQuery(QueryArguments query){
		return null;  // updates don't have tags
	}
	
}
