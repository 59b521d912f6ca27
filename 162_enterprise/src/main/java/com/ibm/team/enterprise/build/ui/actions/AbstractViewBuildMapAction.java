/*
 * Shows the build map of a selected file version. selectionChanged keeps a structured selection
 * and enables the action only for one element. run validates it through the subclass init, which
 * must set versionableHandle and repository, then asks for a build definition in
 * ViewBuildMapDialog. A UIUpdaterJob fetches the map in the background and, on the UI side, opens
 * the build map editor or reports an error. Only the latest job is kept, and each new run cancels
 * the previous one.
 */
package com.ibm.team.enterprise.build.ui.actions;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.enterprise.build.ui.Activator;
import com.ibm.team.enterprise.build.ui.dialogs.ViewBuildMapDialog;
import com.ibm.team.enterprise.build.ui.editors.buildmap.BuildMapEditorInput;
import com.ibm.team.enterprise.internal.build.ui.nls.Messages;
import com.ibm.team.enterprise.internal.buildmap.common.IBuildMap;
import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IVersionableHandle;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.xml.sax.SAXException;

/**
 * Base class for View Build Map action.  Provides method to 
 * retrieve team repository and file version item handles using selection,
 * which subclasses must implement init().
 */
public abstract class AbstractViewBuildMapAction extends Action 
                                        implements IObjectActionDelegate, IWorkbenchWindowActionDelegate {

	/**
	 * Filled by the subclass init and cleared at the start of every validateSelection.
	 */
	protected IVersionableHandle versionableHandle;
	protected ITeamRepository repository;
    
    private IStructuredSelection selection;
    private IWorkbenchWindow window;
    /**
     * The most recent build-map job, kept so the next run can cancel a request that is still
     * outstanding.
     */
    private UIUpdaterJob job;
	
	/**
	 * Must set versionableHandle and repository. A non-OK status it returns is shown as it is, and
	 * any exception it throws becomes the general error message.
	 */
	protected abstract IStatus init(IStructuredSelection selection) throws Exception;
	
	/**
	 * Constructor.
	 */
	public AbstractViewBuildMapAction() {
        super(Messages.ViewBuildMapAction_LABEL);
	}
    
	/**
	 * Initialize repository and file version item handle we will use
	 * to get the build map.
	 * 
	 * Subclasses must implement init() method to do this appropriately
	 * for their selection type.
	 * 
	 * @see init(IStructuredSelection)
	 */
	protected IStatus validateSelection(IStructuredSelection selection) {
		
		// Cleared first so that handles from an earlier selection cannot pass the null check below
		// when init fails to set them.
		this.versionableHandle = null;
		this.repository = null;
		
		if (selection == null || selection.isEmpty()) {
			return Activator.getDefault().createErrorStatus(
					Messages.ViewBuildMapAction_ERROR_INVALID_SELECTION);
		}
		
		try {
			//Invoke abstract init() method to get selection specific processing
			IStatus status = init(selection);
			// A null status from init counts as success.
			if (status != null && ! status.isOK()) {
				return status;
			}
			
			// For example, if init returns OK but leaves repository null, the invalid-selection
			// error is returned.
			if (this.versionableHandle == null || this.repository == null) {
				return Activator.getDefault().createErrorStatus(
						Messages.ViewBuildMapAction_ERROR_INVALID_SELECTION);
			}
			
		} catch (Exception e) {
			// Keeps the exception in the status so run can log it after showing the message.
			return Activator.getDefault().createErrorStatus(
					NLS.bind(Messages.ViewBuildMapAction_GENERAL_ERROR, e.getMessage()), e);
		}
		
		return Status.OK_STATUS;
		
	}
	
	public void run(IAction action) {
		run();
	}
	
	public void run() {
        
        // Falls back to the active window when neither init nor setActivePart supplied one.
        if (window == null) {
            window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        }

        Shell shell = window.getShell();
        
		IStatus status = validateSelection(selection);
		if (! status.isOK()) {
            		
			//Show error 
			MessageDialog.openError(shell,
					Messages.ViewBuildMapDialog_TITLE, status.getMessage());
            
			// Only statuses built from an exception are logged; plain validation failures are just
			// shown.
			if (status.getException() != null) {
				Activator.getDefault().logError(status.getException());
			}
			return;
		}
		
        ViewBuildMapDialog dlg = new ViewBuildMapDialog(repository, shell);
        int ret = dlg.open();
        if (ret == Dialog.OK) {
        	final IBuildDefinition buildDefinition = dlg.getBuildDefinition();
        	// The file's item id and the chosen build definition's id together identify the build
        	// map to open.
        	final UUID fileUUID = versionableHandle.getItemId();
        	
        	//Populate editorInput from new selection
        	final BuildMapEditorInput editorInput = 
				new BuildMapEditorInput(fileUUID, buildDefinition.getItemId(), repository);
        	
        	//Cancel previous job - any outstanding open build map requests
        	if (job != null) {
        		job.cancel();
        	}
        	
        	//Job to query backing build map file and then launch build map editor or display error notification.
 			job = new UIUpdaterJob("") { //$NON-NLS-1$
       			// Written in runInBackground and read in runInUI; it stays null after any fetch
       			// failure.
       			private IBuildMap buildMap = null;
       			@Override
       			public IStatus runInBackground(IProgressMonitor monitor) {
       	            try {
       	            	// Each of the four failure types is only logged, so buildMap stays null
       	            	// and the UI stage shows the error dialog.
       	            	buildMap = editorInput.fetchBuildMap(null);
       				} catch (TeamRepositoryException e) {
       					Activator.getDefault().logError(e);
       				} catch (SAXException e) {
           				Activator.getDefault().logError(e);
       				} catch (IOException e) {
           				Activator.getDefault().logError(e);
       				} catch (ParserConfigurationException e) {
           				Activator.getDefault().logError(e);
       				}
       				return super.runInBackground(monitor);
       			}
       			@Override
       			public IStatus runInUI(IProgressMonitor monitor) {
       				// Opens the build map editor by its id; a PartInitException is logged and not
       				// shown to the user.
       				if (buildMap != null) {
       					try {
							PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().openEditor(editorInput, "com.ibm.team.enterprise.build.ui.editors.buildMapEditor"); //$NON-NLS-1$
						} catch (PartInitException ex) {
							Activator.getDefault().logError(ex);
						}
       				} 
       				else {
       					// A missing map shows the same invalid-selection message as a failed
       					// validation.
       					MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
       							Messages.ViewBuildMapDialog_TITLE, 
       							Messages.ViewBuildMapAction_ERROR_INVALID_SELECTION);
       				}
       				return super.runInUI(monitor);
       			}
 			};
 			job.schedule();
        }
	}
		    
	public void selectionChanged(IAction action, ISelection selection) {
        this.selection = (selection instanceof IStructuredSelection) ? (IStructuredSelection) selection : null;
        // Enabled only when the structured selection holds exactly one element; anything else
        // stores null.
        setEnabled(this.selection != null && this.selection.size() == 1);
	}
	
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		// Replaces any window given by init with the window of the active part.
		window = targetPart.getSite().getWorkbenchWindow();
	}
	    
	/*
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#dispose()
	 */
	public void dispose() {
	}

	/*
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#init(org.eclipse.ui.IWorkbenchWindow)
	 */
	public void init(IWorkbenchWindow window) {
		this.window = window;
	}
}
