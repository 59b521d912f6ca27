/*
 * Keeps a cluster-wide set of read-only locks as one comma-separated string in a distributed
 * value, and treats the server as read-only while that string is non-empty. addLock and removeLock
 * edit the string with a compare-and-set retry loop and then refresh the local copy in locks. A
 * change in that copy republishes the isReadOnlyMode service property, and an MQTT message goes
 * out on the isReadOnlyMode topic. Other nodes receive that message in receiveMessage and reread
 * the distributed value. The query methods all read locks, which activate fills first.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.foundation.documentation.annotation.Comment;
import com.ibm.team.foundation.documentation.annotation.ServiceDescription;
import com.ibm.team.foundation.documentation.annotation.ServiceName;
import com.ibm.team.foundation.documentation.annotation.Visibility;
import com.ibm.team.jfs.app.distributed.IMqttCallback;
import com.ibm.team.jfs.app.distributed.IMqttService;
import com.ibm.team.jfs.app.distributed.StringValueSerializer;
import com.ibm.team.repository.common.ReadOnlyModeException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.util.StringUtils;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IDistributedOperationService;
import com.ibm.team.repository.service.IReadOnlyModeService;
import com.ibm.team.repository.service.internal.nls.Messages;

import java.io.IOException;
import java.util.Arrays;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The implementation of the readonly mode service to control readonly mode on the server.
 * This works by advertising an OSGi property "isReadOnlyMode" with value "true" or "false" depending on the state.
 * Clients can get instances of this service filtering for only readonly mode enabled services.
 */
@ServiceName("ReadOnlyModeService")
@ServiceDescription("Controls read only mode on the server.")
@Visibility("Private")
@Comment("Can handle concurrent requests through the use of a lock file.")
public class ReadOnlyModeService extends AbstractService implements IReadOnlyModeService, IMqttCallback {

    private static final Log LOGGER = LogFactory.getLog(ReadOnlyModeService.class);
    private static final String NLS_ErrorReadOnlyMode = "ReadOnlyModeService.ErrorReadOnlyMode";        //$NON-NLS-1$
    private static final String FILTER_STRING = "isReadOnlyMode";

    /**
     * Simple distributed key which stores all active lock ids, comma separated
     */
    private static final String DISTRIBUTED_LOCK_VALUES = new StringBuilder().append(ReadOnlyModeService.class.getName())
            .append(".locks").toString(); //$NON-NLS-1$

    /**
     * Local copy of the distributed string, with "" meaning no locks. It is null until the first
     * refresh and is replaced only inside updateLocksFromDistributedStore.
     */
    private String locks = null;
    private IDistributedOperationService.IDistributedValue<String> distributedLocksValue;
    /**
     * Lock id to exception class for assertNotReadOnlyMode. It is held on this node only and is
     * not written to the distributed value.
     */
    private Map<String, Class<? extends ReadOnlyModeException>> assertExceptions = new ConcurrentHashMap<String, Class<? extends ReadOnlyModeException>>();
    /**
     * True only after a successful subscribe. It gates both publishing and unsubscribing.
     */
    private boolean subscribed = false;

