/*
 * Keeps a cluster-wide set of read-only locks as one comma-joined string in a distributed value,
 * and mirrors it in a locally cached string that the query and assert methods read. addLock and
 * removeLock change the distributed string through a compare-and-set retry loop, reload the local
 * cache, and, when clustered, signal other nodes, whose refresh thread reloads their own cache.
 * Each reload that changes the cache republishes the isReadOnlyMode service property. The query
 * methods need activate to have run first, because the cache starts out null.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.jfs.app.distributed.IDistributedMap;
import com.ibm.team.jfs.app.distributed.StringValueSerializer;
import com.ibm.team.repository.common.ReadOnlyModeException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.util.StringUtils;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IDistributedOperationService;
import com.ibm.team.repository.service.IReadOnlyModeService;
import com.ibm.team.repository.service.internal.nls.Messages;

import java.util.Arrays;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ReadOnlyModeService extends AbstractService implements IReadOnlyModeService {
    
    private static final String NLS_ErrorReadOnlyMode = "ReadOnlyModeService.ErrorReadOnlyMode";
    private static final String FILTER_STRING = "isReadOnlyMode";
    private static final String REFRESH_THREAD_NAME = "ReadOnlyModeService refresh";
    private static final String REFRESH_SIGNAL_NAME = ReadOnlyModeService.class.getName() + ".refresh";
    private static final String DISTRIBUTED_LOCK_VALUES = ReadOnlyModeService.class.getName() + ".locks";
    
    /**
     * Local copy of the comma-joined lock IDs, where the empty string means no locks. It stays
     * null until activate loads it, and it is written only inside the synchronized update method.
     */
    private String                          locks = null;
    private DistributedSignalRefreshThread  refreshSignalThread;
    private IDistributedOperationService.IDistributedValue<String> distributedLocksValue;
    /**
     * Map of exception class by lock ID, this is used to facilitate throwing custom ReadOnlyModeExceptions based on what lock is active.
     */
    private Map<String, Class<? extends ReadOnlyModeException>> assertExceptions = new ConcurrentHashMap<String, Class<? extends ReadOnlyModeException>>();

    @Override
    protected void activate() {
        super.activate();
        
        try {
            // All nodes share this holder under one name, and its value is null until the first
            // lock is added.
            distributedLocksValue = getDistributedOperationService().getValueHolder(DISTRIBUTED_LOCK_VALUES, (IDistributedMap.Serializer) new StringValueSerializer());
            
            if (getDistributedOperationService().isInCluster()) {
                // The listener thread is created only in a cluster, so on a single node the field
                // stays null and refreshStateAcrossCluster does nothing.
                refreshSignalThread = new DistributedSignalRefreshThread(getDistributedOperationService(), REFRESH_SIGNAL_NAME, REFRESH_THREAD_NAME) {
                    @Override
                    public void refreshStateInternal() throws TeamRepositoryException {
                        updateLocksFromDistributedStore();
                    }
                };
                refreshSignalThread.startRefreshListenerThread();
            }
            
            //Get locks from distributed store.
            updateLocksFromDistributedStore();
            
        } catch (TeamRepositoryException e) {
           // activate cannot declare TeamRepositoryException, so a failure to get the holder or
           // load the locks is rethrown unchecked.
           throw new RuntimeException(e);
        }
    }
    
    @Override
    public boolean isReadOnlyMode() throws TeamRepositoryException {
        // A non-empty cache means at least one lock is held, because the update method turns a
        // null store value into "".
        if (locks.length() > 0) return true;
        else return false;
    }
    
    private void refreshStateAcrossCluster() {
        if (refreshSignalThread != null) {
            refreshSignalThread.refreshStateAcrossCluster();
        }
    }

    @Override
    public void removeLock(String lockId) throws TeamRepositoryException {
        // Commas separate IDs in the stored string, so an ID that contained one would read back as
        // two locks.
        if (lockId == null || lockId.indexOf(',') != -1) throw new IllegalArgumentException("Invalid value for lock ID.  Lock ID cannot be null or contain commas.");
        
        boolean done = false;
        while (!done) {
            String oldLocks = distributedLocksValue.get();
            String newLocks = oldLocks;
            // indexOf is only a substring pre-check, so "ab" also matches "abc", but the split set
            // then holds no exact "ab" and the joined content stays the same. For example,
            // removing "b" from "a,b,c" yields "a,c".
            if (oldLocks != null && oldLocks.indexOf(lockId) != -1) {
                Set<String> s = splitString(oldLocks);
                s.remove(lockId);
                newLocks = StringUtils.join(s, ",");
            }
            // compareAndSet fails if another writer changed the value after the get, and the loop
            // then rereads and recomputes. When nothing was removed, the same value is written
            // back.
            done = distributedLocksValue.compareAndSet(oldLocks, newLocks);
        }
        // This updates this node's cache at once instead of waiting for the cluster signal.
        updateLocksFromDistributedStore();
        refreshStateAcrossCluster();
    }
    
    @Override
    public void addLock(String lockId, Class<? extends ReadOnlyModeException> throwableOnAssert) throws TeamRepositoryException {
        if (lockId == null || lockId.indexOf(',') != -1) throw new IllegalArgumentException("Invalid value for lock ID.  Lock ID cannot be null or contain commas.");
        // The exception class is kept only in this node's local map. It is stored even when the
        // lock already exists, and it replaces any class registered earlier for that ID.
        if (throwableOnAssert != null) assertExceptions.put(lockId, throwableOnAssert);
        
        boolean done = false;
        while (!done) {
            String oldLocks = distributedLocksValue.get();
            String newLocks = oldLocks;
            // An ID that is already present leaves the string unchanged. The LinkedHashSet keeps
            // insertion order, so adding "c" to "a,b" gives "a,b,c".
            if (oldLocks == null || !splitString(oldLocks).contains(lockId)) {
                Set<String> s = splitString(oldLocks);
                s.add(lockId);
                newLocks = StringUtils.join(s, ",");
            }
            done = distributedLocksValue.compareAndSet(oldLocks, newLocks);
        }
        updateLocksFromDistributedStore();
        refreshStateAcrossCluster();
    }
    
    /**
     * Split the input string on commas.
     * @param in String to split
     * @return The input string split on ',' and put into a LinkedHashSet.  The set will be empty if 'in' is null or empty.
     */
    private Set<String> splitString(String in) {
        Set<String> s = new LinkedHashSet<String>();
        if (in == null || in.isEmpty()) return s;
        // String.split drops trailing empty strings, so "a," yields only "a".
        s.addAll(Arrays.asList(in.split(",")));
        return s;
    }

    @Override
    public boolean isLockPresent(String lockId) throws TeamRepositoryException {
        if (locks.isEmpty()) {
            return false;
        } else {
            // Unlike the substring check in removeLock, this matches only whole IDs.
            if (Arrays.asList(locks.split(",")).contains(lockId)) return true;
            else return false;
        }
    }

    @Override
    public String[] getLocks() throws TeamRepositoryException {
        if (locks.isEmpty()) {
            return new String[0];
        } else {
            return locks.split(",");
        }
    }

    @Override
    public void assertNotReadOnlyMode() throws ReadOnlyModeException, TeamRepositoryException {
        if (locks.isEmpty()) {
            return;
        } else {
           String msg = Messages.getClientString(NLS_ErrorReadOnlyMode);
           // Locks are checked in stored order, and the first one with a registered class decides
           // which exception is thrown.
           for (String lockId : locks.split(",")) {
               try {
                   Class<? extends ReadOnlyModeException> c = assertExceptions.get(lockId);
                   // getConstructor throws NoSuchMethodException instead of returning null, and
                   // the generic catch below wraps that in a plain ReadOnlyModeException.
                   if (c != null && c.getConstructor(String.class) != null) {
                       throw c.getConstructor(String.class).newInstance(msg);
                   }
               } catch (RuntimeException e) {
                   // RuntimeExceptions and ReadOnlyModeExceptions, including the one just built,
                   // pass through unwrapped, so only reflection failures are wrapped.
                   throw e;
               } catch (ReadOnlyModeException e) {
                   throw e;
               } catch (Exception e) {
                   throw new ReadOnlyModeException(msg,e);
               }
           }
           //Otherwise...
           throw new ReadOnlyModeException(msg);
        }
    }

    private synchronized void updateLocksFromDistributedStore() throws TeamRepositoryException {
        
        // Get from distributed store
        String newLocks = distributedLocksValue.get();
        if (newLocks == null) newLocks = "";
        
        // On the first call the cache is null, so the change is always detected and the property
        // is published during activation.
        boolean stateChanged = !newLocks.equals(locks);
        locks = newLocks;
                
        // update service properties if service state changed
        if (stateChanged) {
            // update service properties
            boolean isReadOnlyMode = !locks.isEmpty();
            Dictionary<String,String> properties = new Hashtable<String, String>();
            properties.put(FILTER_STRING, String.valueOf(isReadOnlyMode));
            setProvidedServiceProperties(IReadOnlyModeService.class, properties);
        }
    }
    
    @Override
    protected void deactivate() {
        // The listener stops before super.deactivate, so no late refresh can run against a
        // deactivated service.
        if (refreshSignalThread != null) refreshSignalThread.stopRefreshListenerThread();
        super.deactivate();
    }
    
    private IDistributedOperationService getDistributedOperationService() {
        return getService(IDistributedOperationService.class);
    }
}
