/*
 * Supplies web UI startup data naming the project area a page was loaded for. It reads the
 * X-Referer header of the current request, takes the text after "/projects/" as a project area
 * name, resolves it through the process service fetching only the item id, and returns that id
 * plus the area's configuration tag under the projectArea key. A header that doesn't match, a name
 * that doesn't resolve to a project area, or a repository error yields null instead of an object.
 */
package com.ibm.team.rtc.common.service.projectarea;

import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IWebUIInitializer;
import com.ibm.team.repository.service.internal.TeamServiceContext;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

public class ProjectAreaWebUIInitializer extends AbstractService implements IWebUIInitializer {
	private static final String REFERER_HEADER = "X-Referer";//$NON-NLS-1$
	private static final Pattern PROJECT_AREA_PATTERN = Pattern.compile(".*/projects/(.*)");//$NON-NLS-1$

	@SuppressWarnings("nls")
	public JSONObject getInitializationData() {
		JSONObject res = new JSONObject();

		try {
			HttpServletRequest request = getRequest();
			String referer = request == null ? null : request.getHeader(REFERER_HEADER);
			referer = referer == null ? "" : referer; // Call even if no proper
			// referer heading
			Matcher m = PROJECT_AREA_PATTERN.matcher(referer);

			if (!m.matches())
				return null;

			String projectAreaName = m.group(1);
			IProcessArea projectArea = getProcessService().findProcessArea(
					projectAreaName, new String[] { IItem.ITEM_ID_PROPERTY });

			// A null result or any area that isn't a project area handle ends here with null.
			if (!(projectArea instanceof IProjectAreaHandle))
				return null;

			JSONObject paData = new JSONObject();
			paData.put("id", projectArea.getItemId().getUuidValue());
			// The tag stays the same until the area is reported changed to the tag service, after
			// which a new one is generated.
			paData.put("configurationStateId", getProjectConfigurationService().getETag(((IProjectAreaHandle) projectArea)).getUuidValue());
			res.put("projectArea", paData);
		} catch (TeamRepositoryException ex) {
			this.getLog().error(ex.getLocalizedMessage(), ex);
			// Errors are logged and turned into null, the same result as no match.
			return null;
		}

		return res;
	}

	public HttpServletRequest getRequest() {
		return TeamServiceContext.getCurrent().getHttpServletRequest();
	}

	private IProcessServerService getProcessService() {
		return (IProcessServerService) getService(IProcessServerService.class);
	}
	
	
	private IProjectConfigurationETagService getProjectConfigurationService() {
		return (IProjectConfigurationETagService) getService(IProjectConfigurationETagService.class);
	}
}
