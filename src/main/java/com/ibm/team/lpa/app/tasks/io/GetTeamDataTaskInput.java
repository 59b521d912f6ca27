package com.ibm.team.lpa.app.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import java.net.URI;

import org.apache.http.protocol.HttpContext;

public class GetTeamDataTaskInput extends AbstractTaskIO {
	public GetTeamDataTaskInput(IExecutionContext context) {
		super(context);
	}

	/**
	 * The prefix makes this HTTP_CONTEXT key distinct from the same-named keys of other task IO
	 * classes, so the context must be set on this input itself.
	 */
	private static final String NS = GetTeamDataTaskInput.class.getCanonicalName() + ".";

	/*=======================================================
	 * Attribute names
	 *=======================================================
	 */
	/**
	 * The team {@link URI} to process
	 */
	private static final String TEAM_URI = NS + "TEAM_URI";

	/**
	 * RRC admin context
	 */
	private static final String HTTP_CONTEXT = NS + "HTTP_CONTEXT";

	@Override
	public void clear() {
		// Removes both keys. Keep this list complete when adding attributes.
		removeAttribute(TEAM_URI);
		removeAttribute(HTTP_CONTEXT);
	}

	/**
	 * RRC context through {@link HttpContext}.
	 * @return
	 */
	public HttpContext getHttpContext() {
		return getHttpContextAttribute(HTTP_CONTEXT);
	}

	/**
	 * RRC admin context.
	 * @param httpContext
	 */
	public void setHttpContext(HttpContext httpContext) {
		setAttribute(HTTP_CONTEXT, httpContext);
	}

	/**
	 * The team {@link URI} to process.
	 * @return
	 */
	public URI getTeamUri() {
		return getUriAttribute(TEAM_URI);
	}

	/**
	 * Set the team {@link URI} to be processed.
	 * @param teamUri
	 */
	public void setTeamUri(URI teamUri) {
		setAttribute(TEAM_URI, teamUri);
	}
}
