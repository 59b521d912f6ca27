/*
 * Adapts one ObjectGrid map to the IDistributedMap contract: keys are turned into strings by
 * keySerializer and values into byte arrays by the inherited value serializer before they reach
 * the grid. Each map operation wraps its work in a RunnableWithSession callback passed to the
 * inherited runWithSession, which obtains the ObjectMap from the session. The work is done either
 * in an explicit transaction that begins, reads for update, writes and commits, or by a map agent
 * called through the agent manager, chosen by shouldUseAgent. Every map operation counts attempts
 * and elapsed milliseconds and, with the byte counts, passes them to the ICounterListener
 * instances held in a static list shared by all caches.
 */
package com.ibm.team.jfs.app.distributed.objectgrid.internal;

import com.ibm.team.jfs.app.distributed.DistributedOperationException;
import com.ibm.team.jfs.app.distributed.IDistributedMap;
import com.ibm.websphere.objectgrid.DuplicateKeyException;
import com.ibm.websphere.objectgrid.IndexNotReadyException;
import com.ibm.websphere.objectgrid.IndexUndefinedException;
import com.ibm.websphere.objectgrid.KeyNotFoundException;
import com.ibm.websphere.objectgrid.ObjectGrid;
import com.ibm.websphere.objectgrid.ObjectGridException;
import com.ibm.websphere.objectgrid.ObjectMap;
import com.ibm.websphere.objectgrid.Session;
import com.ibm.websphere.objectgrid.datagrid.EntryErrorValue;
import com.ibm.websphere.objectgrid.plugins.OptimisticCollisionException;
import com.ibm.websphere.objectgrid.plugins.index.MapIndex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Wrapper around a <code>MapRemote</code> from an <code>ObjectGrid</code>.
 *
 * @param <K> Map key type
 * @param <V> Map value type
 */
public class Cache<K, V> extends AbstractMapBasedObject<V> implements IDistributedMap<K, V, DistributedOperationException> {
    /**
     * Logs under the AbstractMapBasedObject category rather than Cache; it is used only for the
     * slow get warning.
     */
    private static final Log LOG = LogFactory.getLog(AbstractMapBasedObject.class);

    /**
     * Turns a K into the String that is the actual grid key; getKeys runs it in reverse on keys
     * read from the index.
     */
    private final IDistributedMap.Serializer<K, String> keySerializer;

    /**
     * These labels are built once per map in the constructor and passed as the operation name to
     * every counter; the "- agent" variants keep agent and transaction statistics apart.
     */
    private final String methodNameGet;
    private final String methodNamePut;
    private final String methodNamePutAgent;
    private final String methodNamePutIfAbsent;
    private final String methodNamePutIfAbsentAgent;
    private final String methodNameReplace;
    private final String methodNameReplaceAgent;
    private final String methodNameRemoveK;
    private final String methodNameRemoveKAgent;
    private final String methodNameRemoveKV;
    private final String methodNameRemoveKVAgent;
    private final String methodNameGetKeys;
    private final String methodNameContainsKey;

    /**
     * Describes the value serializer to agents that must compare values; when it is null,
     * shouldUseAgent(true) returns false and replace and remove(K, V) use transactions instead.
     */
    private final AgentSerializerHelper.SerializerDescriptor serializerCode;

    /**
     * Fixed at construction from the map name, so a map's choice of agents never changes during
     * the life of this object.
     */
    private final boolean mapMatchesAgentPattern;

    /**
     * All three values are read once in the static block, so changing the system properties after
     * the class is loaded has no effect.
     */
    private static final boolean USE_AGENTS;
    private static final Pattern AGENT_USE_PATTERN;
    private static final int THRESHOLD_FOR_LOGGING;

    static {
        // Defaults to true; Boolean.parseBoolean yields true only for "true" in any letter case,
        // so any other value turns agents off for every map.
        USE_AGENTS = Boolean.parseBoolean(System.getProperty("com.ibm.team.jfs.app.distributed.objectgrid.AbstractMapBasedObject.useAgents", "true")); //$NON-NLS-1$ //$NON-NLS-2$
        // The default ".*" matches every map name; since matches() must cover the whole name, a
        // pattern "orders" accepts "orders" but not "orders2".
        AGENT_USE_PATTERN = Pattern.compile(System.getProperty("com.ibm.team.jfs.app.distributed.objectgrid.AbstractMapBasedObject.agentUsePattern", ".*")); //$NON-NLS-1$ //$NON-NLS-2$
        // Milliseconds; Integer.getInteger falls back to -1 when the property is missing or not a
        // number, and any value of 0 or less turns the slow get warning off.
        THRESHOLD_FOR_LOGGING = Integer.getInteger("com.ibm.team.jfs.app.distributed.objectgrid.AbstractMapBasedObject.msThresholdForLogging", -1); //$NON-NLS-1$
    }

