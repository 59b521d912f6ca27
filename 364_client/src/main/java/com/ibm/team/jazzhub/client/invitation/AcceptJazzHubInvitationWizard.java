/*
 * A two-page Eclipse wizard that turns invitation values into a connected repository, a resolved
 * project area and a loaded repository workspace. Setters store the repository URI, user id,
 * project area name and stream id. When the first page is left and no project area is resolved
 * yet, handlePageChanging logs in, resolves the project area and refreshes the second page.
 * performFinish then creates a workspace from `stream`, activates it and loads its components into
 * the Eclipse workspace. Both long tasks run as forked, cancelable container runnables, so UI
 * dialogs inside them go through the Display thread.
 */
package com.ibm.team.jazzhub.client.invitation;

import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.internal.PathLocation;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.client.operations.ILoadOperation;
import com.ibm.team.filesystem.client.operations.LoadDilemmaHandler;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.jazzhub.client.ui.JazzHubUIPlugin;
import com.ibm.team.jazzhub.client.ui.Messages;
import com.ibm.team.process.client.IProcessClientService;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.rcp.ui.teamnavigator.ConnectedProjectAreaRegistry;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.ITeamRepositoryService;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.client.login.UsernameAndPasswordLoginInfo;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.dto.IAncestorReport;
import com.ibm.team.scm.common.dto.IComponentizedAncestorList;
import com.ibm.team.scm.common.internal.dto.NameItemPair;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IPageChangingListener;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.PageChangingEvent;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Serves as its own page-changing listener so that the connection work can run between the two
 * pages.
 */
