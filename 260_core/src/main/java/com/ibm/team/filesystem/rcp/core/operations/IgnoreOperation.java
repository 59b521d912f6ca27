/*
 * Queues items to be marked as ignored, added one at a time or found from a set of ignore rules,
 * and applies them in a single execute call. execute write-locks the components of all queued
 * items, then, inside the file system lock and a copy-file-area lock, checks that the locked
 * components still match the queue. It then syncs the shares' pending local changes, drops items
 * nested in other queued folders, queues items found through outgoing changes under ignored
 * folders, and finally records the ignores or the rules with the default ignore provider. Every
 * adder must use one connection, and no item or rule can be added once execute or setIgnoreRules
 * has run.
 */
package com.ibm.team.filesystem.rcp.core.operations;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IRelativeLocation;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ResourceType;
import com.ibm.team.filesystem.client.internal.Share;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.client.internal.copyfileareas.AbstractLock;
import com.ibm.team.filesystem.client.internal.copyfileareas.CFALockUtil;
import com.ibm.team.filesystem.client.internal.copyfileareas.ICopyFileAreaManager;
import com.ibm.team.filesystem.client.internal.copyfileareas.ICopyFileAreasLock;
import com.ibm.team.filesystem.client.internal.ignore.DefaultIgnoreProvider;
import com.ibm.team.filesystem.client.internal.ignore.IIgnoreProvider;
import com.ibm.team.filesystem.client.internal.ignore.IgnoreRule;
import com.ibm.team.filesystem.client.internal.localchanges.LocalChangeManager;
import com.ibm.team.filesystem.client.internal.localchanges.LocalChangeTracker;
import com.ibm.team.filesystem.client.internal.utils.ConfigurationFacade;
import com.ibm.team.filesystem.client.internal.utils.FlowNodeLock;
import com.ibm.team.filesystem.client.internal.utils.IRunnableWithProgress;
import com.ibm.team.filesystem.client.internal.utils.IgnoreUtils;
import com.ibm.team.filesystem.client.internal.utils.WorkspaceLockUtil;
import com.ibm.team.filesystem.common.IChangeSummary;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteChangeSummary;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IChange;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.INameItemPair;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Before the ignoreable items are ignored, the pending local changes of
 * their shares are synced.
 * 
 */
public class IgnoreOperation {

    /**
     * Pairs a shareable with its component; the flag is true for items added through addIgnoreable
     * and false for items queued by collectContainedChanges, which updateIgnoreManager does not
     * record itself.
     */
    private static class Ignoreable {

        protected Ignoreable(IShareable shareable, IComponentHandle component, //
                boolean shouldUpdateIgnoreManager) {
            this.shareable = shareable;
            this.component = component;
            this.shouldUpdateIgnoreManager = shouldUpdateIgnoreManager;
        }

        private final boolean shouldUpdateIgnoreManager;
        private final IShareable shareable;
        private final IComponentHandle component;

        public boolean isShouldUpdateIgnoreManager() {
            return shouldUpdateIgnoreManager;
        }

        public IShareable getShareable() {
            return shareable;
        }

        public IComponentHandle getComponent() {
            return component;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append(getClass().getSimpleName()).append("(")
                    .append(shareable).append(")");
            return builder.toString();
        }
    }

    /**
     * Grows through addIgnoreable and collectContainedChanges, and shrinks only when
     * purgeContainedIgnoreables removes nested items.
     */
    List<Ignoreable> toIgnore = new LinkedList<Ignoreable>();
    /**
     * Stays null unless setIgnoreRules ran; when set, updateIgnoreManager adds these rules instead
     * of ignoring each queued item.
     */
    Collection<? extends IIgnoreProvider.IIgnoreRule> rules = null;

    /**
     * ensureUnlocked records the connection on first use and throws for a different connection or
     * once the instance is locked, so nothing is queued in those cases.
     */
    public IgnoreOperation addIgnoreable(IConnection connection,
            IShareable shareable, IComponentHandle component)
            throws FileSystemException {
        ensureUnlocked(connection, component);

        toIgnore.add(new Ignoreable(shareable, component, true));
        return this;
    }

