package com.ibm.team.workitem.rcp.core.internal.activation;

import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.internal.util.ServerListener;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.text.WorkItemTextUtilities;
import com.ibm.team.workitem.rcp.core.activation.IWorkItemActivationManager;
import com.ibm.team.workitem.rcp.core.activation.WorkItemActivationEvent;
import com.ibm.team.workitem.rcp.core.activation.WorkItemActivationParticipant;
import com.ibm.team.workitem.rcp.core.internal.WorkItemRCPCorePlugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;

/**
 * Provides activation management of work item handles.
 */
public final class WorkItemActivationManager implements IWorkItemActivationManager {

    /**
     * The singleton instance.
     */
    private static WorkItemActivationManager fgInstance = null;
    
    /**
     * The number of older activated items to remember. 
     */
    private final static int HISTORY_CAPACITY = 32;
    
    /**
     * Identifier for the work item activate preference
     */
    private final static String PREFERENCE_ACTIVE = "com.ibm.team.workitem.active.workitem"; //$NON-NLS-1$    
    
    /**
     * Identifier for the work item activation history preference
     */
    private final static String PREFERENCE_HISTORY = "com.ibm.team.workitem.activation.history"; //$NON-NLS-1$
    
    /**
     * Gets the current instance WorkItemActivationManager.
     * 
     * @return current instance WorkItemManager
     */
    public synchronized static WorkItemActivationManager getInstance() {
        // Created lazily; the synchronized method keeps two threads from building separate
        // instances.
        if (fgInstance == null) {
            fgInstance = new WorkItemActivationManager();
        }
        return fgInstance;
    }
    
    /**
     * Most recent activation is first.
     */
    private final LinkedList<IWorkItemHandle> fActivationHistory = new LinkedList<IWorkItemHandle>();
    
    /**
     * Non-null if there is an active work item. Access is guarded by fActiveWorkItemLock.
     */
    private IWorkItemHandle fActiveWorkItem = null;
    
    /*
     * Lock for the active work item.
     */
    private final Object fActiveWorkItemLock = new Object();
    
    /**
     * True if the work item preference has been examined to get (and possibly resolve to an 
     * item) the last activated item.
     */
    private boolean fActiveWorkLoaded = false;
    
    /**
     * Set before activate and deactivate are called on work item activation participants
     * and reset after activate and deactivate returns.
     */
    private WorkItemActivationEvent fCurrentEvent = null;
    
    /**
     * Guards fCurrentEvent so getCurrentEvent sees a consistent value while participants are being
     * called.
     */
    private final Object fCurrentEventLock = new Object();
    
    /**
     * True if the preferences have been read and the activation history is primed 
     * with the backing preference.
     */
    private boolean fHistoryLoaded = false;

    /**
     * Activation extension listeners for work item activation.
     */
    private final ListenerList fParticipants = new ListenerList(ListenerList.IDENTITY);
    
    /**
     * Follows repository login and logout so the active item follows the state of its repository.
     */
    private ServerListener fServerListener = new ServerListener() {
        
        @Override
        protected void repositoryAdded(ITeamRepository teamRepository) {
        }
        
        @Override
        protected void repositoryRemoved(ITeamRepository teamRepository) {
        }
        
        @Override
        protected void repositoryLogin(ITeamRepository teamRepository) {
            final IWorkItemHandle handle = getActiveWorkItem();
            if (isItemInRepo(handle, teamRepository)) {
                Job job = new FoundationJob(Messages.WorkItemActivationManager_START_WORKING) {
    
                    @Override
                    protected IStatus runProtected(IProgressMonitor monitor) {
                        // saveState is false, so the stored active-item preference is left as it
                        // is.
                        activateWorkItem(null, handle, false, monitor);
                        return new Status(IStatus.OK, "com.ibm.team.workitem.rcp.core", NLS.bind(Messages.WorkItemActivationManager_START_WORKING_SUCCESS, getWorkItemLabel(handle))); //$NON-NLS-1$
                    }
                };
    
                job.schedule();
            }
        }
        
        @Override
        protected void repositoryLogout(ITeamRepository teamRepository) {
            final IWorkItemHandle handle = getActiveWorkItem();

            if (isItemInRepo(handle, teamRepository)) {
                Job job = new FoundationJob(Messages.WorkItemActivationManager_STOP_WORKING) {

                    @Override
                    protected IStatus runProtected(IProgressMonitor monitor) {
                        deactivateWorkItem(null, handle, false, monitor);
                        synchronized (fActiveWorkItemLock) {
                            // The preference still names the item, because the deactivation above
                            // did not save state. Clearing the flag makes the next
                            // getActiveWorkItem read it again.
                            fActiveWorkLoaded = false;                            
                        }
                        return new Status(IStatus.OK, "com.ibm.team.workitem.rcp.core", NLS.bind(Messages.WorkItemActivationManager_STOPPING_WORK_SUCCESS, getWorkItemLabel(handle))); //$NON-NLS-1$
                    }
                };
                job.schedule();
            }
        }
    };
    
