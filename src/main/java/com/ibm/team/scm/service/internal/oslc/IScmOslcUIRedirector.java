package com.ibm.team.scm.service.internal.oslc;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.rtc.service.oslc.OslcException;
import com.ibm.team.scm.common.IBaseline;

import java.net.URI;

/**
 * Maps SCM items to the web UI addresses that OSLC clients are redirected to.
 */
public interface IScmOslcUIRedirector {
	/**
	 * Compute the Web UI URL for a baseline
	 *
	 * @param baseline baseline
	 * @return URL for baseline's Web UI
	 * @throws TeamRepositoryException
	 */
	public URI computeBaselineWebUiUrl(IBaseline baseline) throws TeamRepositoryException, OslcException;
}
