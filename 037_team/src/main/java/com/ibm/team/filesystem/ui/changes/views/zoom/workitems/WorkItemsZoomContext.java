/*
 * Builds and keeps current a tree of zoom roots that group remote activities by the work items
 * linked to them, for one activity flow. Model events reach the inner job, which debounces them
 * and then rebuilds the folder list and root list in the background before notifying the context
 * listener. A rebuild gathers unresolved folders and unresolved baseline groups from the filtered
 * contexts and buckets visited activities by work item id. It then merges the new roots into the
 * previous ones so matching root objects are reused. getChildren and getParent read the two
 * volatile lists, which each rebuild replaces as a whole; init registers the job and requests a
 * first rebuild, and dispose unregisters it.
 */
package com.ibm.team.filesystem.ui.changes.views.zoom.workitems;

import com.ibm.team.filesystem.client.internal.LoggingHelper;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ActivityIterator;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentConflictUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IBaselineGroup;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncModel;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IFileSystemWorkItem;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IIncomingBaselineGroup;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IOutgoingBaselineGroup;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IUnresolvedFolder;
import com.ibm.team.filesystem.ui.changes.views.zoom.IZoomContext;
import com.ibm.team.filesystem.ui.changes.views.zoom.IZoomContextListener;
import com.ibm.team.filesystem.ui.changes.views.zoom.IZoomManager;
import com.ibm.team.filesystem.ui.changes.views.zoom.IZoomRoot;
import com.ibm.team.filesystem.ui.changes.views.zoom.ZoomRootUtil;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IChangeSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class WorkItemsZoomContext implements IZoomContext, IZoomManager {
    
    /**
     * Debounce delay in milliseconds: a run that starts less than this long after the latest
     * request defers itself by this amount again.
     */
    private static final int MINIMUM_WAIT_TIME = 1000;
    /**
     * Cap on debouncing: once this long has passed since the last rebuild, a run goes ahead even
     * while requests keep arriving.
     */
    private static final int MAXIMUM_WAIT_TIME = 1000 * 60 * 5; //5 Minutes
    private static final Log log = LoggingHelper.getLog(WorkItemsZoomContext.class);
    
    IComponentSyncModel model;

    /**
     * Volatile because the job thread publishes these lists and tree readers consume them; each
     * rebuild assigns fresh lists rather than editing the published ones.
     */
    volatile List<IUnresolvedFolder> folderRoots = new ArrayList<IUnresolvedFolder>();
    volatile List<IZoomRoot> roots = new ArrayList<IZoomRoot>();
    ActivityIterator.Flow flow;
    /**
     * One job instance acts both as the model listener and as the rebuilder.
     */
    WorkItemsZoomContextUpdateJob updateJob;

    /**
     * Debouncing job: requests only stamp a time and schedule it, and run decides whether enough
     * quiet time has passed to rebuild.
     */
    private final class WorkItemsZoomContextUpdateJob extends Job implements IListener {
        private IZoomContextListener listener;
        private long timeOfLastRequest;
        /**
         * Starts at 0, so on the first run timeSinceLastUpdate far exceeds the five-minute cap,
         * and that run never defers.
         */
        private long timeOfLastUpdate;
    
        private WorkItemsZoomContextUpdateJob(IZoomContextListener listener) {
            super(Messages.WorkItemsZoomContext_0);
            this.listener = listener;
        }
    
        protected IStatus run(IProgressMonitor monitor) {
            // Example: the latest request came 400 ms before this run, so timeWaited is 400 <
            // 1000, and unless five minutes have passed since the last rebuild, the job
            // reschedules itself 1000 ms later and returns.
            long timeWaited = System.currentTimeMillis() - timeOfLastRequest;
            long timeSinceLastUpdate = System.currentTimeMillis() - timeOfLastUpdate;
            if ((timeWaited < MINIMUM_WAIT_TIME) && timeSinceLastUpdate < MAXIMUM_WAIT_TIME) {
                if(isTraceEnabled()) {
                    trace("WorkItemsZoomContextUpdateJob rescheduling since it hs only been " + timeWaited + " ms since the last request"); //$NON-NLS-1$ //$NON-NLS-2$
                }
                // wait some time for other events
                schedule(MINIMUM_WAIT_TIME);
                return Status.OK_STATUS;
            }
            // Stamped before rebuilding, so the five-minute cap counts from the start of this
            // rebuild.
            timeOfLastUpdate = System.currentTimeMillis();
            if(isTraceEnabled()) {
                trace("WorkItemsZoomContextUpdateJob is starting a model update"); //$NON-NLS-1$
            }
            
            internalUpdateModel();
    
            if(isTraceEnabled()) {
                trace("WorkItemsZoomContextUpdateJob is finished a model update"); //$NON-NLS-1$
            }
            // Called only after internalUpdateModel has published the new lists, so the listener
            // reads the rebuilt children.
            listener.contextUpdate();
    
            return Status.OK_STATUS;
        }
    
        /**
         * The event contents are ignored. Each batch moves timeOfLastRequest forward, so a burst
         * of events keeps postponing the rebuild until a one-second gap appears or the cap is
         * reached.
         */
        @SuppressWarnings("unchecked")
        public void handleEvents(List eventList) {
            if(isTraceEnabled()) {
                trace("WorkItemsZoomContextUpdateJob scheduled to run in " + MINIMUM_WAIT_TIME); //$NON-NLS-1$
            }
            timeOfLastRequest = System.currentTimeMillis();
            // wait some time for other events
            schedule(MINIMUM_WAIT_TIME);
        }
    
        public void scheduleNow() {
            if(isTraceEnabled()) {
                trace("WorkItemsZoomContextUpdateJob scheduled to run now"); //$NON-NLS-1$
            }
            // Back-dating the request by the minimum wait makes run see timeWaited >= 1000, so it
            // rebuilds at once instead of deferring.
            timeOfLastRequest = System.currentTimeMillis() - MINIMUM_WAIT_TIME;
            schedule();
        }
    
        @Override
        public boolean shouldRun() {
            return !isShuttingDown();
        }
    
        /**
         * A null plugin default instance is taken as shutdown; shouldRun and shouldSchedule then
         * both refuse, so no rebuild runs or gets queued.
         */
        protected boolean isShuttingDown() {
            if (FileSystemResourcesPlugin.getDefault() == null) {
                return true;
            }
            return false;
        }
    
        @Override
        public boolean shouldSchedule() {
            return !isShuttingDown();
        }
    
    }

    /**
     * The job is created here but only starts receiving model events once init is called.
     */
    public WorkItemsZoomContext(IComponentSyncModel model, IZoomContextListener listener, ActivityIterator.Flow flow) {
        this.model = model;
        this.updateJob = new WorkItemsZoomContextUpdateJob(listener);
        this.flow = flow;
    }

    /**
     * For the context itself, returns folders followed by roots. A work item root returns the
     * distinct activities of its work items, and the root for activities with no work item returns
     * its stored activities. An activity returns its folders, a baselines root returns its groups,
     * and anything else returns null.
     */
    public Object[] getChildren(Object element) {
        if (element == this) {
            List<Object> children = new ArrayList<Object>();
            children.addAll(folderRoots);
            children.addAll(roots);
            return children.toArray();
        }
        if (element instanceof IZoomWorkItemRoot) {
            IZoomWorkItemRoot root = (IZoomWorkItemRoot)element;
            // A set because several work items of one root can point at the same activity, which
            // must appear only once.
            HashSet<Object> children = new HashSet<Object>();
            if (!root.getElements().isEmpty()) {
                for (Iterator iterator = root.getElements().iterator(); iterator.hasNext();) {
                    IFileSystemWorkItem wi = (IFileSystemWorkItem)iterator.next();
                    children.add(wi.getActivity());
                }
            } else {
                // Empty elements mark the root built for activities without work items; its
                // children are held in the activities field instead.
                children.addAll(((ZoomWorkItemRoot)root).activities);
            }
            return children.toArray();
        }
        if (element instanceof IRemoteActivity) {
            IRemoteActivity activity = (IRemoteActivity)element;
            return activity.getFolders().toArray();
        }
        if (element instanceof IZoomBaselinesRoot) {
            IZoomBaselinesRoot baselinesRoot = (IZoomBaselinesRoot)element;
            return baselinesRoot.getElements().toArray(); //baselines
        }
        return null;
    }

    /**
     * An activity linked to several work items reports only the first root from getParents, or
     * null if none holds it; folders and all roots hang directly under this context.
     */
    public Object getParent(Object element) {
        if (element instanceof IRemoteActivity) {
            IRemoteActivity activity = (IRemoteActivity)element;
            List<IZoomWorkItemRoot> parents = ZoomWorkItemUtil.getParents(activity, this);
            return (!parents.isEmpty() ? parents.get(0) : null);
        }

        if (element instanceof IUnresolvedFolder) {
            return this;
        }
        
        if (element instanceof IZoomWorkItemRoot) {
            return this;
        }
        
        if (element instanceof IZoomBaselinesRoot) {
            return this;
        }
        
        return null;
    }

    public void modelUpdate() {
        if (isTraceEnabled()) {
            trace("WorkItemsZoomContext received request to update model"); //$NON-NLS-1$
        }
        updateJob.scheduleNow();
    }

    /**
     * Runs on the job thread: collects sources for the current flow, buckets activities by work
     * item, builds the new roots, reconciles them with the old ones, then publishes.
     */
    private void internalUpdateModel() {


        final List<IUnresolvedFolder> folderRoots = new ArrayList<IUnresolvedFolder>();
        List<IBaselineGroup> baselineGroups = new ArrayList<IBaselineGroup>();
        final List<IComponentSyncContext> contexts = ZoomRootUtil.getFilteredContexts(model);

        //build folder list and unresolved baseline groups
        for (IComponentSyncContext context: contexts) {
            // OUTGOING_ACTIVE contributes only unresolved folders; OUTGOING adds unresolved
            // outgoing baseline groups too; INCOMING contributes only unresolved incoming baseline
            // groups; any other flow adds neither.
            if (flow == ActivityIterator.Flow.OUTGOING_ACTIVE) {
                folderRoots.addAll(context.getUnresolvedSource().getFolders());
            }
            if (flow == ActivityIterator.Flow.OUTGOING) {
                folderRoots.addAll(context.getUnresolvedSource().getFolders());
                for (IOutgoingBaselineGroup bg: context.getOutgoingActivitySource().getBaselines()) {
                    if (!bg.isResolved()) {
                        baselineGroups.add(bg);
                    }
                } 
            }
            if (flow == ActivityIterator.Flow.INCOMING) {
                for (IIncomingBaselineGroup bg: context.getIncomingActivitySource().getBaselines()) {
                    if (!bg.isResolved()) {
                        baselineGroups.add(bg);
                    }
                }
            }
        }

        // Keyed by work item id, so work item objects for the same item coming from different
        // activities collect into one set and yield one root.
        final HashMap<UUID, HashSet<IFileSystemWorkItem>> tempMap = new HashMap<UUID, HashSet<IFileSystemWorkItem>>();
        final HashSet<IRemoteActivity> noWorkItemActivities = new HashSet<IRemoteActivity>();
        ActivityIterator iterator = new ActivityIterator() {
            public void visit(IRemoteActivity activity) {
                // only keep activities authored by the logged in contributor
                if (WorkItemsZoomContext.this.flow == Flow.OUTGOING_ACTIVE) {
                    IChangeSet changeSet = activity.getChangeSet();
                    IComponentSyncContext context = ComponentSyncUtil.getContext(activity);
                    if (changeSet == null || !changeSet.getAuthor().sameItemId(context.localTeamRepository().loggedInContributor())) {
                        return;
                    }
                }
                
                List<IFileSystemWorkItem> workItems = activity.getWorkItems();
                if (!workItems.isEmpty()) {
                    for (Iterator<IFileSystemWorkItem> iterator = workItems.iterator(); iterator.hasNext();) {
                        IFileSystemWorkItem wi = (IFileSystemWorkItem)iterator.next();
                        // Example: two activities each linked to work item X add their entries to
                        // the same set under X's id, giving one root with both.
                        UUID uuid = wi.getWorkItemHandle().getItemId();
                        HashSet<IFileSystemWorkItem> items = tempMap.get(uuid);
                        if (items == null) {
                            items = new HashSet<IFileSystemWorkItem>();
                            tempMap.put(uuid, items);
                        }
                        items.add(wi);
                    }
                } else {
                    noWorkItemActivities.add(activity);
                }
            }
        };
        // Invokes visit for each activity of the filtered contexts in the given flow, filling
        // tempMap and noWorkItemActivities.
        iterator.iterate(contexts, flow);
        
        List<IZoomRoot> newRoots = new ArrayList<IZoomRoot>();
        for (Map.Entry<UUID, HashSet<IFileSystemWorkItem>> entry: tempMap.entrySet()) {
            HashSet<IFileSystemWorkItem> value = entry.getValue();
            // Every element of the set shares the same item id, so the handle from any one of them
            // stands for the work item.
            IAuditableHandle workItem = ((IFileSystemWorkItem)ZoomRootUtil.getAny(value)).getWorkItemHandle();
            ZoomWorkItemRoot newRoot = ZoomWorkItemRoot.create(workItem, value, this, flow);
            newRoots.add(newRoot);
        }
        // A single catch-all root is added only when at least one visited activity had no work
        // items.
        if (!noWorkItemActivities.isEmpty()) {
            IZoomWorkItemRoot newNoWorkItemRoot = ZoomWorkItemRoot.create(noWorkItemActivities, this, flow);
            newRoots.add(newNoWorkItemRoot);
        }

        // One baselines root holds the unresolved groups from all contexts together.
        if (!baselineGroups.isEmpty()) {
            IZoomBaselinesRoot newBaselinesRoot = new ZoomBaselinesRoot(baselineGroups, this);
            newRoots.add(newBaselinesRoot);
        }
        
        //the model may have changed, ensure that any elements that are in both the old and new models are replaced with old elements
        List<IZoomRoot> roots = new ArrayList<IZoomRoot>(this.roots);
        // Two work item roots match when both have a null work item (the catch-all root) or the
        // same item id; any two baselines roots match. For a match, updateSameItem copies the
        // fresh content into the existing object so the same instance stays in the tree.
        ComponentConflictUtil.update(roots, newRoots, new ComponentConflictUtil.UpdateItem() {
            
            public boolean sameItem(Object object, Object other) {
                if (object instanceof ZoomWorkItemRoot && other instanceof ZoomWorkItemRoot) {
                    ZoomWorkItemRoot root1 = (ZoomWorkItemRoot)object;
                    ZoomWorkItemRoot root2 = (ZoomWorkItemRoot)other;
                    return (root1.workItem == null ? root2.workItem == null : root1.workItem.sameItemId(root2.workItem));
                }
                if (object instanceof ZoomBaselinesRoot && other instanceof ZoomBaselinesRoot) {
                    return true;
                }
                return false;
            }
            
            public void updateSameItem(Object object, Object other) {
                if (object instanceof ZoomWorkItemRoot && other instanceof ZoomWorkItemRoot) {
                    ZoomWorkItemRoot root1 = (ZoomWorkItemRoot)object;
                    ZoomWorkItemRoot root2 = (ZoomWorkItemRoot)other;
                    root1.workItems = root2.workItems;
                    root1.activities = root2.activities;
                }
                if (object instanceof ZoomBaselinesRoot && other instanceof ZoomBaselinesRoot) {
                    ZoomBaselinesRoot root1 = (ZoomBaselinesRoot)object;
                    ZoomBaselinesRoot root2 = (ZoomBaselinesRoot)other;
                    root1.baselines = root2.baselines;
                }
            }
        });

        // Each volatile assignment makes the fully built list visible to other threads at once.
        this.folderRoots = folderRoots;
        this.roots = roots;
    }

    /**
     * Registers the job before forcing an immediate rebuild, so events arriving during the first
     * rebuild still schedule a later one.
     */
    public void init() {
        if(isTraceEnabled()) {
            trace("WorkItemsZoomContext is initializing"); //$NON-NLS-1$
        }
        model.addGenericListener(updateJob);
        modelUpdate();
    }

    public void dispose() {
        if(isTraceEnabled()) {
            trace("WorkItemsZoomContext is being disposed"); //$NON-NLS-1$
        }

        model.removeGenericListener(updateJob);
    }

    /**
     * Treats a missing log as tracing disabled, so callers can skip building trace strings.
     */
    private static boolean isTraceEnabled() {
        if ((log != null) && (log.isTraceEnabled())) {
            return true;
        }
        return false;
    }

    private static void trace(String message) {
        if (log != null) {
            log.trace(message);
        }
    }
}
