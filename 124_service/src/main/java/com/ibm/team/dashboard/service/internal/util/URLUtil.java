package com.ibm.team.dashboard.service.internal.util;

import com.ibm.team.dashboard.common.internal.Dashboard;
import com.ibm.team.dashboard.common.internal.Scope;
import com.ibm.team.jfs.app.discovery.utils.RootServicesUtil;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class URLUtil {

	private static final Log LOG = LogFactory.getLog(URLUtil.class);

	/**
	 * Builds a client-side fragment. Personal dashboards use the dashboard ID, team dashboards use
	 * the slash-joined escaped team path, and any other scope gets only the action. Example: path
	 * [A, B c] gives "#action=com.ibm.team.dashboard.viewDashboard&team=A/B%20c".
	 */
	public static final String getDashboardHref(Dashboard dashboard, AbstractService service) throws TeamRepositoryException {
		StringBuffer buf = new StringBuffer();
		buf.append("#action="); //$NON-NLS-1$
		buf.append("com.ibm.team.dashboard.viewDashboard"); //$NON-NLS-1$
		switch (dashboard.getScope().getValue()) {
		case 0: // personal
			buf.append("&id=" + dashboard.getItemId().getUuidValue()); //$NON-NLS-1$
			break;
		case 1: // team
			ITeamAreaHandle teamAreaHandle = (ITeamAreaHandle) dashboard.getScopeItem();
			ITeamArea teamArea = (ITeamArea) ((IRepositoryItemService) service.getService(IRepositoryItemService.class)).fetchItem(teamAreaHandle, IRepositoryItemService.COMPLETE);
			buf.append("&team="); //$NON-NLS-1$
			IProjectAreaHandle projectAreaHandle = teamArea.getProjectArea();
			// The project area is needed for its team area hierarchy, which the path walk uses to
			// find each parent.
			IProjectArea projectArea = (IProjectArea) ((IRepositoryItemService) service.getService(IRepositoryItemService.class)).fetchItem(projectAreaHandle, IRepositoryItemService.COMPLETE);
			List<String> teamPath = ProcessUtil.getTeamAreaPath(teamArea, projectArea.getTeamAreaHierarchy(), service);
			Iterator<String> iter = teamPath.iterator();
			boolean isFirst = true;
			while (iter.hasNext()) {
				if (!isFirst) {
					buf.append('/');
				}
				isFirst = false;
				buf.append(iter.next());
			}
			break;
		default:
			break;
		}
		return buf.toString();
	}
	
	/**
	 * Returns the URL that securityContext will understand.
	 * 
	 * @param dashboardItem
	 * @param rootServices
	 * @param context
	 * @return
	 */
	public static String getSecurityContextUrl(Dashboard dashboardItem, RootServicesUtil rootServices, AbstractService context) throws TeamRepositoryException {
		int scope = dashboardItem.getScope().getValue();
		
		if (scope == 0) { // personal
			IContributorHandle contributorHandle = (IContributorHandle)dashboardItem.getScopeItem();
			
			// A personal dashboard in the public context maps to the _PUBLIC_CONTEXT token instead
			// of its owner's URI.
			String contextId = dashboardItem.getContextId().getUuidValue();
			// if it's a public dashboard, return PUBLIC_CONTEXT token value
			if (contextId.equals(IContext.PUBLIC.getUuidValue())) {
				return "_PUBLIC_CONTEXT"; //$NON-NLS-1$
			}

			return ((IContributorService)context.getService(IContributorService.class)).getURIForContributor(contributorHandle);
		} else {
			// for team or project return public context
			return "_PUBLIC_CONTEXT"; //$NON-NLS-1$
		}
	}
	
	/**
	 * @param resourceUrl - A team repository resource URL
	 * @param context
	 * @return The resourceURL if resourceUrl is a URL that we can handle in no resource mode
	 */
	public static String getSecurityContextUrl(String resourceUrl, AbstractService context) {
		// A lookup error is treated like a non-contributor URL, so the caller gets
		// IllegalArgumentException in both cases.
		IContributorService contributorService = (IContributorService)context.getService(IContributorService.class);
		try {
			IContributorHandle contributorHandle = contributorService.getContributorForURI(resourceUrl);
			if (contributorHandle != null) {
				return resourceUrl;
			}
		} catch (TeamRepositoryException e) {}
		
		// We only understand contributor URLs. Fail otherwise
		throw new IllegalArgumentException("Invalid resource URL: " + resourceUrl + ". Only user URLs are currently supported."); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	/**
	 * Returns the URL that can be used by the REST-based security context resource check.
	 * The url will always point to either a contributor, team area or project area.
	 * 
	 * @param dashboardItem
	 * @param rootServices
	 * @param context
	 * @return
	 * @throws TeamRepositoryException
	 */
	public static String getScopeUrl(Dashboard dashboardItem, RootServicesUtil rootServices, AbstractService context) throws TeamRepositoryException {
		return getScopeUrl(dashboardItem.getScope(), dashboardItem.getScopeItem(), rootServices, context);
	}
	
	/**
	 * Returns the URL that can be used by the REST-based security context resource check.
	 * The url will always point to either a contributor, team area or project area.
	 * 
	 * @param scope
	 * @param scopeItem
	 * @param rootServices
	 * @param context
	 * @return
	 * @throws TeamRepositoryException
	 */
	public static String getScopeUrl(Scope scope, IItemHandle scopeItem, RootServicesUtil rootServices, AbstractService context) throws TeamRepositoryException {
		// Scope values are 0 personal, 1 team and 2 project. Team and project share the process
		// area lookup, and any other value throws.
		switch (scope.getValue()) {
		case 0: // personal
			IContributorService contributorService = (IContributorService)context.getService(IContributorService.class);
			return contributorService.getURIForContributor((IContributorHandle)scopeItem);
		case 1: // team
		case 2: // project
			IProcessServerService processService = (IProcessServerService)context.getService(IProcessServerService.class);
			return processService.getURIForProcessArea((IProcessAreaHandle)scopeItem);
		default:
			throw new IllegalArgumentException("Invalid scope value: " + scope);
		}
	}
	
	public static String getViewletDefinitionURL(String definitionId, String serverUrl) {
		return getViewletDefinitionURL(definitionId, serverUrl, false);
	}
	
	/**
	 * The legacy form escapes the server URL as the webUIRoot parameter but appends the definition
	 * ID unescaped.
	 */
	public static String getViewletDefinitionURL(String definitionId, String serverUrl, boolean useLegacyUrl) {
		if (useLegacyUrl) {
			String dashServiceId = "com.ibm.team.dashboard.common.internal.service.IDashboardRestService";
			return serverUrl + "/service/" + dashServiceId + "/viewletDefinitions?definitionIds=" + definitionId + "&webUIRoot=" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			+ URLUtil.escapeURLSegment(serverUrl);
		} else {
			return serverUrl + "/viewlet/" + definitionId; //$NON-NLS-1$
		}
	}
	
	public static String getViewletIconURL(String definitionId, String serverUrl) {
		return serverUrl + "/viewlet-image/" + definitionId; //$NON-NLS-1$
	}
	
	/**
	 * @param segment a segment of a path of a team area that is part of the URL of a dashboard to be opened
	 * @return the escaped segment as Dashboard clients expect
	 */
	public static String escapeURLSegment(String segment) {
		try {
			// URLEncoder form-encodes a space as '+', which this turns into %20 for path use. A
			// literal '+' is already encoded as %2B, so it is not affected. Example: "Team A+B"
			// becomes "Team%20A%2BB".
			return URLEncoder.encode(segment, "UTF-8").replace("+", "%20"); //encode space //$NON-NLS-1$ //$NON-NLS-2$
		} catch (UnsupportedEncodingException e) {
			String msg = new StringBuilder("Error escaping URL segment \"")
					.append(segment).append("\" for dashboard URL").toString();
			LOG.error(msg, e);
		}
		// Java requires UTF-8 support, so this unescaped fallback is reached only if encode
		// throws.
		return segment;
	}
}