    /**
     * Constructs a new WorkItemActivationManager.
     */
    private WorkItemActivationManager() {
        // prevent instantiation
    }

    /**
     * Checks to see if the active work item is in 
     * the given repository.
     * 
     * @param workItemHandle the active work item
     * @param teamRepository the team repo being queried
     * @return true if the active work item belongs to the given repo
     */
    boolean isItemInRepo(IWorkItemHandle workItemHandle, ITeamRepository teamRepository) {
        // Looks only at the current active item's origin. Returns false for a null repository,
        // when no item is active, or when the origin is not a repository.
        if (teamRepository == null) {
            return false;
        }
        IWorkItemHandle activeItem = getActiveWorkItem();
        if (activeItem != null) {
            Object origin = activeItem.getOrigin();
            if (origin instanceof ITeamRepository) {
                ITeamRepository itemRepository = (ITeamRepository) origin;
                if (itemRepository.equals(teamRepository)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Activating the specified work item.
     * 
     * {@inheritDoc}
     */
    public IStatus activateWorkItem(IWorkItemHandle workItem, IProgressMonitor monitor) {
        // Public entry point: no participant is skipped and the result is saved to preferences.
        return activateWorkItem(null, workItem, true, monitor);
    }

    /**
     * Internal activation routine.
     * 
     * @param activationThatSaidDeactivate the participant that is not notified of the activation
     * @param workItem handle to activate
     * @param saveState true if the active work item state should be updated 
     * @param monitor monitor to use; may be null
     * @return status of the activation
     */
    public IStatus activateWorkItem(WorkItemActivationParticipant activationThatSaidDeactivate, IWorkItemHandle workItem, boolean saveState, IProgressMonitor monitor) {
        // A null item is a no-op that reports OK.
        if (workItem == null) {
            return Status.OK_STATUS;
        }
        
        if (monitor == null) {
            monitor = new NullProgressMonitor();
        }

        // The budget of 100 is split 40 for deactivating the old item, 40 for activating the new
        // one and 20 for notifying on failure.
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        
        try {
            progress.beginTask(Messages.WorkItemActivationManager_START_WORKING, 100);
            
            // make sure history is loaded
            loadActivationHistory();
            
            // make sure the active work item is loaded
            getActiveWorkItem();
            
            final IWorkItemHandle oldItem;
            synchronized (fActiveWorkItemLock) {
                // The same item id is already active, so no events are fired. The finally block
                // still saves state when saveState is true.
                if (isActiveItem(workItem)) {
                    return Status.OK_STATUS;
                }
                oldItem = fActiveWorkItem;
            }
            
            IStatus resultStatus = null;
            
            // deactivate the old item, then activate the new one
            if (oldItem != null) {
                // deactivate the current item
                resultStatus = fireWorkItemDeactivate(null, oldItem, false, new SubProgressMonitor(monitor, 40));

                // Cancel or error while deactivating stops here, before any activate event.
                // fActiveWorkItem still holds the old item, and the finally block tells
                // participants it is still current.
                if (monitor.isCanceled() || resultStatus.matches(IStatus.CANCEL)) {
                    return resultStatus;
                }
                if (resultStatus.matches(IStatus.ERROR)) {
                    return resultStatus;
                }
            }
            
            // activate the new item
            resultStatus = fireWorkItemActivate(activationThatSaidDeactivate, workItem, true, new SubProgressMonitor(monitor, 40));
                        
            // successful activation of the new work item?
            if (!monitor.isCanceled()  && !resultStatus.matches(IStatus.CANCEL)  && !resultStatus.matches(IStatus.ERROR)) {
                // Runs only when activation succeeded. A warning status does not block activation;
                // only cancel and error do.
                setActiveItem(workItem);
                
                // add to history
                synchronized (fActivationHistory) {
                    // Moves an existing entry with the same id to the front instead of duplicating
                    // it. Example: with 32 entries and a new id, the size reaches 33, overflow is
                    // 1, and the oldest entry is dropped.
                    removeFromHistory(workItem);
                    fActivationHistory.addFirst(workItem);
                    final int overflow = fActivationHistory.size() - HISTORY_CAPACITY;
                    for (int i = 0; i < overflow; ++i) {
                        fActivationHistory.removeLast();
                    }
                }
                
                return Status.OK_STATUS;
            }
            
            // something failed; restore old state in a separate job
            if (oldItem != null) {
                // fActiveWorkItem was never changed, so only the participants need the old item
                // activated again. They receive a non-explicit activation, and no participant is
                // skipped.
                final IWorkItemHandle oldItemFinal = oldItem;
                Job job = new FoundationJob(Messages.WorkItemActivationManager_RESTORING_CURRENT_WORK) {
                    
                    @Override
                    protected IStatus runProtected(IProgressMonitor progress2) {
                        return fireWorkItemActivate(null, oldItemFinal, false, progress2);
                    }};
                // A user job with long priority, run apart from the caller's monitor.
                job.setSystem(false);
                job.setPriority(Job.LONG);
                job.schedule();
            }
            
            // Either CANCEL_STATUS or the error multistatus from the activation.
            return resultStatus;
        }
        finally {
            // On success, state is saved if requested. Otherwise participants are told which item
            // is still current, so they can resynchronise after a partial run.
            if (isActiveItem(workItem)) {
                if (saveState) {
                   saveActiveWorkItemState();
                }
            } else {
                notifyListenersOfCurrentItem(new SubProgressMonitor(monitor, 20));
            }
            monitor.done();
        }
    }
    
    /**
     * Adds a new work item activation extension.
     * 
     * {@inheritDoc}
     */
    public void addActivationParticipant(WorkItemActivationParticipant participant) {
        // The list compares by identity, so adding the same instance twice keeps a single entry.
        Assert.isNotNull(participant);
        fParticipants.add(participant);
    }
    
    /**
     * Appends the item to the activation history unless an item with the same item id is already there.
     * 
     * @param workItem add the new item to the list of activated items
     */
    private void addToHistory(IWorkItemHandle workItem) {
        // Appends at the end, the oldest position. When loading from preferences this keeps the
        // stored order, most recent first. Duplicates are detected by item id, not by handle
        // identity.
        Assert.isNotNull(workItem);
        synchronized (fActivationHistory) {
            IWorkItemHandle old = null;
            for (IWorkItemHandle handle : fActivationHistory) {
                if (handle.sameItemId(workItem)) {
                    old = handle;
                    break;
                }
            }
            if (old == null) {
                fActivationHistory.add(workItem);
            }
        }
    }

    /**
     * Deactivates the specified work item.
     * 
     * {@inheritDoc}
     */
    public IStatus deactivateWorkItem(IWorkItemHandle workItem, IProgressMonitor monitor) {
        return deactivateWorkItem(null, workItem, true, monitor);
    }
    
    /**
     * Returns OK without events when the item is null or not the active one. The given participant
     * is skipped, and the event is explicit.
     */
    public IStatus deactivateWorkItem(WorkItemActivationParticipant participant, IWorkItemHandle workItem, boolean saveState, IProgressMonitor monitor) {
        if (workItem == null) {
            return Status.OK_STATUS;
        }

        if (monitor == null) {
            monitor = new NullProgressMonitor();
        }
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        try {
            // make sure history is loaded
            loadActivationHistory();

            // make sure the active work item is loaded
            getActiveWorkItem();

            if (!isActiveItem(workItem)) {
                return Status.OK_STATUS;
            }

            // deactivate the passed in item
            IStatus resultStatus = fireWorkItemDeactivate(participant, workItem, true, progress.newChild(70));
            // Unlike activation, any non-OK result here, including a warning, keeps the item
            // active.
            if (!resultStatus.isOK()) {
                return resultStatus;
            }

            setActiveItem(null);

            return Status.OK_STATUS;
        }
        finally {
            // Still active means the deactivation failed, so participants are told the current
            // item. State is saved only after a successful deactivation.
            if (isActiveItem(workItem)) {
                notifyListenersOfCurrentItem(progress.newChild(30));
            } else if (saveState) {
                saveActiveWorkItemState();
            }
            monitor.done();
        }
    }

    /**
     * Notifies all participants of the current active work item.
     * 
     * @param monitor the progress monitor
     */
    private void notifyListenersOfCurrentItem(IProgressMonitor monitor) {
        // Each participant receives one unit of progress. An exception from one participant is
        // logged and swallowed so the rest are still notified.
        final IWorkItemHandle activeWorkItem = getActiveWorkItem();
        
        List<Object> listeners = Collections.emptyList();
        synchronized (fParticipants) {
            // Works on a copy, so participants added or removed during the callbacks do not affect
            // this pass.
            listeners = new ArrayList<Object>(Arrays.asList(fParticipants.getListeners()));
        }
        SubMonitor progress = SubMonitor.convert(monitor, listeners.size());
        for (Object listener : listeners) {
            if (listener instanceof WorkItemActivationParticipant) {
                WorkItemActivationParticipant activationParticipant = (WorkItemActivationParticipant) listener;
                try {
                    activationParticipant.notifyOfCurrentItem(activeWorkItem, progress.newChild(1));
                } catch (Exception e) {
                    WorkItemRCPCorePlugin corePlugin = WorkItemRCPCorePlugin.getDefault();
                    if (corePlugin != null) {
                        corePlugin.log(e);
                    }
                }
            }
        }
    }
    
    /**
     * Fires an activate event to all activation extensions with the given monitor.  Each
     * activation extension will only see one beginTask/done pair.
     * 
     * @param registeredParticipantToBeSkipped the participant that is not notified
     * @param item the item to activate.
     * @param explicitActivation true if the activation event is caused by someone explicitly 
     * calling activate; false otherwise
     * @param monitor the progress monitor
     * @return status of all work
     */
    private IStatus fireWorkItemActivate(WorkItemActivationParticipant registeredParticipantToBeSkipped, IWorkItemHandle item, boolean explicitActivation, IProgressMonitor monitor) {
        // Each participant gets its own SubProgressMonitor of 100 units. Example: 3 participants
        // give a total of 300.
        Assert.isNotNull(item);
        Assert.isNotNull(monitor);
        
        List<Object> listeners = Collections.emptyList();
        synchronized (fParticipants) {
            listeners = new ArrayList<Object>(Arrays.asList(fParticipants.getListeners()));
        }
        int count = listeners.size();
        
        try {
            monitor.beginTask(Messages.WorkItemActivationManager_START_WORKING, count * 100);
            WorkItemActivationEvent event;
            // Explicit and implicit activations are built with different event constructors.
            if (explicitActivation) {
                event = new WorkItemActivationEvent(0, item);
            } else {
                event = new WorkItemActivationEvent(0, 1, item);
            }
            // Published so participants can call getCurrentEvent during their callback. It is
            // cleared in finally on every exit.
            synchronized (fCurrentEventLock) {
                fCurrentEvent = event;
            }
            
            final String workItemLabel = getWorkItemLabel(item);
            final Collection<IStatus> result = new ArrayList<IStatus>(count);
            
            for (Object listener : listeners) {
                // Checked between participants. Returning CANCEL_STATUS drops the statuses already
                // collected, and participants already called are not rolled back.
                if (monitor.isCanceled()) {   
                    return Status.CANCEL_STATUS;
                }
                
                // Every registered listener must be a participant; addActivationParticipant only
                // accepts that type.
                final WorkItemActivationParticipant participant = (WorkItemActivationParticipant) listener;
                // Skip test by identity, not by equals.
                if (registeredParticipantToBeSkipped != participant) {
                    SafeRunner.run(new ISafeRunnable() {
                        @Override
                        public void handleException(Throwable exception) {
                            // A thrown exception becomes an ERROR child status, so the whole
                            // activation counts as failed.
                            result.add(new Status(IStatus.ERROR, "com.ibm.team.workitem.rcp.core", NLS.bind(Messages.WorkItemActivationManager_START_WORKING_INTERNAL_ERROR, workItemLabel), exception)); //$NON-NLS-1$
                            WorkItemRCPCorePlugin.getDefault().log(exception);
                        }
        
                        @Override
                        public void run() throws Exception {
                            IStatus status = participant.handleActivationEvent(event, new SubProgressMonitor(monitor, 100));
                            // A CANCEL result is not recorded. It cancels the shared monitor
                            // instead, which stops the loop and is seen by activateWorkItem. A
                            // null status throws inside run and is recorded as an error.
                            if (!status.matches(IStatus.CANCEL)) {
                                result.add(status);
                            }
                            else {
                                // if a participant returns CANCEL, we must cancel the monitor
                                monitor.setCanceled(true);
                            }
                        }
                    });
                }
            }
            // An empty participant list yields an OK result with the success message.
            return createResultMultistatus(result, NLS.bind(Messages.WorkItemActivationManager_START_WORKING_SUCCESS, workItemLabel), NLS.bind(Messages.WorkItemActivationManager_START_WORKING_ERROR, workItemLabel));
        }
        finally {
            synchronized (fCurrentEventLock) {
                fCurrentEvent = null;
            }
            monitor.done();
        }
    }
    
    /**
     * Fires a deactivate event to all activation extensions with the given monitor.  Each
     * activation extension will only see one beginTask/done pair.
     * 
     * @param activationThatSaidDeactivate the participant that is not notified
     * @param item the item to deactivate
     * @param explicitDeactivation true if the deactivation event is caused by someone explicitly
     *        calling deactivate; false otherwise
     * @param monitor the progress monitor
     * @return status of all work
     */
    private IStatus fireWorkItemDeactivate(WorkItemActivationParticipant activationThatSaidDeactivate, IWorkItemHandle item, boolean explicitDeactivation, IProgressMonitor monitor) {
        Assert.isNotNull(item);
        Assert.isNotNull(monitor);
        
        List<Object> listeners = Collections.emptyList();
        synchronized (fParticipants) {
            listeners = new ArrayList<Object>(Arrays.asList(fParticipants.getListeners()));
        }
        int count = listeners.size();
        
        try {
            monitor.beginTask(Messages.WorkItemActivationManager_STOP_WORKING, count * 100);
            WorkItemActivationEvent event;
            if (explicitDeactivation) {
                event = new WorkItemActivationEvent(1, item);
            }
            else {
                event = new WorkItemActivationEvent(1, 1, item);
            }
            synchronized (fCurrentEventLock) {
                fCurrentEvent = event;
            }

            final String workItemLabel = getWorkItemLabel(item);
            final Collection<IStatus> result = new ArrayList<IStatus>(count);
            
            for (Object listener : listeners) {
                if (monitor.isCanceled()) {   
                    return Status.CANCEL_STATUS;
                }
                
                final WorkItemActivationParticipant participant = (WorkItemActivationParticipant) listener;
                if (activationThatSaidDeactivate != participant) {
                    SafeRunner.run(new ISafeRunnable() {
                        @Override
                        public void handleException(Throwable exception) {
                            result.add(new Status(IStatus.ERROR, "com.ibm.team.workitem.rcp.core", NLS.bind(Messages.WorkItemActivationManager_STOP_WORKING_INTERNAL_ERROR, workItemLabel), exception)); //$NON-NLS-1$
                            WorkItemRCPCorePlugin.getDefault().log(exception);
                        }
                        @Override
                        public void run() throws Exception {
                            // Null results are ignored here. A CANCEL result is kept as a normal
                            // non-OK child and does not cancel the monitor.
                            IStatus status = participant.handleActivationEvent(event, new SubProgressMonitor(monitor, 100));
                            if (status != null) {
                                result.add(status);
                            }
                        }
                    });
                }
            }
            return createResultMultistatus(result, NLS.bind(Messages.WorkItemActivationManager_STOP_WORKING_SUCCESS, workItemLabel), NLS.bind(Messages.WorkItemActivationManager_STOP_WORKING_ERROR, workItemLabel));
        }
        finally {
            synchronized (fCurrentEventLock) {
                fCurrentEvent = null;
            }
            monitor.done();
        }
    }

    /**
     * Determines if the specified work item is the active item being worked on.
     * 
     * {@inheritDoc}
     */
    public boolean isActiveItem(IWorkItemHandle workItem) {
        // Compares by item id, so a different handle for the same work item counts as active.
        synchronized (fActiveWorkItemLock) {
            // items are compared by item id
            return fActiveWorkItem != null && fActiveWorkItem.sameItemId(workItem);
        }
    }
    
    /**
     * Sets the specified work item as the active item being worked on.
     * 
     * @param item the new active item
     */
    private void setActiveItem(IWorkItemHandle item) {
        synchronized (fActiveWorkItemLock) {
            // A handle with the same id as the active one leaves the existing handle in place.
            if (!isActiveItem(item)) {
                fActiveWorkItem = item;
            }
        }
    }

    /**
     * Gets the current active work item.
     * 
     * {@inheritDoc}
     */
    public IWorkItemHandle getActiveWorkItem() {
        // Lazy load from the preference, stored as "repositoryURI!itemUuid!". Any missing part, a
        // repository that is not logged in, or a missing client leaves fActiveWorkItem unchanged.
        synchronized (fActiveWorkItemLock) {
            try {
                if(!fActiveWorkLoaded) {
                    Preferences pref = WorkItemRCPCorePlugin.getDefault().getPluginPreferences();
                    String project_work_item = pref.getString(PREFERENCE_ACTIVE);
                    if (project_work_item == null || "".equals(project_work_item)) { //$NON-NLS-1$
                        return fActiveWorkItem;
                    }
                   
                    // StringTokenizer does not return empty tokens, so consecutive '!' characters
                    // are collapsed.
                    StringTokenizer tokenizer = new StringTokenizer(project_work_item, String.valueOf('!'), false);
                    if (!tokenizer.hasMoreTokens()) {
                        return fActiveWorkItem;
                    }
                    
                    // REPOSITORY
                    String repositoryLocation = tokenizer.nextToken();
                    if ("".equals(repositoryLocation)) { //$NON-NLS-1$
                        return fActiveWorkItem;
                    }
                    
                    if (!tokenizer.hasMoreTokens()) {
                        return fActiveWorkItem;
                    }
                    
                    // UUID
                    String uuidString = tokenizer.nextToken();
                    if ("".equals(uuidString)) { //$NON-NLS-1$
                        return fActiveWorkItem;
                    }
                        
                    ITeamRepository teamRepository = TeamPlatform.getTeamRepositoryService().getTeamRepository(repositoryLocation, 4);
                    if (teamRepository == null || !teamRepository.loggedIn()) {
                        return fActiveWorkItem;
                    }

                    IAuditableClient client = (IAuditableClient) teamRepository.getClientLibrary(IAuditableClient.class);
                    if (client == null) {
                        return fActiveWorkItem;
                    }
                        
                    // lets resolve item id into a Handle
                    IAuditableHandle resolved = client.createAuditableHandle(IWorkItem.ITEM_TYPE, UUID.valueOf(uuidString), null);
                    if (resolved instanceof IWorkItemHandle) {
                        fActiveWorkItem = (IWorkItemHandle) resolved;
                    }
                }
             } finally {
                 // Set on every exit path, including early returns and exceptions, so the
                 // preference is read only once until a logout clears the flag.
                 fActiveWorkLoaded = true;
             }
        }
        return fActiveWorkItem;
    }
    
    /**
     * Saves the active work item state to preferences.
     */
    public void saveActiveWorkItemState() {
        // Each save writes its own preference key and saves the plugin preferences again.
        saveActiveWorkItem();
        saveActivationHistory();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public WorkItemActivationEvent getCurrentEvent() {
        synchronized(fCurrentEventLock) {
            return fCurrentEvent;
        }
    }

    /**
     * Loads the activation history.  The activation history is loaded lazily.
     */
    private void loadActivationHistory() {
        // Same token format as the active item, repeated for each entry. Entries from repositories
        // that are not logged in are dropped, and a later save rewrites the stored list without
        // them.
        synchronized (fActivationHistory) {
            try {
                if (fHistoryLoaded) {
                    return;
                }
                final Preferences pref = WorkItemRCPCorePlugin.getDefault().getPluginPreferences();
                String historyWorkItem = pref.getString(PREFERENCE_HISTORY);
                if (historyWorkItem == null || "".equals(historyWorkItem)) { //$NON-NLS-1$
                    return;
                }
                
                StringTokenizer tokenizer = new StringTokenizer(historyWorkItem, String.valueOf('!'), false);
                while (tokenizer.hasMoreTokens()) {
    
                    // REPOSITORY
                    String location = tokenizer.nextToken();
                    if ("".equals(location)) { //$NON-NLS-1$
                        continue;
                    }
                    // A trailing location with no UUID ends the loop.
                    if (!tokenizer.hasMoreTokens()) {
                        continue;
                    }
                    
                    // UUID
                    String uuidString = tokenizer.nextToken();
                    if ("".equals(uuidString)) { //$NON-NLS-1$
                        continue;
                    }
                        
                    ITeamRepository teamRepository = TeamPlatform.getTeamRepositoryService().getTeamRepository(location, 4);
                    if (teamRepository == null || !teamRepository.loggedIn()) {
                        continue;
                    }
                    IAuditableClient client = (IAuditableClient)teamRepository.getClientLibrary(IAuditableClient.class);
                    if (client == null) {
                        continue;
                    }
                    
                    // lets resolve item id into a Handle
                    IAuditableHandle resolved = client.createAuditableHandle(IWorkItem.ITEM_TYPE, UUID.valueOf(uuidString), null);
                    if (resolved instanceof IWorkItemHandle) {
                        IWorkItemHandle handle = (IWorkItemHandle) resolved;
                        addToHistory(handle);
                    }
                }
            } finally {
                // Set even when the preference is empty or parsing throws, so no reload happens
                // later.
                fHistoryLoaded = true;
            }
        }
    }
 
    /**
     * {@inheritDoc}
     * @see com.ibm.team.workitem.rcp.core.activation.IWorkItemActivationManager#getActivationHistory()
     */
    public IWorkItemHandle[] getActivationHistory() {
        synchronized (fActivationHistory) {
            // The monitor is re-entrant, so calling the loader while holding the same lock is
            // allowed.
            loadActivationHistory();        
            // Returns a snapshot; changing the array does not affect the history.
            return fActivationHistory.toArray(new IWorkItemHandle[fActivationHistory.size()]);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void removeActivationParticipant(WorkItemActivationParticipant participant) {
        Assert.isNotNull(participant);
        fParticipants.remove(participant);
    }
    
    /**
     * Removes an item from the activation history if an item with the same item id is in the history.
     * 
     * @param workItem the work item to have removed
     */
    private void removeFromHistory(IWorkItemHandle workItem) {
        Assert.isNotNull(workItem);
        synchronized (fActivationHistory) {
            IWorkItemHandle old = null;
            for (IWorkItemHandle handle : fActivationHistory) {
                if (handle.sameItemId(workItem)) {
                    old = handle;
                    break;
                }
            }
            if (old != null) {
                fActivationHistory.remove(old);
            }
        }
    }
    
    /**
     * {@inheritDoc}
     */
    public void resetActivationHistory() {
        synchronized (fActivationHistory) {
            // Marking the history as loaded stops the stored history from being read back over the
            // cleared list. The next save writes an empty string.
            fHistoryLoaded = true;
            fActivationHistory.clear();
        }
    }
    
    public void install() {
        fServerListener.install();
    }
    
    public void uninstall() {
        fServerListener.uninstall();
    }
    
    /**
     * Saves the activation history
     */
    private void saveActivationHistory() {
        synchronized (fActivationHistory) {
            // Skipped until the history is loaded, so an unread, empty list never overwrites the
            // stored history.
            if (fHistoryLoaded) {
                StringBuilder result = new StringBuilder(256);
                for (IWorkItemHandle handle: fActivationHistory) {
                    // Handles whose origin is not a repository are left out. Example: two items
                    // are written as "uriA!uuidA!uriB!uuidB!".
                    Object origin = handle.getOrigin();
                    if (origin instanceof ITeamRepository) {
                        ITeamRepository itemRepository = (ITeamRepository) origin;
                        result.append(itemRepository.getRepositoryURI());
                        result.append('!');
                        result.append(handle.getItemId().getUuidValue());
                        result.append('!');
                    }
                }
                final WorkItemRCPCorePlugin plugin = WorkItemRCPCorePlugin.getDefault();
                final Preferences preferences = plugin.getPluginPreferences();
                preferences.setValue(PREFERENCE_HISTORY, result.toString());
                plugin.savePluginPreferences();
            }
        }
    }

    /**
     * Helper method to create multistatus.
     * 
     * @param result a collection of status objects
     * @param successMessage message to send if all status objects are ok
     * @param errorMessage message to send if there are non-ok status objects
     * @return summary status
     */
    private IStatus createResultMultistatus(Collection<IStatus> result, String successMessage, String errorMessage) {
        // collect up the non-ok status
        List<IStatus> errorStatusList = new ArrayList<IStatus>();
        // If every status is OK, all of them are kept with the success message. Otherwise only the
        // non-OK ones are kept, with the error message.
        for (IStatus status : result) {
            if (!status.isOK()) {
                errorStatusList.add(status);
            }
        }
        
        // determine which set of status objects to use
        final Collection<IStatus> statusToReturn;
        final String statusMessage;
        if (errorStatusList.isEmpty()) {
            // nothing in the error status list
            // use the entire status list
            statusToReturn = result;
            statusMessage = successMessage;
        } else {
            // use the error status list
            // error status list only has the non-ok status objects from the participants
            statusToReturn = errorStatusList;
            statusMessage = errorMessage;
        }
        // IStatus.OK is the code here. MultiStatus takes its severity from the children: [OK,
        // WARNING] gives WARNING, and an empty array gives OK.
        return new MultiStatus("com.ibm.team.workitem.rcp.core", IStatus.OK, statusToReturn.toArray(new IStatus[statusToReturn.size()]), statusMessage, null); //$NON-NLS-1$
    }

    /**
     * Gets the label of the specified workItemHandle.  The label could be the work item text or a fallback.
     * 
     * @param workItemHandle work item to get label for
     * @return work item text or a reasonable fallback
     */
    private String getWorkItemLabel(IWorkItemHandle workItemHandle) {
        String workItemLabel = null; 
        // Uses the full item when given one; otherwise it uses a shared copy only if the item
        // manager returns one. Falls back to the UUID string.
        if (workItemHandle instanceof IWorkItem) {
            IWorkItem fullWorkItem = (IWorkItem) workItemHandle;
            workItemLabel = WorkItemTextUtilities.getWorkItemText(fullWorkItem);
        } else {
            if (workItemHandle.getOrigin() instanceof ITeamRepository) {
                ITeamRepository repo = (ITeamRepository) workItemHandle.getOrigin();
                IWorkItem fullWorkItem = (IWorkItem) repo.itemManager().getSharedItemIfKnown(workItemHandle);
                if (fullWorkItem != null) {
                    workItemLabel = WorkItemTextUtilities.getWorkItemText(fullWorkItem);
                }
            }
        }
        
        if (workItemLabel == null) {
            workItemLabel = workItemHandle.getItemId().getUuidValue();
        }
        return workItemLabel;
    }

    /**
     * Saves the active work item.
     */
    private void saveActiveWorkItem() {
        // An empty string is written when there is no active item or its origin is not a
        // repository, and getActiveWorkItem reads that as no item. The lock covers only the read
        // of fActiveWorkItem, not the preference write.
        StringBuilder result = new StringBuilder(256);
        synchronized (fActiveWorkItemLock) {
            if (fActiveWorkItem != null) {
                Object origin = fActiveWorkItem.getOrigin();
                if (origin instanceof ITeamRepository) {
                    ITeamRepository itemRepository = (ITeamRepository) origin;
                    result.append(itemRepository.getRepositoryURI());
                    result.append('!');
                    result.append(fActiveWorkItem.getItemId().getUuidValue());
                    result.append('!');
                }
            }
        }
        final WorkItemRCPCorePlugin plugin = WorkItemRCPCorePlugin.getDefault();
        final Preferences preferences = plugin.getPluginPreferences();
        preferences.setValue(PREFERENCE_ACTIVE, result.toString());
        plugin.savePluginPreferences();
    }
}