    /**
     * The component comes from the item's share; an unshared item is rejected before any
     * connection check or queuing.
     */
    public IgnoreOperation addIgnoreable(IConnection connection,
            IShareable shareable, IProgressMonitor monitor)
            throws FileSystemException {
        IShare share = shareable.getShare(monitor);
        if (share == null) {
            throw new IllegalArgumentException(
                    "Cannot ignore unshared item");
        }
        return addIgnoreable(connection, shareable, //
            share.getSharingDescriptor().getComponent());
    }

    @SuppressWarnings("null")
    public void execute(IProgressMonitor m) throws TeamRepositoryException,
            FileSystemException {
        // Locking first makes any addIgnoreable or setIgnoreRules call made after this point fail,
        // so the queue cannot change underneath the run.
        lock();
        
        // connection is only set by ensureUnlocked, so it is null only when nothing was ever added
        // and no rules were set.
        if (connection == null) {
            assert (toIgnore == null || toIgnore.size() == 0);
            assert (rules == null || rules.size() == 0);
            m.done();
            // nothing to do
            return;
        }

        // Ten units: one for finding components; of the nine reset per attempt, one goes to
        // acquiring the flow lock and five to the locked pass.
        SubMonitor monitor = SubMonitor.convert(m, 10);
        
        // One handle per distinct component item id among the queued items.
        Collection<IComponentHandle> components = getAffectedComponents(monitor.newChild(1));
        // Shared with the runnable below: filled with one descriptor per locked component, and
        // emptied by the runnable as it matches the components it finds again.
        final HashSet<ConfigurationFacade> descriptors = new HashSet<ConfigurationFacade>();

        // Each attempt ends in a break only after a pass has run the ignore; otherwise the
        // components are locked again and the pass repeats.
        while (true) { // keep trying until the component set is stable
            
            monitor.setWorkRemaining(9);
        
            FlowNodeLock flowLock = new FlowNodeLock();
            // All component write locks are registered first and then taken together in a single
            // acquire call.
            for (IComponentHandle cHandle : components) {
                /* acquire locks for all affected components in advance */
                ConfigurationFacade desc = new ConfigurationFacade(connection, cHandle);
                flowLock.toWriteLock(desc);
                descriptors.add(desc);
            }
        
            flowLock.acquire(monitor.newChild(1));
            try {
                // synchronize pending changes just before ignoring
        
                final boolean[] done = new boolean[1];
        
                IRunnableWithProgress runnable = new IRunnableWithProgress() {
                    public void run(IProgressMonitor progress)
                            throws InvocationTargetException, InterruptedException {
                        SubMonitor monitor = SubMonitor.convert(progress);
        
                        try {
        
                            // Re-check the component set
                            ICopyFileAreaManager manager = ICopyFileAreaManager.instance;
                            // The copy-file-area lock covers every descriptor locked above and is
                            // held for the whole recheck and run.
                            ICopyFileAreasLock lock = manager.lock(Collections
                                    .singleton(manager.lockRequestFactory()
                                            .getLockRequest(descriptors, true)),
                                    monitor.newChild(1));
                            try {
        
                                // Each currently affected component's descriptor is removed from
                                // the locked set, and a descriptor that is not there clears the
                                // set. Example: locked {A}, affected {A}: the set empties and the
                                // pass goes on. Locked {A,B}, affected {A}: removing A leaves {B},
                                // so the check below clears it and returns without ignoring.
                                Collection<IComponentHandle> comps = getAffectedComponents(monitor.newChild(1));
                                for (IComponentHandle cHandle : comps) {
                                    ConfigurationFacade desc = new ConfigurationFacade(connection, cHandle);
                                    if (!descriptors.remove(desc)) {
                                        descriptors.clear();
                                        done[0] = false;
                                    }
                                }
                                if (!descriptors.isEmpty()) {
                                    descriptors.clear();
                                    done[0] = false;
                                    return;
                                }
        
                                // done is set only when run returns normally; an exception leaves
                                // it false and propagates.
                                IgnoreOperation.this.run(monitor.newChild(4));
                                done[0] = true;
        
                            } finally {
                                // Released in finally, so the copy-file-area lock is dropped even
                                // when the run or the recheck throws.
                                lock.release(monitor.newChild(1));
                            }
        
                        } catch (FileSystemException e) {
                            // The runnable may only throw InvocationTargetException or
                            // InterruptedException, so checked repository exceptions are wrapped
                            // here and unwrapped by the caller.
                            throw new InvocationTargetException(e);
                        } catch (TeamRepositoryException e) {
                            throw new InvocationTargetException(e);
                        }
                    }
                };
        
                try {
                    SharingManager.getInstance()
                            .runWithinFileSystemLock(runnable, null,
                                    monitor.newChild(5));
                } catch (InvocationTargetException e) {
                    // The two wrapped types are rethrown as themselves; any other cause is wrapped
                    // in a TeamRepositoryException carrying the failure message.
                    Throwable cause = e.getCause();
                    if (cause instanceof TeamRepositoryException)
                        throw (TeamRepositoryException) cause;
                    if (cause instanceof FileSystemException)
                        throw (FileSystemException) cause;
                    throw new TeamRepositoryException(
                            Messages.IgnoreOperation_IGNORE_OPERATION_FAILED, cause);
                } catch (InterruptedException e) {
                    // An interruption is reported as cancellation.
                    throw new OperationCanceledException();
                }
                if (done[0]) break;
                // the component set changed. Try again
            } finally {
                // The flow lock is released at the end of every attempt, including when a failure
                // is thrown, before any retry takes it again.
                WorkspaceLockUtil.release(flowLock);
            }
        }
    }