    /**
     * getKeys and allowsGetKeys look for a MapIndex registered under this name on the grid map.
     */
    private static final String KEY_INDEX_NAME = "KEYS"; //$NON-NLS-1$

    /**
     * The value serializer goes to the superclass, which serves it back through
     * getValueSerializer; the key serializer is held here.
     */
    public Cache(ObjectGrid grid, int transTimeout, int retryTimeout, ClassLoader loader, String mapName, Serializer<K, String> keySerializer, Serializer<V, byte[]> valueSerializer) throws DistributedOperationException {
        super(grid, transTimeout, retryTimeout, loader, mapName, valueSerializer);
        this.keySerializer = keySerializer;
        this.serializerCode = AgentSerializerHelper.getSerializerDescriptor(valueSerializer);

        // String.valueOf makes a null map name produce labels starting with "null" rather than
        // failing while they are built.
        methodNameGet = new StringBuilder(String.valueOf(getMapName())).append(".get(K)").toString(); //$NON-NLS-1$
        methodNamePutIfAbsent = new StringBuilder(String.valueOf(getMapName())).append(".putIfAbsent(K, V)").toString(); //$NON-NLS-1$
        methodNamePutIfAbsentAgent = new StringBuilder(String.valueOf(getMapName())).append(".putIfAbsent(K, V) - agent").toString(); //$NON-NLS-1$
        methodNamePut = new StringBuilder(String.valueOf(getMapName())).append(".put(K, V)").toString(); //$NON-NLS-1$
        methodNamePutAgent = new StringBuilder(String.valueOf(getMapName())).append(".put(K, V) - agent").toString(); //$NON-NLS-1$
        methodNameReplace = new StringBuilder(String.valueOf(getMapName())).append(".replace(K, V, V)").toString(); //$NON-NLS-1$
        methodNameReplaceAgent = new StringBuilder(String.valueOf(getMapName())).append(".replace(K, V, V) - agent").toString(); //$NON-NLS-1$
        methodNameRemoveK = new StringBuilder(String.valueOf(getMapName())).append(".remove(K)").toString(); //$NON-NLS-1$
        methodNameRemoveKAgent = new StringBuilder(String.valueOf(getMapName())).append(".remove(K) - agent").toString(); //$NON-NLS-1$
        methodNameRemoveKV = new StringBuilder(String.valueOf(getMapName())).append(".remove(K, V)").toString(); //$NON-NLS-1$
        methodNameRemoveKVAgent = new StringBuilder(String.valueOf(getMapName())).append(".remove(K, V) - agent").toString(); //$NON-NLS-1$
        methodNameGetKeys = new StringBuilder(String.valueOf(getMapName())).append(".getKeys()").toString(); //$NON-NLS-1$
        methodNameContainsKey = new StringBuilder(String.valueOf(getMapName())).append(".containsKey()").toString(); //$NON-NLS-1$

        // Matched against the mapName argument, not getMapName(), and once only, so later calls do
        // no regex work.
        mapMatchesAgentPattern = AGENT_USE_PATTERN.matcher(mapName).matches();
    }

    private <E> E runWithSessionForKey(String key, boolean readOnly, RunnableWithSession<E> runnable) throws DistributedOperationException, ObjectGridException {
        return runWithSession(readOnly, runnable);
    }