final class AcceptJazzHubInvitationWizard extends Wizard implements
		IPageChangingListener {
	
	String repoURI;
	String userId;
	String projectAreaName;
	String streamId;
	String repositoryWorkspaceName;
	/**
	 * When true, finishing closes the wizard with no workspace creation or loading.
	 */
	boolean skipSourceControlSetup;
	/**
	 * Shared between the two runnables: found or created during the page change, then used by
	 * performFinish to create and load the workspace.
	 */
	ITeamRepository repository;
	/**
	 * Null means the project area is not resolved yet, and the next page change from the
	 * invitation page looks it up again.
	 */
	IProjectArea projectArea;
	/**
	 * This field and repositoryWorkspaceName are read by performFinish but never assigned within
	 * this class, so they must hold values before finishing.
	 */
	IWorkspace stream;
	PasteInvitationPage invitationPage;
	SourceControlPage streamPage;

	public AcceptJazzHubInvitationWizard(){
		setHelpAvailable(false);		
	}
		
	public void addPages() {
		invitationPage = new PasteInvitationPage("PasteInvitation"); //$NON-NLS-1$
		streamPage = new SourceControlPage("PickStream"); //$NON-NLS-1$		
		// The order of the addPage calls sets the page order, with the invitation page first.
		addPage(invitationPage);
		addPage(streamPage);
	}

	public void setRepoURI(String repoURI){
		this.repoURI = repoURI;
	}
	
	public void setUserId(String userId){
		this.userId = userId;
	}
	
	public void setProjectAreaName(String projectAreaName){
		this.projectAreaName = projectAreaName;
		// A new name invalidates any earlier lookup, so the next page change resolves the area
		// again.
		this.projectArea = null;
	}
	
	public void setStreamId(String streamId){
		this.streamId = streamId;
	}
	
	public boolean canFinish(){
		// Finishing also needs the three invitation values; streamId is not checked here.
		if(super.canFinish() && repoURI != null && userId != null && projectAreaName != null)
			return true;
		return false;
	}
	
	public boolean performFinish() {
		if(skipSourceControlSetup)
			return true;
		try {
			// Forked means the work runs off the UI thread, which is why the dialogs below use
			// syncExec.
			getContainer().run(true, true,
					new IRunnableWithProgress() {
						public void run(IProgressMonitor monitor)
								throws InvocationTargetException,
								InterruptedException {
							IWorkspaceManager workspaceManager = SCMPlatform.getWorkspaceManager(repository);
							try {
								// The 100 ticks are split as 10 for the stream connection, 10 for
								// creation, 10 for the ancestor search, then 10 and 5 for
								// component checks, 10 for evaluation and 70 for the load.
								SubMonitor progress = SubMonitor.convert(monitor, 100);
								IWorkspaceConnection streamWorkspaceConnection = workspaceManager.getWorkspaceConnection(stream, progress.newChild(10));
								// The new workspace is owned by the logged-in contributor with an
								// empty description, and the stream connection fills both
								// connection arguments.
								IWorkspaceConnection userWorkspaceConnection = workspaceManager.createWorkspace(
										repository.loggedInContributor(), repositoryWorkspaceName, "", streamWorkspaceConnection, streamWorkspaceConnection, progress.newChild(10));			

								FileSystemResourcesPlugin.getActiveWorkspaceManager().activate(userWorkspaceConnection.getResolvedWorkspace());
								
								// Keep only the components of the stream that contain no .project file
								List<IComponentizedAncestorList> componentAncestorLists = streamWorkspaceConnection.configuration().fetchAncestorsByName(".project", progress.newChild(10)); //$NON-NLS-1$

								// Copied into an ArrayList so the iterator below can remove
								// entries. For example, with components A (has a .project) and B
								// (none), the list ends as [B].
								List<IComponentHandle> selectedComponents = new ArrayList<IComponentHandle>(streamWorkspaceConnection.getComponents());
								componentLoop:
								for (IComponentizedAncestorList componentAncestorList : componentAncestorLists) {
									// A component with at least one .project report is dropped.
									// The labelled continue moves to the next ancestor list once
									// its match is removed.
									if (componentAncestorList.getAncestorReports().size() > 0) {
										for (Iterator<IComponentHandle> iter = selectedComponents.iterator(); iter.hasNext();) {
											IComponentHandle componentHandle = iter.next();
											if (componentHandle.getItemId().equals(componentAncestorList.getComponent().getItemId())) {
												iter.remove();
												continue componentLoop;
											}
										}
									}
								}				
								
								// The load target is the canonical location of the Eclipse
								// workspace root.
								ILocation sandboxPath = (new PathLocation(ResourcesPlugin.getWorkspace().getRoot().getLocation())).getCanonicalForm();
								ISandbox loadSandbox = SharingManager.getInstance().getSandbox(sandboxPath, false);
								
								ILoadOperation op = IOperationFactory.instance.getLoadOperation(LoadDilemmaHandler.getDefault());
								// Empty means every component holds a .project, so only project
								// folders are loaded rather than whole components.
								if(selectedComponents.isEmpty()){
									op.setEclipseSpecificLoadOptions(2);
									
									for (IComponentizedAncestorList componentAncestorList : componentAncestorLists) {
									// Load the parent folder of each .project file of the component
										List<IVersionableHandle> loadItemsForAComponent =  new ArrayList<IVersionableHandle>(componentAncestorList.getAncestorReports().size());
										for (IAncestorReport report : componentAncestorList.getAncestorReports().values()) {
											List<NameItemPair> path = report.getNameItemPairs();
											// The path runs from the root to the .project file, so
											// its second-to-last pair is the folder holding it.
											// For example, [root, app, .project] loads app; a
											// one-entry path is skipped.
											if (path.size() > 1) {
												NameItemPair projectParentFolder = (path.get(path.size() - 2));
												loadItemsForAComponent.add(projectParentFolder.getItem());
											}
										}
										op.requestLoad(loadSandbox, null, userWorkspaceConnection, componentAncestorList.getComponent(), loadItemsForAComponent);
									}
								}
								else{
									// Replaces the filtered list with every component of the
									// stream, so all of them are loaded whole.
									selectedComponents = streamWorkspaceConnection.getComponents();
									List<IComponent> components = repository.itemManager().fetchCompleteItems(selectedComponents, 0, progress.newChild(10));
									// A stream with one component whose root folder is empty gets
									// an information message and no load. The workspace made above
									// stays created and active.
									if(components.size() == 1){
										IComponent jazzhubComponent = components.iterator().next();
										Map entries = streamWorkspaceConnection.configuration(jazzhubComponent).childEntries(jazzhubComponent.getRootFolder(), progress.newChild(5));
										if(entries.size() == 0){
											Display.getDefault().syncExec(new Runnable(){

												@Override
												public void run() {
													MessageDialog.openInformation(getShell(), Messages.AcceptJazzHubInvitationWizard_NewJazzHubProject_title, Messages.AcceptJazzHubInvitationWizard_NewJazzHubProject_msg);
												}
												
											});
											// Returning normally ends the runnable, and
											// performFinish still returns true.
											return;
										}
									}
									op.setEclipseSpecificLoadOptions(1);
									for(IComponent component : components){
										String componentName = component.getName();
										// Clean up the component name before it is used as a folder name
										componentName = componentName.replaceAll("\\|", ""); //$NON-NLS-1$ //$NON-NLS-2$
										componentName = componentName.replaceAll("  ", " "); //$NON-NLS-1$ //$NON-NLS-2$
										// Each component's root folder loads under a folder named
										// after the cleaned component name.
										op.requestLoadAs(loadSandbox, null, componentName, userWorkspaceConnection, component, component.getRootFolder());
									}
									
								}
								// Evaluation has to come before run so that collisions and
								// overlaps are known before anything is written.
								op.evaluateLoadRequests(progress.newChild(10));
								
								// warn and skip the load if there are collisions or load overlaps
								if (!op.getCollisions().isEmpty() || !op.getLoadOverlaps().isEmpty()){
									Display.getDefault().syncExec(new Runnable(){
										public void run() {
											MessageDialog.openWarning(getShell(), Messages.AcceptJazzHubInvitationWizard_SCMLoadError_title, Messages.AcceptJazzHubInvitationWizard_SCMLoadError_msg);	
										}										
									});
									return;
								}

								// Runs only when evaluation found no conflicts, using the
								// remaining 70 ticks.
								op.run(progress.newChild(70));
								
							} catch (TeamRepositoryException e) {
								// Wrapping lets the failure leave run and reach the error dialog
								// below.
								throw new InvocationTargetException(e);
							}
						}
					});
		} 
		catch (InvocationTargetException e) {
			ErrorDialog d = new ErrorDialog(getShell(), Messages.AcceptJazzHubInvitationWizard_ConfigurationError_title, 
					Messages.AcceptJazzHubInvitationWizard_ConfigurationError_msg, new Status(IStatus.ERROR, JazzHubUIPlugin.getDefault().getBundle().getSymbolicName(), e.getTargetException().getMessage(), e.getTargetException()), IStatus.ERROR);
			d.open();
			JazzHubUIPlugin.getDefault().log(e);
		} 
		catch (InterruptedException e) {
			MessageDialog.openWarning(getShell(), Messages.AcceptJazzHubInvitationWizard_OperationCanceled_title, Messages.AcceptJazzHubInvitationWizard_OperationCanceled_msg);
		}
		// Returns true after an error or a cancel too, so the wizard closes in every case.
		return true;
	}
	
	private String getRepositorySuggestedName(){
		URI connectionUri;
		try {
			connectionUri = new URI(repoURI);
			String hostnamePart = connectionUri.getHost();
			if(hostnamePart == null)
				return null;
			return hostnamePart;
		} catch (URISyntaxException e) {
			return null;
		}
	}
	
	/**
	 * URLEncoder uses form encoding and turns spaces into "+", so "My Project" becomes
	 * "My+Project" and then "My%20Project". A literal plus was already encoded as %2B and is left
	 * alone.
	 */
	private String convertToURI(String name) throws InvocationTargetException {
		try {
			name = URLEncoder.encode(name, "UTF-8"); //$NON-NLS-1$			
			return name.replace("+", "%20"); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (UnsupportedEncodingException e) {
			throw new InvocationTargetException(e);
		}
	}
	
	public void handlePageChanging(PageChangingEvent event) {
		// getCurrentPage is the page being left, so this work runs only when moving off the
		// invitation page with no resolved project area.
		if(event.getCurrentPage() == invitationPage && projectArea == null){
			try {
				// Opens two views; a failure to open them is only logged and does not stop the
				// login.
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("com.ibm.team.process.rcp.ui.teamArtifactsNavigator"); //$NON-NLS-1$
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("com.ibm.team.filesystem.ui.changes.views.LocalWorkspaceChangesView"); //$NON-NLS-1$
			} catch (PartInitException e) {
				JazzHubUIPlugin.getDefault().log(e);
			}
			try {
				getContainer().run(true, true, new IRunnableWithProgress() {
					public void run(IProgressMonitor monitor)
							throws InvocationTargetException,
							InterruptedException {
						SubMonitor progress = SubMonitor.convert(monitor, 100);
						ITeamRepositoryService service = TeamPlatform
								.getTeamRepositoryService();
						ITeamRepository[] repos = service.getTeamRepositories();
						// Reuses a repository whose URI matches exactly; if several match, the
						// last one wins.
						for (int i = 0; i < repos.length; i++) {
							ITeamRepository teamRepository = repos[i];
							if (teamRepository.getRepositoryURI().equals(repoURI))
								repository = teamRepository;
						}
						// With no match, a new repository is obtained for the URI and registered
						// with the service.
						if(repository == null){
							repository = service.getTeamRepository(repoURI);
							service.addTeamRepository(repository);
						}
						repository.setName(getRepositorySuggestedName());
						repository.setUserId(userId);
						// The login info carries the user id with an empty password.
						repository.setLoginInfo(new UsernameAndPasswordLoginInfo(userId, "")); //$NON-NLS-1$
						
						progress.worked(10);
						
						try {
							repository.login(progress.newChild(80));
						} catch (TeamRepositoryException e) {
							throw new InvocationTargetException(e);
						}
						// Login can return without an exception yet leave the repository logged
						// out, so the state is checked.
						if(!repository.loggedIn())
							throw new InvocationTargetException(null, Messages.AcceptJazzHubInvitationWizard_CouldNotLogin);
						
						IProcessClientService fService = (IProcessClientService) repository.getClientLibrary(IProcessClientService.class);
						IProcessArea area = null;
						if(projectAreaName != null){
							try {
								// The project area name is percent-encoded into a URI for the
								// lookup, and any failure, including a bad URI, is wrapped.
								area = fService.findProcessArea(new URI(convertToURI(projectAreaName)), IProcessClientService.ALL_PROPERTIES, progress.newChild(10));
							} catch (Exception e) {
								throw new InvocationTargetException(e);
							}
							// Only a project area is stored and registered. Another kind of area
							// passes the null check below but leaves projectArea null, so the
							// lookup repeats.
							if(area instanceof IProjectArea){
								projectArea = (IProjectArea)area;
								ConnectedProjectAreaRegistry.getDefault().addConnectedProjectArea(projectArea);
							}
						}
						// Also reached when projectAreaName is null, because no lookup happens
						// then.
						if(area == null){
							throw new InvocationTargetException(null, NLS.bind(Messages.AcceptJazzHubInvitationWizard_ProjectAreaNotFound, projectAreaName));
						}
						
					}
				});
				// Runs only after a successful lookup, so the stream page sees the connected
				// repository.
				streamPage.update();
			}
			catch (InvocationTargetException e) {
				// The login and not-found failures are thrown with a null target, so the wrapper,
				// whose message is the localized text, is shown instead.
				Throwable realException = e.getTargetException();
				if(realException == null)
					realException = e;
				ErrorDialog d = new ErrorDialog(getShell(), Messages.AcceptJazzHubInvitationWizard_ConfigurationError_title, 
						Messages.AcceptJazzHubInvitationWizard_ConfigurationError_msg, new Status(IStatus.ERROR, JazzHubUIPlugin.getDefault().getBundle().getSymbolicName(), realException.getMessage(), realException), IStatus.ERROR);
				d.open();
				JazzHubUIPlugin.getDefault().log(e);
				// asyncExec closes the wizard after this listener returns, rather than while the
				// page change is still being handled.
				Display.getDefault().asyncExec(new Runnable(){
					public void run() {
						getContainer().getShell().close();												
					}	
				});
			} catch (InterruptedException e) {
				MessageDialog.openWarning(getShell(), Messages.AcceptJazzHubInvitationWizard_OperationCanceled_title, Messages.AcceptJazzHubInvitationWizard_OperationCanceled_msg);
				// A cancel during login or lookup also closes the wizard.
				Display.getDefault().asyncExec(new Runnable(){
					public void run() {
						getContainer().getShell().close();												
					}	
				});
			}
		}
	}
}