    /**
     * Items are keyed by their component's item id, so two handles to the same component give one
     * entry, the later handle replacing the earlier. An empty queue gives an empty collection; the
     * monitor's work is set but never reported.
     */
    private Collection<IComponentHandle> getAffectedComponents( //
            SubMonitor monitor) {
        monitor.setWorkRemaining(toIgnore.size());
        HashMap<UUID, IComponentHandle> toReturn = new HashMap<UUID, IComponentHandle>();
        for (Ignoreable ignoreable: toIgnore){
            IComponentHandle h = ignoreable.getComponent();
            toReturn.put(h.getItemId(), h);
        }
        return toReturn.values();
    }

    /**
     * The order matters: syncing first means the shares and outgoing activities read by the later
     * steps include the pending local changes, and rationalizing before updating settles which
     * items are queued before any ignore is recorded.
     */
    private void run(IProgressMonitor m) throws TeamRepositoryException,
            FileSystemException {
        SubMonitor monitor = SubMonitor.convert(m, 38);
        try {
            // be sure not to update the ignore manager with unsynchronized state!
            syncPendingChanges(monitor.newChild(1));
            rationalizeIgnoreables(monitor.newChild(1)); 
            updateIgnoreManager(monitor.newChild(1));
        } finally {
            monitor.done();
        }
    }
    
    /**
     * The first half of the work collects shares and the second half syncs them; items with no
     * shareable or no share are skipped.
     */
    private void syncPendingChanges(SubMonitor monitor)
                            throws FileSystemException, TeamRepositoryException {
        monitor = SubMonitor.convert(monitor, 100);
        
        Map<ISandbox, Share> shares = new HashMap<ISandbox, Share>();
        SubMonitor subProgress = monitor.newChild(50).setWorkRemaining(
                toIgnore.size());
        // collect all of the shares that need updating
        for (Ignoreable ignoreable : toIgnore) {
            SubMonitor iterProgress = subProgress.newChild(1).setWorkRemaining(100);
            IShareable shareable = ignoreable.getShareable();
            if (shareable == null) // nothing to sync
                continue;
            
            IShare share = shareable.getShare(iterProgress.newChild(50));
            if (share == null) // unshared
                continue;
            
            // Only the first share met in each sandbox is kept, so three items spread over two
            // sandboxes lead to two syncs.
            if (shares.containsKey(shareable.getSandbox())) // already recorded
                continue;
            
            shares.put(shareable.getSandbox(), (Share) share);
        }

        subProgress = monitor.newChild(50).setWorkRemaining(shares.size());
        // sync all of the collected shares
        for (Map.Entry<ISandbox, Share> entry : shares.entrySet()) {
            SubMonitor iterProgress = subProgress.newChild(1).setWorkRemaining(
                    100);

            if (entry.getValue() == null) // can't happen
                continue;

            Share share = (Share) entry.getValue();
            // Each share's sync uses 1+10+79+10 = 100 units: tracker lookup, lock, sync and
            // release; a share with no tracker is skipped.
            LocalChangeTracker tracker = (LocalChangeTracker) LocalChangeManager
                    .getInstance().getTracker(share, iterProgress.newChild(1));
            
            if (tracker == null)
                continue;
            
            //TODO: private api usage here
            AbstractLock rule = CFALockUtil.createAndLockForUpdate(share
                    .getSandbox().getRoot(), share.getSharingDescriptor()
                    .getConnectionHandle(), share.getSharingDescriptor()
                    .getComponent(), iterProgress.newChild(10));
            // The sync runs while holding the update lock just taken for the share's root,
            // connection and component, and endBatching in finally releases it even if the sync
            // fails.
            try {
            	tracker.syncChanges(iterProgress.newChild(79));
            } finally {
            	//TODO: private api usage here
                CFALockUtil.endBatching(rule, iterProgress.newChild(10));
            }
        }
    }
  
