/*
 * Collects the version-to-work-item links whose extra info matches the URI selector of each source
 * string, adding them to the base job's result. The first failed search ends the job with an error
 * status, and links already gathered stay in the result.
 */
package com.ibm.team.connector.ccbridge.ide.ui.jobs;

import com.ibm.team.connector.ccbridge.client.ClearCaseWorkItemOps;
import com.ibm.team.connector.ccbridge.common.ClearCaseWorkItemLink;
import com.ibm.team.connector.ccbridge.ide.ui.Messages;
import com.ibm.team.connector.ccbridge.ide.ui.WorkItemActionUtils;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class FindLinksByExtraInfoJob extends FindJobBase {

	private String[] m_srcs;
	private Object m_repo;

	public FindLinksByExtraInfoJob(String name, String[] srcs, Object repo) {
		super(name);
		m_srcs = srcs;
		m_repo = repo;
	}

	protected IStatus run(IProgressMonitor monitor) {
		m_result.clear();

		for (String src : m_srcs) {
			try {
				// Only the URI part of each source string is used as the search key.
				String selector = WorkItemActionUtils.matchUriSelector(src);
				m_result.addAll(ClearCaseWorkItemOps.findLinksByExtraInfo(selector,
						ClearCaseWorkItemLink.VER_WI_LINK_TYPE, m_repo, monitor));
			} catch (Exception e) {
				return StatusUtil.newStatus(this, Messages.FindLinksJob_ERROR_FINDING_LINKS, e);
			}
		}
		return Status.OK_STATUS;
	}
}
