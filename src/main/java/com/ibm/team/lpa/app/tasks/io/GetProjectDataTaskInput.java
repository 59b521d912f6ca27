package com.ibm.team.lpa.app.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import java.net.URI;

import org.apache.http.protocol.HttpContext;

public class GetProjectDataTaskInput extends AbstractTaskIO {
	public GetProjectDataTaskInput(IExecutionContext context) {
		super(context);
	}

	private static final String NS = GetProjectDataTaskInput.class.getCanonicalName() + ".";

	/*=======================================================
	 * Attribute names
	 *=======================================================
	 */
	/**
	 * RRC admin context
	 */
	private static final String ADMIN_CONTEXT = NS + "ADMIN_CONTEXT";
	/**
	 * Holds the URI given to setProjectResourcesUri, which is read back through getUriAttribute.
	 */
	private static final String PROJECT_RESOURCES_URI = NS + "PROJECT_RESOURCES_URI";

	private static final String PROJECT_NAME = NS + "PROJECT_NAME";

	/**
	 * REF_ID here and REF_ID in GetProjectDataTaskOutput are separate keys because of the
	 * class-name prefixes. The value must be copied across explicitly.
	 */
	private static final String REF_ID = NS + "REF_ID";

	@Override
	public void clear() {
		// Removes all four keys. A key added above must also be added here, or it survives
		// clear().
		removeAttribute(REF_ID);
		removeAttribute(PROJECT_RESOURCES_URI);
		removeAttribute(PROJECT_NAME);
		removeAttribute(ADMIN_CONTEXT);
	}

	/**
	 * Project resources {@link URI}
	 * @param projectResourcesUri
	 */
	public void setProjectResourcesUri(URI projectResourcesUri) {
		setAttribute(PROJECT_RESOURCES_URI, projectResourcesUri);
	}

	/**
	 * Project resources {@link URI}
	 * @return
	 */
	public URI getProjectResourcesUri() {
		return getUriAttribute(PROJECT_RESOURCES_URI);
	}

	/**
	 * Project name
	 * @param projectName
	 */
	public void setProjectName(String projectName) {
		setAttribute(PROJECT_NAME, projectName);
	}

	/**
	 * Project name
	 * @return
	 */
	public String getProjectName() {
		return getStringAttribute(PROJECT_NAME);
	}

	/**
	 * Get RRC admin context
	 * @return
	 */
	public HttpContext getAdminHttpContext() {
		return getHttpContextAttribute(ADMIN_CONTEXT);
	}

	/**
	 * RRC admin context
	 * @param adminHttpContext
	 */
	public void setHttpContext(HttpContext adminHttpContext) {
		// Stores the value under ADMIN_CONTEXT, so it comes back only through getAdminHttpContext.
		// The setter and getter names do not match.
		setAttribute(ADMIN_CONTEXT, adminHttpContext);
	}
	
	/**
	 * ID of project which can be used to cross reference other sources 
	 * @return
	 */
	public String getRefId() {
		return getStringAttribute(REF_ID);
	}

	/**
	 * ID of project which can be used to cross reference other sources
	 * @param refId
	 */
	public void setRefId(String refId) {
		setAttribute(REF_ID, refId);
	}
}