    /**
     * Guards locked and connection, which the adders and execute read and write.
     */
    private final Object lock = new Object();
    private boolean locked = false;
    /**
     * Set by the first ensureUnlocked call and kept for the life of the instance; execute treats
     * null as nothing to do.
     */
    IConnection connection; 

    /**
     * locked is never cleared, so each instance can be executed or given rules only once.
     */
    private void lock() {
        synchronized (lock) {
            locked = true;
        }
    }

    /**
     * Connections count as the same when their context handles share an item id, so distinct
     * connection objects for one context are accepted. The connection check runs before the lock
     * check.
     */
    private void ensureUnlocked(IConnection conn, IComponentHandle comp) {
        synchronized (lock) {
            if (connection == null) {
                connection = conn;
            } else if (!conn.getContextHandle().sameItemId(connection.getContextHandle())) {
                throw new IllegalStateException("IgnoreOperation may only be called on items shared on the same connection.");
            }
            
            if (locked) {
                throw new IllegalStateException("execute() has already been called on "  //
                    + getClass().getSimpleName());
            }
        }
    }

    /**
     * Purging runs before collecting, so items that collectContainedChanges queues afterwards stay
     * queued even when a queued folder contains them.
     */
    private void rationalizeIgnoreables(SubMonitor monitor) throws FileSystemException, TeamRepositoryException {
        monitor.beginTask(Messages.IgnoreOperation_FindingIgnoresProgressMessage, 3);
        purgeContainedIgnoreables(monitor.newChild(1));
        collectContainedChanges(monitor.newChild(2));
    }
    
    /**
     * Eliminates items from the ignoreable list that are contained by another
     * ignoreable item
     * 
     * @param monitor
     * @throws FileSystemException
     * @throws TeamRepositoryException
     */
    private void purgeContainedIgnoreables(SubMonitor monitor)
			throws FileSystemException, TeamRepositoryException {
		// Five units per item are reserved, but only the folder check below reports work.
		monitor.beginTask(Messages.IgnoreOperation_RemovingIgnoresProgressMessage,
				5 * toIgnore.size());

		// Local paths of the queued folders; items with no shareable are not checked and never
		// removed.
		Set<IRelativeLocation> parents = new HashSet<IRelativeLocation>();
		for (Ignoreable ignoreable : toIgnore) {
			IShareable shareable = ignoreable.getShareable();
			if (shareable != null && shareable.getResourceType(monitor.newChild(1)) == ResourceType.FOLDER) {
				parents.add(shareable.getLocalPath());
			}
		}

		for (Iterator<Ignoreable> iToIgnore = toIgnore.iterator(); iToIgnore.hasNext();) {
			Ignoreable ignoreable = iToIgnore.next();
			IShareable shareable = ignoreable.getShareable();
			if (shareable != null) {
				IRelativeLocation path = shareable.getLocalPath();

				for (IRelativeLocation possibleAncestor : parents) {
					// The equality test keeps an item from removing itself. Example: folders a and
					// a/b and file a/b/c.txt queued: a/b and a/b/c.txt are removed because a is a
					// prefix of their paths, and a stays.
					if (!possibleAncestor.equals(path) && possibleAncestor.isPrefixOf(path)) {
						iToIgnore.remove();
						break;
					}
				}
			}
		}
	}

