/*
 * Wraps one named ObjectGrid map whose values are stored as byte arrays, decoding them with the
 * supplied serializer and reporting byte counts under each caller's method name. detectLocalGrid
 * decides whether a local grid may be used by comparing the grid LocalContainerListener reports
 * with a weakly held grid that has passed a readiness check. When they differ, it clears the
 * cached grid and starts that check on a shared daemon pool. The check writes a random key through
 * runWithSession, reads it back through the local grid, then removes it. All reads and writes of
 * localReference and localReplicaChecker happen under lock, and destroy waits on that lock for a
 * running check.
 */
package com.ibm.team.jfs.app.distributed.objectgrid.internal;

import com.ibm.team.jfs.app.distributed.DistributedOperationException;
import com.ibm.team.jfs.app.distributed.IDistributedMap;
import com.ibm.websphere.objectgrid.ObjectGrid;
import com.ibm.websphere.objectgrid.ObjectGridException;
import com.ibm.websphere.objectgrid.ObjectMap;
import com.ibm.websphere.objectgrid.Session;

import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AbstractMapBasedObject<V> extends AbstractGridBasedObject {

    private static final Log LOG = LogFactory.getLog(AbstractMapBasedObject.class);

    /**
     * Shared by every instance; the factory marks threads as daemons so a pending readiness check
     * does not keep the JVM from exiting.
     */
    private static final ExecutorService executors = Executors.newCachedThreadPool(new DaemonThreadFactory());

    private final String mapName;

    private final IDistributedMap.Serializer<V, byte[]> valueSerializer;

    private final Object lock = new Object();

    /**
     * Weak, so caching the vetted grid never keeps it reachable; null or cleared means no local
     * grid has passed the check.
     */
    private WeakReference<ObjectGridWithRevisionId> localReference;

    /**
     * Non-null from the moment a check is scheduled until it ends, which stops detectLocalGrid
     * from scheduling a second one and tells destroy there is something to wait for.
     */
    private Runnable localReplicaChecker;

    AbstractMapBasedObject(ObjectGrid grid, int transTimeout, int retryTimeout, ClassLoader loader,
            String mapName, IDistributedMap.Serializer<V, byte[]> valueSerializer)
            throws DistributedOperationException {
        super(grid, loader, transTimeout, retryTimeout);
        this.mapName = mapName;
        this.valueSerializer = valueSerializer;
        try {
            // Looks the map up once inside a begun and committed session, so any
            // ObjectGridException from begin, getMap or commit reaches the caller as
            // DistributedOperationException.
            runWithSession(false, new RunnableWithSession<Object>() {
                public Object runWithSession(Session session) throws ObjectGridException {
                    session.begin();
                    try {
                        getMap(session);
                    }
                    finally {
                        session.commit();
                    }
                    return null;
                }
            });
        }
        catch(ObjectGridException e) {
            throw new DistributedOperationException(e);
        }
    }

    private Runnable createLocalReplicaChecker(final ObjectGridWithRevisionId grid) {
        return new Runnable() {
            public void run() {
                try {
                    // The check itself runs outside the lock; only the caching step below takes
                    // it.
                    if(ensureSynchronousReplicaIsReady(grid.getGrid())) {
                        synchronized(lock) {
                            ObjectGridWithRevisionId currentLocalGrid = LocalContainerListener
                                    .getLocalGrid(getGridName());
                            // The local grid may have changed while the check ran, so the result
                            // is cached only if the same grid is still the current one.
                            if(grid.equals(currentLocalGrid)) {
                                localReference = new WeakReference<ObjectGridWithRevisionId>(grid);
                            }
                        }
                    }
                }
                finally {
                    // In a finally block so that an exception from the check still clears the
                    // marker; otherwise no later check could start and destroy would wait its full
                    // ten seconds.
                    synchronized(lock) {
                        localReplicaChecker = null;
                        lock.notifyAll();
                    }
                }
            }
        };
    }

    @Override
    protected ObjectGrid detectLocalGrid() {

        synchronized(lock) {
            ObjectGridWithRevisionId localGrid = localReference == null ? null : localReference
                    .get();
            Thread currentThread = Thread.currentThread();
            ClassLoader contextClassLoader = currentThread.getContextClassLoader();
            ObjectGridWithRevisionId grid;
            try {
                // The lookup runs with this object's loader as the context class loader, and the
                // caller's loader is restored in finally even if the lookup throws.
                currentThread.setContextClassLoader(loader);
                grid = LocalContainerListener.getLocalGrid(getGridName());
            }
            finally {
                currentThread.setContextClassLoader(contextClassLoader);
            }

            // Fast path: the current local grid is the one that already passed the check.
            if(localGrid != null && localGrid.equals(grid)) {
                return localGrid.getGrid();
            }
            else {
                // Returns null, so this call does not use the local grid; a later call returns it
                // once the background check has cached it.
                localReference = null;
                if(grid != null && localReplicaChecker == null) {
                    localReplicaChecker = createLocalReplicaChecker(grid);
                    executors.execute(localReplicaChecker);
                }
                return null;
            }
        }
    }

    // Writes a marker entry through the grid and checks that the local replica already sees it.
    private boolean ensureSynchronousReplicaIsReady(final ObjectGrid grid) {
        long start = System.currentTimeMillis();
        try {
            final String uuid;
            try {
                // Key and value are the same random UUID string, inserted through a session from
                // runWithSession rather than through the local grid.
                uuid = runWithSession(false, new RunnableWithSession<String>() {
                    public String runWithSession(Session session)
                            throws ObjectGridException, DistributedOperationException {
                        String id = UUID.randomUUID().toString();
                        ObjectMap map = session.getMap(getMapName());
                        map.insert(id, id);
                        return id;
                    }
                });
            }
            catch(Throwable t) {
                // Failing here returns before the inner try, so no removal is attempted because no
                // key was written; only the timing block still runs.
                logWarningAboutFailureToTestLocalReplica(t);
                return(false);
            }

            try {
                Session localSession;
                try {
                    // Reads through the local grid's own session; a matching value shows the local
                    // replica already holds the write made above.
                    localSession = grid.getSession();
                    try {
                        ObjectMap localMap = localSession.getMap(getMapName());
                        String value = (String)localMap.get(uuid);
                        if(uuid.equals(value)) {
                            return(true);
                        }

                        LOG.debug("Local map was accessed before synchronous peer mode was entered, avoiding local map until peer mode is complete");
                        return(false);
                    }
                    finally {
                        localSession.close();
                    }
                }
                catch(Throwable t) {
                    logWarningAboutFailureToTestLocalReplica(t);
                    return(false);
                }
            }
            finally {
                // Removal of the marker is always attempted after the local read, whatever it
                // returned; a failure here is only logged and does not change the result.
                try {
                    runWithSession(false, new RunnableWithSession<Object>() {
                        public Object runWithSession(Session session)
                                throws ObjectGridException, DistributedOperationException {
                            ObjectMap map = session.getMap(getMapName());
                            map.remove(uuid);
                            return null;
                        }
                    });
                }
                catch(Throwable t) {
                    LOG
                            .warn(
                                    "An exception occurred while trying to cleanup the data used to test if the local synchronouse replica is ready to be used. " + //$NON-NLS-1$
                                            "This exception will be ignored and the synchronous replica will be used if it passed the test.  " + //$NON-NLS-1$
                                            "If you see this error it's likely that there are problems in your environment and you are probably seeing other errors as well.", //$NON-NLS-1$
                                    t);
                }
            }
        }
        finally {
            // Reported on every path, including early failures.
            long end = System.currentTimeMillis();
            reportIntegralRangeCounter(getMapName() + ".ensureSynchronousReplicaIsReady()", //$NON-NLS-1$
                    "Elapsed time (in ms)", end - start); //$NON-NLS-1$
        }
    }

    private void logWarningAboutFailureToTestLocalReplica(Throwable t) {
        LOG
                .warn(
                        "An exception occurred while trying to test if the local synchronouse replica is ready to be used.  " + //$NON-NLS-1$
                                "This exception will be ignored and the local replica will not be used.  " + //$NON-NLS-1$
                                "The local replica will be re-tested the next time there is an opportunity to use it", //$NON-NLS-1$
                        t);
    }

    protected ObjectMap getMap(Session session) throws ObjectGridException {
        return(session.getMap(mapName));
    }

    protected V get(ObjectMap map, String keyString, boolean forUpdate, String method)
            throws ObjectGridException, DistributedOperationException {
        // forUpdate chooses getForUpdate instead of get; the stored value is expected to be a byte
        // array.
        byte[] valueBytes = (byte[])(forUpdate ? map.getForUpdate(keyString) : map.get(keyString));
        if(valueBytes == null) {
            // A missing entry reports 0 bytes and returns null without calling the serializer.
            reportsBytesRead(method, 0, map);
            return null;
        }
        // For example, a 120-byte value reports 120 under the caller's method name before being
        // deserialized.
        reportsBytesRead(method, valueBytes.length, map);
        return valueSerializer.deserialize(valueBytes);
    }

    // every map type other than 2 is treated as local
    protected boolean isLocalMap(ObjectMap map) {
        if(map.getMapType() != 2) {
            return true;
        }
        return false;
    }

    protected void reportsBytesRead(String method, int bytes, ObjectMap map) {
        String name;
        // The facet name separates reads from the local replica from other reads, as decided by
        // isLocalMap.
        if(!isLocalMap(map)) {
            name = "Bytes read"; //$NON-NLS-1$
        }
        else {
            name = "Bytes read (from local replica)"; //$NON-NLS-1$
        }
        reportIntegralRangeCounter(method, name, bytes);
    }

    // no-op hook; subclasses may record the counter
    protected void reportIntegralRangeCounter(String name, String facet, long value) {
    }

    public void destroy() {
        boolean logAboutFailure = false;
        synchronized(lock) {
            final long maxWaitMS = 10 * 1000;
            long start = System.currentTimeMillis();
            // Waits are woken early by notifyAll from the checker's finally block, and the loop
            // re-checks both the marker and the ten-second limit after each wake-up.
            while(localReplicaChecker != null && System.currentTimeMillis() - start < maxWaitMS) {
                long timeLeft = maxWaitMS - (System.currentTimeMillis() - start);
                try {
                    if(timeLeft >= 0) {
                        lock.wait(timeLeft);
                    }
                    continue;
                }
                catch(InterruptedException e) {
                    // Interruption is OK
                    break;
                }
            }

            // destroy never stops the task; it only reports that the task is still running.
            if(localReplicaChecker != null) {
                logAboutFailure = true;
            }
        }
        // Logged after leaving the lock, so the warning does not hold up a checker trying to
        // finish.
        if(logAboutFailure) {
            LOG
                    .warn(MessageFormat
                            .format(
                                    "The distributed map {0} is being destroyed, but the background task that is checking the readiness of the local replica did not finish in 10 seconds.  " + //$NON-NLS-1$
                                            "The background task will continue to run but might generate extra errors in log logs because it will be running after the map is destroyed", //$NON-NLS-1$
                                    getMapName()));
        }
    }

    protected IDistributedMap.Serializer<V, byte[]> getValueSerializer() {
        return valueSerializer;
    }

    protected String getMapName() {
        return mapName;
    }

    private static class DaemonThreadFactory implements ThreadFactory {

        private ThreadFactory defaultFactory = Executors.defaultThreadFactory();

        public Thread newThread(Runnable r) {
            // Delegates creation to the default factory and changes only the daemon flag.
            Thread t = defaultFactory.newThread(r);
            t.setDaemon(true);
            return t;
        }

    }
}
