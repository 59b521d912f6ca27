package com.ibm.team.apt.internal.client.teamload;

import com.ibm.team.apt.internal.client.IIterationPlanClient;
import com.ibm.team.apt.internal.client.ILoadListener;
import com.ibm.team.apt.internal.client.PlanningClientPlugin;
import com.ibm.team.apt.internal.client.resource.IContributorInfo;
import com.ibm.team.apt.internal.client.resource.IResourcePlanningListener;
import com.ibm.team.apt.internal.client.resource.ResourcePlanningEvent;
import com.ibm.team.apt.internal.client.resource.ResourcePlanningManager;
import com.ibm.team.apt.internal.client.util.WorkItems;
import com.ibm.team.apt.internal.common.util.CMode;
import com.ibm.team.apt.internal.common.util.ItemArrayList;
import com.ibm.team.apt.internal.common.util.ItemCollection;
import com.ibm.team.apt.internal.common.util.ItemHashMap;
import com.ibm.team.apt.internal.common.util.ItemList;
import com.ibm.team.apt.internal.common.util.ItemMap;
import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.IWorkItemListener;
import com.ibm.team.workitem.client.IWorkItemWorkingCopyManager;
import com.ibm.team.workitem.client.IWorkingCopyListener;
import com.ibm.team.workitem.client.WorkItemChangeEvent;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.client.WorkingCopyEvent;
import com.ibm.team.workitem.common.internal.model.WorkItem;
import com.ibm.team.workitem.common.model.ChangeDetails;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Helper class that provides load information for contributors. To use it
 * implement {@link #getItemCreator()}, {@link #getProjectArea()},
 * {@link #getItemManager()} and {@link #getWorkItemWorkingCopyManager()}.
 * Please make sure to call {@link #dispose()} at the appropriate time. Also,
 * one needs to call {@link #connect(IProgressMonitor)} to create the load
 * items.
 * 
 */
@SuppressWarnings("restriction")
public abstract class LoadInformation {

    /**
     * Every ExclusiveRule instance conflicts with every other, so the attribute change handler and
     * all resource update jobs run one at a time, even though each update job gets its own rule
     * object.
     */
    private final class ExclusiveRule implements ISchedulingRule {
        public boolean contains(ISchedulingRule rule) {
            return rule instanceof ExclusiveRule;
        }

        public boolean isConflicting(ISchedulingRule rule) {
            return rule instanceof ExclusiveRule;
        }
    }

    /**
     * Work item attribute changes are queued here and handled in a background job, so the listener
     * callback returns at once. Because the jobs never overlap, deltas are applied in the order
     * the events were posted.
     */
    private final class AttributeChangeHandler extends FoundationJob {
        private final ISchedulingRule RULE = new ExclusiveRule();

        private static final int TIME_OUT = 1500;

        private LinkedBlockingQueue<WorkItemChangeEvent> fQueue;
        private List<String> fTopLevelWorkItemTypes;
        private long fCacheExpiryDate;

        private AttributeChangeHandler() {
            super(Messages.LoadInformation_JOB_TITLE_ATTRIBUTE_CHANGE_HANDLE);
            fQueue = new LinkedBlockingQueue<WorkItemChangeEvent>();
            fCacheExpiryDate = -1;
            setSystem(true);
            setRule(RULE);
        }

        /**
         * Scheduling an already scheduled or running job has no extra effect. Events posted while
         * the job is draining are picked up by the same loop.
         */
        public void post(WorkItemChangeEvent event) {
            fQueue.add(event);
            schedule();
        }

        @Override
        public boolean shouldRun() {
            // Skips a run whose queue was already drained by an earlier run.
            return  !fQueue.isEmpty();
        }

        @Override
        protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
            Assert.isTrue(!fQueue.isEmpty());
            while (!fQueue.isEmpty()) {
                // This returns null only if nothing arrives within 1500 ms. The loop then
                // re-checks the queue and ends if it is still empty.
                WorkItemChangeEvent event = fQueue.poll(TIME_OUT, TimeUnit.MILLISECONDS);
                if (event == null)
                    continue;

                IWorkItem workItem = (IWorkItem) event.getWorkItem();
                IIterationPlanClient iterationPlanClient = PlanningClientPlugin.getIterationPlanClient(workItem);
                IWorkItemClient workItemClient = PlanningClientPlugin.getWorkItemClient(workItem);
                IWorkItemWorkingCopyManager manager = workItemClient.getWorkItemWorkingCopyManager();
                // The workflow info is read before the working copy is connected. It is only used
                // to decide whether the work item counts as resolved.
                IWorkflowInfo info = workItemClient.findWorkflowInfo((IWorkItem) workItem, monitor);
                ItemProfile<IWorkItem> profile = ItemProfile.createProfile(IWorkItem.ITEM_TYPE, getRequiredProperties());

                try {
                    // Connecting with the required properties ensures the working copy carries
                    // every attribute read in handleWorkItemEvent. Each connect is paired with the
                    // disconnect in the finally block.
                    manager.connect(workItem, profile, monitor);
                    try {
                        // we do cache this list so that we do not have to query the
                        // server too often
                        List<String> topLevelWorkItemTypes = fTopLevelWorkItemTypes;
                        // The expiry starts at -1, so the first event always fetches. After a
                        // fetch at time t, the list is reused until t + 60000 ms (one minute),
                        // then fetched again.
                        if (topLevelWorkItemTypes == null || fCacheExpiryDate < System.currentTimeMillis()) {
                            topLevelWorkItemTypes = fTopLevelWorkItemTypes = iterationPlanClient
                                    .fetchTopLevelWorkItemTypes(workItem.getProjectArea(), monitor);
                            fCacheExpiryDate = System.currentTimeMillis() + 60000L;
                        }
                        WorkItemWorkingCopy workingCopy = manager.getWorkingCopy(workItem);
                        handleWorkItemEvent(workingCopy.getWorkItem(), info, topLevelWorkItemTypes, event);
                    } finally {
                        manager.disconnect(workItem);
                    }
                } catch (ItemNotFoundException e) {
                    // oh well, nothing to do here
                }
            }
            return Status.OK_STATUS;
        }
    }

    public enum Mode {
        /*
         * We differentiate between time-based and count based load calculations.
         */
        TIME, COUNT
    }

    /**
     * This is a fixed-size list. Subclasses that need more attributes override
     * getRequiredProperties instead of changing this list.
     */
    public static final Collection<String> DEFAULT_PROPERTIES = Arrays.asList(new String[] {
            IWorkItem.PROJECT_AREA_PROPERTY, IWorkItem.TARGET_PROPERTY, IWorkItem.OWNER_PROPERTY,
            IWorkItem.CATEGORY_PROPERTY, IWorkItem.STATE_PROPERTY, IWorkItem.TYPE_PROPERTY,
            WorkItem.TIME_SPENT_PROPERTY, WorkItem.CORRECTED_ESTIMATE_PROPERTY });

    /**
     * WorkItem listener to pick up the changes we are interested in.
     */
    private class InternalListener implements IWorkItemListener, IWorkingCopyListener {

        /**
         * Only "aboutToBeDisposed" on a dirty copy and "saved" are handled; every other working
         * copy event is ignored.
         */
        public void workingCopyEvent(WorkingCopyEvent event) {
            WorkItemWorkingCopy workingCopy = (WorkItemWorkingCopy) event.getSource();
            IWorkItem workItem = (IWorkItem) workingCopy.getWorkItem();

            /*
             * We do undo and remove changes relating to the working copy from
             * the undo list when the working copy was dirty and is now being
             * disposed. We do also remove the changes whenever a save happens.
             */
            List<TeamLoadDelta> deltas = new ArrayList<TeamLoadDelta>(fUndoableDeltas);
            if (workingCopy.isDirty() && "aboutToBeDisposed".equals(event.getType())) { //$NON-NLS-1$
                // Deltas are undone newest first, so each undo sees the state its own apply left
                // behind.
                Collections.reverse(deltas);
                for (Iterator<TeamLoadDelta> iter = deltas.iterator(); iter.hasNext();) {
                    TeamLoadDelta delta = iter.next();
                    if (workItem.sameItemId(delta.getWorkItem())) {
                        delta.undo();
                        fireTeamLoadEvent(delta.getItem());
                    } else {
                        iter.remove();
                    }
                }
                // remove the list.
                fUndoableDeltas.removeAll(deltas);
                return;
            } else if ("saved".equals(event.getType())) { //$NON-NLS-1$
                // On save, the changes are kept. Their deltas are only dropped, so they can no
                // longer be undone.
                for (Iterator<TeamLoadDelta> iter = deltas.iterator(); iter.hasNext();) {
                    TeamLoadDelta delta = iter.next();
                    if (!workItem.sameItemId(delta.getWorkItem())) {
                        iter.remove();
                    }
                }
                // just a saved document.
                fUndoableDeltas.removeAll(deltas);
                return;
            }
        }

        public void workItemAttributeChanged(WorkItemChangeEvent event) {
            fAttributeChangeHandler.post(event);
        }

        public void workItemAttributeDependencyChanged(WorkItemChangeEvent event) {
            // ignore
        }
    }

    /**
     * Resource listener to pick up the changes we are interested in.
     */
    private class InternalResourcePlanningListener implements IResourcePlanningListener {
        public void resourceNotification(ResourcePlanningEvent event) {
            // The state is null until connect succeeds, so notifications are ignored before the
            // first connect and after disconnect.
            if (fState != State.CONNECTED)
                return;

            // ignore all but events of type 2.
            if (event.getType() != 2)
                return;

            // we are only interested in planning stuff.
            if (!(event.getInfo() instanceof IContributorInfo))
                return;

            IContributorInfo info = (IContributorInfo) event.getInfo();

            // get all contributors that we are interested in.
            ItemArrayList<IContributorHandle> contributors = new ItemArrayList<IContributorHandle>(CMode.CURRENT_HANDLEONLY);
            contributors.addAll(info.getContributors());
            // Only contributors that already have a load item matter. If none of them are
            // affected, no job is scheduled.
            contributors.retainAll(fLoadItems.keySet());
            if (contributors.isEmpty())
                return;

            Job job = new FoundationJob(Messages.LoadInformation_JOB_TITLE_UPDATING) {
                @Override
                protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
                    // The state is checked again because disconnect may run between scheduling and
                    // running.
                    if (fState != State.CONNECTED)
                        return Status.CANCEL_STATUS;

                    // All items are recreated through the item creator, not only the affected
                    // contributors. Each fresh item is merged into the existing one as a
                    // ResourceDelta, so listeners keep the same LoadItem instances.
                    List<LoadItem> loadItems = new ArrayList<LoadItem>();
                    boolean success = safeCreateItems(monitor, loadItems);
                    if (!success)
                        return Status.CANCEL_STATUS;

                    for (LoadItem newLoadItem : loadItems) {
                        IContributor contributor = newLoadItem.getContributor();
                        LoadItem loadItem = (LoadItem) fLoadItems.get(contributor);
                        ResourceDelta delta = ResourceDelta.newResourceInformation(newLoadItem);
                        loadItem.deltaApply(delta);
                        fireTeamLoadEvent(loadItem);
                    }
                    return Status.OK_STATUS;
                }
            };
            job.setSystem(true);
            job.setRule(new ExclusiveRule());
            job.schedule();
        }
    }

    private static enum State {
        CONNECTED, DISCONNECTED
    };

    private AttributeChangeHandler fAttributeChangeHandler = new AttributeChangeHandler();
    private InternalResourcePlanningListener fResourcePlanningListener = new InternalResourcePlanningListener();

    private State fState;

    private Mode fMode;
    private InternalListener fChangeListener = new InternalListener();
    private ListenerList fListener = new ListenerList();

    private ItemMap<IContributor, LoadItem> fLoadItems = new ItemHashMap<IContributor, LoadItem>();
    private List<TeamLoadDelta> fUndoableDeltas = new LinkedList<TeamLoadDelta>();
    private ItemList<IIteration> fIterations;
    private ItemList<ICategory> fCategories;

    /**
     * Creates the load information for the given iterations and categories and
     * registers the work item and resource planning listeners.
     * 
     * Add a listener, using {@link #addTeamLoadListener(ILoadListener)}
     * to get notified when the load information changes.
     * 
     */
    public LoadInformation(ItemCollection<? extends IIteration> iterations,
            ItemCollection<? extends ICategory> categories) {
        // The first iteration is used to find the work item client and the resource planning
        // manager, both here and in dispose, so at least one iteration is required.
        Assert.isTrue(!iterations.isEmpty());

        fCategories = new ItemArrayList<ICategory>(categories, CMode.CURRENT_HANDLEONLY);
        fIterations = new ItemArrayList<IIteration>(iterations, CMode.CURRENT_HANDLEONLY);

        IItemHandle itemHandle = fIterations.get(0);
        IWorkItemWorkingCopyManager workItemManager = PlanningClientPlugin.getWorkItemClient(itemHandle).getWorkItemWorkingCopyManager();
        // The same listener object is registered for both working copy and attribute events.
        workItemManager.addWorkingCopyListener(fChangeListener);
        workItemManager.addWorkItemListener(fChangeListener);

        ResourcePlanningManager resourcePlanningManager = PlanningClientPlugin.getResourcePlanningManager(itemHandle);
        resourcePlanningManager.addResourceListener(fResourcePlanningListener);
    }

    /**
     * Connects.
     * 
     * @see ILoadItemCreator
     */
    public void connect(IProgressMonitor monitor) throws TeamRepositoryException {
        ILoadItemCreator creator = getItemCreator();
        Assert.isNotNull(creator);

        List<LoadItem> list = new ArrayList<LoadItem>();
        // If creation fails, safeCreateItems has already called disconnect, so the state ends up
        // DISCONNECTED and the map empty. When two items share a contributor, the later one
        // replaces the earlier.
        boolean success = safeCreateItems(monitor, list);
        if (success) {
            for (LoadItem item : list) {
                fLoadItems.put(item.getContributor(), item);
            }
            fState = State.CONNECTED;
        }
    }

    /**
     * Safely create the list of load items and put them to the list
     * <code>loadItems</code>. Returns <code>true</code> if it was successful.
     */
    private boolean safeCreateItems(final IProgressMonitor monitor, final List<LoadItem> loadItems) {
        // The array lets the anonymous runnable hand its result back. If an exception is thrown,
        // createItems adds nothing to loadItems.
        final boolean[] success = new boolean[1];
        SafeRunner.run(new ISafeRunnable() {
            @Override
            public void handleException(Throwable exception) {
                PlanningClientPlugin.log(exception);
                disconnect();
                success[0] = false;
            }

            @Override
            public void run() throws Exception {
                loadItems.addAll(getItemCreator().createItems(monitor));
                success[0] = true;
            }
        });
        return success[0];
    }

    /**
     * Clears the load items and marks this information as disconnected. This
     * will not remove the listeners registered in the constructor.
     */
    public void disconnect() {
        // Once the map is empty, later attribute events find no known item and no team member, so
        // they produce no deltas.
        fLoadItems.clear();
        fState = State.DISCONNECTED;
    }

    /**
     * Removes the registered listeners and clears the load listeners.
     */
    public void dispose() {
        IWorkItemWorkingCopyManager workItemManager = getWorkItemWorkingCopyManager();
        // The listeners are removed from getWorkItemWorkingCopyManager(), so it must return the
        // manager the constructor registered with. Otherwise the listener stays attached.
        workItemManager.removeWorkItemListener(fChangeListener);
        workItemManager.removeWorkingCopyListener(fChangeListener);

        IItemHandle itemHandle = fIterations.get(0);
        ResourcePlanningManager resourcePlanningManager = PlanningClientPlugin.getResourcePlanningManager(itemHandle);
        resourcePlanningManager.removeResourceListener(fResourcePlanningListener);

        fListener.clear();
    }

    /**
     * Returns the items creator used to create the items.
     */
    public abstract ILoadItemCreator getItemCreator();

    /**
     * Returns the project area.
     */
    public abstract IProjectAreaHandle getProjectArea();

    /**
     * Returns the item manager.
     */
    public abstract IItemManager getItemManager();

    /**
     * Returns the workingcopymanager.
     */
    public abstract IWorkItemWorkingCopyManager getWorkItemWorkingCopyManager();

    public void setMode(Mode mode) {
        this.fMode = mode;
    }

    public Mode getMode() {
        return fMode;
    }

    /**
     * Returns the set of categories used for the load calculation. If this list
     * is empty, no category selection is applied.
     */
    public List<ICategory> getCategories() {
        return fCategories.toList();
    }

    /**
     * Returns the set of iterations to consider in the load calculation.
     */
    public List<IIteration> getIterations() {
        return fIterations.toList();
    }

    /**
     * Returns the load item for the given contributor. May be <code>null</code>.
     */
    public LoadItem getLoadItem(IContributorHandle handle) {
        return fLoadItems.get(handle);
    }

    /**
     * Returns a list of all items that are considered in this information.
     */
    public List<LoadItem> getLoadItems() {
        // This returns a snapshot. Load items added or removed later do not show up in it.
        return Collections.unmodifiableList(new ArrayList<LoadItem>(fLoadItems.values().toCollection()));
    }

    /**
     * Adds a listener.
     */
    public void addTeamLoadListener(ILoadListener listener) {
        fListener.add(listener);
    }

    /**
     * Removes a listener.
     */
    public void removeTeamLoadListener(ILoadListener listener) {
        fListener.remove(listener);
    }

    /**
     * Fires an enhanced load event.
     */
    protected void fireTeamLoadEvent(LoadItem item) {
        // Listeners are notified from a snapshot array, so a listener added during firing is not
        // called this round. An exception from one listener stops the ones after it.
        for (Object listener : fListener.getListeners()) {
            ((ILoadListener) listener).loadItemChanged(item);
        }
    }

    /**
     * Returns a list of all deltas that can still be undone.
     */
    List<TeamLoadDelta> getDeltas() {
        // This is a live read-only view, not a copy. It changes as deltas are applied, saved or
        // undone.
        return Collections.unmodifiableList(fUndoableDeltas);
    }

    /**
     * Apply the changes in a list.
     */
    void applyDeltas(List<TeamLoadDelta> updates) {
        for (TeamLoadDelta delta : updates) {
            // Deltas for contributors that have no load item here are skipped. The others are
            // rebound to this instance's LoadItem, and the rebound copy is kept, so undo acts on
            // the right object.
            LoadItem item = fLoadItems.get(delta.getItem().getContributor());
            // create a copy with new reference and keep a reference to it to
            // make undo work
            if (item != null) {
                delta = delta.adopt(item);
                delta.apply();
                fUndoableDeltas.add(delta);
            }
        }
    }

    /**
     * Callback for work item changes.
     */
    void handleWorkItemEvent(IWorkItem workItem, IWorkflowInfo info,
            List<String> topLevelWorkItemTypes, WorkItemChangeEvent event) {
        // At most three deltas are created: the estimate update, plus either a remove or an owner
        // move (remove and add).
        List<TeamLoadDelta> deltas = new ArrayList<TeamLoadDelta>(3);
        LoadItem item = known(workItem);
        if (item != null) {
            if (event.affects(IWorkItem.TYPE_PROPERTY) || event.affects(IWorkItem.DURATION_PROPERTY)
                    || event.affects(WorkItem.TIME_SPENT_PROPERTY)
                    || event.affects(WorkItem.CORRECTED_ESTIMATE_PROPERTY)) {
                // A negative corrected estimate means none is set, so the duration is used. For
                // example, a corrected estimate of -1 with a duration of 7200000 gives an estimate
                // of 7200000.
                Long oldEstimate = ((WorkItem) workItem).getCorrectedEstimate();
                if (oldEstimate < 0) {
                    oldEstimate = workItem.getDuration();
                }
                Long newEstimate = ((WorkItem) workItem).getCorrectedEstimate();
                if (newEstimate < 0) {
                    newEstimate = workItem.getDuration();
                }
                // For top-level types, old and new values both come from the current work item, so
                // they are equal.
                Long oldTimeSpent = ((WorkItem) workItem).getTimeSpent();
                Long newTimeSpent = ((WorkItem) workItem).getTimeSpent();
                if (!topLevelWorkItemTypes.contains(workItem.getWorkItemType())) {
                    // The duration only counts when no corrected estimate is set. A corrected
                    // estimate always takes precedence.
                    if (event.affects(IWorkItem.DURATION_PROPERTY)
                            && ((WorkItem) workItem).getCorrectedEstimate() < 0) {
                        oldEstimate = oldValue(event, IWorkItem.DURATION_PROPERTY);
                        newEstimate = newValue(event, IWorkItem.DURATION_PROPERTY);
                    }
                    if (event.affects(WorkItem.CORRECTED_ESTIMATE_PROPERTY)) {
                        oldEstimate = oldValue(event, WorkItem.CORRECTED_ESTIMATE_PROPERTY);
                        if (oldEstimate < 0) {
                            oldEstimate = workItem.getDuration();
                        }
                        newEstimate = newValue(event, WorkItem.CORRECTED_ESTIMATE_PROPERTY);
                        if (newEstimate < 0) {
                            newEstimate = workItem.getDuration();
                        }
                    }
                    if (event.affects(WorkItem.TIME_SPENT_PROPERTY)) {
                        oldTimeSpent = oldValue(event, WorkItem.TIME_SPENT_PROPERTY);
                        newTimeSpent = newValue(event, WorkItem.TIME_SPENT_PROPERTY);
                    }
                }
                // if the item changed its type from a top level to a non top
                // level type or the other way round, the estimate on the top
                // level side is ignored
                if (event.affects(IWorkItem.TYPE_PROPERTY)) {
                    String oldType = oldValue(event, IWorkItem.TYPE_PROPERTY);
                    String newType = newValue(event, IWorkItem.TYPE_PROPERTY);
                    // This applies only when exactly one of the two types is top-level. For
                    // example, moving from a top-level type to another type sets oldEstimate to 0
                    // and keeps newEstimate.
                    if (topLevelWorkItemTypes.contains(oldType) ^ topLevelWorkItemTypes.contains(newType)) {
                        if (topLevelWorkItemTypes.contains(oldType))
                            oldEstimate = 0L;
                        else
                            newEstimate = 0L;
                    }
                }

                deltas.add(TeamLoadDelta.updateSumOfEstimates(item, workItem, oldEstimate, newEstimate, oldTimeSpent,
                        newTimeSpent));
            }

            // A work item that is no longer open in the team, iterations and categories is removed
            // from the load item that held it.
            if (!matches(workItem, info)) {
                deltas.add(TeamLoadDelta.remove(item, workItem, info));
            } else {
                if (event.affects(IWorkItem.OWNER_PROPERTY)) {
                    IContributorHandle oldValue = oldValue(event, IWorkItem.OWNER_PROPERTY);
                    // An owner change moves the work item between load items. Either side is
                    // skipped when that owner has no load item.
                    if (oldValue != null && fLoadItems.containsKey(oldValue)) {
                        deltas.add(TeamLoadDelta.remove(fLoadItems.get(oldValue), workItem, info));
                    }
                    IContributorHandle newValue = newValue(event, IWorkItem.OWNER_PROPERTY);
                    if (newValue != null && fLoadItems.containsKey(newValue)) {
                        deltas.add(TeamLoadDelta.add(fLoadItems.get(newValue), workItem));
                    }
                }
            }
        } else {
            if (matches(workItem, info)) {
                // matches implies inTeam, so the owner always has a load item here.
                item = fLoadItems.get(workItem.getOwner());
                deltas.add(TeamLoadDelta.add(item, workItem));
            }
        }
        fireChangeEvents(deltas);
    }

    private void fireChangeEvents(List<TeamLoadDelta> deltas) {
        for (TeamLoadDelta delta : deltas) {
            // Each delta is applied, recorded for undo and announced, in that order.
            delta.apply();
            fUndoableDeltas.add(delta);
            fireTeamLoadEvent(delta.getItem());
        }
    }

    /**
     * Returns a list of all properties that need to be fetched.
     */
    public Collection<String> getRequiredProperties() {
        return DEFAULT_PROPERTIES;
    }

    /**
     * Checks if one of the load items already has that particular work item
     * among its open items. If so, the corresponding load item is returned and
     * <code>null</code> otherwise.
     */
    protected LoadItem known(IWorkItem workItem) {
        // This is a linear scan over all load items, and the first one holding the work item wins.
        ItemCollection<LoadItem> items = fLoadItems.values();
        for (Iterator<LoadItem> iter = items.iterator(); iter.hasNext();) {
            LoadItem item = iter.next();
            if (item.getOpenItems().contains(workItem.getItemId())) {
                return item;
            }
        }
        return null;
    }

    /**
     * Returns true if the given work item belongs to the team, the iterations
     * and the categories and is not resolved.
     */
    protected boolean matches(IWorkItem workItem, IWorkflowInfo info) {
        // All four conditions must hold: the owner is in the team, the target is one of the
        // iterations, the category matches, and the work item is not resolved.
        if (inTeam(workItem) && isTarget(workItem) && inCategory(workItem) && !WorkItems.isResolved(workItem, info))
            return true;
        return false;
    }

    /**
     * Returns if the work item matches the team.
     */
    protected boolean inTeam(IWorkItem workItem) {
        if (workItem.getOwner() != null) {
            if (fLoadItems.containsKey(workItem.getOwner())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns if the targets match.
     */
    protected boolean isTarget(IWorkItem workItem) {
        if (workItem.getTarget() != null) {
            if (fIterations.contains(workItem.getTarget())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns if the categories match.
     */
    protected boolean inCategory(IWorkItem workItem) {
        // An empty category list accepts every work item. Otherwise a work item without a category
        // is rejected.
        if (!fCategories.isEmpty()) {
            if (workItem.getCategory() == null || !fCategories.contains(workItem.getCategory())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the old value for an attribute change event. Returns
     * <code>null</code> if there is no such value.
     */
    @SuppressWarnings("unchecked")
    private <T> T oldValue(WorkItemChangeEvent event, String attribute) {
        // The result is cast unchecked. The caller's expected type must match the stored value, or
        // a ClassCastException occurs where it is assigned.
        ChangeDetails change = (ChangeDetails) event.getAttributeChangeDetails(attribute,
                ChangeDetails.class);
        if (change == null)
            return null;
        return (T) change.getOldValue();
    }

    /**
     * Returns the new value for an attribute change event. Returns
     * <code>null</code> if there is no such value.
     */
    @SuppressWarnings("unchecked")
    private <T> T newValue(WorkItemChangeEvent event, String attribute) {
        ChangeDetails change = (ChangeDetails) event.getAttributeChangeDetails(attribute,
                ChangeDetails.class);
        if (change == null)
            return null;
        return (T) change.getNewValue();
    }
}
