/*
 * Re-points or creates work item links for a set of checked-in ClearCase source strings, then
 * moves their task associations to one target work item. For each source it parses the URI,
 * friendly, type and predecessor selectors. It looks for existing links first through the
 * predecessor and then through the source itself, and rewrites their sources; only when neither
 * finds a link does it create a new one to the target. All changes are gathered in one
 * CheckinLinkOp and written in a single commit at the end, so an error before that returns a
 * failure status without saving anything.
 */
package com.ibm.team.connector.ccbridge.ide.ui.jobs;

import com.ibm.team.connector.ccbridge.client.ClearCaseWorkItemOps;
import com.ibm.team.connector.ccbridge.common.ClearCaseWorkItemLink;
import com.ibm.team.connector.ccbridge.ide.ui.Messages;
import com.ibm.team.connector.ccbridge.ide.ui.TaskProviderCallbackProxy;
import com.ibm.team.connector.ccbridge.ide.ui.WorkItemActionUtils;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.ILink;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;

public class CheckinLinksUpdateJob extends FindJobBase {
	public static final String EMPTY_STR = "";
	private final String[] m_srcs;
	private final IWorkItemHandle m_tgt;
	private Object m_repo;
	private final boolean m_predIsCheckout;
		
	public CheckinLinksUpdateJob(String name, String[] srcs, IWorkItemHandle tgt, Object repo, boolean predIsCheckout)
	{
		super(name);
		
		m_srcs = srcs;
		m_tgt = tgt;
		m_repo = repo;
		m_predIsCheckout = predIsCheckout;
	}
	
	/**
	 * Besides committing the link changes, it records which old work items each source was linked
	 * to, so their associations can be replaced by associations to the new work item.
	 */
	public static class CheckinLinkOp extends ClearCaseWorkItemOps.LinkOp {
		/**
		 * Maps an old work item's ID to the URI selectors whose links pointed at it.
		 */
		private Map<UUID, List<String>> updateMap;
		/**
		 * Every selector that should end up associated with the new work item; since this is a
		 * set, repeated selectors collapse into one.
		 */
		Set<String> allUniversalSels;
		private final IWorkItemHandle newWorkItemHandle;
		private String name;

		public CheckinLinkOp(String name, IWorkItemHandle newHandle)
		{
			this.name = name;
			newWorkItemHandle = newHandle;
			updateMap = new HashMap<UUID,List<String>>();
			allUniversalSels = new HashSet<String>();
		}
		
		public void update(UUID uuid, String universalSel)
		{
			List<String> universalSels = updateMap.get(uuid);
			if (universalSels == null) {
				universalSels = new LinkedList<String>();
				updateMap.put(uuid, universalSels);
			}
			universalSels.add(universalSel);
		}

		public void addSrcVer(String universalSel)
		{
			allUniversalSels.add(universalSel);
		}
		
		@Override
		public void commit(IProgressMonitor monitor) throws Exception {
			// Three units of work: the link commit, removing old associations, and adding the new
			// ones.
			monitor.beginTask(name, 3);
			try {
				super.commit(new SubProgressMonitor(monitor, 1));
				// With no new target, only the link changes are committed and associations are
				// left as they are.
				if (newWorkItemHandle != null) {
					IProgressMonitor rmMonitor = new SubProgressMonitor(monitor, 1);
					rmMonitor.beginTask(name, updateMap.size());
					for (UUID uuid : updateMap.keySet()) {
						List<String> universalSels = updateMap.get(uuid);
						// Builds a handle for the old work item in the same repository origin as
						// the new one.
						IWorkItemHandle workItemHandle = (IWorkItemHandle) IWorkItem.ITEM_TYPE.createItemHandle(newWorkItemHandle.getOrigin(), uuid, null);
						TaskProviderCallbackProxy.removeTaskAssociations(universalSels, Collections.singletonMap(workItemHandle, EMPTY_STR), new SubProgressMonitor(rmMonitor, 1));
						allUniversalSels.addAll(universalSels);
					}
					TaskProviderCallbackProxy.addTaskAssociations(new ArrayList<String>(allUniversalSels), Collections.singletonList(newWorkItemHandle), new SubProgressMonitor(monitor, 1));
				}
			} finally {
				monitor.done();
			}
		}
	}
	
