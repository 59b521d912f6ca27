/*
 * Opens one or more work items through the hyperlink framework as a background Eclipse job. The
 * targets come either directly as handles or from a finder job whose result is read only when this
 * job runs. Each handle becomes a relative item URI, and all the URIs are opened together under
 * one context built from the repository URI of the first target. A failed or missing find result
 * cancels the job, and any exception while building or opening the links becomes an error status.
 */
package com.ibm.team.connector.ccbridge.ide.ui.jobs;

import com.ibm.team.connector.ccbridge.client.ClearCaseWorkItemOps;
import com.ibm.team.connector.ccbridge.ide.ui.Messages;
import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks;
import com.ibm.team.foundation.rcp.core.hyperlinks.StandardContextProvider;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class OpenWorkItemsJob extends Job {
	private IWorkItemHandle[] m_tgts;
	private Object m_uiContext;
	/**
	 * Set only by the second constructor; when non-null, its find result replaces m_tgts at run
	 * time.
	 */
	private AbstractFindWorkItemJob m_input;
	
	public OpenWorkItemsJob(String name, Object uiContext, IWorkItemHandle[] tgts) {
		super(name);
		m_uiContext = uiContext;
		m_tgts = tgts;
	}
	
	public OpenWorkItemsJob(String name, Object uiContext, AbstractFindWorkItemJob input) {
		super(name);
		m_uiContext = uiContext;
		m_input = input;
	}
	
	@Override
	protected IStatus run(IProgressMonitor monitor) {
		if (m_input != null) {
			List<IWorkItemHandle> handles = new ArrayList<IWorkItemHandle>();
			// The finder fills handles; a null or non-OK status means there is nothing usable, so
			// the job reports cancel rather than error.
			IStatus inputStatus = m_input.getFindResult(handles);
			if (inputStatus == null || !inputStatus.isOK()) {
				return Status.CANCEL_STATUS;
			}
			m_tgts = handles.toArray(new IWorkItemHandle[0]);
		}

		// A null or empty target list falls through to OK without contacting the repository.
		if (m_tgts != null && m_tgts.length > 0) {
			try {
				List<URI> uris = new ArrayList<URI>(m_tgts.length);
				for (IWorkItemHandle h: m_tgts) {
					URI uri = Location.itemLocation(h,null).toRelativeUri();
					// Handles that yield no relative URI are skipped, so uris can be shorter than
					// m_tgts.
					if (uri != null) {
						uris.add(uri);
					}
				}
				// Only the first target's repository is used, so every URI is opened under this
				// one context.
				URI context = new URI(ClearCaseWorkItemOps.getRepoUri(m_tgts[0], monitor));
				StandardContextProvider contextProvider = new StandardContextProvider(null, new URIReference("context", "", context));
				contextProvider.setUIContext(m_uiContext);
				Hyperlinks.open(uris, contextProvider, monitor);
			} catch(Exception e) {
				// Any exception, including a malformed repository URI, is returned as an error
				// status instead of escaping the job.
				return StatusUtil.newStatus(Messages.OpenWorkItemsJob_ERROR_OPENING_WORK_ITEMS, e);
			}
		}
		return Status.OK_STATUS;
	}
}
