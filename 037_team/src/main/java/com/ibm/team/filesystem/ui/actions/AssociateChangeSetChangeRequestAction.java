/*
 * Lets the user link the selected change sets to change requests picked in an OSLC resource
 * picker. run turns the selection into ChangeSetInfo records and stops if they come from different
 * repositories. It then queues a repository operation that fetches the connected project areas and
 * their project links to find service providers for the change-request link type. A UI job opens
 * the picker and hands the picked references and the change sets to createLinks in a
 * CreateLinksInfo. createLinks queues another operation that resolves target repository data for
 * each URI and creates the links for each change set; if back links are not added, the user may
 * retry without them.
 */
package com.ibm.team.filesystem.ui.actions;

import com.ibm.team.calm.foundation.common.ServiceProvider;
import com.ibm.team.calm.foundation.common.linking.CALMLinkTypeInformation;
import com.ibm.team.calm.foundation.common.linking.CALMLinkTypeInformationRegistry;
import com.ibm.team.calm.foundation.common.linking.OSLCReference;
import com.ibm.team.calm.foundation.rcp.ui.linking.CALMResourcePickerDialog;
import com.ibm.team.filesystem.client.internal.calm.OslcLinkUtil;
import com.ibm.team.filesystem.client.internal.calm.OslcLinkUtil.ResourceURIInfo;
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
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.Operation;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.parts.impl.MessageDialogFactory;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.repository.rcp.ui.utils.UIContext;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.internal.dto.CreateLinksResult;
import com.ibm.team.scm.common.links.ChangeSetLinks;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.progress.UIJob;

public class AssociateChangeSetChangeRequestAction extends AbstractActionDelegate {
    
    /**
     * One selected change set: its repository, its handle and its workspace context, which stays
     * null when the selection came through ChangeSetWrapper.
     */
    class ChangeSetInfo {
        ITeamRepository repo;
        IChangeSetHandle changeSet;
        IWorkspaceHandle workspace;
    }
 
    /**
     * Tries three ways to read the selection, in order. It uses the first only if every element
     * adapts to ChangeSetInContextWrapper, so the sizes match, and the second only if every
     * element adapts to ChangeSetWrapper. Otherwise it keeps just the IRemoteActivity elements and
     * drops the rest. For example, three elements of which two adapt as in-context wrappers fail
     * the first check and move on. An empty list passes the first check (0 == 0) and returns
     * empty.
     */
    List<ChangeSetInfo> adaptList(List elements) {
    	List<ChangeSetInfo> result = new ArrayList<ChangeSetInfo>();
    	
    	List<ChangeSetInContextWrapper> wrappers = AdapterUtil.adaptList(elements, ChangeSetInContextWrapper.class);
    	if (wrappers.size() == elements.size()) {
			for (ChangeSetInContextWrapper wrapper : wrappers) {
				ChangeSetInfo info = new ChangeSetInfo();
				info.changeSet = wrapper.getChangeSet();
				info.repo = wrapper.getRepository();
				// The cast assumes the namespace context is a workspace; any other handle type
				// throws ClassCastException here.
				info.workspace = (IWorkspaceHandle) wrapper.getNamespace().getContextHandle();
				result.add(info);
			}
			return result;
		}
    	
    	List<ChangeSetWrapper> wrappers2 = AdapterUtil.adaptList(elements, ChangeSetWrapper.class);
    	if (wrappers2.size() == elements.size()) {
    		for (ChangeSetWrapper wrapper : wrappers2) {
    			ChangeSetInfo info = new ChangeSetInfo();
				info.changeSet = wrapper.getChangeSet();
				info.repo = wrapper.getRepository();
				// No workspace is known for this kind of wrapper, so a null is passed through to
				// createLinks as the workspace.
				info.workspace = null;
				result.add(info);
    		}
		    return result;
        }
    	
    	// otherwise pick up remote activities from the selection
    	Iterator iter = elements.iterator();
    	while (iter.hasNext()) {
    		Object o = iter.next();
    		if (o instanceof IRemoteActivity) {
    			IRemoteActivity activity = (IRemoteActivity) o;
    			ChangeSetInfo info = new ChangeSetInfo();
    			info.changeSet = activity.getChangeSetHandle();
				info.repo = activity.getActivitySource().getTeamRepository();
				info.workspace = (IWorkspaceHandle) activity.getActivitySource().getContextHandle();
				result.add(info);
    		}
    	}
    	
    	return result;
    }
    