    /**
     * One-element arrays let the anonymous callback change counters that the finally block reads,
     * since captured locals must be effectively final.
     */
    @Override
    public V get(final K key) throws DistributedOperationException {
        // Statistics
        final int[] attempts = new int[1];
        final boolean isLocal[] = new boolean[1];
        final long startTime = System.nanoTime();

        // Serialized before the try, so a serializer failure is thrown without any timing being
        // reported.
        final String keyString = keySerializer.serialize(key);
        try {
            // Runs in a read-only session; attempts rises each time runWithSession invokes the
            // callback, so retries inside it appear in the "Attempts" counter.
            return runWithSessionForKey(keyString, true, new RunnableWithSession<V>() {
                @Override
                public V runWithSession(Session session) throws ObjectGridException, DistributedOperationException {
                    attempts[0]++;
                    ObjectMap map = getMap(session);
                    // Overwritten on each attempt, so the last attempt decides whether the call is
                    // reported as served from a local replica.
                    isLocal[0] = isLocalMap(map);
                    return get(map, keyString, false, methodNameGet);
                }
            });
        } catch (ObjectGridException e) {
            throw new DistributedOperationException(e);
        }finally{
            // If the callback never ran, isLocal stays false and the call is reported as a remote
            // timing with 0 attempts.
            if (isLocal[0]) {
                reportMethodTimingLocal(startTime, methodNameGet, attempts[0]);
            } else {
                reportMethodTiming(startTime, methodNameGet, attempts[0]);
            }
            // Measured again after the counters are reported, so it includes listener time; for
            // example 250,000,000 ns elapsed gives 250 ms, which warns only if the threshold is
            // below 250.
            long elapsed = (System.nanoTime() - startTime) / 1000000;
            if ((THRESHOLD_FOR_LOGGING > 0) && (elapsed > THRESHOLD_FOR_LOGGING)) {
                LOG.warn(String.format("The request for key %s from map %s took %d ms", keyString, getMapName(), elapsed)); //$NON-NLS-1$
            }
        }
    }

    /**
     * needSerializer is true for operations whose agent must compare stored values (replace and
     * remove(K, V)); the result is true only when such a serializer exists if needed, agents are
     * enabled, and the map name matched the pattern.
     */
    private boolean shouldUseAgent(boolean needSerializer) {
        // Using an agent also requires that we are using a serializer known to the agent.
        if (needSerializer && serializerCode == null)
            return false;
        // If we are not using agents period, we are not using agents.
        if (!USE_AGENTS)
            return false;
        // Otherwise whether it matches the pattern determines whether we should use an agent.
        return mapMatchesAgentPattern;
    }

    /**
     * Returns the value already stored, or null when this call inserted value. The outer loop
     * repeats the whole session until it returns or fails with some other exception, with no cap
     * on the number of rounds.
     */
    @Override
    public V putIfAbsent(final K key, final V value) throws DistributedOperationException {
        // Statistics
        final boolean useAgents = shouldUseAgent(false);
        final int[] attempts = new int[1];
        final long startTime = System.nanoTime();

        try {
            final String keyString = keySerializer.serialize(key);
            while (true) {
                try {
                    return runWithSessionForKey(keyString, false, new RunnableWithSession<V>() {
                        @Override
                        public V runWithSession(Session session) throws ObjectGridException, DistributedOperationException {
                            attempts[0]++;
                            ObjectMap map = getMap(session);
                            if (useAgents)
                                return agentBasedPutIfAbsent(value, keyString, map);
                            else
                                return transactionBasedPutIfAbsent(value, keyString, session, map);
                        }
                    });
                } catch (ObjectGridException e) {
                    // A collision or duplicate key here means another writer raced this one, so
                    // the operation starts over in a fresh session; any other grid failure is
                    // wrapped and thrown.
                    if (isOptimisticCollisionException(e) || isDuplicateKeyException(e))
                        continue;
                    throw new DistributedOperationException(e);
                }
            }
        } finally{
            // attempts sums callback runs across all outer retries, so three races followed by a
            // success report 4.
            reportMethodTiming(startTime, useAgents ? methodNamePutIfAbsentAgent : methodNamePutIfAbsent, attempts[0]);
        }
    }

    /**
     * Returns true only when the stored value equalled oldValue and newValue was written. There is
     * no retry loop: a collision counts as losing the race and yields false, as does
     * KeyNotFoundException.
     */
    @Override
    public boolean replace(final K key, final V oldValue, final V newValue) throws DistributedOperationException {
        // Statistics
        final boolean useAgents = shouldUseAgent(true);
        final int[] attempts = new int[1];
        final long startTime = System.nanoTime();

        try {
            final String keyString = keySerializer.serialize(key);
            return runWithSessionForKey(keyString, false, new RunnableWithSession<Boolean>() {
                @Override
                public Boolean runWithSession(Session session) throws ObjectGridException, DistributedOperationException {
                    attempts[0]++;
                    ObjectMap map = getMap(session);
                    if (useAgents)
                        return agentBasedReplaceKVV(oldValue, newValue, keyString, map);
                    else
                        return transactionBasedReplaceKVV(oldValue, newValue, keyString, session, map);
                }
            });
        } catch (ObjectGridException e) {
            if (isOptimisticCollisionException(e) || isExceptionType(e, KeyNotFoundException.class))
                return false;
            throw new DistributedOperationException(e);
        } finally{
            reportMethodTiming(startTime, useAgents ? methodNameReplaceAgent : methodNameReplace, attempts[0]);
        }
    }

