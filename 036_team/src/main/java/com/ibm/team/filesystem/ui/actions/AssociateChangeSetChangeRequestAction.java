/*
 * Links the selected change sets to change requests the user picks. `run` turns the selection into
 * `ChangeSetInfo` records and requires a single repository. In a background repository operation
 * it fetches the project links of the connected project areas and asks the change-request link
 * type for service providers. A `UIJob` then opens the picker dialog, and the confirmed picks go
 * into a `CreateLinksInfo` that `createLinks` processes in a second background operation.
 * `selectionChanged` separately enables or disables the action.
 */
package com.ibm.team.filesystem.ui.actions;

import com.ibm.team.calm.foundation.common.ServiceProvider;
import com.ibm.team.calm.foundation.common.linking.CALMLinkTypeInformation;
import com.ibm.team.calm.foundation.common.linking.CALMLinkTypeInformationRegistry;
import com.ibm.team.calm.foundation.common.linking.OSLCReference;
import com.ibm.team.calm.foundation.rcp.ui.linking.CALMResourcePickerDialog;
import com.ibm.team.filesystem.client.internal.calm.OslcLinkUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteActivity;
import com.ibm.team.filesystem.ui.item.AdapterUtil;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetInContextWrapper;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.links.common.registry.ILinkType;
import com.ibm.team.links.common.registry.ILinkTypeRegistry;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.IProjectLink;
import com.ibm.team.process.common.IProjectLinkHandle;
import com.ibm.team.process.rcp.ui.teamnavigator.ConnectedProjectAreaRegistry;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IFetchResult;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.DelegatingUserRepositoryOperation;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.parts.impl.MessageDialogFactory;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.repository.rcp.ui.utils.UIContext;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.progress.UIJob;

/**
 * Provides an action delegate that will associate the change set in the selection with
 * the change request(s) picked by the user.
 */
public class AssociateChangeSetChangeRequestAction extends AbstractActionDelegate {

	/**
	 * One change set to link, with its repository and the workspace it was seen in; `workspace`
	 * stays null when the source was a plain `ChangeSetWrapper`.
	 */
	class ChangeSetInfo {
		ITeamRepository repo;
		IChangeSetHandle changeSet;
		IWorkspaceHandle workspace;
	}
	
	/**
	 * Adapt the given elements to ChangeSetInfo objects.
	 */
	List<ChangeSetInfo> adaptList (List elements) {
		// Tries each strategy in turn and accepts one only if every element adapts, so a selection
		// of 3 where 2 adapt to `ChangeSetInContextWrapper` falls through. An empty list matches
		// the first branch (0 == 0) and returns empty.
		List<ChangeSetInfo> result = new ArrayList<ChangeSetInfo>();

		// Try adapting to ChangeSetInContextWrapper objects
		List<ChangeSetInContextWrapper> wrappers = AdapterUtil.adaptList(elements, ChangeSetInContextWrapper.class);
		if (wrappers.size() == elements.size()) {
			for (ChangeSetInContextWrapper wrapper : wrappers) {
				ChangeSetInfo info = new ChangeSetInfo();
				info.changeSet = wrapper.getChangeSet();
				info.repo = wrapper.getRepository();
				// Assumes the namespace's context handle is a workspace handle; the cast fails
				// otherwise.
				info.workspace = (IWorkspaceHandle)wrapper.getNamespace().getContextHandle();
				result.add(info);
			}
			return result;
		}

		// Try adapting to ChangeSetWrapper objects
		List<ChangeSetWrapper> changeSetWrappers = AdapterUtil.adaptList(elements, ChangeSetWrapper.class);
		if (changeSetWrappers.size() == elements.size()) {
			for (ChangeSetWrapper wrapper : changeSetWrappers) {
				ChangeSetInfo info = new ChangeSetInfo();
				info.changeSet = wrapper.getChangeSet();
				info.repo = wrapper.getRepository();
				// This wrapper has no context, so the null workspace travels on into
				// `sourceWorkspaces` and `createTargetOSLCLinks`.
				info.workspace = null;
				result.add(info);
			}
			return result;
		}
		
		// Try generic elements with IRemoteActivity
		for (Object element : elements) {
			// Elements that are not `IRemoteActivity` are dropped, so the result can be shorter
			// than the selection.
			if (element instanceof IRemoteActivity) {
				IRemoteActivity activity = (IRemoteActivity)element;
				ChangeSetInfo info = new ChangeSetInfo();
				info.changeSet = activity.getChangeSetHandle();
				info.repo = activity.getActivitySource().getTeamRepository();
				info.workspace = (IWorkspaceHandle)activity.getActivitySource().getContextHandle();
				result.add(info);
			}
		}
		return result;
	}

