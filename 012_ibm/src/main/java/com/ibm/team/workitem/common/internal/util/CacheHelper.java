package com.ibm.team.workitem.common.internal.util;

import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.internal.common.ProcessPackage;
import com.ibm.team.process.internal.common.ProjectArea;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.common.IAuditableCommon;
import com.ibm.team.workitem.common.internal.model.WorkItemCommonPlugin;
import com.ibm.team.workitem.common.model.ItemProfile;

import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Utility to update a cache when the process specification has been changed.
 * The {@link #checkCache(IProjectAreaHandle, IAuditableCommon, IProgressMonitor)} method is responsible
 * for actually updating the cache.
 * The subclass can override {@link #getCacheExpiration()}
 * to specify a period in which the cache is assumed to be valid.
 * The cache can also be made dependent on certain process artifacts by overriding
 * {@link #getCacheState(IProjectAreaHandle, IAuditableCommon, IProgressMonitor)}, using
 * {@link #getCacheStateForProcessConfiguration(IProjectAreaHandle, IAuditableCommon, IProgressMonitor)}
 * and/or {@link #getCacheStateForItemType(IItemType, IProjectAreaHandle, IAuditableCommon, IProgressMonitor)}.
 */
public abstract class CacheHelper
{

    /**
     * The default cache expiration
     */
    public static long EXPIRATION = 10000;
    /**
     * Adds only the isInitialized flag and the process provider to the small auditable profile,
     * which are the project area fields the cache state methods below read.
     */
    public final static ItemProfile<IProjectArea> PROJECT_CHECK_PROFILE = ItemProfile.createProfile(IProjectArea.ITEM_TYPE,
            AuditablesHelper.AUDITABLE_SMALL_PROFILE)
    .createExtension(new String[] { 
            ProcessPackage.eINSTANCE.getProjectArea_IsInitialized().getName(), 
            ProcessPackage.eINSTANCE.getProjectArea_InternalProcessProvider().getName() 
    });
    
    private final IAuditableCommon fAuditableCommon;
    //Cache for last seen states.
    private final ConcurrentHashMap<UUID, CacheState> fLastSeenStates = new ConcurrentHashMap<UUID, CacheState>(8, 0.9f, 1);
    //Object to lock on when processing updates.
    private final ConcurrentHashMap<UUID, Object> fUpdateLocks = new ConcurrentHashMap<UUID, Object>(8, 0.9f, 1);

    public CacheHelper(IAuditableCommon auditableCommon)
    {
        fAuditableCommon = auditableCommon;
    }

    /**
     * Return the default cache expiration
     * @return default cache expiration
     */
    protected long getCacheExpiration() {
        // EXPIRATION is public, static and not final, so reassigning it changes the default for
        // every helper that does not override this method.
        return EXPIRATION;
    }

    /**
     * Forget the last seen state of the given project area.
     */
    public void invalidateCache(IProjectAreaHandle projectArea)
    {
        // Only drops the stored state, without taking the update lock, so the next checkCache
        // rebuilds the cache from scratch.
        fLastSeenStates.remove(projectArea.getItemId());
    }
    
    /**
     * Invalidate and flush the cache of the given project area.
     * @param projectArea
     */
    public void flushCache(IProjectAreaHandle projectArea) {
        //Make sure we block any concurrent requests to lock on 
        //the update monitors while the cache is being flushed
        Object lock = getUpdateLock(projectArea);
        
        // Same per-project-area lock as internalCheckCache, so a flush never interleaves with an
        // update of the same project area.
        synchronized (lock) {
            //If the cache is not currently registered, then
            //assume that nothing is bound to it.
            if(fLastSeenStates.get(projectArea.getItemId()) != null) {
                //Unregister the cache
                invalidateCache(projectArea);
                //And flush the cache
                doFlushCache(projectArea);
            }
        }
    }

    /**
     * Update cache if required.
     */
    public void checkCache(IProjectAreaHandle projectAreaHandle, IProgressMonitor monitor) throws TeamRepositoryException
    {
        checkCache(projectAreaHandle, getAuditableCommon(), monitor);
    }

    /**
     * Update cache if required.
     */
    protected void checkCache(IProjectAreaHandle projectAreaHandle, IAuditableCommon auditableCommon, IProgressMonitor monitor) throws TeamRepositoryException
    {
        // When the flag is off, a null handle still fails, with a NullPointerException at
        // getItemId.
        if (AuditablesHelper.ENFORCE_PROJECT_AREA_NOT_NULL)
        {
            Assert.isTrue(projectAreaHandle != null);
        }

        try
        {
            internalCheckCache(projectAreaHandle, auditableCommon, monitor);
        }
        catch (TeamRepositoryException x)
        {
            // Propagate exception if we're in cache building mode (i.e, there is no last seen state yet)
            // or if the cache has been invalidated in the meantime
            if (fLastSeenStates.get(projectAreaHandle.getItemId()) == null)
            {
                // With no stored state there is no earlier cache to fall back on, so the caller
                // must see the failure.
                throw x;
            }
            // A previous state exists, so it is kept and the existing cache stays in use; the next
            // checkCache tries again once that state asks for a refresh.
            WorkItemCommonPlugin.log("Exception while updating cache", x);
        }
    }
    
    protected String printProjectState(IProjectAreaHandle projectAreaHandle) {
        CacheState state = fLastSeenStates.get(projectAreaHandle.getItemId());
        if (state != null)
        {
            return state.toString();
        }
        return "No state";
    }
    
    private void internalCheckCache(IProjectAreaHandle projectAreaHandle, IAuditableCommon auditableCommon, IProgressMonitor monitor) throws TeamRepositoryException
    {
        CacheState state = fLastSeenStates.get(projectAreaHandle.getItemId());
        // Fast path without the lock: a stored state that needs no refresh skips all locking.
        if (state != null && !state.needsRefresh(projectAreaHandle, auditableCommon, monitor))
        {
            return;
        }
        Object lock = getUpdateLock(projectAreaHandle);

        //We need to lock on the cache so that nothing else can happen for it
        //while we are updating.
        synchronized (lock)
        {
 
            CacheState currentState = fLastSeenStates.get(projectAreaHandle.getItemId());
            // Compared by identity against the state read before locking. Any change since then,
            // including removal, ends this call without updating, since another thread acted on
            // the entry meanwhile.
            if ((state == null && currentState != null) || (state != null && currentState != state))
            {
                // Someone else has updated the cache while we were waiting on the lock.
                return;
            }
            // Read before updateCache runs, so the stored state reflects the process as it was at
            // or before the update.
            CacheState newState = getCacheState(projectAreaHandle, auditableCommon, monitor);
            updateCache(projectAreaHandle, auditableCommon, monitor);
            // Null means, for instance, an uninitialized project area. No state is stored, so
            // every later checkCache updates again and its exceptions propagate.
            if (newState != null)
            {
                //Replace the old state with the new state.
                fLastSeenStates.put(projectAreaHandle.getItemId(), newState);
            }
            else
            {
                //No state available. Just remove in case we intersected an invalidation
                fLastSeenStates.remove(projectAreaHandle.getItemId());
            }
        }
    }

    /**
     * Obtain a lock for the given cache to help with concurrency issues
     * @param projectAreaHandle
     * @return a lock for the given cache
     */
    protected Object getUpdateLock(IProjectAreaHandle projectAreaHandle)
    {
        Object updateLock = fUpdateLocks.get(projectAreaHandle.getItemId());
        if (updateLock == null)
        {
            // putIfAbsent returns the existing lock if another thread won the race, or null if
            // this thread's object went in. Locks are never removed, so the re-read below returns
            // that object and each project area keeps one lock for the helper's lifetime.
            updateLock = fUpdateLocks.putIfAbsent(projectAreaHandle.getItemId(), new Object());
            if (updateLock == null)
            {
                updateLock = fUpdateLocks.get(projectAreaHandle.getItemId());
            }
        }
        return updateLock;
    }

    /**
     * Get the cache state for the given cache.
     * Subclasses can override to provide a different state
     * representation
     * @param projectAreaHandle
     * @param auditableCommon
     * @param monitor 
     * @return
     * @throws TeamRepositoryException
     */
    protected CacheState getCacheState(IProjectAreaHandle projectAreaHandle, IAuditableCommon auditableCommon, IProgressMonitor monitor)
            throws TeamRepositoryException {
        return getCacheStateForProcessConfiguration(projectAreaHandle, auditableCommon, monitor);
    }    

    /**
     * Get a cache state that is dependent on the process state of the given project area
     * as well as it's providing process project area (if any)
     * @param projectAreaHandle
     * @param auditableCommon
     * @param monitor
     * @return A cache state dependent on a process state
     * @throws TeamRepositoryException
     */
    protected CacheState getCacheStateForProcessConfiguration(IProjectAreaHandle projectAreaHandle, IAuditableCommon auditableCommon,
            IProgressMonitor monitor) throws TeamRepositoryException {
        IProjectArea projectArea = (IProjectArea) auditableCommon.resolveAuditable(projectAreaHandle, PROJECT_CHECK_PROFILE, monitor);
        
        // An uninitialized project area yields no state, so nothing is cached as valid for it.
        if(!projectArea.isInitialized()) {
            return null;
        }
        
        UUID lastSeenState = projectArea.getStateId();

        //Get the provider (if any)
        UUID lastSeenProviderState = null;
        // The cast to the internal ProjectArea is needed to reach getProcessProvider.
        IProjectAreaHandle processProviderHandle = ((ProjectArea) projectArea).getProcessProvider();
        if (processProviderHandle != null)
        {
            //get providing process
            IProjectAreaHandle processProvider = (IProjectAreaHandle) auditableCommon.resolveAuditable(processProviderHandle, PROJECT_CHECK_PROFILE, monitor);
            lastSeenProviderState = processProvider.getStateId();
        }
        
        // The provider state stays null when the project area has no process provider.
        return new CacheState.ProcessConfigurationState(getCacheExpiration(), lastSeenState, lastSeenProviderState, auditableCommon);
    }

    /**
     * Get a cache state that is dependent on the process state of the given project area
     * and item type.
     * @param itemType
     * @param projectAreaHandle
     * @param auditableCommon
     * @param monitor
     * @return A cache state dependent on a process state
     * @throws TeamRepositoryException
     */
    protected CacheState getCacheStateForItemType(IItemType itemType, IProjectAreaHandle projectAreaHandle, IAuditableCommon auditableCommon,
            IProgressMonitor monitor) throws TeamRepositoryException {
        IProjectArea projectArea = (IProjectArea) auditableCommon.resolveAuditable(projectAreaHandle, PROJECT_CHECK_PROFILE, monitor);
        
        if(!projectArea.isInitialized()) {
            return null;
        }
        
        // Same rule as above: an uninitialized project area yields null.
        return new CacheState.ProcessItemState(getCacheExpiration(), itemType, projectAreaHandle, auditableCommon, monitor);
    }
    
    /**
     * Get a cache state that is dependant on other dependent cache states
     * @param states
     * @return A cache state that will inherit dependencies from other delegates cache states
     * @throws TeamRepositoryException
     */
    protected CacheState getCombinedCacheState(CacheState... states) throws TeamRepositoryException {
        for(CacheState state : states) {
            // One null dependency makes the whole combination null, so no state is stored. An
            // empty argument list yields a combined state with no dependencies.
            if(state == null) {
                //If at least one of the dependent states is null, then return null
                return null;
            }
        }
        return new CacheState.CombinedState(states);
    }
    
    protected CacheState getPessimisticCacheState() {
        return new CacheState.PessimisticState(getCacheExpiration());
    }
    
    /**
     * Subclasses can override this to do actual cleanup when the cache is flushed.
     * @param projectArea
     */
    protected void doFlushCache(IProjectAreaHandle projectArea) {
        //Nothing to do by default
    }
    
    protected IAuditableCommon getAuditableCommon() {
        return fAuditableCommon;
    }

    /**
     * Updates the cache on a per-project area
     * @param projectAreaHandle
     * @param auditableCommon
     * @param monitor
     * @throws TeamRepositoryException
     */
    protected abstract void updateCache(IProjectAreaHandle projectAreaHandle, IAuditableCommon auditableCommon, IProgressMonitor monitor) throws TeamRepositoryException;

}