    /**
     * Returns true only when the stored value matched value and the entry was removed; an
     * optimistic collision yields false rather than a retry.
     */
    @Override
    public boolean remove(final K key, final V value) throws DistributedOperationException {
        // Statistics
        final boolean useAgent = shouldUseAgent(true);
        final int[] attempts = new int[1];
        final long startTime = System.nanoTime();

        try {
            final String keyString = keySerializer.serialize(key);
            return runWithSessionForKey(keyString, false, new RunnableWithSession<Boolean>() {
                @Override
                public Boolean runWithSession(Session session) throws ObjectGridException, DistributedOperationException {
                    attempts[0]++;
                    ObjectMap map = getMap(session);
                    if (useAgent)
                        return agentBasedRemoveKV(value, keyString, map);
                    else
                        return transactionBasedRemoveKV(value, keyString, session, map);
                }
            });
        } catch (ObjectGridException e) {
            if (isOptimisticCollisionException(e))
                return false;
            throw new DistributedOperationException(e);
        } finally{
            reportMethodTiming(startTime, useAgent ? methodNameRemoveKVAgent : methodNameRemoveKV, attempts[0]);
        }
    }

    /**
     * Returns the removed value or null. useAgent only selects the statistics label; the removal
     * itself always runs transactionBasedRemoveK.
     */
    @Override
    public V remove(final K key) throws DistributedOperationException {
        // Statistics
        final boolean useAgent = shouldUseAgent(false);
        final int[] attempts = new int[1];
        final long startTime = System.nanoTime();

        try {
            final String keyString = keySerializer.serialize(key);
            while (true) {
                try {
                    return runWithSessionForKey(keyString, false, new RunnableWithSession<V>() {
                        @Override
                        public V runWithSession(Session session) throws ObjectGridException, DistributedOperationException {
                            attempts[0]++;
                            ObjectMap map = getMap(session);
                            return transactionBasedRemoveK(keyString, session, map);
                        }
                    });
                } catch (ObjectGridException e) {
                    // Only collisions restart the loop; unlike putIfAbsent, a duplicate key error
                    // is wrapped and thrown.
                    if (isOptimisticCollisionException(e))
                        continue;
                    throw new DistributedOperationException(e);
                }
            }
        } finally{
            reportMethodTiming(startTime, useAgent ? methodNameRemoveKAgent : methodNameRemoveK, attempts[0]);
        }
    }

    /**
     * Receives each statistic as an operation label such as "orders.get(K)", a facet such as
     * "Attempts", and the value.
     */
    public interface ICounterListener {
        public void reportIntegralRangeCounter(String operation, String facet, long value);
    }
    /**
     * Static, so one set of listeners serves every Cache instance; it stays null until the first
     * register call.
     */
    private static ArrayList<ICounterListener> listeners = null;

    /**
     * A null listener is ignored, and one already present by equals is not added again, so it is
     * never notified twice.
     */
    public static void register(ICounterListener listener) {
        if (listener == null)
            return;
        if (Cache.listeners == null)
            Cache.listeners = new ArrayList<Cache.ICounterListener>();
        if (!Cache.listeners.contains(listener))
            Cache.listeners.add(listener);
    }

    /**
     * Does nothing if no listener was ever registered; removing the last one leaves an empty list,
     * not null.
     */
    public static void unregister(ICounterListener listener) {
        if (Cache.listeners == null)
            return;
        Cache.listeners.remove(listener);
    }

    /** Reports the length in bytes for a given value. */
    private void reportsBytesWritten(String method, int length) {
        // For agent calls this counts the bytes shipped to the agent, including a value that is
        // only compared.
        reportIntegralRangeCounter(method, "Bytes written", length); //$NON-NLS-1$
    }

