/*
 * Removes links between ClearCase sources and work items as an Eclipse job, then drops the
 * matching task associations. The links come either as a fixed collection or from a finder job;
 * found links are compared with the sources' universal selectors, can be offered to a selection
 * prompt, and can be validated so that every provider-backed source keeps at least one link. Work
 * item ids are gathered from the links before removal, and task associations are cleared after it.
 */
package com.ibm.team.connector.ccbridge.ide.ui.jobs;

import com.ibm.team.connector.ccbridge.client.ClearCaseWorkItemOps;
import com.ibm.team.connector.ccbridge.ide.ui.Messages;
import com.ibm.team.connector.ccbridge.ide.ui.TaskProviderCallbackProxy;
import com.ibm.team.connector.ccbridge.ide.ui.TaskProviderFactory;
import com.ibm.team.connector.ccbridge.ide.ui.WorkItemActionUtils;
import com.ibm.team.links.common.ILink;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;

public class RemoveLinksJob extends Job {
	private FindJobBase m_input = null;
	private String[] m_srcs;
	/**
	 * Starts empty in the finder constructors, is filled by getFindResult, and may be replaced by
	 * the prompt's selection.
	 */
	private Collection<ILink> m_links;
	private LinkSelectionAdapter m_dialogPrompt;
	private LinkVerificationReportAdapter m_validate;

	public RemoveLinksJob(String name, String[] srcs, Collection<ILink> links) {
		super(name);
		m_srcs = srcs;
		m_links = links;
	}

	public RemoveLinksJob(String name, String[] srcs, FindJobBase job, LinkSelectionAdapter dialogPrompt, LinkVerificationReportAdapter validate) {
		super(name);
		m_input = job;
		m_srcs = srcs;
		m_links = new HashSet<ILink>();
		m_dialogPrompt = dialogPrompt;
		m_validate = validate;
	}

	public RemoveLinksJob(String name, String[] srcs, FindJobBase job) {
		this(name, srcs, job, null, null);
	}

	protected IStatus run(IProgressMonitor monitor) {
		Collection<ILink> rawLinks = new ArrayList<ILink>();
		try {
			// Four units in total: one for the intersection, one for removal and two for the task
			// associations.
			monitor.beginTask(getName(), 4);
			if (m_input != null) {
				IStatus inputStatus = m_input.getFindResult(m_links);
				if (inputStatus == null || !inputStatus.isOK()) {
					return Status.CANCEL_STATUS;
				}
				if (m_srcs != null) {
					// Snapshot of every found link, used later to work out which links would
					// survive the removal.
					rawLinks.addAll(m_links);
					ClearCaseWorkItemOps.computeIntersection(getUniversalSelectors(Arrays.asList(m_srcs)), m_links, new SubProgressMonitor(monitor, 1));
				}
			}
			// If nothing was found, the job ends successfully without removing anything.
			if (m_links == null || m_links.isEmpty()) {
				return Status.OK_STATUS;
			}

			if (m_dialogPrompt != null) {
				Collection<ILink> selectedLinks = m_dialogPrompt.selectLinks(m_links);
				// An empty selection ends with OK rather than cancel, and nothing is removed.
				if (selectedLinks.isEmpty()) {
					return Status.OK_STATUS;
				}
				m_links = selectedLinks;
			}

			if (m_validate != null && m_srcs != null) {
				// rawLinks now holds only the links that would remain after removal.
				rawLinks.removeAll(m_links);
				List<String> srcFailing = findSrcsMissingFromLinks(rawLinks, Arrays.asList(m_srcs));
				if (srcFailing != null && srcFailing.size() > 0) {
					// A validation failure returns the adapter's status before anything is
					// removed.
					return m_validate.report(srcFailing);
				}
			}
			// Find work item handles for taskMapping
			Map<IWorkItemHandle, String> workItems = new HashMap<IWorkItemHandle, String>();
			// Ids are taken from the links' target references before removeLinks runs; with no
			// factory or no sources, the map stays empty.
			if (TaskProviderFactory.getFactory() != null && m_srcs != null) {
				Map<IWorkItemHandle, ILink> handles = ClearCaseWorkItemOps.findWorkItemHandles(m_links);
				for (IWorkItemHandle handle : handles.keySet()) {
					String id = handles.get(handle).getTargetRef().getExtraInfo();
					// Missing extra info is stored as an empty id rather than null.
					workItems.put(handle, ((id != null) ? id: ""));
				}
			}
			ClearCaseWorkItemOps.removeLinks(m_links, new SubProgressMonitor(monitor, 1));

			if (m_srcs != null) {
				// Reached only if removeLinks did not throw, so associations are never dropped for
				// links that are still present.
				TaskProviderCallbackProxy.removeTaskAssociations(Arrays.asList(m_srcs), workItems, new SubProgressMonitor(monitor, 2));
			}
		} catch(Exception e) {
			// Every exception becomes an error status; the finally block calls done on the monitor
			// on early returns as well.
			return StatusUtil.newStatus(this, Messages.RemoveWorkItemsAction_ERROR_REMOVING_LINKS, e);
		} finally {
			monitor.done();
		}
		return Status.OK_STATUS;
	}

	/**
	 * Keeps the input order, one selector per source, so the result lines up index-for-index with
	 * ccResources.
	 */
	private static List<String> getUniversalSelectors(List<String> ccResources) {
		List<String> universalSelectors = new ArrayList<String>();

		for (String src : ccResources) {
			String universalSel = WorkItemActionUtils.matchUriSelector(src);
			universalSelectors.add(universalSel);
		}

		return universalSelectors;
	}

	/**
	 * Returns the provider-backed sources whose selector matches no link's source URI, or null
	 * when none fail. Example: srcs [a, b], providers ["p", ""], links sourced only at b's
	 * selector gives [a].
	 */
	private static List<String> findSrcsMissingFromLinks(Collection<ILink> links, List<String> srcs) throws Exception {
		List<String> providerNames = TaskProviderCallbackProxy.getTaskProviderNames(srcs);
		List<String> srcsValidationFailed = new ArrayList<String>();

		if(providerNames != null) {
			List<String> srcsToValidate = new ArrayList<String>();

			//only tasks that are provided by a provider can be validated
			for(int i = 0; i < providerNames.size(); i++) {
				String providerName = providerNames.get(i);
				if(providerName != null && providerName.length() > 0) {
					srcsToValidate.add(srcs.get(i));
				}
			}
			for (String src : srcsToValidate) {
				String selector = WorkItemActionUtils.matchUriSelector(src);
				for (ILink link : links) {
					if (link.getSourceRef().createURI().toString().equals(selector)) {
						// Setting selector to null marks that a match was found, so this source
						// passes.
						selector = null;
						break;
					}
				}
				if (selector != null) {
					srcsValidationFailed.add(src);
				}
			}
		}

		return (srcsValidationFailed.size() > 0) ? srcsValidationFailed : null;
	}

	public interface LinkSelectionAdapter {
		/**
		 * Returning an empty collection makes the job finish with OK and remove nothing.
		 */
		Collection<ILink> selectLinks(Collection<ILink> links) throws TeamRepositoryException;
	}

	public interface LinkVerificationReportAdapter {
		/**
		 * The returned status becomes the job's result, and no links are removed.
		 */
		IStatus report(Collection<String> failingSrcs);
	}
}