    /**
     * Runs in two phases: first, activities and the remote ids of the queued items are grouped by
     * configuration (outgoing connection plus component); then each outgoing change's ancestor
     * path is searched for a queued item of the same configuration. Items lacking a shareable, a
     * remote item or a sync context take no part.
     */
    private void collectContainedChanges(SubMonitor monitor)
            throws FileSystemException, TeamRepositoryException {
        monitor.beginTask(Messages.IgnoreOperation_FindingChangesProgressMessage, toIgnore.size() * 2);
        try {
            Map<ConfigurationFacade, Set<IRemoteActivity>> allActivities = new HashMap<ConfigurationFacade, Set<IRemoteActivity>>();
            Map<ConfigurationFacade, Map<UUID, IShareable>> allIgnoreableIds = new HashMap<ConfigurationFacade, Map<UUID, IShareable>>();

            // gather ignorables and associated info
            for (Ignoreable ignoreable : toIgnore) {
                SubMonitor iterProgress = monitor.newChild(1).setWorkRemaining(100);
                IShareable shareable = ignoreable.getShareable();
                // Skipped items still check for cancellation, so a long queue can be stopped
                // early.
                if (shareable == null) { // no shareable
                    checkCancelled(monitor);
                    continue;
                }

                IVersionableHandle item = shareable.getRemote(iterProgress.newChild(50));
                if (item == null) { // no remote item
                    checkCancelled(monitor);
                    continue;
                }

                IComponentSyncContext context = ComponentSyncUtil.getContext(shareable);
                if (context == null) { // no sync context
                    checkCancelled(monitor);
                    continue;
                }
                // gather changes to investigate
                ConfigurationFacade descriptor = new ConfigurationFacade(context.getOutgoingConnection(), context.getComponent());
                Set<IRemoteActivity> activities = allActivities.get(descriptor);
                if (activities == null) {
                    activities = new HashSet<IRemoteActivity>();
                    allActivities.put(descriptor, activities);
                }
                // Kept in a set, so an activity reached through several items of one configuration
                // is examined only once.
                activities.addAll(context.getOutgoingActivitySource().getActivities());

                Map<UUID, IShareable> ignorableIds = allIgnoreableIds.get(descriptor);
                if (ignorableIds == null) {
                    ignorableIds = new HashMap<UUID, IShareable>();
                    allIgnoreableIds.put(descriptor, ignorableIds);
                }

                // Maps each queued item's remote id to its shareable, for matching against path
                // entries below.
                ignorableIds.put(item.getItemId(), shareable);
                checkCancelled(monitor);
            }

            // found all the activities and ignorables we need to check
            monitor.setWorkRemaining(allActivities.size());
            for (Map.Entry<ConfigurationFacade, Set<IRemoteActivity>> entry : allActivities.entrySet()) {
                Map<UUID, IShareable> ignorableIds = allIgnoreableIds.get(entry.getKey());
                for (IRemoteActivity activity : entry.getValue()) {
                    List<IRemoteChangeSummary> changes = (List<IRemoteChangeSummary>) activity.getChanges();

                    for (IRemoteChangeSummary summary : changes) {
                        IChange change = summary.getChange();
                        if (change == null || change.kind() == 0) {
                            continue;
                        }
                        
                        IChangeSummary changeSummary = summary.getChangeSummary();
                        //TODO: getNewAncestorPathHint or getAncestorPathHint?
                        List<INameItemPair> ancestorPath = changeSummary.isChangeType(8) ? 
                                                              changeSummary.getNewAncestorPathHint() :
                                                              changeSummary.getAncestorPathHint();
                        
                        // The walk stops at the first path entry that is not the last and whose
                        // item is queued in this configuration. The sandbox of that queued
                        // shareable is asked for the shareable of the entry's item, which is
                        // queued with the change's component and a false flag, so
                        // updateIgnoreManager does not record it separately. Items added here are
                        // not checked again by this walk.
                        for (Iterator<INameItemPair> iPair = ancestorPath.iterator(); iPair.hasNext();) {
                            INameItemPair pair = iPair.next();
                            IShareable s = ignorableIds.get(pair.getItem().getItemId());
                            // an ignored ancestor was found: also ignore its changed descendant
                            if (iPair.hasNext() && s != null) {
                                IShareable descShareable = s.getSandbox()
                                        .findShareable(entry.getKey().getConnectionHandle(),
                                        entry.getKey().getComponentHandle(), pair.getItem(), monitor);
                                toIgnore.add(new Ignoreable(descShareable, summary.getChangeSummary().component(), false));
                                break;
                            }
                        }
                    }
                }

                monitor.worked(1);
                checkCancelled(monitor);
            }
        } finally {
            monitor.done();
        }
    }