    /**
     * Reports the time it took (in ms) to perform a map operation served from a local replica.
     */
    private void reportMethodTimingLocal(long startTimeNanos, String method, long attempts) {
        // Integer division truncates, so 1,999,999 ns reports 1 ms; the facet name tells local
        // replica timings apart from the remote ones.
        long elapsedMS = (System.nanoTime() - startTimeNanos) / 1000000;
        reportIntegralRangeCounter(method, "Elapsed time (in ms) (from local replica)", elapsedMS); //$NON-NLS-1$
        reportIntegralRangeCounter(method, "Attempts", attempts); //$NON-NLS-1$
    }

    /**
     * Reports the time it took (in ms) to perform the invocation of a remote map operation.
     */
    private void reportMethodTiming(long startTimeNanos, String method, long attempts) {
        // Same arithmetic as the local variant; only the facet name differs, which lets listeners
        // keep the two distributions apart.
        long elapsedMS = (System.nanoTime() - startTimeNanos) / 1000000;
        reportIntegralRangeCounter(method, "Elapsed time (in ms)", elapsedMS); //$NON-NLS-1$
        reportIntegralRangeCounter(method, "Attempts", attempts); //$NON-NLS-1$
    }

    /**
     * Calls each registered listener in registration order, and returns at once when none have
     * been registered.
     */
    @Override
    protected void reportIntegralRangeCounter(String name, String facet, long length) {
        if (Cache.listeners == null)
            return;
        Iterator<ICounterListener> iter = Cache.listeners.iterator();
        while (iter.hasNext()) {
            ICounterListener listener = iter.next();
            listener.reportIntegralRangeCounter(name, facet, length);
        }
    }

    /**
     * Follows the cause chain through RuntimeException wrappers only; a RuntimeException wrapping
     * an ObjectGridException yields that exception, while any checked exception of another type
     * ends the search with null.
     */
    private ObjectGridException unwrapObjectGridException(Throwable t) {
        if (t == null)
            return null;
        if (t instanceof ObjectGridException)
            return (ObjectGridException) t;
        if (t instanceof RuntimeException)
            return unwrapObjectGridException(t.getCause());
        return null;
    }

    /**
     * Same walk as unwrapObjectGridException, looking for a DistributedOperationException instead.
     */
    private DistributedOperationException unwrapDistributedOperationException(Throwable t) {
        if (t == null)
            return null;
        if (t instanceof DistributedOperationException)
            return (DistributedOperationException) t;
        if (t instanceof RuntimeException)
            return unwrapDistributedOperationException(t.getCause());
        return null;
    }

    /**
     * Agent results are keyed by the grid key string; an absent key gives null. An EntryErrorValue
     * carries the agent's failure, and grid exceptions are rethrown first so the callers'
     * collision checks still see them.
     */
    private Object extractValueFromMapAgentResult(String keyString, Map results) throws ObjectGridException, DistributedOperationException {
        Object result = results.get(keyString);
        if (result instanceof EntryErrorValue) {
            EntryErrorValue errorEntry = (EntryErrorValue) result;
            Throwable t = errorEntry.getException();
            ObjectGridException e = unwrapObjectGridException(t);
            if (e != null)
                throw e;
            DistributedOperationException e1 = unwrapDistributedOperationException(t);
            if (e1 != null)
                throw e1;
            // Neither exception type was found in the chain, so the original throwable is wrapped
            // unchecked.
            throw new RuntimeException(t);
        }
        return result;
    }

    /**
     * A non-null result is taken to be a serialized value byte array; null passes through as null
     * with no deserializing.
     */
    private V extractAndDeserializeValueFromMapAgentResult(String keyString, Map results) throws ObjectGridException, DistributedOperationException {
        Object result = extractValueFromMapAgentResult(keyString, results);
        if (result != null) {
            V returnValue = getValueSerializer().deserialize((byte[]) result);
            return returnValue;
        } else
            return null;
    }

    /**
     * A null value is sent to the agent as null bytes and counted as 0 bytes written; the key set
     * holds only this one key.
     */
    private V agentBasedPutIfAbsent(V value, String keyString, ObjectMap map) throws ObjectGridException, DistributedOperationException {
        byte[] valueBytes = value == null ? null : getValueSerializer().serialize(value);
        reportsBytesWritten(methodNamePutIfAbsentAgent, valueBytes == null ? 0 : valueBytes.length);
        Map results = map.getAgentManager().callMapAgent(new PutIfAbsentAgent(valueBytes), Collections.singleton(keyString));
        return extractAndDeserializeValueFromMapAgentResult(keyString, results);
    }