	@Override
    protected IStatus run(IProgressMonitor monitor)
    {
		m_result.clear();
		
		CheckinLinkOp linkOp = new CheckinLinkOp(getName(), m_tgt);
		for (String src : m_srcs)
		{
			String universalSel = WorkItemActionUtils.matchUriSelector(src);
			String friendlyName = WorkItemActionUtils.matchFriendlySelector(src);
			ClearCaseWorkItemLink linkType = WorkItemActionUtils.matchResourceType(src);
			String extraInfo = WorkItemActionUtils.matchPredecessorSelector(src);
			// A predecessor selector that contains the source's own selector is treated as no
			// predecessor.
			if (extraInfo != null && extraInfo.indexOf(universalSel) != -1) {
				extraInfo = null;
			}
			
			try
			{
				if (extraInfo != null) {
					// Takes the text after the first '='; with no '=', indexOf gives -1, so
					// substring(0) keeps the whole string.
					String uri = extraInfo.substring(extraInfo.indexOf('=') + 1);
					Collection<ILink> links;
					// For a checked-out predecessor, links are found by their source; otherwise
					// they are found by their extra info.
					if (m_predIsCheckout) {
						links = ClearCaseWorkItemOps.findLinksBySource(uri, linkType, m_repo, monitor);
					} else {
						links = ClearCaseWorkItemOps.findLinksByExtraInfo(uri, linkType, m_repo, monitor);
					}
					if (updateLinkSources(links, universalSel, friendlyName, linkType, extraInfo, m_tgt, linkOp, monitor) > 0) { // Managed to update at least one link? Continue to next source element...
						continue;
					}
				}
				if (universalSel != null) {
					Collection<ILink> links = ClearCaseWorkItemOps.findLinksBySource(universalSel, linkType, m_repo, monitor);
					if (updateLinkSources(links, universalSel, friendlyName, linkType, extraInfo, m_tgt, linkOp, monitor) > 0) { // Managed to update at least one link? Continue to next source element...
						continue;
					}
				}

				// With no target, a source that matched no link is left without one.
				if (m_tgt != null) {
					try
					{
						linkOp.add(ClearCaseWorkItemOps.createLink(universalSel, friendlyName, linkType, extraInfo, m_tgt, monitor));
						linkOp.addSrcVer(universalSel);
					}
					catch (Exception e)
					{
						// Returning here drops every change queued so far, because commit is never
						// reached.
						return StatusUtil.newStatus(this, Messages.AssociateWorkItemsAction_ERROR_SAVING_LINKS, e);
					}
				}
			} catch (Exception e)
			{
				return StatusUtil.newStatus(this, Messages.FindLinksJob_ERROR_FINDING_LINKS, e);
			}
		}
		
		try
		{
			linkOp.commit(monitor);
		}
		catch (Exception e)
		{
			return StatusUtil.newStatus(this, Messages.AssociateWorkItemsAction_ERROR_SAVING_LINKS, e);
		}
		finally {
			monitor.done();
		}

		return Status.OK_STATUS;
	}
	
	/**
	 * Rewrites each link's source and records the link's target item ID for association removal,
	 * then returns how many links were tried. A link that throws is logged but still counted: for
	 * two links where one fails, the result is 2, and run creates no new link for that source.
	 */
	private int updateLinkSources(Collection<ILink> links, String universalSel, String friendlyName, ClearCaseWorkItemLink linkType, String extraInfo, IWorkItemHandle newTargetHandle, CheckinLinkOp linkOp, IProgressMonitor monitor) {
		int linkCount = 0;
		if (links != null && links.size() > 0) {
			for (ILink link : links) {
				try {
					ClearCaseWorkItemOps.updateLinkSource(link, universalSel, friendlyName, linkType, extraInfo, newTargetHandle, linkOp, monitor);
					linkOp.update(((IItemReference) link.getTargetRef()).getReferencedItem().getItemId(), universalSel);
				} catch (Exception e) {
					StatusUtil.log(this, e);
				}
				linkCount++;
			}
			return linkCount;
		} // else empty list returned.
		return linkCount;
	}
}
