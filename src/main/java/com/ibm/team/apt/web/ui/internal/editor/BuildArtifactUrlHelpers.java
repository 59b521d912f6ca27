package com.ibm.team.apt.web.ui.internal.editor;

import com.ibm.jdojo.jazz.ajax.Ajax;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.process.IProcessArea;

/**
 * Methods for creating URLs to the project and team area editors.
 *
 */
public class BuildArtifactUrlHelpers extends DojoObject {

	public static String TIMELINE_TABID = "com.ibm.team.process.web.Timelines"; //$NON-NLS-1$

	private static String ADMIN = "/admin"; //$NON-NLS-1$
	
	private static String PROJECT_AREA_ACTION = "#action=com.ibm.team.process.editProjectArea"; //$NON-NLS-1$

	private static String TEAM_AREA_ACTION = "#action=com.ibm.team.process.editTeamArea"; //$NON-NLS-1$

	/**
	 * 
	 * @param projectArea
	 * @param tabId
	 *            a Tab in the properties identified by TabId. possible values: {@link BuildArtifactUrlHelpers#TIMELINE_TABID
	 *            Timelines.}
	 */
	public static String projectAreaUrl(IUIItemHandle<? extends IProcessArea> projectArea, String tabId) {
		// The handle must be a project area. The item id is appended as is.
		assert projectArea.getType() == ItemType.ProjectArea;
		String paId = "&itemId=" + projectArea.getItemId(); //$NON-NLS-1$
		// With context root /ccm this gives
		// "/ccm/admin#action=com.ibm.team.process.editProjectArea&itemId=<id>".
		String url = Ajax.contextRoot() + ADMIN + PROJECT_AREA_ACTION + paId;
		// A null tabId opens the editor on its default tab.
		if (tabId != null) {
			url += "&tabId=" + tabId; //$NON-NLS-1$
		}
		return url;
	}

	/**
	 * @param teamArea
	 * @param projectArea
	 * @return the url
	 */
	public static String teamAreaUrl(IUIItemHandle<? extends IProcessArea> teamArea, IUIItemHandle<? extends IProcessArea> projectArea)
	{
		assert teamArea.getType() == ItemType.TeamArea;
		assert projectArea.getType() == ItemType.ProjectArea;

		String projectItemId = "&projectAreaItemId=" + projectArea.getItemId(); //$NON-NLS-1$
		String itemId = "&itemId=" + teamArea.getItemId(); //$NON-NLS-1$
		// itemId names the team area and projectAreaItemId its project area. Both sit in the URL
		// fragment.
		return Ajax.contextRoot() + ADMIN + TEAM_AREA_ACTION + itemId + projectItemId;
	}
}