    /**
     * Same shape as agentBasedPutIfAbsent, with PutAgent in place of PutIfAbsentAgent; the agent
     * result is deserialized as the returned value.
     */
    private V agentBasedPut(V value, String keyString, ObjectMap map) throws ObjectGridException, DistributedOperationException {
        byte[] valueBytes = value == null ? null : getValueSerializer().serialize(value);
        reportsBytesWritten(methodNamePutAgent, valueBytes == null ? 0 : valueBytes.length);
        Map results = map.getAgentManager().callMapAgent(new PutAgent(valueBytes), Collections.singleton(keyString));
        return extractAndDeserializeValueFromMapAgentResult(keyString, results);
    }

    /**
     * Opens its own transaction on the session; every exit that does not commit is rolled back in
     * the finally block.
     */
    private V transactionBasedPutIfAbsent(V value, String keyString, Session session, ObjectMap map) throws ObjectGridException, DistributedOperationException {
        session.begin();
        try {
            while (true) {
                // Because of retries and things moving in the underlying map, we may read a non-null value. If that is the case, we
                // will simply return, represented by the value we read.
                byte[] oldValueBytes = (byte[]) map.getForUpdate(keyString);
                reportsBytesRead(methodNamePutIfAbsent, oldValueBytes != null ? oldValueBytes.length : 0, map);

                // containsKey catches a key that is present but mapped to null; in that case null
                // is returned and nothing is inserted, the same result a successful insert gives.
                if (oldValueBytes != null || map.containsKey(keyString)) {
                    return oldValueBytes == null ? null : getValueSerializer().deserialize(oldValueBytes);
                }

                // We read a null value. So, let's insert a new value.
                byte[] newValueBytes = getValueSerializer().serialize(value);
                reportsBytesWritten(methodNamePutIfAbsent, newValueBytes.length);

                try {
                    // A DuplicateKeyException means another writer inserted first, so the loop
                    // rereads in the same transaction and returns the value found; a collision
                    // also falls through to another round.
                    map.insert(keyString, newValueBytes);
                    session.commit();
                    return null;
                } catch (DuplicateKeyException e) {
                    // Another write got there first; read again.
                    continue;
                } catch (OptimisticCollisionException e) {
                    // Retry
                }
            }
        } finally {
            // After a successful commit no transaction is active and nothing is undone; an early
            // return or exception leaves it active, so it is rolled back.
            if (session.isTransactionActive())
                session.rollback();
        }
    }

    /**
     * Always writes value and returns what was stored before, or null. getForUpdate locks the
     * entry, and its bytes are used only for the read statistic.
     */
    private V transactionBasedPut(V value, String keyString, Session session, ObjectMap map) throws ObjectGridException, DistributedOperationException {
        session.begin();
        try {
            // Read for update to lock the entry; the value read is only reported.
            byte[] valueBytes = (byte[]) map.getForUpdate(keyString);
            reportsBytesRead(methodNamePut, valueBytes != null ? valueBytes.length : 0, map);

            // Always write a new value.
            valueBytes = getValueSerializer().serialize(value);
            reportsBytesWritten(methodNamePut, valueBytes.length);

            // The object map.put returns is what put deserializes and returns as the previous
            // value.
            valueBytes = (byte[]) map.put(keyString, valueBytes);

            session.commit();
            return valueBytes == null ? null : (V) getValueSerializer().deserialize(valueBytes);
        } finally {
            if (session.isTransactionActive())
                session.rollback();
        }
    }

    /**
     * The removed bytes are counted as read, since they come back to the caller as the return
     * value; a missing key counts 0.
     */
    private V transactionBasedRemoveK(String keyString, Session session, ObjectMap map) throws ObjectGridException, DistributedOperationException {
        session.begin();
        try {
            byte[] currentValueBytes = (byte[]) map.remove(keyString);
            reportsBytesRead(methodNameRemoveK, currentValueBytes == null ? 0 : currentValueBytes.length, map);
            session.commit();
            return currentValueBytes == null ? null : getValueSerializer().deserialize(currentValueBytes);
        } finally {
            if (session.isTransactionActive())
                session.rollback();
        }
    }

