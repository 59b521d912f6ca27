/*
 * Lets an update turn loaded content into Eclipse workspace projects. Share folders that are
 * created and files that are loaded are handed to one ProjectCreator, which only records them. The
 * projects are then created in updatesComplete, after all updates have run, and any creation
 * errors are passed to collectStatus. When a moved target adapts to a project resource, its
 * .project file is refreshed in the local change manager. In the CLI, project creation only
 * happens when the SCM_IMPORT_ECLIPSE_PROJECTS system property parses as true.
 */
package com.ibm.team.filesystem.rcp.core.internal.resources;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ILocalChangeManager;
import com.ibm.team.filesystem.client.internal.IFileStorage;
import com.ibm.team.filesystem.client.internal.RelativeLocation;
import com.ibm.team.filesystem.client.internal.Shareable;
import com.ibm.team.filesystem.client.internal.copyfileareas.ICopyFileArea;
import com.ibm.team.filesystem.client.internal.load.UpdateMutator;
import com.ibm.team.filesystem.client.internal.localchanges.LocalChangeManager;
import com.ibm.team.filesystem.client.internal.utils.NonCancellingProgressMonitor;
import com.ibm.team.filesystem.client.operations.IDownloadListener;
import com.ibm.team.filesystem.client.operations.UpdateDilemmaHandler;
import com.ibm.team.filesystem.client.restproxy.Discovery2;
import com.ibm.team.filesystem.common.internal.dto.FileAreaUpdateReport2;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.common.dto.IComponentStateSummary;
import com.ibm.team.scm.common.dto.IItemUpdateReport;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class EclipseWorkspaceMutator extends UpdateMutator {

    /**
     * One instance serves the whole update: folderCreated and fileLoaded add candidates to it, and
     * updatesComplete consumes them.
     */
    private ProjectCreator projectCreator = new ProjectCreator(true, false, false, null);

    public EclipseWorkspaceMutator(IConnection connection, Collection<IComponentStateSummary> componentStatesBefore,
            Collection<IComponentStateSummary> componentStatesAfter, FileAreaUpdateReport2 updates,
            Collection<IItemUpdateReport> rawUpdates, Collection<ICopyFileArea> copyFileAreasToUpdate,
            UpdateDilemmaHandler problemHandler, IDownloadListener downloadMonitor) {
        super(connection, componentStatesBefore, componentStatesAfter, updates, rawUpdates, copyFileAreasToUpdate,
                problemHandler, downloadMonitor);
    }

    @Override
    protected void folderCreated(Shareable newFolder, boolean isShare, IProgressMonitor monitor)
            throws TeamRepositoryException {
        if (isShare) {
            /* only remember the share here; the projects are created once all updates are complete */
            projectCreator.addNewProject(newFolder);
        }
    }

    @Override
    protected void itemMoved(Shareable source, Shareable target, IProgressMonitor monitor) {
        // Half of the work goes to locating the .project child and half to refreshing it.
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        try {
            IResource resource = (IResource)target.getAdapter(IResource.class);
            // Only a target that is a whole project has a .project description to refresh; any
            // other move does nothing here.
            if (resource != null && resource.getType() == IResource.PROJECT) {
                IFileStorage descriptionStorage = target.getFileStorage().getChild(
                        new RelativeLocation(new String[] { ".project" }), progress.newChild(50)); //$NON-NLS-1$
                // Null means the moved project has no .project child, so there is nothing to
                // refresh.
                if (descriptionStorage != null) {
                    LocalChangeManager.getInstance()
                            .refreshChanges(Collections.singletonList(descriptionStorage.getShareable()),
                                    ILocalChangeManager.RefreshType.TRAVERSE_ALL_KNOWN, progress.newChild(50));
                }
            }
        } catch (TeamRepositoryException e) {
            // Failures are only logged, so a failed refresh never fails the move.
            StatusUtil.log("com.ibm.team.filesystem.rcp.core", e); //$NON-NLS-1$
        }
    }

    @Override
    protected void fileLoaded(Shareable fileLoaded, IProgressMonitor monitor) throws FileSystemException {
        // Every loaded file is offered, and ProjectCreator decides which ones matter.
        projectCreator.addPotentialProjectFile(fileLoaded);
    }

    @Override
    protected void updatesComplete(IProgressMonitor iMonitor) throws FileSystemException {
        // A null monitor is replaced so that SubMonitor.convert and the wrapper get a real
        // monitor.
        if (iMonitor == null)
            iMonitor = new NullProgressMonitor();
        SubMonitor progress = SubMonitor.convert(new NonCancellingProgressMonitor(iMonitor), 100);
        // In the IDE, projects are always created; in the CLI, they are created only when
        // isImportProjectsWithCLIDaemon allows it.
        if (!Discovery2.RESOLVER.isRunningInCLI() || isImportProjectsWithCLIDaemon()) {
            List<IStatus> createErrors = projectCreator.createNewProjects(progress.newChild(100));
            for (IStatus status : createErrors) {
                // Errors are collected rather than thrown, so one failed project does not stop the
                // others or the update.
                collectStatus(status);
            }
        }
        progress.done();
    }

    private boolean isImportProjectsWithCLIDaemon() {
        if (Discovery2.RESOLVER.isRunningInCLI()) {
            String envScmImportEclipseProjects = System.getProperty("SCM_IMPORT_ECLIPSE_PROJECTS");//$NON-NLS-1$
            // Boolean.parseBoolean accepts only "true", ignoring case, so a value such as "yes" or
            // "1" leaves project import off.
            if (envScmImportEclipseProjects != null && Boolean.parseBoolean(envScmImportEclipseProjects)) {
                return true;
            }
        }
        return false;
    }

}
