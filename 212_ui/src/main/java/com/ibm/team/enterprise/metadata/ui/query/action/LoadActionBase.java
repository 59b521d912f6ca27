/*
 * Drives a sparse load of repository files chosen in a workbench selection. selectionChanged
 * stores the selection and enables the action. run then resolves a single team repository from the
 * selection and logs in under a busy cursor. The selection may hold query result rows or local and
 * remote file elements. It then opens SparseLoadWizard and, if the wizard finishes with OK,
 * performs the load in a second busy-cursor runnable. Subclasses only decide, through
 * loadDependencies, whether the wizard also loads dependencies.
 */
package com.ibm.team.enterprise.metadata.ui.query.action;

import com.ibm.team.enterprise.metadata.ui.MetadataUIPlugin;
import com.ibm.team.enterprise.metadata.ui.query.IRemoteFileDescriptor;
import com.ibm.team.enterprise.metadata.ui.query.util.ImpactAnalysisUtils;
import com.ibm.team.enterprise.metadata.ui.query.util.SparseLoadUtils;
import com.ibm.team.enterprise.metadata.ui.query.util.UIUtils;
import com.ibm.team.enterprise.metadata.ui.query.wizard.SparseLoadWizard;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResult;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.FileSystemStatusException;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.IRelativeLocation;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.IRepositoryResolver;
import com.ibm.team.filesystem.client.operations.ILoadOperation;
import com.ibm.team.filesystem.client.operations.ILoadRequest;
import com.ibm.team.filesystem.client.operations.IUnshareOperation;
import com.ibm.team.filesystem.ide.ui.internal.actions.load.LoadAction;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.Operation;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.StatusCollector;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

/**
 * Base class for actions that invoke the Team Sparse Load Wizard
 */
abstract class LoadActionBase extends Action implements IObjectActionDelegate {
	/**
	 * Passed unchanged to the SparseLoadWizard constructor in run.
	 */
	protected abstract boolean loadDependencies();
	
	public LoadActionBase(String label) {
		super(label);
	}

	/**
	 * Delegate entry point used when the class is contributed as an object action; the IAction
	 * argument is ignored and control goes to the no-argument run.
	 */
	public void run(IAction action) {
		run();
	}

	/**
	 * Resolves the one repository that all selected objects belong to, or returns null after an
	 * error dialog. Only element 0 is tested for SelectResult; if it is one, that row's
	 * repositoryId binding alone decides and the other elements are not read. Otherwise each
	 * element may yield a repository from its shareable or remote descriptor, and the first
	 * non-null one becomes the reference that every later one must match by id.
	 */
	private static ITeamRepository getRepository(Object[] selection, IProgressMonitor monitor) throws FileSystemException {
		if (selection[0] instanceof SelectResult) {
			Map<String, String> bindingMap = SparseLoadUtils.parseSelectResult((SelectResult)selection[0]);
			// A row without this binding leaves repoUUID null and reaches the not-found error
			// below instead of calling UUID.valueOf.
			String repoUUID = bindingMap.get("repositoryId"); //$NON-NLS-1$
			ITeamRepository repo;  
			if (repoUUID != null) { 
				repo = ImpactAnalysisUtils.lookupRepository(UUID.valueOf(repoUUID));
			} else {
				repo = null;
			}
			
			if (repo == null) {
				UIUtils.showError(com.ibm.team.enterprise.metadata.ui.query.wizard.Messages.SparseLoadWizard_Error,
						          Messages.LoadActionBase_ErrorFindingRepo,
						          null);
			}
			return repo;
		} else {
			ITeamRepository foundRepo = null;
			for (Object sel : selection) {
				ITeamRepository thisRepo = null;
				if (sel instanceof IAdaptable) {
					IShareable thisShareable = ImpactAnalysisUtils.getSharable((IAdaptable)sel);
					if (thisShareable != null) {
						// A shareable without a share stops the whole lookup with an error naming
						// its local path.
						IShare thisShare = thisShareable.getShare(monitor);
						if (thisShare == null) {
							UIUtils.showError(com.ibm.team.enterprise.metadata.ui.query.wizard.Messages.SparseLoadWizard_Error,
									          NLS.bind(Messages.LoadActionBase_FileUnshared, thisShareable.getLocalPath().toString()),
									          null); 
							return null;
						}
					}
					thisRepo = ImpactAnalysisUtils.getTeamRepository(thisShareable);
				} else if (sel instanceof IRemoteFileDescriptor) {
					thisRepo = ImpactAnalysisUtils.lookupRepository(((IRemoteFileDescriptor)sel).getRepoUUID());
				}
				
				// Elements that yield no repository are skipped, so for repositories null, A, A, B
				// the reference becomes A and the fourth element fails the id comparison.
				if (foundRepo == null) {
					foundRepo = thisRepo;
				} else if (thisRepo != null) {
					if (! foundRepo.getId().equals(thisRepo.getId())) {
						// multiple repositories
						UIUtils.showError(com.ibm.team.enterprise.metadata.ui.query.wizard.Messages.SparseLoadWizard_Error, 
									      Messages.LoadActionBase_MultipleRepos, 
									      null);
						return null;
					}
				}
			}
			
			// Still null when no element produced a repository, for example a selection that is
			// neither IAdaptable nor IRemoteFileDescriptor.
			if (foundRepo == null) {
				UIUtils.showError(com.ibm.team.enterprise.metadata.ui.query.wizard.Messages.SparseLoadWizard_Error, 
							      Messages.LoadActionBase_ErrorFindingRepo, 
							      null);
			}
			
			return foundRepo;
		}		
	}

