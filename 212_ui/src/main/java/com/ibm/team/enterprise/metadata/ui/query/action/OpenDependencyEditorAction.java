/*
 * Opens the single selected item in the collection editor. A workspace IFile is wrapped in a
 * FileEditorInput and opened at once. For a query result row, the file's metadata is loaded from
 * the repository named in the row's bindings and wrapped in a TransportFileEditorInput. For that
 * repository input, a background job checks read permission. A UI job then opens the editor or
 * shows an error, since workbench calls must run on the UI thread. selectionChanged must supply
 * the selection before run does anything.
 */
package com.ibm.team.enterprise.metadata.ui.query.action;

import com.ibm.team.enterprise.common.ui.TransportFileEditorInput;
import com.ibm.team.enterprise.metadata.collection.common.transport.TransportFile;
import com.ibm.team.enterprise.metadata.ui.query.util.Utils;
import com.ibm.team.enterprise.metadata.ui.query.view.ViewUtil;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResult;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.VersionablePermissionDeniedException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.progress.UIJob;

/**
 * This action opens the selected file, either from the workspace or
 * from the repository, in the collection editor.
 */
public class OpenDependencyEditorAction extends Action implements IObjectActionDelegate { 

	/**
	 * Set by selectionChanged; null until the first selection arrives.
	 */
	private IStructuredSelection selection;
	
