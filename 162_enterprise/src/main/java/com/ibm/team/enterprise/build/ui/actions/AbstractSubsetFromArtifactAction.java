/*
 * Turns a workbench selection into files for a buildable subset and opens the subset editor on
 * them. run checks the active part and selection and lets the subclass initialize, which must set
 * the repository. It then loads the non-archived project areas while blocking, and computes file
 * descriptors in a background Job. If that Job is not canceled, a UIJob either asks the user for a
 * build definition or an existing subset and opens the editor, or shows a message when no files
 * were found. createNewSubset picks between creating and modifying, and the protected fields carry
 * state from one step and job to the next.
 */
package com.ibm.team.enterprise.build.ui.actions;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.enterprise.build.ui.Activator;
import com.ibm.team.enterprise.build.ui.subset.BuildSubsetDefinitionSelectionDialog;
import com.ibm.team.enterprise.build.ui.subset.BuildSubsetEditorInput;
import com.ibm.team.enterprise.build.ui.subset.BuildSubsetSelectionDialog;
import com.ibm.team.enterprise.build.ui.subset.EditSubsetActionDelegate;
import com.ibm.team.enterprise.build.ui.subset.editors.BuildableSubsetEditor;
import com.ibm.team.enterprise.buildablesubset.common.model.ISubset;
import com.ibm.team.enterprise.buildablesubset.common.model.ISubsetFileDesc;
import com.ibm.team.enterprise.internal.build.ui.nls.Messages;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.UIJob;

public abstract class AbstractSubsetFromArtifactAction extends Action implements IObjectActionDelegate {
    
    /**
     * Set only by selectionChanged, and only from a structured selection; run reads it again on
     * each call.
     */
    protected IStructuredSelection selection;
    protected IWorkbenchPart targetPart;
    /**
     * Must be set by the subclass in initialize; run treats a null value as an error and stops
     * before any job starts.
     */
    protected ITeamRepository repository;
    /**
     * Stays null in the create flow, because createTargetSubsetHandle only returns a handle when
     * an existing subset was picked.
     */
    protected ISubset targetSubset;
    /**
     * Set by createTargetSubsetHandle and read by createEditorInput, so the handle must be created
     * before the editor input.
     */
    protected IBuildDefinition buildDefinition;
    /**
     * Rebuilt by resolveProjectAreas on every run and offered to the build definition dialog in
     * the create flow.
     */
    protected List<IProjectAreaHandle> projectAreas;
    
    /**
     * Delegate entry point; the IAction argument is ignored and the same path as the plain Action
     * runs.
     */
    public void run(IAction action) {
        run();
    }
    