	public void run() {
		// selectedObjects contains SelectResults (if invoked from query result) in
		// which case we need to identify the repository, or else it contains shareable elements
		// in which case we can take the repo for each shareable.  In either case we need to make sure
		// they are all from the same repo
		final Object[] selectedObjects = selection instanceof IStructuredSelection ? ((IStructuredSelection)selection).toArray() : null;
		// One-element array so the anonymous runnable can hand its result back, since locals
		// captured by inner classes must be effectively final.
		final ITeamRepository[] repo = new ITeamRepository[] {null};
		IRunnableWithProgress loginOp = new IRunnableWithProgress() {
			// Runs inside busyCursorWhile; a TeamRepositoryException is wrapped so the progress
			// service rethrows it to run as InvocationTargetException.
			public void run(IProgressMonitor monitor) throws InvocationTargetException {
				try {
					repo[0] = getRepository(selectedObjects, monitor);
					// Login is skipped when a session already exists and otherwise reports to the
					// same monitor.
					if (repo[0] != null && ! repo[0].loggedIn()) {
						repo[0].login(monitor);
					}
				} catch (TeamRepositoryException ex) {
					throw new InvocationTargetException(ex);
				}
			}
		};

		// Cancellation is ignored and a failure shows an error; in both cases the check below
		// decides whether to continue.
		try {
			PlatformUI.getWorkbench().getProgressService().busyCursorWhile(loginOp);
		} catch (InterruptedException ex) {
			// Operation cancelled
		} catch (InvocationTargetException ex) {
			UIUtils.showError(com.ibm.team.enterprise.metadata.ui.query.wizard.Messages.SparseLoadWizard_Error, 
							  Messages.LoadActionBase_ErrorLoggingIn, 
							  ex.getTargetException());
		}

		// Returns without further messages when no repository was found, because getRepository
		// already reported it, or when login did not succeed.
		if (repo[0] == null || !repo[0].loggedIn()) {
			return;
		}

		// The blocking open returns only after the dialog closes, and the page-changed listener
		// lets the wizard follow page switches.
		final SparseLoadWizard wizard = new SparseLoadWizard(selectedObjects, loadDependencies(), repo[0]);
		final WizardDialog dialog = new WizardDialog(Display.getDefault().getActiveShell(), wizard);
		dialog.setBlockOnOpen(true);
	    dialog.addPageChangedListener(wizard);
		int status =  dialog.open();
		if (status == Window.OK) {
			IRunnableWithProgress operation = new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				    try
					{
						// There are two load paths. If the wizard reports an extra-wizard load,
						// its load input loads through the runner defined here. Otherwise the
						// wizard builds an ILoadOperation that is run directly and then followed
						// by the .project unshare.
						if(wizard.isLoadOpForExtraWizard())
						{
							final OperationFailedException[] exception = new OperationFailedException[1];
							// Runs each enqueued operation at once on this thread with the outer
							// monitor. A failure is stored instead of thrown because enqueue
							// cannot throw checked exceptions, and when several operations fail
							// only the last failure is kept.
							IOperationRunner operationRunner =
								new IOperationRunner() {
											
											public void enqueue(String name, Operation op) {
												try {
													op.run(monitor, new StatusCollector());
												} catch (OperationFailedException e) {
													exception[0] = e;
												}
											}
											
											public void dequeue(Operation op) {}
										};
							
							wizard.getLoadWizardInput().doLoad(operationRunner);
							// Rethrown after doLoad returns, so the failure reaches the same error
							// handling as any other load error.
							if (exception[0] != null) {
										throw	new InvocationTargetException(exception[0]); 
									}
						}
						else
						{
					
							ILoadOperation loadOp = wizard.getLoadOperation(monitor);
							LoadAction.requestShowPendingView(wizard.getWorkspaceToLoadFrom());
					
							loadOp.run(monitor);
							// Built only after loadOp.run, because it searches the sandbox for the
							// shares that the load created.
							IUnshareOperation unshareOp = getUnshareDotProjectOp(loadOp, repo[0], monitor);	
							unshareOp.run(monitor);
						}
					} catch (TeamRepositoryException ex){
						throw new InvocationTargetException(ex);
					}
				}
			};

