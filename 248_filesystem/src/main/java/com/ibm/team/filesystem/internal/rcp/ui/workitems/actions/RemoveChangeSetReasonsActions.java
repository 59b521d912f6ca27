/*
 * Removes the links between selected change sets and their work items or OSLC change requests. run
 * gathers change set handles from the selection and enqueues one repository operation. That
 * operation finds each change set's links and hands them to RelatedArtifacts, which groups them
 * per change set and resolves their targets. It then shows a checklist dialog on the UI thread.
 * The checked entries are split back by type: OSLC references have their back links removed before
 * the SCM links are deleted, while work items and unfetchable targets have their links deleted
 * through the work item manager.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.actions;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.internal.calm.OslcLinkUtil;
import com.ibm.team.filesystem.client.workitems.IFileSystemWorkItemManager;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.Messages;
import com.ibm.team.filesystem.ui.actions.RemoveChangeSetChangeRequestsAction;
import com.ibm.team.filesystem.ui.item.AdapterUtil;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetWrapper;
import com.ibm.team.internal.filesystem.ui.util.ItemIdComparator;
import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.IURIReference;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.ui.internal.utils.JFaceUtils;
import com.ibm.team.repository.rcp.ui.labelproviders.LabelProviders;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.links.ChangeSetLinks;
import com.ibm.team.scm.common.providers.ProviderFactory;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.dialogs.ListSelectionDialog;

public class RemoveChangeSetReasonsActions extends AbstractActionDelegate {

	/**
	 * Holds the links found for the chosen change sets and what their targets resolved to; the
	 * three lists are filled only by resolveArtifacts, so it must run before the dialog reads
	 * getAllResolvedArtifacts.
	 */
	class RelatedArtifacts {
		
		ITeamRepository repo;
		
		/**
		 * Every gathered link keyed by its change set; the lookups below walk this map to turn
		 * chosen targets back into links.
		 */
		Map<IChangeSetHandle, Collection<ILink>> changeSet2Links = new HashMap<IChangeSetHandle, Collection<ILink>>();

		List<IWorkItem> workItems = new ArrayList<IWorkItem>();
		List<LinkInfo> linkInfos = new ArrayList<LinkInfo>();
		Collection<IReference> resolvableOslcReferences = new ArrayList<IReference>();
		
		RelatedArtifacts(ITeamRepository repo) {
			this.repo = repo;
		}

		/**
		 * Creates the change set's list on its first link; links are appended as given, with no
		 * duplicate check.
		 */
		void add(IChangeSetHandle changeSet, ILink link) {
			Collection<ILink> links = changeSet2Links.get(changeSet);
			if (links == null) {
				links = new ArrayList<ILink>();
				changeSet2Links.put(changeSet, links);
			}
			links.add(link);
		}

		/**
		 * Uses two progress units, one for fetching work items and one for OSLC details; a step
		 * with nothing to fetch does not take its unit.
		 */
		void resolveArtifacts(IProgressMonitor monitor) throws TeamRepositoryException {
			SubMonitor progress = SubMonitor.convert(monitor, 2);
			List<ILink> links = new ArrayList<ILink>();
			Map<UUID, IWorkItemHandle> uuidToWorkItemHandles = new HashMap<UUID, IWorkItemHandle>();
			Map<UUID, IURIReference> uuidToOslcReferences = new HashMap<UUID, IURIReference>();
			// Each work item and each OSLC link is queued once by UUID, so a work item linked from
			// two change sets is fetched once; the links list gets one link per queued work item,
			// in the order they were first met.
			for (Map.Entry<IChangeSetHandle, Collection<ILink>> entry : changeSet2Links.entrySet()) {
				for (ILink link : entry.getValue()) {
					String linkTypeId = link.getLinkTypeId();
					if (linkTypeId.equals("com.ibm.team.filesystem.workitems.change_set")) {
						if (link.getTargetRef().isItemReference()) {
							IItemHandle handle = ((IItemReference)link.getTargetRef()).getReferencedItem();
							if (handle instanceof IWorkItemHandle) {
								UUID workItemUUID = handle.getItemId();
								if (!uuidToWorkItemHandles.containsKey(workItemUUID)) {
									uuidToWorkItemHandles.put(workItemUUID, (IWorkItemHandle)handle);
									links.add(link);
								}
							}
						}
					} else if (linkTypeId.equals("com.ibm.team.filesystem.oslc_cm.change_request.change_set")) {
						if (link.getTargetRef().isURIReference()) {
							// OSLC targets are keyed by the link's own item id, not by the target
							// URI.
							UUID oslcUUID = link.getItemId();
							if (!uuidToOslcReferences.containsKey(oslcUUID)) {
								uuidToOslcReferences.put(oslcUUID, (IURIReference)link.getTargetRef());
							}
						}
					}
				}
			}
			if (!uuidToWorkItemHandles.isEmpty()) {
				workItems = repo.itemManager().fetchCompleteItems(new ArrayList<IWorkItemHandle>(uuidToWorkItemHandles.values()), 0, progress.newChild(1));
				// j counts every position, including entries removed as null, so it keeps indexing
				// links in step; for a fetched list [A, null, C] the null at j = 1 is paired with
				// links.get(1).
				int j = 0;
				for(Iterator i = workItems.iterator(); i.hasNext();) {
					Object wi = i.next();
					// A null entry means the linked work item could not be fetched; keep its link so it can still be removed
					if (wi == null) {
						i.remove();
						LinkInfo linkInfo = new LinkInfo(links.get(j));
						linkInfos.add(linkInfo);
					}
					++j;
				}
			}
			if (!uuidToOslcReferences.isEmpty()) {
				// Only details that came back with a resolvable reference are kept; the rest never
				// reach the dialog and so cannot be removed here.
				List<OslcLinkUtil.DetailsInfo> infos = OslcLinkUtil.fetchDetails(repo, new ArrayList<IURIReference>(uuidToOslcReferences.values()), true, progress.newChild(1));
				
				for (OslcLinkUtil.DetailsInfo info : infos) {
					if (info.resolvable != null) {
						resolvableOslcReferences.add(info.resolvable);
					}
				}
			}
		}

		/**
		 * Flattens all change sets' links into one collection; the operation uses it to tell
		 * whether any link was found at all.
		 */
		Collection<ILink> getAllLinks() {
			Collection<ILink> result = new ArrayList<ILink>();
			for (Collection<ILink> links : changeSet2Links.values()) {
				result.addAll(links);
			}
			return result;
		}
		
		/**
		 * Mixes three element kinds in one raw list for the dialog: fetched work items, resolvable
		 * OSLC references and LinkInfo wrappers for unfetched work items; the getters below sort a
		 * selection back out by runtime type.
		 */
		Collection getAllResolvedArtifacts() {
			List result = new ArrayList();
			result.addAll(workItems);
			result.addAll(resolvableOslcReferences);
			result.addAll(linkInfos);
			return result;
		}

		Collection<IWorkItem> getWorkItems(Collection resolvedArtifacts) {
			List<IWorkItem> result = new ArrayList<IWorkItem>();
			for (Object artifact : resolvedArtifacts) {
				if (artifact instanceof IWorkItem) {
					result.add((IWorkItem)artifact);
				}
			}
			return result;
		}

		/**
		 * LinkInfo implements neither IWorkItem nor IReference, so a chosen LinkInfo is picked up
		 * only here.
		 */
		Collection<ILink> getLinkInfoLinks(Collection artifacts) {
			List<ILink> result = new ArrayList<ILink>();
			for (Object artifact : artifacts) {
				if (artifact instanceof LinkInfo) {
					LinkInfo linkInfo = (LinkInfo)artifact;
					result.add(linkInfo.link);
				}
			}
			return result;
		}

		Collection<IReference> getResolvableOslcReferences(Collection resolvedArtifacts) {
			List<IReference> result = new ArrayList<IReference>();
			for (Object artifact : resolvedArtifacts) {
				if (artifact instanceof IReference) {
					result.add((IReference)artifact);
				}
			}
			return result;
		}

		/**
		 * Returns every work item link whose target id matches one of the given work items, across
		 * all change sets; a work item chosen once but linked from two change sets yields both
		 * links.
		 */
		List<ILink> getWorkItemLinks(Collection <IWorkItem> workItems) {
			List<ILink> result = new ArrayList<ILink>();
			
			Map<UUID, IWorkItem> uuid2WorkItem = new HashMap<UUID, IWorkItem>();
			for (IWorkItem workItem : workItems) {
				uuid2WorkItem.put(workItem.getItemId(), workItem);
			}
			for (Map.Entry<IChangeSetHandle, Collection<ILink>> entry : changeSet2Links.entrySet()) {
				for (ILink link : entry.getValue()) {
					if (link.getLinkTypeId().equals("com.ibm.team.filesystem.workitems.change_set") && link.getTargetRef().isItemReference()) {
						IItemReference ref = (IItemReference)link.getTargetRef();
						IWorkItem workItem = null;
						if (ref.getReferencedItem() != null) {
							workItem = uuid2WorkItem.get(ref.getReferencedItem().getItemId());
						}
						if (workItem != null) {
							result.add(link);
						}
					}
				}
			}
			return result;
		}

		/**
		 * Groups, per change set, the OSLC links whose item id matches the link carried by a
		 * chosen reference; a reference with no link raises IllegalArgumentException, and change
		 * sets with no match get no entry.
		 */
		Map<IChangeSetHandle, List<ILink>> getOslcLinks(Collection<IReference> resolvableOslcReferences) {
			Map<IChangeSetHandle, List<ILink>> result = new HashMap<IChangeSetHandle, List<ILink>>();
			
			Map<UUID, ILink> uuid2Link = new HashMap<UUID, ILink>();
			for (IReference ref : resolvableOslcReferences) {
				ILink link = ref.getLink();
				if (link == null) {
					throw new IllegalArgumentException();
				}
				uuid2Link.put(link.getItemId(), link);
			}
			for (Map.Entry<IChangeSetHandle, Collection<ILink>> entry : changeSet2Links.entrySet()) {
				for (ILink link : entry.getValue()) {
					if (link.getLinkTypeId().equals("com.ibm.team.filesystem.oslc_cm.change_request.change_set")) {
						ILink found = uuid2Link.get(link.getItemId());
						if (found != null) {
							List<ILink> links = result.get(entry.getKey());
							if (links == null) {
								links = new ArrayList<ILink>();
								result.put(entry.getKey(), links);
							}
							links.add(link);
						}
					}
				}
			}
			
			return result;
		}
		
	}

	/**
	 * Checklist over every resolved artifact; its result is the array of checked elements.
	 */
	private class WorkItemsToRemoveSelectionDialog extends ListSelectionDialog {
		public WorkItemsToRemoveSelectionDialog(Shell parentShell, RelatedArtifacts artifacts) {
			super(parentShell,
					artifacts.getAllResolvedArtifacts(),
					new ArrayContentProvider(),
					LabelProviders.createLabelProvider(new ElementRemovedNotifierImpl()),
					Messages.RemoveChangeSetReasonsActions_0);
			setTitle(Messages.RemoveChangeSetReasonsActions_1);
		}
	}
		
	/**
	 * Stands in the dialog for a work item link whose target could not be fetched, so that link
	 * can still be chosen and deleted.
	 */
	public class LinkInfo {
		ILink link;
		public LinkInfo(ILink link) {
			this.link = link;
		}
		
		@Override
		public String toString() {
			// Falls back to a fixed message when the target reference has no comment or an empty
			// one.
			String comment = link.getTargetRef().getComment();
			if (comment == null || comment.length() == 0) {
				comment = Messages.RemoveChangeSetReasonsActions_7;
			}
			return comment;
		}
	}
	
	@Override
	public void run(final Shell shell, final IWorkbenchPage page, final IStructuredSelection selection) {
		Set<IChangeSetHandle> extractWrapperSelection = extractWrapperSelection(shell, selection);
		// An empty selection enqueues nothing.
		if (extractWrapperSelection.size() > 0) {
			deleteWorkItems(shell, getOperationRunner(), extractWrapperSelection);
		}
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		super.selectionChanged(action, selection);
		// Disables the action once any selected change set wrapper reports itself as a source
		// change set; other elements do not affect the state.
		boolean containsSourceChangeSet = false;
		for (Object o : ((IStructuredSelection)selection).toArray()) {
			if (o instanceof ChangeSetWrapper && ((ChangeSetWrapper)o).isSourceChangeSet()) {
				containsSourceChangeSet = true;
				break;
			}
		}
		action.setEnabled(!containsSourceChangeSet);
	}

	private Set<IChangeSetHandle> extractWrapperSelection(Shell shell, IStructuredSelection selection) {
		// The comparator orders the handles and the set drops any that compare equal, so a change
		// set selected both directly and through its wrapper is listed once.
		TreeSet<IChangeSetHandle> changeSetHandles = new TreeSet<IChangeSetHandle>(new ItemIdComparator());

		changeSetHandles.addAll(AdapterUtil.adaptList(selection.toList(), IChangeSetHandle.class));

		List<ChangeSetWrapper> wrappers = AdapterUtil.adaptList(selection.toList(), ChangeSetWrapper.class);
		for (ChangeSetWrapper changeSetWrapper : wrappers) {
			changeSetHandles.add(changeSetWrapper.getChangeSet());
		}

		return changeSetHandles;
	}

	/**
	 * Returns the one repository all change sets share, or null for an empty collection; a change
	 * set with no origin, or two origins that are different objects, raises
	 * IllegalArgumentException.
	 */
	private ITeamRepository getOrigin(Collection<IChangeSetHandle> changeSets) {
		ITeamRepository result = null;
		for (IChangeSetHandle changeSet : changeSets) {
			ITeamRepository repo = (ITeamRepository) changeSet.getOrigin();
			if (repo == null) {
				throw new IllegalArgumentException();
			}
			if (result != null && repo != result) {
				throw new IllegalArgumentException();
			}
			result = repo;
		}
		return result;
	}

	private void deleteWorkItems(final Shell shell, IOperationRunner runner, final Set<IChangeSetHandle> list) {
		// Resolved before enqueuing, so a selection spanning repositories fails before any
		// operation is queued.
		final ITeamRepository repo = getOrigin(list);
		runner.enqueue(Messages.RemoveChangeSetReasonsActions_4, new RepositoryOperation(repo) {
			public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems)
			throws TeamRepositoryException, FileSystemException, OperationFailedException {
				try {
					// Four units: each change set's link lookup asks for one, then resolution,
					// OSLC removal and work item link deletion take one each.
					SubMonitor progress = SubMonitor.convert(monitor, 4);
					final RelatedArtifacts artifacts = new RelatedArtifacts(repo);
					for (IChangeSetHandle csw : list) {
						ProviderFactory factory = (ProviderFactory)SCMPlatform.getClientLibrary(csw, ProviderFactory.class);
						List<ILink> links = ChangeSetLinks.findLinks(factory,
								csw,
								new String[] {"com.ibm.team.filesystem.workitems.change_set", "com.ibm.team.filesystem.oslc_cm.change_request.change_set",},
								progress.newChild(1));
						for (ILink link : links) {
							String linkTypeId = link.getLinkTypeId();
							// Only links of the two requested types are grouped; anything else
							// findLinks returns is dropped.
							if (linkTypeId.equals("com.ibm.team.filesystem.workitems.change_set")
								|| linkTypeId.equals("com.ibm.team.filesystem.oslc_cm.change_request.change_set"))
							{
								artifacts.add(csw, link);
							}
						}
					}
					// With no links found, an information message is shown and nothing else
					// happens.
					if (artifacts.getAllLinks().isEmpty()) {
						JFaceUtils.showMessage(Messages.RemoveChangeSetReasonsActions_8,
								Messages.RemoveChangeSetReasonsActions_9,
								MessageDialog.INFORMATION);
						return;
					}
					artifacts.resolveArtifacts(progress.newChild(1));
					final Collection selectedResolvedArtifacts = new ArrayList();
					// syncExec blocks until the dialog closes, so the selection list is filled
					// before it is read below; a cancelled dialog leaves it empty and nothing is
					// deleted.
					JFaceUtils.syncExec(new Runnable() {
						public void run() {
							WorkItemsToRemoveSelectionDialog d = new WorkItemsToRemoveSelectionDialog(shell, artifacts);
							if (d.open() == ListSelectionDialog.OK) {
								selectedResolvedArtifacts.addAll(Arrays.asList(d.getResult()));
							}
						}
					});
					Collection<IReference> resolvableOslcReferences = artifacts.getResolvableOslcReferences(selectedResolvedArtifacts);
					Collection<IWorkItem> workItems = artifacts.getWorkItems(selectedResolvedArtifacts);
					Collection<ILink> linkInfoLinks = artifacts.getLinkInfoLinks(selectedResolvedArtifacts);
					if (resolvableOslcReferences.size() > 0) {
						SubMonitor oslcProgress = progress.newChild(1);
						// Budget of 2n for n chosen references: the loop takes one unit per change
						// set entry and the final delete takes n.
						oslcProgress.setWorkRemaining(2 * resolvableOslcReferences.size());
						List<ILink> allFailures = new ArrayList<ILink>();
						List<ILink> allLinks = new ArrayList<ILink>();
						Map<IChangeSetHandle, List<ILink>> changeSet2Links = artifacts.getOslcLinks(resolvableOslcReferences);
						for (Map.Entry<IChangeSetHandle, List<ILink>> entry : changeSet2Links.entrySet()) {
							// Back links are removed per change set first; the returned list holds
							// the links whose back link removal failed.
							List<ILink> failures = RemoveChangeSetChangeRequestsAction.removeOslcCMBackLinks(repo, entry.getValue(), entry.getKey(), oslcProgress.newChild(1));
							allFailures.addAll(failures);
							allLinks.addAll(entry.getValue());
						}
						// If any back link failed and the warning dialog returns false, the failed
						// links are dropped so their SCM links are kept; otherwise every link
						// gathered here is deleted.
						if (allFailures.size() > 0 &&
							!JFaceUtils.showMessageBlocking(Messages.RemoveChangeSetReasonsActions_5,
									Messages.RemoveChangeSetReasonsActions_6,
									new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL },
									MessageDialog.WARNING))
						{
							allLinks.removeAll(allFailures);
						}
						if (allLinks.size() > 0) {
							OslcLinkUtil.deleteScmOslcLinks(repo, allLinks, oslcProgress.newChild(resolvableOslcReferences.size()));
						}
					}
					if (workItems.size() > 0 || linkInfoLinks.size() > 0) {
						// Links to fetched work items are rebuilt from the chosen items, then
						// links of unfetched targets are appended, and both go to one deleteLinks
						// call.
						List<ILink> links = artifacts.getWorkItemLinks(workItems);
						links.addAll(linkInfoLinks);
						IFileSystemWorkItemManager linkService = (IFileSystemWorkItemManager) repo.getClientLibrary(IFileSystemWorkItemManager.class);
						linkService.deleteLinks(links, progress.newChild(1));
					}
				} finally {
					monitor.done();
				}
			}
		});

	}
}
