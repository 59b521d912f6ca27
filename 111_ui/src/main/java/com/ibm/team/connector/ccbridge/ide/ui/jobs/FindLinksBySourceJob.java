/*
 * Finds the links whose source is the URI selector of each given string and gathers them into the
 * base job's result. Each source takes one progress unit, and the first failed search ends the job
 * with an error status.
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
import org.eclipse.core.runtime.SubProgressMonitor;

public class FindLinksBySourceJob extends FindJobBase {

	private String[] m_srcs;
	private Object m_repo;

	public FindLinksBySourceJob(String name, String[] srcs, Object repo) {
		super(name);
		m_srcs = srcs;
		m_repo = repo;
	}

	protected IStatus run(IProgressMonitor monitor) {
		m_result.clear();

		// A null or empty source list ends at once with an empty result, before any progress task
		// is begun.
		if ((m_srcs == null) || (m_srcs.length == 0)) {
			return Status.OK_STATUS;
		}
		// The resource type is read from the first string only, and that link type is used for
		// every search even if later strings differ.
		ClearCaseWorkItemLink linkType = WorkItemActionUtils.matchResourceType(m_srcs[0]);

		monitor.beginTask(getName(), m_srcs.length);
		try {
			for (String src : m_srcs) {
				String universalSel = WorkItemActionUtils.matchUriSelector(src);
				try {
					m_result.addAll(ClearCaseWorkItemOps.findLinksBySource(universalSel, linkType, m_repo,
							new SubProgressMonitor(monitor, 1)));
				} catch (Exception e) {
					return StatusUtil.newStatus(this, Messages.FindLinksJob_ERROR_FINDING_LINKS, e);
				}
			}
		} finally {
			monitor.done();
		}
		return Status.OK_STATUS;
	}
}