	/**
	 * Let the user pick change requests from the connected project areas' service
	 * providers and link the selected change sets to them.
	 */
	public void run(Shell shell, IWorkbenchPage page, IStructuredSelection ss) {
		// An empty result, meaning nothing usable was selected, makes the action do nothing.
		List<ChangeSetInfo> wrappers = adaptList(ss.toList());
		if (wrappers.size() == 0)
			return;
		
		// All from the same repo?
		ITeamRepository repo = null;
		// The first entry's repository is the reference; any later entry whose `getId()` is not
		// the same (`!=`) aborts with a message before any server work.
		for (ChangeSetInfo wrapper : wrappers) {
			if (repo == null) {
				// Remember first
				repo = wrapper.repo;
			} else {
				if (repo.getId() != wrapper.repo.getId()) {
					MessageDialogFactory.showMessage(shell, 4,
							Messages.AssociateChangeSetChangeRequestAction_5,
							Messages.AssociateChangeSetChangeRequestAction_6);
					return;
				}
			}
		}
		final ITeamRepository sourceRepo = repo;
		final IWorkbenchWindow window = page.getWorkbenchWindow();
		// This link type drives both the service-provider lookup and the picker dialog.
		final String linkTypeId = "com.ibm.team.filesystem.oslc_cm.change_request.change_set"; //$NON-NLS-1$
	 	ILinkType linkType = ILinkTypeRegistry.INSTANCE.getLinkType(linkTypeId);
	 	final CALMLinkTypeInformation targetLinkType = CALMLinkTypeInformationRegistry.getLinkTypeInformation(linkType);

	 	// Figure out what project areas we are connected to in this repository
		final List<IProjectAreaHandle> projectAreaHandles = ConnectedProjectAreaRegistry.getDefault().getConnectedProjectAreas(repo);
		
		getOperationRunner().enqueue(Messages.AssociateChangeSetChangeRequestAction_0, new RepositoryOperation(repo) {
			@Override
			public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws OperationFailedException {
				// Get all the project areas
				try {
					// Progress is split 40/60 between the project-area fetch and the project-link
					// fetch.
					SubMonitor progress = SubMonitor.convert(monitor, 100);
					
					List<IProjectLinkHandle> projectLinkHandles = new ArrayList<IProjectLinkHandle>();
					// The fetch is permission-aware, so only retrieved items are walked, and the
					// `instanceof` check skips anything that is not a project area.
					IFetchResult fetchResult = sourceRepo.itemManager().fetchCompleteItemsPermissionAware(projectAreaHandles, 0, progress.newChild(40));
					for (Object o : fetchResult.getRetrievedItems()) {
						if (o instanceof IProjectArea) {
							IProjectArea projectArea = (IProjectArea) o;
							projectLinkHandles.addAll(Arrays.asList(projectArea.getProjectLinks()));
						}
					}
					
					// We have the project links
					Map<String, List<IProjectLink>> urlToProjectLinkMap = new HashMap<String, List<IProjectLink>>();
					// With no project links, the second fetch is skipped, the map stays empty and
					// service providers are requested for an empty list.
					if (!projectLinkHandles.isEmpty()) {
						fetchResult = sourceRepo.itemManager().fetchCompleteItemsPermissionAware(projectLinkHandles, 0, progress.newChild(60));
						for (Object o : fetchResult.getRetrievedItems()) {
							if (o instanceof IProjectLink) {
								IProjectLink projectLink = (IProjectLink) o;
								// Groups links by target URL, creating the list on first sight and
								// appending afterwards.
								if (urlToProjectLinkMap.containsKey(projectLink.getTargetUrl())) {
									List<IProjectLink> pl = urlToProjectLinkMap.get(projectLink.getTargetUrl());
									pl.add(projectLink);
								} else {
									List<IProjectLink> ipl = new ArrayList(Arrays.asList(projectLink));
									urlToProjectLinkMap.put(projectLink.getTargetUrl(), ipl);
								}
							}						
						}						
					}
					
					// Flattens the groups back into one list, so every fetched link is kept,
					// ordered by `HashMap` iteration rather than fetch order.
					List<IProjectLink> activeProjectLinks = new ArrayList<IProjectLink>();
					Iterator<List<IProjectLink>> linkListIterator = urlToProjectLinkMap.values().iterator();
					while (linkListIterator.hasNext()) {
						List<IProjectLink> projectLinkList = (List<IProjectLink>) linkListIterator.next();
						activeProjectLinks.addAll(projectLinkList);
					}
					final Collection<ServiceProvider> serviceProviders = targetLinkType.getServiceProviders(activeProjectLinks);
					
					// The dialog must open on the UI thread, so the background operation schedules
					// a `UIJob` on the context's display and returns.
					new UIJob(AssociateChangeSetChangeRequestAction.this.getContext().getDisplay(), Messages.AssociateChangeSetChangeRequestAction_1) {

						@Override
						public IStatus runInUIThread(IProgressMonitor monitor) {
							CALMResourcePickerDialog dialog = new CALMResourcePickerDialog(window, targetLinkType, sourceRepo,
									serviceProviders);
							int result = dialog.open();
							// 0 is JFace's OK return code; cancelling creates no links.
							if (result == 0) {
								Collection<OSLCReference> references = dialog.getPickedReferences();
								// Confirming with nothing picked also creates no links.
								if (references == null || references.isEmpty()) {
									return Status.OK_STATUS;
								}
								final List<ChangeSetInfo> changeSets = wrappers;
								// The lists are filled in step so index i lines up: each URI with
								// its label, and each change set with its repository and
								// workspace.
								CreateLinksInfo linkInfo = new CreateLinksInfo();
								for(OSLCReference reference : references) {
									linkInfo.oslcURIs.add(reference.getResourceURI());
									linkInfo.oslcLabels.add(reference.getLabel());
								}
								for(ChangeSetInfo wrapper : changeSets) {
									linkInfo.sourceChangeSets.add(wrapper.changeSet);
									linkInfo.sourceRepos.add(wrapper.repo);
									linkInfo.sourceWorkspaces.add(wrapper.workspace);
								}
								// `createLinks` never reads `targetRepo`, so null here has no
								// effect on linking.
								linkInfo.targetRepo = null;
								linkInfo.context = AssociateChangeSetChangeRequestAction.this.getContext();
								createLinks(linkInfo);
							}
							return Status.OK_STATUS;
						}
						
					}.schedule();
				} catch (TeamRepositoryException e) {
					// On a fetch failure the exception goes to the collector and the dialog is
					// never scheduled.
					problems.reportException(e);
				}
			}

		});		
	}
	