    /**
     * Both values are serialized and counted; for example a 40-byte old value and a 60-byte new
     * value report 100 bytes written. serializerCode goes to the agent with both arrays.
     */
    private boolean agentBasedReplaceKVV(V oldValue, V newValue, String keyString, ObjectMap map) throws ObjectGridException, DistributedOperationException {
        byte[] oldValueBytes = oldValue == null ? null : getValueSerializer().serialize(oldValue);
        int totalBytesWritten = oldValueBytes == null ? 0 : oldValueBytes.length;
        byte[] newValueBytes = newValue == null ? null : getValueSerializer().serialize(newValue);
        totalBytesWritten += newValueBytes == null ? 0 : newValueBytes.length;
        reportsBytesWritten(methodNameReplaceAgent, totalBytesWritten);
        Map results = map.getAgentManager().callMapAgent(new ReplaceKVVAgent<>(oldValueBytes, newValueBytes, serializerCode), Collections.singleton(keyString));
        return (Boolean) extractValueFromMapAgentResult(keyString, results);
    }

    /**
     * Reads the current value inside the transaction, then writes newValue only on a match. If
     * oldValue and the current value are both null, newValue is written even when the key was
     * absent.
     */
    private Boolean transactionBasedReplaceKVV(V oldValue, V newValue, String keyString, Session session, ObjectMap map) throws ObjectGridException, DistributedOperationException {
        session.begin();
        try {
            V currentValue = get(map, keyString, true, methodNameReplace);
            // equals is tried in both directions, so either object's equals can accept the match;
            // two nulls also count as a match.
            if (((oldValue == null) && (currentValue == null)) || ((oldValue != null) && oldValue.equals(currentValue)) || ((currentValue != null) && currentValue.equals(oldValue))) {
                // Always write a new value.
                byte[] valueBytes = getValueSerializer().serialize(newValue);
                reportsBytesWritten(methodNameReplace, valueBytes.length);
                map.put(keyString, valueBytes);
                session.commit();
                return true;
            }
            // No write happened, so the finally block rolls the read-only transaction back.
            return false;
        } finally {
            if (session.isTransactionActive())
                session.rollback();
        }
    }

    /**
     * Only the expected value is shipped, with serializerCode so the agent is given the serializer
     * description along with it.
     */
    private boolean agentBasedRemoveKV(V oldValue, String keyString, ObjectMap map) throws ObjectGridException, DistributedOperationException {
        byte[] valueBytes = oldValue == null ? null : getValueSerializer().serialize(oldValue);
        reportsBytesWritten(methodNameRemoveKVAgent, valueBytes == null ? 0 : valueBytes.length);
        Map results = map.getAgentManager().callMapAgent(new RemoveKVAgent<>(valueBytes, serializerCode), Collections.singleton(keyString));
        return (Boolean) extractValueFromMapAgentResult(keyString, results);
    }

    /**
     * Removes only when the current value matches; a null value matches a missing key, so removing
     * null from an absent key returns true.
     */
    private Boolean transactionBasedRemoveKV(V value, String keyString, Session session, ObjectMap map) throws ObjectGridException, DistributedOperationException {
        session.begin();
        try {
            V currentValue = get(map, keyString, true, methodNameRemoveKV);
            if (((currentValue == null) && (value == null)) || ((currentValue != null) && currentValue.equals(value)) || ((value != null) && value.equals(currentValue))) {
                map.remove(keyString);
                session.commit();
                return true;
            }
            return false;
        } finally {
            if (session.isTransactionActive())
                session.rollback();
        }
    }

    /**
     * True only when the grid map has a MapIndex named KEY_INDEX_NAME; an undefined or
     * not-yet-ready index gives false, so callers can check before calling getKeys.
     */
    public boolean allowsGetKeys() throws DistributedOperationException {
        try {
            return runWithSession(true, new RunnableWithSession<Boolean>() {
                @Override
                public Boolean runWithSession(Session session) throws ObjectGridException, DistributedOperationException {
                    try {
                        ObjectMap map = getMap(session);
                        Object index = map.getIndex(KEY_INDEX_NAME, false);
                        if (index != null && index instanceof MapIndex)
                            return true;
                    } catch (IndexUndefinedException e) {
                        // Intentional
                    } catch (IndexNotReadyException e) {
                        // Intentional
                    }
                    return false;
                }
            }).booleanValue();
        } catch (ObjectGridException e) {
            throw new DistributedOperationException(e);
        }
    }

