/*
 * Opens the buildable subset editor from a tree node, a subset handle, a fetched subset or a ready
 * editor input. The workbench action takes the first selected BuildSubsetNode and opens its editor
 * synchronously. The handle-based path runs a background Job that fetches the subset, its build
 * definition, process area and project area into static fields. A job-done listener then reads
 * those fields and opens the editor on the display thread. Every path uses the same editor id, and
 * failures are only printed.
 */
package com.ibm.team.enterprise.build.ui.subset;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.enterprise.build.client.buildablesubset.ClientFactory;
import com.ibm.team.enterprise.build.client.buildablesubset.IBuildableSubsetClient;
import com.ibm.team.enterprise.buildablesubset.common.model.ISubset;
import com.ibm.team.enterprise.buildablesubset.common.model.ISubsetHandle;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionDelegate;

public class EditSubsetActionDelegate extends ActionDelegate implements IObjectActionDelegate {

    private IStructuredSelection fSelection;
    private IWorkbenchPart fTargetPart;

    /**
     * These static fields carry the job's results to its done listener, and they are shared by
     * every call to runWithSubsetItem.
     */
    private static ISubset subset;
    private static IProjectAreaHandle projectAreaHandle;

    /* (non-Javadoc)
     * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
     */
    @Override
    public void selectionChanged(IAction action, ISelection selection) {
        if(selection instanceof IStructuredSelection){
            fSelection = (IStructuredSelection) selection;
        }
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IObjectActionDelegate#setActivePart(org.eclipse.jface.action.IAction, org.eclipse.ui.IWorkbenchPart)
     */
    @Override
    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
        this.fTargetPart = targetPart;

    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
     */
    @Override
    public void run(IAction action) {
        // Only the first selected element is used; a selection whose first element is not a
        // BuildSubsetNode does nothing.
        if(fSelection.getFirstElement() instanceof BuildSubsetNode){
            BuildSubsetNode buildSubset = (BuildSubsetNode) fSelection.getFirstElement();
            run(buildSubset, fTargetPart.getSite().getPage());
        }
    }

    /**
     * Passes a null project area, so the editor input is built from the node alone.
     */
    public static void run(final BuildSubsetNode buildSubset, final IWorkbenchPage workbenchPage) {        
        run(buildSubset, null, workbenchPage );
    }
    
    public static void runWithSubsetItem(final ISubsetHandle subsetHandle, final IWorkbenchPage workbenchPage, final ITeamRepository teamRepository) {        
        // The job resolves the project area in three steps: subset item, then its build
        // definition, then that definition's process area.
        Job getSubsetItem = new Job("Get Subset" ) { //$NON-NLS-1$
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                // With no repository the job returns OK without fetching, so the listener sees
                // whatever the static fields already hold.
                if (teamRepository!=null) {
                    try {
                        IBuildableSubsetClient client = ClientFactory.getBuildableSubsetClient(teamRepository);
                        subset = client.getSubsetItem(subsetHandle, teamRepository);
                        
                        IItem buildFetched = teamRepository.itemManager().fetchCompleteItem(subset.getBuildDefinition(), 0, monitor);
                        // If the fetched item is not a build definition, projectAreaHandle keeps
                        // its previous value.
                        if(buildFetched instanceof IBuildDefinition) {
                            IProcessAreaHandle processAreaHandle = ((IBuildDefinition)buildFetched).getProcessArea();
                            IProcessArea processArea = (IProcessArea)teamRepository.itemManager().fetchCompleteItem(processAreaHandle, 0, monitor);
                            projectAreaHandle = processArea.getProjectArea();
                        }
                    } catch (TeamRepositoryException e) {
                        // Can't throw anything :(
                        return new Status(IStatus.ERROR, "SUBSET_ID", null);
                    }
                }
                
                return new Status(IStatus.OK, "SUBSET_ID", IStatus.OK, null, null);
            }
        };

        getSubsetItem.schedule();
        // The listener does not check the job's result, so it also opens the editor with the
        // static values after an error status.
        getSubsetItem.addJobChangeListener(new JobChangeAdapter() {
            @Override
            public void done(IJobChangeEvent event) {
                run(subset, workbenchPage, teamRepository, projectAreaHandle);
            }
        });
    }
    
    /**
     * The editor is opened through asyncExec because the job-done callback can run off the UI
     * thread. Note that the parameter order here is subset, page, repository, area.
     */
    public static void run(final ISubset subset, final IWorkbenchPage workbenchPage, final ITeamRepository teamRepository, final IProjectAreaHandle pa) {
        try {
            final BuildSubsetEditorInput editorInput = new BuildSubsetEditorInput(subset, teamRepository, pa);
            Display.getDefault().asyncExec(
                    new Runnable() {
                        @Override
                        public void run() {
                            try {
                                workbenchPage.openEditor(
                                        editorInput,
                                        "com.ibm.team.enterprise.build.ui.subset.editors.BuildableSubsetEditor"); //$NON-NLS-1$
                            } catch (PartInitException e) {
                                // A failed editor open is only printed; the caller is not told.
                                e.printStackTrace();
                            }
                        }
                    });
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * The project area argument is ignored; the area is resolved from the node's subset by
     * runWithSubsetItem.
     */
    public static void run(final BuildSubsetNode buildSubset, ITeamRepository teamRepository, final IProjectAreaHandle projectAreaHandle, final IWorkbenchPage workbenchPage) {
        try {
            runWithSubsetItem(buildSubset.getBuildableSubset(), workbenchPage, teamRepository);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Opens synchronously on the calling thread; projectAreaHandle is not used.
     */
    public static void run(final BuildSubsetNode buildSubset, final IProjectAreaHandle projectAreaHandle, final IWorkbenchPage workbenchPage) {
        try {
            final BuildSubsetEditorInput editorInput = new BuildSubsetEditorInput(buildSubset);
            workbenchPage.openEditor(
                                editorInput,
                                "com.ibm.team.enterprise.build.ui.subset.editors.BuildableSubsetEditor"); //$NON-NLS-1$          
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    
    /**
     * Like the asynchronous variant, but it opens immediately on the calling thread, and its
     * parameter order is subset, repository, area, page.
     */
    public static void run(final ISubset buildSubset, ITeamRepository repository, final IProjectAreaHandle projectAreaHandle, final IWorkbenchPage workbenchPage) {

        try {
            final BuildSubsetEditorInput editorInput = new BuildSubsetEditorInput(buildSubset, repository, projectAreaHandle);
            workbenchPage.openEditor(
                                editorInput,
                                "com.ibm.team.enterprise.build.ui.subset.editors.BuildableSubsetEditor"); //$NON-NLS-1$
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An editor already open for an equal input is returned instead of opening a second one.
     */
    public static IEditorPart run(BuildSubsetEditorInput buildSubsetEditorInput, final IWorkbenchPage workbenchPage) {

        try {
            IEditorPart buildSubsetEditor = workbenchPage.findEditor(buildSubsetEditorInput);
            if (buildSubsetEditor != null) {
                return buildSubsetEditor;
            }
            return workbenchPage.openEditor(
                                buildSubsetEditorInput,
                                "com.ibm.team.enterprise.build.ui.subset.editors.BuildableSubsetEditor"); //$NON-NLS-1$
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when finding or opening the editor threw.
        return null;
    }
}
