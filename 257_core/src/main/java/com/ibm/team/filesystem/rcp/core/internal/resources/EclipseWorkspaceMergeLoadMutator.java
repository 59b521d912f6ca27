/*
 * Adds Eclipse project handling to a merge load. The constructor turns option bit flags into three
 * switches: create projects for new share roots, import projects, and preserve the share root's
 * project file. During the load, new share-root folders and each completed shareable are passed to
 * a ProjectCreator. Once all content is loaded, the creator builds projects, its errors are
 * collected as statuses, and the base completion runs after it. isSpecialCase marks a .project
 * file that sits directly under a share root and has no remote version, when preserving or
 * creating projects.
 */
package com.ibm.team.filesystem.rcp.core.internal.resources;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.Shareable;
import com.ibm.team.filesystem.client.internal.copyfileareas.ICopyFileArea;
import com.ibm.team.filesystem.client.internal.load.DeferredUpdateInformation;
import com.ibm.team.filesystem.client.internal.load.LoadLocation;
import com.ibm.team.filesystem.client.internal.load.MergeLoadMutator;
import com.ibm.team.filesystem.client.internal.utils.NonCancellingProgressMonitor;
import com.ibm.team.filesystem.client.operations.IDownloadListener;
import com.ibm.team.filesystem.client.operations.LoadDilemmaHandler;
import com.ibm.team.filesystem.common.internal.dto.FileAreaUpdate;
import com.ibm.team.filesystem.common.internal.dto.LoadTree;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.common.IComponent;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * This class extends the basic merger load mutator in that it automatically
 * creates projects that need to be created.
 */
public class EclipseWorkspaceMergeLoadMutator extends MergeLoadMutator {
    
    private boolean importProjects;
    private boolean preserveShareRootProject;
    private boolean createProjects;
    /**
     * Gathers candidates while the load runs and acts on them only in the final
     * contentLoadCompleted.
     */
    private ProjectCreator projectCreator;

    
    /**
     * Create a Eclispe Workspace Merge Load Mutator
     * @param options bit flags: 1 creates projects for new share roots, 2 imports projects,
     *  4 preserves the share root project. 1 and 2 can't be combined.
     *  
     * @param connection
     * @param component
     * @param sandbox
     * @param itemsToLoad
     * @param loadTree
     * @param problemHandler
     * @param downloadMonitor
     */
    public EclipseWorkspaceMergeLoadMutator(int options, IConnection connection, IComponent component, ISandbox sandbox,
            List<LoadLocation> itemsToLoad, LoadTree loadTree, LoadDilemmaHandler problemHandler,
            IDownloadListener downloadMonitor) {
        super(connection, component, sandbox, itemsToLoad, loadTree, problemHandler, downloadMonitor);
        // Bits 1 and 2 are mutually exclusive, so options 3 and 7 are rejected here.
        if((options & 3) == 3) {
            throw new IllegalArgumentException("Only one of CREATE_PROJECTS_FOR_NEW_SHARE_ROOTS or IMPORT_PROJECTS can be specified");
        }
        // With 3 and 7 already rejected, the largest accepted value is 6 (import and preserve).
        // For example, options 5 sets createProjects and preserveShareRootProject.
        if(options > 7) {
            throw new IllegalArgumentException("Invalid option " + options);
        }
        this.importProjects = (options & 2) == 2;
        this.preserveShareRootProject =  (options & 4) == 4;
        this.createProjects=  (options & 1) == 1;
        
        // Only the import and create switches reach the creator; preserveShareRootProject is used
        // only by isSpecialCase.
        this.projectCreator = new ProjectCreator(importProjects,this.createProjects);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void createNewFile(DeferredUpdateInformation deferredUpdateInformation, IProgressMonitor monitor)
            throws FileSystemClientException, TeamRepositoryException {
        super.createNewFile(deferredUpdateInformation, monitor);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void modifyFile(Shareable shareable, DeferredUpdateInformation deferredUpdateInformation,
            IProgressMonitor monitor) throws FileSystemClientException, TeamRepositoryException {
        super.modifyFile(shareable, deferredUpdateInformation, monitor);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void createNewFolder(ICopyFileArea copyFileArea, boolean isShare, Shareable shareable,
            FileAreaUpdate update, IProgressMonitor monitor) throws FileSystemClientException,
            TeamRepositoryException {
        super.createNewFolder(copyFileArea, isShare, shareable, update, monitor);
        // A folder registers as a new project only when project creation is on and the folder is a
        // share root.
        if(createProjects) {
            if(isShare) {
                projectCreator.addNewProject(shareable);
            }
        }
    }
    
    @Override
    protected void contentLoadCompleted(Shareable shareable, IProgressMonitor progress) throws FileSystemClientException {
        SubMonitor monitor = SubMonitor.convert(progress, 100);
        // Every completed shareable is offered to the creator regardless of the flags. Only 10 of
        // the 100 ticks are handed on to the base call.
        projectCreator.addPotentialProjectFile(shareable);
        super.contentLoadCompleted(shareable, monitor.newChild(10));
    }
    
    @Override
    protected void contentLoadCompleted(IProgressMonitor monitor) throws FileSystemClientException {
        // Replacing a null monitor means the wrapper below always receives a real monitor.
        if(monitor == null) {
            monitor = new NullProgressMonitor();
        }
        SubMonitor progress = SubMonitor.convert(new NonCancellingProgressMonitor(monitor), 100);
        if(createProjects || importProjects) {
            // loop through all of the projects and create
            List<IStatus> createErrors = projectCreator.createNewProjects(progress.newChild(90));
            for (IStatus status : createErrors) {
                collectStatus(status);
            }
        }        
        // The base completion runs after project creation, whether or not either project flag is
        // set.
        super.contentLoadCompleted(progress.newChild(10));
    }
    
    @Override
    protected boolean isSpecialCase(IShareable shareable, IProgressMonitor monitor) throws FileSystemClientException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        if(preserveShareRootProject || createProjects) {
            if(".project".equals(shareable.getLocalPath().lastSegment())) {
                // The cast assumes the shareable passed in is a Shareable.
                Shareable parent = (Shareable) ((Shareable)shareable).getParent();
                if(parent != null) {
                    // Short-circuit order means the remote lookup happens only when the parent is
                    // a share root. A null remote marks a .project that exists only locally.
                    if(parent.isShare(progress.newChild(50)) && shareable.getRemote(progress.newChild(49)) == null) {
                        return true;
                    }
                }
            }
        }
        // Ticks not used by the checks above are dropped, so the base check receives the single
        // remaining tick.
        progress.setWorkRemaining(1);
        return super.isSpecialCase(shareable, progress.newChild(1));
    }

}