    @Override
    protected void activate() {
        super.activate();
        try {
            // Load the locks from the distributed property
            distributedLocksValue = getDistributedOperationService().getValueHolder(DISTRIBUTED_LOCK_VALUES,
                    new StringValueSerializer());
            // Fills the cache and the service property before any MQTT traffic can arrive.
            updateLocksFromDistributedStore();

            IMqttService svc = getService(IMqttService.class);
            // Without a broker the node still reads the distributed value, but it neither
            // publishes changes nor hears about changes made elsewhere.
            if (svc.isBrokerAvailable()) {
                try {
                    svc.subscribeTopicWithQoS(FILTER_STRING, this, 1);
                    subscribed = true;
                } catch (IOException e) {
                    LOGGER.error("Failed to subscribe to MQTT Broker", e); //$NON-NLS-1$
                }
            }
        } catch (TeamRepositoryException e) {
            // activate cannot throw checked exceptions, so failures surface unchecked.
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean isReadOnlyMode() throws TeamRepositoryException {
        if (locks.length() > 0) {
            return true;
        }
        return false;
    }

    /**
     * The payload is one zero byte, because receivers ignore its contents and only reread the
     * store. This node does not get its own message (shouldGetOwnMessages is false), and it has
     * already refreshed before publishing.
     */
    private void refreshStateAcrossCluster() {
        if (!subscribed) {
            return;
        }

        try {
            getService(IMqttService.class).publishMessageWithQoS(FILTER_STRING, new byte[1], null, 1);
        } catch (IOException e) {
            LOGGER.error("Failed to publish Status Update to MQTT Broker", e); //$NON-NLS-1$
        }
    }

    @Override
    public void removeLock(String id) throws TeamRepositoryException {
        // Comma is invalid because it is the separator of the locks string
        if (id == null || id.indexOf(',') != -1)
            throw new IllegalArgumentException("Invalid value for lock ID.  Lock ID cannot be null or contain commas.");

        String oldLocks;
        String newLocks;
        // Rereads and recomputes until no other writer changed the value in between. For example,
        // removing "b" from "a,b" gives "a". If another node wrote "a,b,c" first, the
        // compare-and-set fails and the retry gives "a,c".
        do {
            oldLocks = distributedLocksValue.get();
            newLocks = oldLocks;
            // If the id is not found, newLocks equals oldLocks and the compare-and-set just writes
            // the same value back.
            if (oldLocks != null && oldLocks.indexOf(id) != -1) {
                Set<String> s = splitString(oldLocks);
                s.remove(id);
                newLocks = StringUtils.join(s, ",");
            }
        } while (!distributedLocksValue.compareAndSet(oldLocks, newLocks));

        updateLocksFromDistributedStore();
        refreshStateAcrossCluster();
    }

    @Override
    public void addLock(String id, Class<? extends ReadOnlyModeException> throwableOnAssert)
            throws TeamRepositoryException {
        // Comma is invalid because it is the separator of the locks string
        if (id == null || id.indexOf(',') != -1)
            throw new IllegalArgumentException("Invalid value for lock ID.  Lock ID cannot be null or contain commas.");

        // The exception class is recorded before the lock is stored, so it is in place by the time
        // the lock becomes visible.
        if (throwableOnAssert != null) {
            assertExceptions.put(id, throwableOnAssert);
        }

        String oldLocks;
        String newLocks;
        do {
            oldLocks = distributedLocksValue.get();
            newLocks = oldLocks;
            // For example, null becomes an empty set and then "x", while "a" with "b" added
            // becomes "a,b". LinkedHashSet keeps insertion order and drops duplicates.
            if (oldLocks == null || oldLocks.indexOf(id) == -1) {
                Set<String> s = splitString(oldLocks);
                s.add(id);
                newLocks = StringUtils.join(s, ",");
            }
        } while (!distributedLocksValue.compareAndSet(oldLocks, newLocks));

        updateLocksFromDistributedStore();
        refreshStateAcrossCluster();
    }

    private Set<String> splitString(String in) {

        Set<String> s = new LinkedHashSet<String>();
        // This case is needed because "".split(",") returns one empty element, which would be
        // joined back in as a blank lock.
        if (in == null || in.isEmpty()) {
            return s;
        }
        s.addAll(Arrays.asList(in.split(",")));
        return s;
    }

    @Override
    public boolean isLockPresent(String lockId) throws TeamRepositoryException {

        if (locks.isEmpty()) {
            return false;
        }

        if (locks.indexOf(lockId) != -1) {
            return true;
        }
        return false;
    }

    @Override
    public String[] getLocks() throws TeamRepositoryException {

        // Returns a zero-length array rather than the single empty element that split would give.
        if (locks.isEmpty()) {
            return new String[0];
        }

        return locks.split(",");
    }

    @Override
    public void assertNotReadOnlyMode() throws ReadOnlyModeException, TeamRepositoryException {

        if (locks.isEmpty()) {
            return;
        }

        String msg = com.ibm.team.repository.service.internal.nls.Messages
                .getClientString(NLS_ErrorReadOnlyMode);

        // iterate over all of the locks
        for (String lockId : locks.split(",")) {
            // The first lock, in string order, that has a registered class decides which exception
            // is thrown. Unchecked exceptions and ReadOnlyModeException pass through unchanged,
            // while reflection failures are wrapped with the message and their cause.
            try {
                Class<? extends ReadOnlyModeException> c = assertExceptions.get(lockId);
                if (c != null && c.getConstructor(String.class) != null) {
                    ReadOnlyModeException e = c.getConstructor(String.class).newInstance(msg);
                    throw e;
                }
            } catch (RuntimeException e) {
                throw e;
            } catch (ReadOnlyModeException e) {
                throw e;
            } catch (Exception e) {
                throw new ReadOnlyModeException(msg, e);
            }
        }
        /*
         * Reaching here means we didn't have a custom exception to throw.  So we will throw the default one.
         */
        throw new ReadOnlyModeException(msg);
    }

    /**
     * Synchronized so that the cache and the service property move together when a caller thread
     * and the MQTT callback refresh at the same time.
     */
    private synchronized void updateLocksFromDistributedStore() throws TeamRepositoryException {

        String newLocks = distributedLocksValue.get();
        if (newLocks == null) {
            newLocks = "";
        }
        // On the first call locks is null, so equals is false and the property is always published
        // during activate.
        boolean stateChanged = !newLocks.equals(locks);

        locks = newLocks;

        // Only update the OSGi properties when the value has changed
        if (stateChanged) {
            boolean isReadOnlyMode = !locks.isEmpty();
            Dictionary<String, String> properties = new Hashtable<String, String>();
            properties.put(FILTER_STRING, String.valueOf(isReadOnlyMode));
            setProvidedServiceProperties(IReadOnlyModeService.class, properties);
        }
    }

    @Override
    protected void deactivate() {
        if (subscribed) {
            IMqttService svc = getService(IMqttService.class);
            try {
                // Cleared before unsubscribing, so nothing is published afterwards even if
                // unsubscribing fails.
                subscribed = false;
                svc.unsubscribeTopic(FILTER_STRING);
            } catch (IOException e) {
                LOGGER.error("Failed to unsubscribe from MQTT Broker", e); //$NON-NLS-1$
            }
        }
        super.deactivate();
    }

    private IDistributedOperationService getDistributedOperationService() {
        return getService(IDistributedOperationService.class);
    }

    @Override
    public boolean shouldGetOwnMessages() {
        return false;
    }

    @Override
    public void receiveMessage(String topic, byte[] message) {
        // The only topic this service subscribes to. The message bytes are not read; they only
        // trigger a reread.
        if (topic.equals(FILTER_STRING)) {
            try {
                updateLocksFromDistributedStore();
            } catch (TeamRepositoryException e) {
                LOGGER.error("Failed to update locks from distributed store", e); //$NON-NLS-1$
            }
        }
    }

    @Override
    public void receiveResetMessage(String topic) {
        // ignored
    }
}
