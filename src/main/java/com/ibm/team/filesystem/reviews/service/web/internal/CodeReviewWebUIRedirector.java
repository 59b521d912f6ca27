/*
 * Gives the web UI address for code review locations. hasWebUI accepts only locations whose item
 * type is a code review. getWebUIURI builds the compare page URL on the requesting repository with
 * the review's item ID, plus the first fileId and issueId query values when the location has them.
 */
package com.ibm.team.filesystem.reviews.service.web.internal;

import com.ibm.team.filesystem.reviews.common.ICodeReview;
import com.ibm.team.filesystem.reviews.service.web.ICodeReviewWebService;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractWebUIRedirectService;

import java.util.Map;

public class CodeReviewWebUIRedirector extends AbstractWebUIRedirectService
{

	public boolean hasWebUI(Location loc)
	{
		IItemType itemType = loc.getItemType();
		return ICodeReview.ITEM_TYPE.equals(itemType);
	}

	/**
	 * Returns null without an item handle. Example: item X with fileId F gives the repository URL,
	 * the compare page path, then ?itemId=X&fileId=F; extra values of a repeated parameter are
	 * dropped.
	 */
	public String getWebUIURI(Location loc) throws TeamRepositoryException
	{
		StringBuilder buf = new StringBuilder();
		IItemHandle crHandle = loc.getItemHandle();
		if (crHandle == null)
		{
			return null;
		}
		buf.append(getRequestRepositoryURL());
		buf.append("service/com.ibm.team.filesystem.reviews.service.web.ICodeReviewWebService/codeReviewCompare.html");
		buf.append("?itemId=");
		buf.append(crHandle.getItemId().getUuidValue());

		Map<String, String[]> qp = loc.getQueryParms();
		
		String[] fileIdVals = qp.get(ICodeReviewWebService.ISSUE_REQUEST_PARAM_FILE_ID);
		if(fileIdVals != null && fileIdVals.length >= 1)
		{
			buf.append('&');
			buf.append(ICodeReviewWebService.ISSUE_REQUEST_PARAM_FILE_ID);
			buf.append('=');
			buf.append(fileIdVals[0]);
		}
		
		String[] issueIdVals = qp.get(ICodeReviewWebService.ISSUE_REQUEST_PARAM_ISSUE_ID);
		if(issueIdVals != null && issueIdVals.length >= 1)
		{
			buf.append('&');
			buf.append(ICodeReviewWebService.ISSUE_REQUEST_PARAM_ISSUE_ID);
			buf.append('=');
			buf.append(issueIdVals[0]);
		}	

		return buf.toString();
	}
}