    /**
     * Reads every key from the KEYS MapIndex and deserializes each into a HashSet, so keys that
     * deserialize to equal objects collapse into one. Without a usable index it throws
     * UnsupportedOperationException.
     */
    @Override
    public Set<K> getKeys() throws DistributedOperationException, UnsupportedOperationException {
        // Statistics
        final long startTime = System.nanoTime();
        final int[] attempts = new int[1];

        try {
            return runWithSession(true, new RunnableWithSession<Set<K>>() {
                @Override
                public Set<K> runWithSession(Session session) throws ObjectGridException, DistributedOperationException {
                    try {
                        int byteCount = 0;
                        // Statistics
                        attempts[0]++;

                        ObjectMap map = getMap(session);
                        Object index = map.getIndex(KEY_INDEX_NAME, false);
                        if (index instanceof MapIndex) {
                            Set<K> keys = new HashSet<K>();
                            Iterator iter = ((MapIndex) index).findAll();
                            while (iter.hasNext()) {
                                String keyString = (String) iter.next();
                                // Counts string length in characters as the byte figure; key "abc"
                                // adds 3 whatever its encoding.
                                byteCount += keyString.length();
                                keys.add(keySerializer.deserialize(keyString));
                            }
                            reportsBytesRead(methodNameGetKeys, byteCount, map);

                            return keys;
                        }
                    } catch (IndexUndefinedException e) {
                        // Intentional
                    } catch (IndexNotReadyException e) {
                        // Intentional
                    }
                    // Reached when the index is missing, not a MapIndex, undefined or not ready.
                    throw new UnsupportedOperationException();
                }
            });
        } catch (ObjectGridException e) {
            throw new DistributedOperationException(e);
        } finally{
            // Always reported as a remote timing, never through reportMethodTimingLocal.
            reportMethodTiming(startTime, methodNameGetKeys, attempts[0]);
        }
    }

    /**
     * Asks the grid map directly without the index; the key is serialized inside the callback, so
     * it is serialized again on each attempt.
     */
    @Override
    public boolean containsKey(final K key) throws DistributedOperationException, UnsupportedOperationException {
        // Statistics
        final long startTime = System.nanoTime();
        final int[] attempts = new int[1];

        try {
            return runWithSession(true, new RunnableWithSession<Boolean>() {
                @Override
                public Boolean runWithSession(Session session) throws ObjectGridException, DistributedOperationException {
                    try {
                        // Statistics
                        attempts[0]++;

                        ObjectMap map = getMap(session);
                        String keyString = keySerializer.serialize(key);
                        return map.containsKey(keyString);
                    } catch (IndexUndefinedException e) {
                        // Intentional
                    } catch (IndexNotReadyException e) {
                        // Intentional
                    }
                    throw new UnsupportedOperationException();
                }
            }).booleanValue();
        } catch (ObjectGridException e) {
            throw new DistributedOperationException(e);
        } finally{
            reportMethodTiming(startTime, methodNameContainsKey, attempts[0]);
        }
    }

    /**
     * Returns the previous value or null. There is no retry loop, so any collision reaches the
     * catch block and is thrown as a DistributedOperationException.
     */
    @Override
    public V put(final K key, final V value) throws DistributedOperationException {
        // Statistics
        final boolean useAgents = shouldUseAgent(false);
        final int[] attempts = new int[1];
        final long startTime = System.nanoTime();

        try {
            final String keyString = keySerializer.serialize(key);
            return runWithSessionForKey(keyString, false, new RunnableWithSession<V>() {
                @Override
                public V runWithSession(Session session) throws ObjectGridException, DistributedOperationException {
                    attempts[0]++;
                    ObjectMap map = getMap(session);
                    if (useAgents)
                        return agentBasedPut(value, keyString, map);
                    else
                        return transactionBasedPut(value, keyString, session, map);
                }
            });
        } catch (ObjectGridException e) {
            // Every grid failure, including an optimistic collision, is wrapped here; only
            // putIfAbsent and remove(K) retry.
            throw new DistributedOperationException(e);
        } finally{
            reportMethodTiming(startTime, useAgents ? methodNamePutAgent : methodNamePut, attempts[0]);
        }
    }
}
