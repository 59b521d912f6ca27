/*
 * Finds the links whose source matches each selector string, adds them to the base job's result,
 * and rewrites each link's source from the parts parsed out of that string. All rewrites are
 * queued on one LinkOp and committed together after the loop. Each source gets two progress units,
 * one for the search and one split across its links' updates. With byExtraInfo set, the search key
 * is the text after '=' in the predecessor selector rather than the URI selector.
 */
package com.ibm.team.connector.ccbridge.ide.ui.jobs;

import com.ibm.team.connector.ccbridge.client.ClearCaseWorkItemOps;
import com.ibm.team.connector.ccbridge.common.ClearCaseWorkItemLink;
import com.ibm.team.connector.ccbridge.ide.ui.Messages;
import com.ibm.team.connector.ccbridge.ide.ui.WorkItemActionUtils;
import com.ibm.team.links.common.ILink;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;

import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;

public class FindAndUpdateLinksJob extends FindJobBase {

	private String[] m_srcs;
	private boolean m_byExtraInfo;
	private Object m_repo;

	public FindAndUpdateLinksJob(String name, String[] srcs, Object repo) {
		super(name);
		m_srcs = srcs;
		m_repo = repo;
		m_byExtraInfo = false;
	}

	public FindAndUpdateLinksJob(String name, String[] srcs, Object repo, boolean byExtraInfo) {
		super(name);
		m_srcs = srcs;
		m_repo = repo;
		m_byExtraInfo = byExtraInfo;
	}

	protected IStatus run(IProgressMonitor monitor) {
		m_result.clear();
		monitor.beginTask(getName(), m_srcs.length * 2);
		try {
			ClearCaseWorkItemOps.LinkOp linkOp = new ClearCaseWorkItemOps.LinkOp();
			for (String src : m_srcs) {
				String universalSel = WorkItemActionUtils.matchUriSelector(src);
				String friendlyName = WorkItemActionUtils.matchFriendlySelector(src);
				ClearCaseWorkItemLink linkType = WorkItemActionUtils.matchResourceType(src);
				String extraInfo = WorkItemActionUtils.matchPredecessorSelector(src);
				// Drops the predecessor selector when it already contains the URI selector, so it
				// is neither used as the search key nor written as extra info.
				if ((extraInfo != null) && (extraInfo.indexOf(universalSel) != -1)) {
					extraInfo = null;
				}

				try {
					String uri = universalSel;
					if (m_byExtraInfo) {
						if (extraInfo == null) {
							return Status.OK_STATUS;
						}
						// Takes the text after the first '='. With no '=', indexOf gives -1 and
						// the whole string is used.
						uri = extraInfo.substring(extraInfo.indexOf('=') + 1);
					}

					if (uri == null) {
						return Status.OK_STATUS;
					}

					Collection<ILink> links = ClearCaseWorkItemOps.findLinksBySource(uri, linkType, m_repo,
							new SubProgressMonitor(monitor, 1));
					m_result.addAll(links);
					IProgressMonitor subMonitor = new SubProgressMonitor(monitor, 1);
					subMonitor.beginTask("", links.size()); //$NON-NLS-1$
					try {
						for (ILink link : links) {
							try {
								ClearCaseWorkItemOps.updateLinkSource(link, universalSel, friendlyName, linkType,
										extraInfo, null, linkOp, new SubProgressMonitor(subMonitor, 1));
							} catch (Exception e) {
								StatusUtil.log(this, e);
							}
						}
					} finally {
						subMonitor.done();
					}
				} catch (Exception e) {
					return StatusUtil.newStatus(this, Messages.FindLinksJob_ERROR_FINDING_LINKS, e);
				}
			}
			try {
				// Commits every queued update at once. A failure here is reported as a save error,
				// while a search error returns earlier and the commit is not reached.
				linkOp.commit(monitor);
			} catch (Exception e) {
				return StatusUtil.newStatus(this, Messages.AssociateWorkItemsAction_ERROR_SAVING_LINKS, e);
			}
			return Status.OK_STATUS;
		} finally {
			monitor.done();
		}
	}
}
