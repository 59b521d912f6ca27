/*
 * Runs a CVS synchronization for workspaces or components picked in the team repository UI. run
 * first turns the selection into a WorkspaceComponents holder through getWorkspaceComponents. That
 * helper shows any problem to the user and returns null, so run can stop before scheduling work. A
 * background user job then connects to the selected workspace and creates a new workspace named
 * after the CVS migration factory. It hands both workspaces to the Changes view on the UI thread
 * for a workspace-to-workspace comparison.
 */
package com.ibm.team.filesystem.ccvs.ui;

import com.ibm.team.filesystem.ccvs.internal.CVSMigrationFactory;
import com.ibm.team.filesystem.ui.changes.ChangesViewUtil;
import com.ibm.team.filesystem.ui.wrapper.ContributorPlaceComponentWrapper;
import com.ibm.team.filesystem.ui.wrapper.ContributorPlaceWrapper;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.client.importz.IMigrationFactory;
import com.ibm.team.scm.client.importz.internal.ui.ImportLoggingHelper;
import com.ibm.team.scm.common.IWorkspace;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public class CVSSyncAction extends AbstractActionDelegate {

    public void run(final Shell shell, final IWorkbenchPage page, IStructuredSelection sel) {
        // A null holder means the error has already been shown, so nothing more happens.
        final WorkspaceComponents components = getWorkspaceComponents(sel);
        if (components == null) {
            return;
        }
        
        // The repository calls below can block, so they run in a Job rather than on the UI thread;
        // the job reads only the finished components holder.
        Job job = new Job("Synchronizing") {
            protected IStatus run(final IProgressMonitor monitor) {
                try {
                    // Total work is 100 ticks; the connection and the workspace creation each take
                    // a 10-tick child.
                    SubMonitor progress = SubMonitor.convert(monitor, 100);
                    
                    ITeamRepository repo = components.getRepository();
                    IWorkspace userWorkspaceItem = components.getWorkspace();
                    
                    /* Connect to the user's workspace. */
                    final IWorkspaceConnection userWorkspace = SCMPlatform.getWorkspaceManager(repo).getWorkspaceConnection(userWorkspaceItem, progress.newChild(10));
                    
                    /* Create the workspace to synchronize into. */
                    IMigrationFactory factory = new CVSMigrationFactory();
                    // The new workspace is owned by the logged-in contributor, is named after the
                    // factory, has an empty description, and gets null for the two remaining
                    // arguments.
                    final IWorkspaceConnection syncWorkspace = SCMPlatform.getWorkspaceManager(userWorkspace.teamRepository()).createWorkspace(repo.loggedInContributor(), factory.getName(), "", null, null, progress.newChild(10));
                    
                    // The comparison touches workbench UI, so it must run on the display thread;
                    // asyncExec queues it without making the job wait.
                    PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
                        public void run() {
                            ChangesViewUtil.compareWorkspaceWithWorkspace(page, userWorkspace.teamRepository(), userWorkspace.getResolvedWorkspace(), syncWorkspace.teamRepository(), syncWorkspace.getResolvedWorkspace());
                        }
                    });
                } catch (OperationCanceledException e) {
                    // Cancellation through the monitor ends the job with a cancel status and no
                    // error dialog.
                    return Status.CANCEL_STATUS;                    
                } catch (Exception e) {
                    // Any other failure is shown to the user, and the job then still falls through
                    // to an OK status.
                    ImportLoggingHelper.displayError("Failed to synchronize with CVS", e);
                } finally {
                    // Runs on every path, including the cancel return, so the monitor is always
                    // closed.
                    monitor.done();
                }
                
                return Status.OK_STATUS;
            }
        };
        // Marks the job as user-initiated, so the platform shows its progress to the user.
        job.setUser(true);
        job.schedule();
    }
    
    /*
     * Derive the workspace and components to synchronize from the selection.
     * Returns null if there's a problem (shows the error to the user), including when nothing is selected.
     */
    private static WorkspaceComponents getWorkspaceComponents(IStructuredSelection sel) {
        if (sel.isEmpty()) {
            ImportLoggingHelper.displayError("Failed to synchronize with CVS", "Nothing is selected");
            return null;
        }

        Iterator iterator = sel.iterator();
        // The first element alone decides which kind of selection this is.
        Object o = iterator.next();
        if (o instanceof ContributorPlaceComponentWrapper) {
            ContributorPlaceComponentWrapper wrapper = (ContributorPlaceComponentWrapper)o;
            IWorkspace workspace = wrapper.getWorkspace();
            // componentIds removes duplicates by item id while the list keeps first-seen order;
            // for example, selecting A, B, A under one workspace gives [A, B].
            Set componentIds = new HashSet();
            List components = new ArrayList();
            components.add(wrapper.getComponent());
            componentIds.add(wrapper.getComponent().getItemId());
            while(iterator.hasNext()) {
                wrapper = (ContributorPlaceComponentWrapper)iterator.next();
                // Workspaces are compared with sameItemId, so two different wrapper objects for
                // one workspace pass this check.
                if (!wrapper.getWorkspace().sameItemId(workspace)) {
                    ImportLoggingHelper.displayError("Failed to synchronize with CVS", "All the selected components must belong to the same workspace");
                    return null;
                }
                
                if (componentIds.add(wrapper.getComponent().getItemId()))
                components.add(wrapper.getComponent());
            }         
            // wrapper now holds the last element, which the loop has checked against the first
            // element's workspace. The flag is false because an explicit component list is given.
            return new WorkspaceComponents(wrapper.getRepository(), wrapper.getWorkspace(), components, false);
        }
        
        if (o instanceof ContributorPlaceWrapper) {
            if (iterator.hasNext()) {
                ImportLoggingHelper.displayError("Failed to synchronize with CVS", "Only 1 workspace can be selected");
                return null;
            }

            ContributorPlaceWrapper wrapper = (ContributorPlaceWrapper)o;
            // A whole-workspace selection has no component list and sets the flag to true.
            return new WorkspaceComponents(wrapper.getRepository(), wrapper.getWorkspace(), null, true);
        }
        
        ImportLoggingHelper.displayError("Failed to synchronize with CVS", "Unknown selection type");
        return null;
    }

    /**
     * Holds what the selection resolved to: one repository, one workspace, and either a list of
     * distinct components or null with the ignore flag set.
     */
    private static class WorkspaceComponents {
        public ITeamRepository repository;
        private IWorkspace workspace;
        private List components;
        private boolean ignoreComponentsWithNoSyncInfo;
        
        private WorkspaceComponents(ITeamRepository repo, IWorkspace workspace, List components, boolean ignoreComponentsWithNoSyncInfo) {
            this.repository = repo;
            this.workspace = workspace;
            this.components = components;
            this.ignoreComponentsWithNoSyncInfo = ignoreComponentsWithNoSyncInfo;
        }
        
        public ITeamRepository getRepository() {
            return repository;
        }
        
        public List getComponents() {
            return components;
        }
        
        public IWorkspace getWorkspace() {
            return workspace;
        }        
        
        public boolean getIgnoreComponentsWithNoSyncInfo() {
            return ignoreComponentsWithNoSyncInfo;
        }
    };

}