	@Override
	public void run(final Shell shell, IWorkbenchPage page, IStructuredSelection ss) {
		final List<ChangeSetInfo> wrappers = adaptList((List)ss.toList());
		// Nothing adaptable was selected, so no dialog or operation is started.
		if (wrappers.size() == 0) return;
		
		//verify changesets are from the same repository
		ITeamRepository repo = null;
		Iterator iterator = wrappers.iterator();
		while (iterator.hasNext()) {
			ChangeSetInfo wrapper = (ChangeSetInfo) iterator.next();
			if (repo == null) {
				repo = wrapper.repo;
			}
			else {
				// Each record's repository id is compared with the first record's; on the first
				// mismatch an error message is shown and the method returns before anything is
				// queued.
				if (repo.getId() != wrapper.repo.getId()) {
					MessageDialogFactory.showMessage(shell, 4, Messages.AssociateChangeSetChangeRequestAction_5, Messages.AssociateChangeSetChangeRequestAction_6);
					return;
				}
			}
		}
		
		// A final copy, so the anonymous operation and UI job below can capture it.
		final ITeamRepository sourceRepo = repo;
		
		final IWorkbenchWindow window = page.getWorkbenchWindow();
		// The same link type id is passed to createLinks in both the first attempt and the retry,
		// so the picker and the stored links agree on type.
		String linkTypeId = "com.ibm.team.filesystem.oslc_cm.change_request.change_set";
		
		ILinkType linkType = ILinkTypeRegistry.INSTANCE.getLinkType(linkTypeId);
		final CALMLinkTypeInformation targetLinkType = CALMLinkTypeInformationRegistry.getLinkTypeInformation(linkType);

		// get the project areas connected for the source repository
    	List<IProjectAreaHandle> projectAreaHandles = ConnectedProjectAreaRegistry.getDefault().getConnectedProjectAreas(sourceRepo);
    
    	// Item fetches are repository work and run in this queued operation, while the picker must
    	// open on the UI thread, so a UIJob is scheduled from inside it.
    	getOperationRunner().enqueue(Messages.AssociateChangeSetChangeRequestAction_0, new RepositoryOperation(sourceRepo) {
			@Override
			public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems)
					throws OperationFailedException {
		    	try {
					// Null entries from the fetch are skipped below, for project areas and for
					// project links alike.
					List<IProjectArea> projectAreas = sourceRepo.itemManager().fetchCompleteItems(projectAreaHandles, IItemManager.DEFAULT, null);
					List<IProjectLink> activeProjectLinks = new ArrayList<IProjectLink>();
					for (IProjectArea projectArea : projectAreas) {
						if (projectArea != null) {
							IProjectLinkHandle[] projectLinkHandles = projectArea.getProjectLinks();
							List<IProjectLink> projectLinks = sourceRepo.itemManager().fetchCompleteItems(Arrays.asList(projectLinkHandles), IItemManager.DEFAULT, null);
							for (IProjectLink projectLink : projectLinks) {
								if (projectLink != null) {
									activeProjectLinks.add(projectLink);
								}
							}
						}
					}
					
					// Service providers are collected from the links of all connected project
					// areas together, so one picker covers every linked provider.
					final Collection<ServiceProvider> serviceProviders = targetLinkType.getServiceProviders(activeProjectLinks);
		
					new UIJob(AssociateChangeSetChangeRequestAction.this.getContext().getDisplay(), Messages.AssociateChangeSetChangeRequestAction_1) {
						@Override
						public IStatus runInUIThread(IProgressMonitor monitor) {
    						CALMResourcePickerDialog dialog = new CALMResourcePickerDialog(window, targetLinkType, sourceRepo, serviceProviders);
    						int result = dialog.open();
    						// Cancel, a null result or an empty pick all end here without creating
    						// links.
    						if (result == Window.OK) {
    							Collection<OSLCReference> references = dialog.getPickedReferences();
    							if (references != null) {
    								if (!references.isEmpty()) {
    									final List<ChangeSetInfo> wrappers2 = wrappers;
    									CreateLinksInfo arg = new CreateLinksInfo();
    									for (OSLCReference reference : references) {
    										arg.oslcURIs.add(reference.getResourceURI());
    										arg.oslcLabels.add(reference.getLabel());
    									}
    									for (ChangeSetInfo wrapper : wrappers2) {
    										arg.sourceChangeSets.add(wrapper.changeSet);
    										arg.sourceRepos.add(wrapper.repo);
    										arg.sourceWorkspaces.add(wrapper.workspace);
    									}
    									// With no target repository given, addRepoInformation
    									// later looks one up from each picked URI.
    									arg.targetRepo = null;
    									arg.context = AssociateChangeSetChangeRequestAction.this.getContext();
    									createLinks(arg);
    								}
    							}
    						}
    						return Status.OK_STATUS;
						}
						
					}.schedule();
		    	} catch (TeamRepositoryException e) {
		    		problems.reportException(e);
		    	}
			}
    	});
	}
	
	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		super.selectionChanged(action, selection);
	}
	
	/**
	 * Holds two sets of parallel lists: sourceRepos, sourceChangeSets and sourceWorkspaces share
	 * an index per change set, and oslcURIs and oslcLabels share an index per target. createLinks
	 * reads them by index, so each set must stay the same length.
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
	 * Works in two phases inside one queued operation. It first builds a ResourceURIInfo for each
	 * target URI and fetches that target's repository information. It then creates links from each
	 * change set to all targets. It reads sourceRepos.get(0) for each target, so at least one
	 * source repository is needed whenever URIs are given.
	 */
	public static void createLinks(final CreateLinksInfo arg) {
		arg.context.getUserOperationRunner().enqueue(Messages.AssociateChangeSetChangeRequestAction_10, new Operation() {

			@Override
			public void run(IProgressMonitor monitor, IStatusCollector problems)
					throws OperationFailedException {
				// Two units of work are split between the lookup phase and the link phase.
				SubMonitor progress = SubMonitor.convert(monitor, 2);
				SubMonitor progress1 = SubMonitor.convert(progress, arg.oslcURIs.size());
				List<ResourceURIInfo> infos = new ArrayList<ResourceURIInfo>();
				for (int i = 0; i < arg.oslcURIs.size(); i++) {
					// The first source repository serves every lookup; run has already checked
					// that all records share one repository id.
					ITeamRepository sourceRepo = arg.sourceRepos.get(0);
					URI oslcURI = arg.oslcURIs.get(i);
					String oslcLabel = arg.oslcLabels.get(i);
					ResourceURIInfo info = new ResourceURIInfo();
					info.uri = oslcURI;
					info.label = oslcLabel;
					info.repo = arg.targetRepo;
					try {
						info.repoInfo = OslcLinkUtil.fetchOslcTargetRepoInfo(sourceRepo, info.uri, progress1.newChild(1));
					} catch (TeamRepositoryException e) {
						// A failed lookup is only logged; the info keeps a null repoInfo and is
						// still linked, perhaps without extra info.
						StatusUtil.log(this, "Failed to retrieve oslc repo info for " + info.uri, e); //$NON-NLS-1$
					}
					infos.add(info);
				}
				
				// Fills in info.repo for each target where it is still null.
				addRepoInformation(infos);
				
				for (int i = 0; i < arg.sourceChangeSets.size(); i++) {
					final ITeamRepository sourceRepo = arg.sourceRepos.get(i);
					final IChangeSetHandle changeSet = arg.sourceChangeSets.get(i);
					final IWorkspaceHandle workspace = arg.sourceWorkspaces.get(i);

					final IWorkspaceManager wm = SCMPlatform.getWorkspaceManager(sourceRepo);
					
					List<URI> resourceUris = new ArrayList<URI>();
					List<String> comments = new ArrayList<String>();
					List<String> extraInfos = new ArrayList<String>();
					for (ResourceURIInfo info : infos) {
						resourceUris.add(info.uri);
						comments.add(info.label);
						String extraInfo = null;
						// Extra info comes from the resolved repository if there is one, else from
						// the fetched repoInfo when both its id and URI are present, else it stays
						// null. For example, a URI with no matching team repository but with a
						// fetched id and URI is serialized from repoInfo.
						if (info.repo != null) {
							extraInfo = ChangeSetLinks.serializeExtraInfo(info.repo.getRepositoryURI(), info.repo.getId());
						}
						else if (info.repoInfo != null && info.repoInfo.repoId != null && info.repoInfo.repositoryURI != null) {
							// fall back to the repository info fetched for the target
							extraInfo = ChangeSetLinks.serializeExtraInfo(info.repoInfo.repositoryURI, UUID.valueOf(info.repoInfo.repoId));
						}
						// A null is added too, so extraInfos stays aligned by index with
						// resourceUris and comments.
						extraInfos.add(extraInfo);
					}
					
					try {
				    	// This call differs from the retry below only in the first boolean, true
				    	// here and false there; the result reports whether back links were added.
				    	CreateLinksResult result = wm.createLinks("com.ibm.team.filesystem.oslc_cm.change_request.change_set", workspace, changeSet, resourceUris, comments, extraInfos, null, true, false, progress.newChild(1));
						// When back links were not added, the target URIs are logged and the user
						// is asked, on the UI thread, whether to try again.
						if (! result.isBacklinksAdded()) {
							StatusUtil.log(this, "Failed to create change set backlink(s) for: ");
							for (ResourceURIInfo info : infos) {
								StatusUtil.log(this, info.uri.toString());
							}
							new UIJob(arg.context.getDisplay(), Messages.AssociateChangeSetChangeRequestAction_7) {

								@Override
								public IStatus runInUIThread(IProgressMonitor monitor) {
									MessageBox dialog = new MessageBox(arg.context.getShell(), SWT.OK | SWT.CANCEL | SWT.ICON_WARNING);
									dialog.setText(Messages.AssociateChangeSetChangeRequestAction_8);
									dialog.setMessage(Messages.AssociateChangeSetChangeRequestAction_9);
									int response = dialog.open();
									// OK queues a fresh operation that repeats createLinks with
									// the same lists but that flag set to false; Cancel leaves
									// things as they are.
									if (response == SWT.OK) {
										// retry without back links
										arg.context.getUserOperationRunner().enqueue(Messages.AssociateChangeSetChangeRequestAction_11, new Operation() {
											@Override
											public void run(IProgressMonitor monitor, IStatusCollector problems) throws OperationFailedException {
												try {
													wm.createLinks("com.ibm.team.filesystem.oslc_cm.change_request.change_set", workspace, changeSet, resourceUris, comments, extraInfos, null, false, false, monitor);
												} catch (TeamRepositoryException e) {
													// Failure of the retry is reported through the
													// operation's problem collector instead of only
													// being logged.
													problems.reportProblem(StatusUtil.newStatus(this, "Problems associating change requests", e)); //$NON-NLS-1$
												}
											}
										});
									}
									return Status.OK_STATUS;
								}
							}.schedule();
							
						}
					} catch (TeamRepositoryException e) {
						// A failure for one change set is logged with its targets, and the loop
						// goes on to the next change set.
						StatusUtil.log(this, "Error occurred when creating links and back links", e);
						for (ResourceURIInfo info : infos) {
							StatusUtil.log(this, info.uri.toString());
						}
					}
				}
			}
		});
	}
	
	/**
	 * Only entries with no repository are looked up; any repository already set on an info is
	 * kept.
	 */
	static void addRepoInformation(List<ResourceURIInfo> infos) {
		for (ResourceURIInfo info : infos) {
			if (info.repo != null) continue;
			
			//determine the correct repo information
			info.repo = OslcLinkUtil.findTeamRepository(info.uri);
		}
	}
	
}