			// A cancelled load is ignored without a message.
			try {
				PlatformUI.getWorkbench().getProgressService().busyCursorWhile(operation);
			} catch (InterruptedException e) {
			} catch (InvocationTargetException e) {
				// Every failure is logged first. A FileSystemStatusException with a multi-status
				// is shown through showError2 with that status. Any other cause, including a null
				// or single status, falls back to showError with the wrapping exception.
				String message = Messages.LoadActionBase_ErrorWhileLoading;
				MetadataUIPlugin.log(message, e);
				if (e.getCause() instanceof FileSystemStatusException) {
					IStatus statusEx = ((FileSystemStatusException)e.getCause()).getStatus();
					if (statusEx != null && statusEx.isMultiStatus()) {
						UIUtils.showError2(com.ibm.team.enterprise.metadata.ui.query.wizard.Messages.SparseLoadWizard_Title_LoadRepositoryfiles,
								message,
								((FileSystemStatusException)e.getCause()).getStatus());
					} else {
						// if there is no multi-status for FileSystemStatusException then
						// create a Dialog and use the message.
						UIUtils.showError(com.ibm.team.enterprise.metadata.ui.query.wizard.Messages.SparseLoadWizard_Title_LoadRepositoryfiles,
								message,
								e);
					}
				} else {
					UIUtils.showError(com.ibm.team.enterprise.metadata.ui.query.wizard.Messages.SparseLoadWizard_Title_LoadRepositoryfiles,
										message,
									    e);
				}
			}
		}
	}
	
	/**
	 * Last selection passed to selectionChanged; run turns it into an array only when it is an
	 * IStructuredSelection.
	 */
	private ISelection selection;
	public void selectionChanged(IAction action, ISelection selection) {
		this.selection = selection;
		// The action is enabled only for a non-null, non-empty selection.
		setEnabled(this.selection != null && !this.selection.isEmpty());
	}
	
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {}

	/**
	 * This option unshares the .project file from each project that is loaded.
	 */
	private static IUnshareOperation getUnshareDotProjectOp(final ILoadOperation loadOp, final ITeamRepository repo, IProgressMonitor monitor) throws FileSystemException {
		// The resolver answers only for the repository of this load. A UUID, when given, must
		// equal its id; otherwise the URL must equal its repository URI. Any other request,
		// including one where both are null, throws.
		IUnshareOperation unshareOp = IOperationFactory.instance.getUnshareOperation(null,
				new IRepositoryResolver() {
					public ITeamRepository getRepoFor(String repoURL, UUID repoUUID)  throws TeamRepositoryException
					{
						if (repoUUID != null) {
							if (repoUUID.equals(repo.getId())) {
								return repo; 
							}
						} else if (repoURL != null && repoURL.equals(repo.getRepositoryURI())) {
							return repo;
						}
					
						throw new TeamRepositoryException(Messages.LoadActionBase_ErrorFindingRepo);
					}
				});
		// Unsharing leaves the files on disk.
		unshareOp.setDeleteContent(false);
		Collection<ILoadRequest> loadRequests = loadOp.getLoadRequests();
		if (loadRequests != null)
		{
			List<IShare> dotProjectShares = new ArrayList<IShare>();
			for (ILoadRequest loadRequest : loadRequests) {
				// Only requests whose relative load path has exactly one segment are examined; for
				// each, the sandbox is searched for the shareable of the loaded versionable.
				if(loadRequest.getRelativeLoadPath().segmentCount() == 1) {
					IShareable shareable = loadRequest.getSandbox().findShareable(loadRequest.getConnection().getContextHandle(), loadRequest.getComponent(), loadRequest.getVersionableToLoad(), monitor);
					if (shareable != null) {
						IRelativeLocation relLoc = shareable.getLocalPath();
						// Null or empty local paths are skipped; otherwise the last path segment
						// must be exactly .project.
						if (relLoc != null && !relLoc.isEmpty() && ".project".equals(relLoc.toPath().lastSegment())) { //$NON-NLS-1$
							IShare dotProjectShare = shareable.getShare(monitor);
							// Added only when a share exists and isShare reports true for this
							// shareable.
							if (dotProjectShare != null && shareable.isShare(monitor)) {
								dotProjectShares.add(dotProjectShare);
							}
						}
					}
				}
			}
			// Requested even when the list is empty; if getLoadRequests returns null nothing is
			// requested, but the caller still runs the returned operation.
			unshareOp.requestUnshareShares(dotProjectShares);
		}

		return unshareOp;
	}
}
