/*
 * Lets the user rename the comment of one or more remote activities shown as items in a column
 * viewer. create returns an instance only if there is at least one item and
 * RenameChangeSetUtil.allowRename returns 0 for each item's data. Otherwise it returns null. The
 * items and remoteActivities arrays stay index-aligned, so item i always shows activity i.
 * getFirstComment supplies the starting text. saveTask marks changed items as saving and passes
 * only those activities to a background job. That job sets each comment, refreshes each distinct
 * sync context once, and then redraws the saved activities on the UI thread, whether it succeeded
 * or failed.
 */
package com.ibm.team.filesystem.ui.changes;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.internal.FileSystemStatusUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteActivity;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.parts.PartSiteJobRunner;
import com.ibm.team.scm.common.links.ChangeSetLocationFactory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Item;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.progress.IWorkbenchSiteProgressService;

public class RenameRemoteActivityComment {

    private Item[] items;
    private IRemoteActivity[] remoteActivities;
    private ColumnViewer viewer;
    private IWorkbenchPartSite site;

    public static RenameRemoteActivityComment create(Item[] items, ColumnViewer viewer,
            IWorkbenchPartSite site) {
                
        // An empty selection gives null rather than an instance, which is why getFirstComment can
        // read index 0 without a check.
        if (items.length == 0)
            return null;
        
        IRemoteActivity[] remoteActivities = new IRemoteActivity[items.length];
        for (int i = 0; i < items.length; i++) {
            Object data = items[i].getData();
            // Any nonzero result aborts creation for the whole selection, so one rejected item
            // blocks the rename of all of them.
            int allowRename = RenameChangeSetUtil.allowRename(data, true, new PartSiteJobRunner(site, true));
            if (allowRename != 0)
                return null;
            // The cast assumes the data of an item that passed allowRename is an IRemoteActivity.
            remoteActivities[i] = (IRemoteActivity)data;
        }
        
        return new RenameRemoteActivityComment(items, remoteActivities, viewer, site);
                
    }
    
    private RenameRemoteActivityComment(Item[] items, IRemoteActivity[] remoteActivities, ColumnViewer viewer,
            IWorkbenchPartSite site) {
        this.items = items;
        this.remoteActivities = remoteActivities;
        this.viewer = viewer;
        this.site = site;
    }

    public String getFirstComment() {
        // The first activity's summary is the one offered for editing, even when several
        // activities are selected.
        IRemoteActivity firstActivity = remoteActivities[0];
        IComponentSyncContext firstCompareChanges = firstActivity.getActivitySource().getModel();
        return firstCompareChanges.getSummary(firstActivity);
    }
    
    public IRemoteActivity[] getRemoteActivities() {
        return remoteActivities;
    }

    /**
     * Compares the new comment with each activity's current summary. For two activities where only
     * the second differs, the first is only redrawn and the job receives a one-element list.
     */
    public void saveTask(String newComment) {
        List<IRemoteActivity> remotes = new ArrayList<IRemoteActivity>();
        for (int i = 0; i < items.length; i++) {
            IRemoteActivity activity = remoteActivities[i];
            IComponentSyncContext compareChanges = activity.getActivitySource().getModel();
            // only save activities whose comment actually changed
            if (!newComment.equals(compareChanges.getSummary(activity))) {
                // A disposed item gets no saving label, but its activity is still added to the
                // save list.
                if (!items[i].isDisposed())
                    items[i].setText(NLS.bind(Messages.RenameRemoteActivityComment_SavingText, ChangeSetLocationFactory.replaceLineEnding(newComment, " ")));//$NON-NLS-1$
                remotes.add(activity);
            } 
            else 
                viewer.update(activity, null);
        }
        
        if (!remotes.isEmpty())
            saveTaskCommentJob(remotes, newComment);
        
    }

    /**
     * Reports progress through the part site's progress service, which is obtained as an adapter
     * of the site, and schedules the job with no delay.
     */
    private void scheduleWithProgress(Job job) {
        
        job.setUser(true);
        
        IWorkbenchSiteProgressService ps = (IWorkbenchSiteProgressService) site.getAdapter(IWorkbenchSiteProgressService.class);

        ps.schedule(job, 0, true);

    }

    /**
     * The parameter holds only the changed activities and hides the field of the same name.
     */
    private void saveTaskCommentJob(final List<IRemoteActivity> remoteActivities, final String newComment) {
        final Control control = viewer.getControl();
        final Display display = control.getDisplay();
        Job job = new Job(Messages.RenameRemoteActivityComment_SavingCommentJobName) {

            @Override
            protected IStatus run(IProgressMonitor monitor) {

                try {
                    final Set<IComponentSyncContext> toRefresh = new HashSet<IComponentSyncContext>();
                    //10 units for the refresh
                    SubMonitor subMonitor = SubMonitor.convert(monitor, remoteActivities.size() + 10);
                    subMonitor.setTaskName(Messages.RenameRemoteActivityComment_SavingCommentProgressName);
      
                    for (IRemoteActivity remoteActivity : remoteActivities) {
                        IComponentSyncContext compareChanges = remoteActivity.getActivitySource().getModel();
                        compareChanges.setComment(remoteActivity, newComment, subMonitor.newChild(1));
                        // The set removes duplicate contexts, so activities that share a model
                        // trigger only one refresh.
                        toRefresh.add(compareChanges);
                    }
                    
                    // Resets the remaining work to the number of distinct contexts. For example, 3
                    // activities in 2 contexts start with 3+10=13 units, use 3, and the remaining
                    // 10 become 2.
                    subMonitor.setWorkRemaining(toRefresh.size());
                    for (IComponentSyncContext context : toRefresh) {
                        context.refresh(false, subMonitor.newChild(1));
                    }
                    return Status.OK_STATUS;
                    
                } catch (FileSystemException e) {
                    // Both repository failure types become the job's returned status instead of
                    // being thrown.
                    return FileSystemStatusUtil.getStatusFor(e);
                } catch (TeamRepositoryException e) {
                    return FileSystemStatusUtil.getStatusFor(e);
                } finally {

                    // Runs in finally, so the saving label is replaced even after a failure. The
                    // disposal check covers a view that was closed before the job finished.
                    display.asyncExec(new Runnable() {
                        public void run() {

                            if (!control.isDisposed())
                                viewer.update(remoteActivities.toArray(), null);

                        }
                    });
                    monitor.done();
                }

            }

        };

        job.setUser(true);

        scheduleWithProgress(job);

    }
    
}