    public void run() {
        
        // Without an active part from setActivePart or a non-empty selection, the action returns
        // quietly with no dialog.
        if (targetPart == null || selection == null || selection.isEmpty()) {
            return;
        }
        
        try {
            
            // Held in a final local so both jobs work on the list taken at this call, even if
            // selectionChanged later replaces the field.
            final List elements = selection.toList();
            
            initialize(elements);
            
            // The message depends on createNewSubset; the exception is caught by the outer handler
            // below and shown through reportError.
            if (repository == null) {
                throw new TeamRepositoryException(
                        createNewSubset() ?
                                Messages.AbstractSubsetFromArtifactAction_NO_REPOSITORY_CREATE_MSG :
                                Messages.AbstractSubsetFromArtifactAction_NO_REPOSITORY_MODIFY_MSG);
            }
            
            // Must finish before the Job starts, because the create flow later passes projectAreas
            // to the build definition dialog.
            resolveProjectAreas();

            //calculate the files to add to the subset in a background job.
            //When complete, we will spawn the Subset editor

            new Job(Messages.AbstractSubsetFromArtifactAction_CALCULATE_FILES_JOB) {
                // Runs off the UI thread; any failure other than cancellation is passed to a
                // UIJob, because reportError opens a dialog.
                protected IStatus run(final IProgressMonitor monitor) {
                    try {
                        final Set<ISubsetFileDesc> descs =
                            calculateBuildableFileDescs(elements, monitor);

                        // Cancellation is checked only after the calculation returns; a canceled
                        // job opens no editor and shows no message.
                        if (monitor.isCanceled()) {
                            return Status.CANCEL_STATUS;
                        }

                        // Dialogs and the editor must be opened on the UI thread, so this second
                        // stage runs as a UIJob.
                        new UIJob(Messages.AbstractSubsetFromArtifactAction_OPEN_EDITOR_JOB) {
                            public IStatus runInUIThread(IProgressMonitor monitor) {
                                        
                                try {
                                    //if files were found, then open
                                    //the subset editor
                                    
                                    if (descs != null && ! descs.isEmpty()) {
                                        // May prompt the user; closing the dialog throws
                                        // OperationCanceledException, which the catch below
                                        // swallows, so nothing opens.
                                        targetSubset = createTargetSubsetHandle(elements);
                                        BuildSubsetEditorInput input = createEditorInput(targetSubset, descs);
                                        IEditorPart part = EditSubsetActionDelegate.run(input,
                                                targetPart.getSite().getPage());
                                        if (part != null) {
                                            IEditorInput actualInput = part.getEditorInput();
                                            // When the returned editor holds an input other than
                                            // the one just built, the new descriptors are appended
                                            // to that editor so they are not dropped.
                                            if (input != actualInput && part instanceof BuildableSubsetEditor) {
                                                ((BuildableSubsetEditor)part).appendInput(input);
                                            }
                                            
                                            // Selects the editor's contents page by its id string,
                                            // so the added files are shown at once.
                                            if (part instanceof BuildableSubsetEditor) {
                                                ((BuildableSubsetEditor)part).setActivePage(
                                                        "com.ibm.team.enterprise.build.ui.subset.editors.BuildableSubsetEditor.CONTENTS"); //$NON-NLS-1$
                                            }
                                        }
                                    } else {
                                        // A null or empty descriptor set lands here; the text
                                        // differs between the create and modify flows.
                                        MessageDialog.openInformation(PlatformUI.getWorkbench()
                                                .getActiveWorkbenchWindow().getShell(), 
                                                Messages.AbstractSubsetFromArtifactAction_NO_FILES_TITLE,
                                                createNewSubset() ?
                                                        Messages.AbstractSubsetFromArtifactAction_NO_FILES_CREATE_MSG :
                                                        Messages.AbstractSubsetFromArtifactAction_NO_FILES_MODIFY_MSG);
                                    }
                                } catch (OperationCanceledException e) {
                                    //do nothing
                    
                                } catch (Exception e) {
                                    reportError(e);
                                }
                                // Returns OK even after an error, because the error has already
                                // been reported through a dialog.
                                return Status.OK_STATUS;
                            }
                        }.schedule();
                    } catch (OperationCanceledException e) {
                        //do nothing
        
                    } catch (final Exception e) {
                        // The failure happened on a worker thread, so the error dialog is opened
                        // from a separate UIJob.
                        new UIJob("") { //$NON-NLS-1$

                            @Override
                            public IStatus runInUIThread(IProgressMonitor monitor) {
                                reportError(e);
                                return Status.OK_STATUS;
                            }
                            
                        }.schedule();

                    }
                    // The job always ends OK; cancellations are swallowed and other errors are
                    // reported by the UIJob above.
                    return Status.OK_STATUS;
                }
                				
            }.schedule();            				
            
        } catch (OperationCanceledException e) {
            //do nothing

        } catch (TeamRepositoryException e) {
            // Only initialize, the missing-repository check and resolveProjectAreas can get here,
            // all on the calling thread.
            reportError(e);
        }
    }
    