	/**
	 * Parameter bundle for `createLinks`. `oslcURIs`/`oslcLabels` must have equal length, and so
	 * must the three source lists, or the indexed loops in `createLinks` go out of bounds.
	 */
	public static class CreateLinksInfo {
		public UIContext context;
		public List<ITeamRepository> sourceRepos = new ArrayList<ITeamRepository>();
		public List<IChangeSetHandle> sourceChangeSets = new ArrayList<IChangeSetHandle>();
		public List<IWorkspaceHandle> sourceWorkspaces = new ArrayList<IWorkspaceHandle>();
		public ITeamRepository targetRepo;
		public List<URI> oslcURIs = new ArrayList<URI>();
		public List<String> oslcLabels = new ArrayList<String>();
	}
	
	/**
	 * Create the links between the source change sets and the picked OSLC resources in the background.
	 */
	public static void createLinks(final CreateLinksInfo arg) {
		// Link creation runs on the context's user operation runner, off the UI thread that calls
		// this method.
		arg.context.getUserOperationRunner().enqueue(Messages.AssociateChangeSetChangeRequestAction_10, new DelegatingUserRepositoryOperation() {
			
			@Override
			public void operationRun(IProgressMonitor monitor) throws OperationFailedException {
				// Build the link targets
				List<OslcLinkUtil.ResourceURIInfo> uriInfos = new ArrayList<OslcLinkUtil.ResourceURIInfo>();
				for (int i = 0; i < arg.oslcURIs.size(); i++) {
					// Pairs each URI with the label at the same index; the third argument is
					// passed as null.
					uriInfos.add(new OslcLinkUtil.ResourceURIInfo(arg.oslcURIs.get(i),arg.oslcLabels.get(i),null));
				}
				// Patch up missing repos
				addRepoInformation(uriInfos);

				// For each source do one or more links in the background
				for (int i = 0; i < arg.sourceChangeSets.size(); i++) {
					// One call per change set with the full target list, so 2 change sets and 3
					// picked references give 2 calls of 3 targets each.
					OslcLinkUtil.createTargetOSLCLinks(arg.sourceChangeSets.get(i), arg.sourceRepos.get(i), arg.sourceWorkspaces.get(i), false, "", uriInfos, monitor); //$NON-NLS-1$
				}
			}
			
		});
	}

	/**
	 * Make sure the resource URI's have the source ITeamRepository so the items can be resolved.
	 */
	static void addRepoInformation(List<OslcLinkUtil.ResourceURIInfo> infos) {
		// Entries that already carry a repository are left as they are; the rest get whatever
		// `findTeamRepository` returns for their URI.
		for(OslcLinkUtil.ResourceURIInfo info : infos) {
			// Skip ones that already have repos
			if (info.repo != null)
				continue;
			
			// No repo filled in - find the element in the connected repos
			info.repo = OslcLinkUtil.findTeamRepository(info.uri);
		}
	}
	
	/**
	 * Disable the action when the selection contains a source change set.
	 */
	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		// The superclass is told first so it keeps its own view of the selection.
		super.selectionChanged(action, selection);
		boolean containsSourceChangeSet = false;
		// Casts the selection to `IStructuredSelection` without checking its type.
		Object[] selected = ((IStructuredSelection)selection).toArray();
		for (Object o : selected) {
			if (o instanceof ChangeSetWrapper) {
				if (((ChangeSetWrapper)o).isSourceChangeSet()) {
					containsSourceChangeSet = true;
					break;
				}
			}
		}
		// Disabled only when some `ChangeSetWrapper` reports a source change set; an empty
		// selection leaves it enabled, and `run` then returns at once.
		action.setEnabled(!containsSourceChangeSet);
	}
}
