/*
 * Opens the single selected item in an editor. A workspace IFile opens directly. A query result
 * row (SelectResult) is first mapped through its filePath binding to a project and a
 * project-relative path. With local true, that workspace file is opened. With local false, the
 * row's repositoryId, streamId, componentId and fileItemId bindings fetch the file from the
 * repository, and OpenRemoteFileAction opens it. selectionChanged fills the selection field, which
 * run and openFileFromSelection read, so nothing happens until a selection has arrived. Failures
 * are shown in message dialogs or printed to standard output.
 */
package com.ibm.team.enterprise.metadata.ui.query.action;

import com.ibm.team.enterprise.build.ui.actions.OpenRemoteFileAction;
import com.ibm.team.enterprise.metadata.ui.query.view.ViewUtil;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResult;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.ui.parts.impl.MessageDialogFactory;
import com.ibm.team.scm.client.IConfiguration;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.StringTokenizer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;

/**
 * This action goes and finds the editor that is currently registered for the parameters. 
 * It opens an editor with that name.
 */
public class OpenDefaultEditorAction extends Action implements IObjectActionDelegate { 

	/**
	 * Last selection delivered to selectionChanged; null until the first call.
	 */
	protected IStructuredSelection selection;
	
	public OpenDefaultEditorAction(){
		super(Messages.OpenDefaultEditorAction_LABEL);
	}

	public OpenDefaultEditorAction(String name){
		super(name);
	}

	/**
	 * Opens the first selected element as a local file; does nothing while the selection is null
	 * or empty.
	 */
	public void run() {
		if (selection != null && !selection.isEmpty()) {
			openFileFromSelection(true); 
		}
	}

	/**
	 * Nothing to record: the action does not depend on the active part.
	 */
	@Override
	public void setActivePart(IAction action, IWorkbenchPart part) {
	}
	
	/**
	 * Delegate entry point; forwards to run() so both invocation paths share the same checks.
	 */
	@Override
	public void run(IAction action) {
		run();
	}
	
	@Override
	public void selectionChanged(IAction action, ISelection selection) {	
		// The cast assumes the workbench supplies a structured selection. The action is enabled
		// only for exactly one element, while run only requires a non-empty selection and reads
		// the first element.
		this.selection = (IStructuredSelection)selection;
		setEnabled(this.selection != null && this.selection.size() == 1);
	}
	
	/**
	 * Open the file found in the selection. 
	 */
	protected void openFileFromSelection(boolean local) {
		// Only the first element is considered. With local true, a SelectResult opens only if the
		// resolved workspace file exists; otherwise a dialog names the missing file. With local
		// false, the resolved path goes to the repository lookup together with the row's ids.
		if (selection != null && !selection.isEmpty()) {
			Object context = selection.getFirstElement();
			IFile file = null;
			if (context instanceof IFile){
				file = (IFile)context;
				openLocalFile(file); 
			}else if (context instanceof SelectResult){
				// go from what is in the metadata to find the local resource
				String filePathString = ViewUtil.getBindingValue((SelectResult)context, "filePath"); //$NON-NLS-1$
				
				if (filePathString != null && filePathString.length() > 0){
					// Delimiters are returned as tokens. Example: /Proj/src/a.cbl yields /, Proj,
					// /, src, /, a.cbl; the leading / is skipped, Proj becomes the project name
					// and the remaining tokens rebuild /src/a.cbl. Proj/src/a.cbl splits the same
					// way.
					StringTokenizer st = new StringTokenizer(filePathString, "/", true); //$NON-NLS-1$
					String projName = null;
					if (filePathString.startsWith("/")){ //$NON-NLS-1$
						st.nextToken();
					}
					projName = st.nextToken();
									
					// the remaining tokens, separators included, form the project relative path
					StringBuffer fullRelativePathSB = new StringBuffer();
					while (st.hasMoreTokens()){
						fullRelativePathSB.append(st.nextToken());
					}
					
					// get the local file if it exists.  Verify that it does exist		
					IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
					// getProject returns a resource handle whether or not the project exists, so
					// in the local branch existence is settled only by file.exists().
					IProject project = workspaceRoot.getProject(projName);
	
					if (project != null){
						file = project.getFile(new Path(fullRelativePathSB.toString()));
					}
					
					if (local){

						if (file != null && file.exists()) {
							openLocalFile(file);
						}else{
							// The message uses the name of the resolved file handle, i.e. the last
							// path segment, even though no such file exists locally.
							MessageDialogFactory.showMessage(
								PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
								4,
								Messages.OpenDefaultEditorAction_NoLocalFile_Title, 
								NLS.bind(Messages.OpenDefaultEditorAction_NoLocalFile_Message, file.getName()));
							return;
						}
					}else{	
						// Try to open file from repository
						String repositoryId = ViewUtil.getBindingValue((SelectResult)context, "repositoryId"); //$NON-NLS-1$					
						String fileItemId = ViewUtil.getBindingValue((SelectResult)context, "fileItemId"); //$NON-NLS-1$
						String streamId = ViewUtil.getBindingValue((SelectResult)context, "streamId"); //$NON-NLS-1$
						String componentId = ViewUtil.getBindingValue((SelectResult)context, "componentId"); //$NON-NLS-1$


						// The workspace full path of the handle, e.g. /Proj/src/a.cbl, is passed
						// along with the ids; the file content itself is located by the ids.
						openRemoteFile(repositoryId, streamId, fileItemId, componentId, file.getFullPath().toString());
					}
					
				}
			}
		}

	}