    /**
     * Logs the exception through the activator, then shows it wrapped in an ERROR status that
     * carries the plug-in id and the exception message.
     */
    protected void reportError(Exception e) {
        Activator.getDefault().logError(e);
        ErrorDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                Messages.AbstractSubsetFromArtifactAction_ERROR_TITLE,
                Messages.AbstractSubsetFromArtifactAction_ERROR_MSG,
                new Status(IStatus.ERROR, "com.ibm.team.enterprise.build.ui", e.getMessage(), e)); //$NON-NLS-1$
        
    }
    
    /**
     * Schedules a job and joins it, so the caller continues only after the job has ended. A fetch
     * failure ends the job with an ERROR status, and only an interrupted join is rethrown as
     * TeamRepositoryException.
     */
    protected void resolveProjectAreas() throws TeamRepositoryException {
        Job job = new Job(Messages.AbstractSubsetFromArtifactAction_RESOLVE_PROJECT_AREAS_JOB) {
            
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                try {
                    List<IProjectArea> rawProjectAreas = (List)repository.itemManager().fetchCompleteItems(
                            (List)repository.itemManager().getKnownSharedItems(IProjectArea.ITEM_TYPE),
                            2, null);
                    // A new list replaces the old one on every call, so project areas from an
                    // earlier run do not pile up.
                    projectAreas = new ArrayList<IProjectAreaHandle>(rawProjectAreas.size());
                    for(IProjectArea pa : rawProjectAreas) {
                        // Null entries from the fetch and archived project areas are both left
                        // out.
                        if(pa != null && !pa.isArchived())
                        {
                            projectAreas.add(pa);
                        }
                    }
                }
                catch (TeamRepositoryException e) {
                    return new Status(IStatus.ERROR, "com.ibm.team.enterprise.build.ui", e.getMessage(), e); //$NON-NLS-1$
                }
                return Status.OK_STATUS;
            }
        };
        job.schedule();
        try {
            // Blocks the calling thread until the fetch job completes.
            job.join();
        } catch (InterruptedException e) {
            throw new TeamRepositoryException(e);
        }
    }  
                  
    /**
     * Receives the raw selection list; it must set repository and may throw
     * TeamRepositoryException, which run reports.
     */
    protected abstract void initialize(List selection) throws TeamRepositoryException;
    
    /**
     * Called from the background Job with the captured elements. Null or empty means no files, and
     * OperationCanceledException ends the run quietly.
     */
    protected abstract Set<ISubsetFileDesc> calculateBuildableFileDescs(List<Object> elements, IProgressMonitor monitor)
    		throws Exception;
    
    /**
     * Picks the create or modify flow; read by run for messages and by createTargetSubsetHandle.
     */
    protected abstract boolean createNewSubset();
    
    /**
     * Create flow: takes the build definition from getBuildDefinitionAssociatedWithSelection or
     * else from a dialog, and returns null. Modify flow: the user picks an existing subset, and
     * its full build definition is fetched before the handle is returned.
     */
    protected ISubset createTargetSubsetHandle(List selection) throws TeamRepositoryException {
        if (createNewSubset()) {
            buildDefinition = getBuildDefinitionAssociatedWithSelection();
            if (buildDefinition == null) {
                BuildSubsetDefinitionSelectionDialog dialog =
                    new BuildSubsetDefinitionSelectionDialog(
                            projectAreas,
                            targetPart.getSite().getShell(),
                            Messages.AbstractSubsetFromArtifactAction_SELECT_BUILD_DEF_MSG,
                            true);
                if (dialog.open() == Window.OK) {
                    buildDefinition = dialog.getFirstSelectedBuildDefinition(); 
                } else {
                    throw new OperationCanceledException();
                }
            }
            // No handle exists yet for a subset that is to be created; only buildDefinition has
            // been set.
            return null;
        } else {
            try {
                BuildSubsetSelectionDialog dialog =
                    new BuildSubsetSelectionDialog(targetPart.getSite().getShell(),
                                               repository,
                                               getBuildDefinitionAssociatedWithSelection(),
                                               true,
                                               false);
                
                if (dialog.open() == Window.OK) {
                    // Only the first result is used, even if the dialog returned more than one.
                    final ISubset subsetHandle = (ISubset) dialog.getResult()[0];
                    buildDefinition =
                        (IBuildDefinition) repository.itemManager().fetchCompleteItem(
                            subsetHandle.getBuildDefinition(),
                            0,
                            null);
                    return subsetHandle;
                }
            } catch (Exception e) {
                // Any failure here, including a failed fetch, is only printed, then falls through
                // to the cancel below, so the user sees no error dialog.
                e.printStackTrace();
            }
            // Reached when the dialog is closed without OK or after an exception; the UIJob
            // swallows it.
            throw new OperationCanceledException();
        }
    }
    
    /**
     * Returns null by default, so the create flow always prompts; subclasses may override it to
     * skip the dialog.
     */
    protected IBuildDefinition getBuildDefinitionAssociatedWithSelection() {
        return null;
    }
    
    /**
     * Needs buildDefinition from createTargetSubsetHandle. The project area is passed only when
     * the definition's process area is a project area handle, and is otherwise null.
     */
    protected BuildSubsetEditorInput createEditorInput(ISubset targetSubset, Set<ISubsetFileDesc> descs) throws TeamRepositoryException {
        IProjectAreaHandle projectArea = null;
        if(buildDefinition.getProcessArea() instanceof IProjectAreaHandle) {
            projectArea = (IProjectAreaHandle)buildDefinition.getProcessArea();
        }
        return new BuildSubsetEditorInput(targetSubset, buildDefinition, descs, null, repository, projectArea);
    }
    
    public void selectionChanged(IAction action, ISelection selection) {
        if (selection instanceof IStructuredSelection) {
            this.selection = (IStructuredSelection) selection;
            // Enabled only for a non-empty structured selection; any other selection disables the
            // action.
            setEnabled(! this.selection.isEmpty());
        } else {
            setEnabled(false);
        }
    }
    
    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
        // The stored part supplies the page for the editor and the shell for the dialogs.
        this.targetPart = targetPart;
    }
}
