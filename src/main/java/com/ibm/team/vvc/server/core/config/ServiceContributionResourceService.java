package com.ibm.team.vvc.server.core.config;

import com.ibm.team.jfs.app.servlet.util.BaseServiceContributionResourceService;

import org.apache.http.HttpRequest;

/**
 * Exposes the service contribution resource (SCR), built from the template {@code scr.xml}.
 */
@Deprecated
public class ServiceContributionResourceService extends BaseServiceContributionResourceService {

	/**
	 * Every request gets the same template; the request itself is never looked at.
	 */
	protected String getTemplateFilename(final HttpRequest request) {
		return "scr.xml";
	}

}