    /**
     * Throws the unchecked OperationCanceledException, which leaves this method without any
     * further work.
     */
    private void checkCancelled(SubMonitor monitor) {
        if (monitor.isCanceled())
            throw new OperationCanceledException();
    }

    /**
     * In rules mode the queued items are not ignored one by one; only the rules are added.
     */
    private void updateIgnoreManager(SubMonitor monitor)
            throws FileSystemException, TeamRepositoryException {
        if (rules != null) {
            applyIgnoreRules(monitor);
            return;
        }

        // Three units per item: one for getting the default provider and one for the ignore, with
        // the third left unreported. Items with a false flag report all three, and items with a
        // true flag but no shareable report none.
        monitor = SubMonitor.convert(monitor, toIgnore.size() * 3);

        try {
            int i = 0;
            for (Ignoreable ignoreable : toIgnore) {
                // The counter goes from 1 to the queue size, so the task name reads like 2 of 5.
                monitor.setTaskName(NLS.bind(
                        Messages.IgnoreOperation_UpdatingProgressMessage,
                        ++i, toIgnore.size()));

                // record the ignore with the default ignore provider

                if (ignoreable.isShouldUpdateIgnoreManager()) {
                    IShareable shareable = ignoreable.getShareable();
                    if (shareable != null) {
                        DefaultIgnoreProvider.getDefault(monitor.newChild(1)).ignore(shareable, monitor.newChild(1));
                    }
                } else {
                    monitor.worked(3);
                }
            }
        } finally {
            monitor.done();
        }
    }

    /**
     * Each rule is added to its own provider, one unit per rule.
     */
    private void applyIgnoreRules(SubMonitor monitor)
            throws FileSystemException {
        Assert.isNotNull(rules);
        
        monitor = SubMonitor.convert(monitor, rules.size());
        try {
            for (IIgnoreProvider.IIgnoreRule rule : rules) {
                ((DefaultIgnoreProvider) (Object) rule.getProvider()) //
                        .addIgnoreRule(rule, monitor.newChild(1));
            }
        } finally {
            monitor.done();
        }
    }

    /**
     * Delegates with includeIgnoredResources false.
     */
    public IgnoreOperation setIgnoreRules(IWorkspaceConnection connection,
            IComponentHandle component,
            Collection<? extends IgnoreRule> rules,
            IProgressMonitor progress) throws FileSystemException,
            TeamRepositoryException {
        return setIgnoreRules(connection, component, rules, false, progress);
    }

    /**
     * Must come before any addIgnoreable call. The rules are stored first, and each shareable the
     * rule search finds is queued through addIgnoreable, which throws for an item that has no
     * share. Afterwards the instance is locked, so only execute can follow.
     */
    public IgnoreOperation setIgnoreRules(final IWorkspaceConnection connection,
            final IComponentHandle component,
            final Collection<? extends IgnoreRule> rules,
            final boolean includeIgnoredResources,
            IProgressMonitor progress) throws FileSystemException {
        if (rules == null)
            throw new IllegalArgumentException("rules may not be null");

        ensureUnlocked(connection, component);
        // A second setIgnoreRules call already fails in ensureUnlocked, because the first call
        // locked the instance.
        if (toIgnore.size() > 0) {
            throw new IllegalStateException(
                    "Cannot set ignore rule. #addIgnoreable() has already been called");
        }
        
        SubMonitor monitor = SubMonitor.convert(progress, 10);

        this.rules = rules;

        try {
            Set<IShareable> ignored = new HashSet<IShareable>();
            IgnoreUtils.findIgnoresForRules(rules,
                    includeIgnoredResources, ignored, monitor.newChild(9));
            // One unit per found shareable; nine of the ten units went to the rule search.
            monitor.setWorkRemaining(ignored.size());
            for (IShareable shareable : ignored) {
                addIgnoreable(connection, shareable, monitor.newChild(1));
            }
            return this;
        } finally {
            // Runs in finally, so even a failed search leaves the instance locked against further
            // additions.
            lock();

            monitor.done();
        }
    }
}