	private void openRemoteFile(String repositoryId, String streamId, String fileItemId, String componentId, String fullPathString) {
		
		// If any id is missing, the repository lookup is skipped and the ids are printed to
		// standard output instead.
		if (repositoryId != null && streamId != null && fileItemId != null && componentId != null){
			
			// get the repository first
	        ITeamRepository repo = null;
	        ITeamRepository[] repos = TeamPlatform.getTeamRepositoryService().getTeamRepositories();
	        UUID repoId = UUID.valueOf(repositoryId);
	        // Matches the UUID against every connected repository. The loop does not stop at a
	        // match, so if several shared an id the last one would be used.
	        for (int j = 0; j < repos.length; j++) {
	            if (repoId.equals(repos[j].getId()))
	                repo = repos[j];
	        }
	        
	        if (repo == null){
				MessageDialogFactory.showMessage(
						PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
						4,
						Messages.OpenDefaultEditorAction_NoRepositoryConnection_Title, 
						Messages.OpenDefaultEditorAction_NoRepositoryConnection_Message);
	        	return;
	        }

			// Only the stream's id is known, so it is addressed as a bare workspace item handle
			// with no state attached.
			IWorkspaceHandle streamHandle = (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(UUID.valueOf(streamId), null);
	
	        try {
		        // Connects to the stream, takes the configuration of the given component in it and
		        // fetches the complete file item, whose state id is then handed to
		        // OpenRemoteFileAction.
		        IWorkspaceConnection streamConnection =	SCMPlatform.getWorkspaceManager(repo).getWorkspaceConnection(streamHandle, null);
		        IComponentHandle componentHandle = (IComponentHandle) IComponent.ITEM_TYPE.createItemHandle(UUID.valueOf(componentId), null);

		        IConfiguration configuration = streamConnection.configuration(componentHandle);
				IFileItemHandle fileItemHandle = (IFileItemHandle) IFileItem.ITEM_TYPE.createItemHandle(UUID.valueOf(fileItemId), null);	
				IFileItem fileItem =  (IFileItem) configuration.fetchCompleteItem(fileItemHandle, null);

		        IWorkbench wb = PlatformUI.getWorkbench();
		        IWorkbenchWindow win = wb.getActiveWorkbenchWindow();
		         
		        OpenRemoteFileAction openRemoteFileAction = new OpenRemoteFileAction(repo, UUID.valueOf(fileItemId), 
		        		fileItem.getStateId(), win.getActivePage().getActivePart(), fullPathString);
	        
		        openRemoteFileAction.run();
		        
			} catch (TeamRepositoryException e) {
				MessageDialogFactory.showMessage(
						PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
						4,
						Messages.OpenDefaultEditorAction_RepositoryFileError_Title, 
						NLS.bind(Messages.OpenDefaultEditorAction_RepositoryFileError_Message, e.getLocalizedMessage()));
			}
			
		}else{
			System.out.println(new StringBuilder("OpenDefaultEditorAction.openRemoteFile repositoryId[").append(repositoryId) //$NON-NLS-1$
		            .append("] streamId[").append(streamId) //$NON-NLS-1$
		            .append("] componentId[").append(componentId) //$NON-NLS-1$
		            .append("] fileItemId[").append(fileItemId) //$NON-NLS-1$
		            .append("]").toString()); //$NON-NLS-1$
		}
	}

	private void openLocalFile(IFile file) {
		// The default editor is looked up by file name, so the name's extension decides which
		// editor opens; when none is registered, the plain text editor is looked up instead.
		IEditorDescriptor desc = PlatformUI.getWorkbench().getEditorRegistry().getDefaultEditor(file.getName());
		if (desc == null) {
			//	defaults to text editor
			desc = PlatformUI.getWorkbench().getEditorRegistry().findEditor("org.eclipse.ui.DefaultTextEditor"); //$NON-NLS-1$
		}

		try {
			IWorkbench wb = PlatformUI.getWorkbench();
			IWorkbenchWindow win = wb.getActiveWorkbenchWindow();
			IWorkbenchPage page = win.getActivePage();

			page.openEditor(new FileEditorInput(file), desc.getId());
		} catch (Exception e){
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
	}
}