	public OpenDependencyEditorAction(){
		super(Messages.OpenDependencyEditorAction_LABEL);
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.action.Action#run()
	 */
	public void run() {
		IFile file = null;
		
		if (selection != null && !selection.isEmpty()) {
			IWorkbench wb = PlatformUI.getWorkbench();
			IWorkbenchWindow win = wb.getActiveWorkbenchWindow();
			IWorkbenchPage page = win.getActivePage();

			// If there is a file selected in the navigator, this will be filled in, otherwise it will be null
			// and we will go to the repository and fill this in
			file = getFileFromSelection();
			
			try {
		        // The editor is always found by a fixed id, whatever the file's type.
		        IEditorDescriptor desc = PlatformUI.getWorkbench().getEditorRegistry().findEditor("com.ibm.team.enterprise.metadata.collection.ui.collectionEditor"); //$NON-NLS-1$
		        IEditorInput editorInput = null;
		        
		        if (file != null){
		        	editorInput = new FileEditorInput(file);
		        }else{
		        	// Loads the metadata from the repository on the calling thread, before any job
		        	// starts; returns null when the first element is not a SelectResult.
		        	editorInput = createTransportFileEditorInput();
		        }
		        
		        openEditor(editorInput, desc, page);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	

	/**
	 * Repository input takes the asynchronous path with a permission check; any other input opens
	 * synchronously.
	 */
	private void openEditor(final IEditorInput editorInput, final IEditorDescriptor editorDescriptor, final IWorkbenchPage page) throws Exception{
		if (editorInput instanceof TransportFileEditorInput){		
			
			// Runs off the UI thread so the permission round trip to the repository does not block
			// the workbench.
			Job job = new Job (""){ //$NON-NLS-1$
				protected IStatus run(IProgressMonitor monitor) {
					// Try to get read permission for the file
					String errorMessage = null;
					TransportFileEditorInput tfEditorInput = (TransportFileEditorInput)editorInput;
					UUID fileItemUUID = UUID.valueOf(tfEditorInput.getFileItemId());
					UUID componentUUID = UUID.valueOf(tfEditorInput.getComponentId());
					ITeamRepository repository = tfEditorInput.getTeamRepository();
					IWorkspaceManager wm = SCMPlatform.getWorkspaceManager(repository);
					IVersionableHandle versionableHandle = (IVersionableHandle) IFileItem.ITEM_TYPE.createItemHandle(fileItemUUID, null);
					IComponentHandle componentHandle = (IComponentHandle) IComponent.ITEM_TYPE.createItemHandle(componentUUID, null);
					try {
						// The returned permissions are discarded; the call serves only to raise
						// VersionablePermissionDeniedException when the user cannot read the file.
						wm.getPermissions(versionableHandle, componentHandle, null);
					} catch (VersionablePermissionDeniedException e) {
						errorMessage = e.getLocalizedMessage();
					} catch (TeamRepositoryException e) {
						// shouldn't get here, but covering...
						errorMessage = e.getLocalizedMessage();
					}
					
					// Copied to a final local so the anonymous UIJob can capture it.
					final String error = errorMessage;
					
			        UIJob updateUIJob = new UIJob("") { //$NON-NLS-1$
						public IStatus runInUIThread(IProgressMonitor monitor) {
							if (error != null){
								// The dialog shows a fixed no-read-permission text; the collected
								// exception message only decides that an error happened.
								MessageDialog.openError(
										PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), 
										Messages.SourceCodeData_ERROR_TITLE, Messages.SourceCodeData_NO_READ_PERMISSION);
							}else{						
								try {
									// MATCH_INPUT | MATCH_ID reuses an editor already open on an
									// equal input with the same editor id instead of opening a
									// second one; true activates it.
									page.openEditor(editorInput, editorDescriptor.getId(), true,
											IWorkbenchPage.MATCH_INPUT | IWorkbenchPage.MATCH_ID);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							return Status.OK_STATUS;
						}
					};
					updateUIJob.schedule();

					// Returns OK at once; the outcome is reported by the UI job, not by this job's
					// status.
					return Status.OK_STATUS;
				}
				
			};
			
			job.schedule();
			
		}else{
			// Same editor matching and activation as the asynchronous path.
			page.openEditor(editorInput, editorDescriptor.getId(), true,
					IWorkbenchPage.MATCH_INPUT | IWorkbenchPage.MATCH_ID);						
		}


	}

	public void setActivePart(IAction action, IWorkbenchPart part){
	}
	
	public void run(IAction action) {
		run();
	}
	
	public void selectionChanged(IAction action, ISelection selection) {	
		this.selection = (IStructuredSelection)selection;
		// Enabled only for exactly one selected element.
		setEnabled(this.selection != null && this.selection.size() == 1);
	}
	
	/**
	 * Returns null when the first element is not a workspace file, which makes run fall back to
	 * the repository path.
	 */
	private IFile getFileFromSelection() {
		IFile file = null;

		if (selection != null && !selection.isEmpty()) {
			Object context = selection.getFirstElement();
			if (context instanceof IFile){
				file = (IFile)context;
			}
		}
		
		return file;
	}
	
	

	/**
	 * Retrieves a TransportFileEditorInput from the Repository
	 */
	private TransportFileEditorInput createTransportFileEditorInput()
			throws TeamRepositoryException {
		SelectResult selectResult = null;
		String repoId = null, streamId = null, componentId = null, fileItemId = null;

		if (selection != null && !selection.isEmpty()) {
			Object context = selection.getFirstElement();
			if (context instanceof SelectResult) {
				selectResult = (SelectResult) context;
				repoId = ViewUtil.getBindingValue(selectResult, "repositoryId"); //$NON-NLS-1$
				streamId = ViewUtil.getBindingValue(selectResult, "streamId"); //$NON-NLS-1$
				componentId = ViewUtil.getBindingValue(selectResult,
						"componentId"); //$NON-NLS-1$
				fileItemId = ViewUtil.getBindingValue(selectResult, "fileItemId"); //$NON-NLS-1$
				ITeamRepository[] repos = TeamPlatform
						.getTeamRepositoryService().getTeamRepositories();
				boolean foundIt = false;
				ITeamRepository repo = null;
				// Compares the row's repository id with each connected repository's UUID string
				// and stops at the first match; if none matches, repo stays null and is passed on
				// as is.
				for (int j = 0; j < repos.length && !foundIt; j++) {
					if (repoId.equals(repos[j].getId().getUuidValue())) {
						repo = repos[j];
						foundIt = true;
					}
				}

				// Load the transport file
				TransportFile file = Utils.getSourceFileMetadata(repo, streamId,
						componentId, fileItemId, new NullProgressMonitor());

				// The permission check in openEditor reads the repository, file item id and
				// component id back from this input.
				return new TransportFileEditorInput(file, repo, streamId);
			}
		}

		return null;
	}
}
