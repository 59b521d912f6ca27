/*
 * Serves REST operations on named maps held in this server's memory, each identified by a mapId.
 * Most handlers follow the same path: start reading the length-prefixed request arguments on a
 * pool thread, resolve the key and value serializers by class name, fetch or lazily restore the
 * map from the persistence service, then take that map's read or write lock and wait for the
 * arguments. Reads leave the map unchanged, while writes change the in-memory map and mirror the
 * change to the persistence service under the key's string form, and most writes also record key,
 * value and map sizes in counters. Booleans come back as a single byte, 1 or 0, and absent values
 * as the NULL_STRING bytes.
 */
package com.ibm.team.repository.service.internal.distributed;

import com.ibm.juno.core.parser.ParseException;
import com.ibm.juno.server.RestRequest;
import com.ibm.juno.server.annotation.Property;
import com.ibm.juno.server.annotation.RestMethod;
import com.ibm.juno.server.annotation.RestResource;
import com.ibm.team.jfs.app.distributed.ByteArray;
import com.ibm.team.jfs.app.distributed.DistributedOperationException;
import com.ibm.team.jfs.app.distributed.IDistributedMap;
import com.ibm.team.jfs.app.distributed.IDistributedMap.Serializer;
import com.ibm.team.jfs.app.distributed.IntegerValueSerializer;
import com.ibm.team.jfs.app.distributed.RestDistributedMap;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.JazzLog;
import com.ibm.team.repository.service.JazzRestResource;
import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.internal.counters.IIntegralRangeCounter;
import com.ibm.team.repository.service.internal.util.SerializeableSerializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.MessageFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Bodies go through ByteSerializer and ByteParser, so the handlers take and return raw byte arrays
 * rather than beans.
 */
@RestResource(path="/map",
              serializers=ByteSerializer.class, parsers=ByteParser.class,
              messages="nls/messages",
              properties = {
                        @Property(name="RestServlet.allowMethodParam", value="*"),
                        @Property(name="BeanContext.beanClassVisibility", value="DEFAULT")
              })
public class DistributedMapRestService
    extends JazzRestResource
    implements IDistributedMapRestService {

    //Used to created objects on demand for ConcurrentHashMap.
    interface Creator<T> {
        public T create();
    }
    // Builds fair locks, so waiting readers and writers of a map get the lock in roughly arrival
    // order and a steady flow of readers cannot starve a writer.
    static final class LockCreator implements Creator<ReadWriteLock> {
        public ReadWriteLock create() {
            return new ReentrantReadWriteLock(true);
        }
    }

    // Like Creator, but the new object depends on the mapId and the value serializer; used by
    // getOrCreateMap.
    interface MapCreator<T> {
        T create(String id,Serializer vSerializer);
    }

    // A new creator is made on every getSerializer call, but create runs only when no serializer
    // is cached for that class name.
    static final class SerializerClassCreator implements Creator<Serializer> {
        private String className;
        /**
         * Set only when create fails; it stays null when create is never called because a cached
         * instance already exists.
         */
        private Exception exception = null;

        public SerializerClassCreator(String className) {
            this.className = className;
        }
        @SuppressWarnings("unchecked")
        public Serializer create() {
            // Both SerializeableSerializer variants are built with this class's class loader
            // instead of through the no-argument path below.
            if (className.equals(SerializeableSerializer.class.getCanonicalName())) {
                return new SerializeableSerializer<>(getClass().getClassLoader());
            }
            else if (className.equals(com.ibm.team.jfs.app.distributed.SerializeableSerializer.class.getCanonicalName())) {
                return new com.ibm.team.jfs.app.distributed.SerializeableSerializer(getClass().getClassLoader());
            }
            try {
                // Loads without running static initializers, turns a class that is not a
                // Serializer into ClassCastException, and needs a no-argument constructor; every
                // such failure ends in the catch.
                Class<? extends Serializer> sClass = Class.forName(className, false, getClass().getClassLoader()).asSubclass(Serializer.class);
                return sClass.newInstance();
            } catch (Exception e) {
                // kept so that getSerializer can report the failure
                exception = e;
                // A null result makes getOrCreate return null without caching anything, so the
                // next request for this name tries again.
                return null;
            }
        }
    }
    // Restores a map's contents from the persistence service the first time a mapId is used on
    // this server.
    class StorageMapCreator implements MapCreator<ConcurrentHashMap<Object,Object>> {
        private IDistributedPersistenceService persistenceService;
        public StorageMapCreator(IDistributedPersistenceService persistenceService) {
            this.persistenceService = persistenceService;
        }
        /**
         * Never returns null: a failed restore is logged and, like a missing stored map, replaced
         * by an empty map, so the null path in getOrCreateMap is not taken for these maps.
         */
        @SuppressWarnings("rawtypes")
        public ConcurrentHashMap create(String id,IDistributedMap.Serializer serializer) {
            ConcurrentHashMap map = null;
            try {
                map = convertMapBytesToObjects(persistenceService.restoreMap(id),serializer);
            }
            catch (Exception e) {
                log.fatal(MessageFormat.format("Could not restore map {0} from persistence layer.", id), e);
            }
            if (map == null) {
                map = new ConcurrentHashMap<>();
            }
            return map;
        }
        /**
         * Keys are copied unchanged and each stored value is deserialized with the value
         * serializer; one failing value throws, and create then falls back to an empty map for the
         * whole mapId.
         */
        @SuppressWarnings({ "unchecked", "rawtypes" })
        private ConcurrentHashMap convertMapBytesToObjects(ConcurrentHashMap bytesMap,Serializer serializer)throws DistributedOperationException {
            if (bytesMap == null) return null;
            ConcurrentHashMap map = new ConcurrentHashMap<>();
            Set<Map.Entry> entries = bytesMap.entrySet();
            Iterator<Map.Entry> i = entries.iterator();
            while (i.hasNext()) {
                Map.Entry e = i.next();
                map.put(e.getKey(),serializer.deserialize(e.getValue()));
            }
            return map;
        }

    }

    public static final Charset UTF8 = Charset.forName("UTF-8");
    public static final String MAP_ID = "mapId";
    public static final String NAME = "name";
    public static final String VALUE = "value";

    // Maps each mapId to its live map of keys to deserialized values; entries are added on first
    // access and not removed anywhere in this class.
    ConcurrentHashMap<String, ConcurrentHashMap<Object, Object>> localStorage = new ConcurrentHashMap<>();
    // Maps each mapId to the lock that guards that map, created on first use.
    ConcurrentHashMap<String,ReadWriteLock> accessLocks = new ConcurrentHashMap<>();
    // Maps a serializer class name to one shared instance, so each name is loaded only until it
    // succeeds once.
    ConcurrentHashMap<String,Serializer> serializerInstances = new ConcurrentHashMap<>();

    StorageMapCreator storageMapCreator = null;

    JazzLog log=JazzLog.getLog(DistributedMapRestService.class);

    // Built lazily because the persistence service is looked up through getService; deactivate
    // clears it so the next call looks the service up again.
    public StorageMapCreator getMapCreator(){
        if (storageMapCreator==null) storageMapCreator = new StorageMapCreator(getService(IDistributedPersistenceService.class));
        return storageMapCreator;
    }

    @RestMethod(
            name="GET",path="/containsKey/{mapId}/{kSerializer}/{vSerializer}",
            description="IDistributedMap.containsKey(key)")
    public Object containsKey(RestRequest req, String mapId, String kSerializer, String vSerializer) throws Throwable {
        //get the keys
        Future<List<byte[]>> fArgs = readInputBg(req);
        // Serializers are resolved while the body is still being read; an unknown class name
        // throws before any lock is taken, without waiting for the pending read.
        IDistributedMap.Serializer k = getSerializer(kSerializer);
        IDistributedMap.Serializer v = getSerializer(vSerializer);

        ConcurrentHashMap map = getBaseMap(mapId, v );
        Lock lock = readLock(mapId);
        lock.lock();
        try {
            // Waits here, inside the read lock, for the background parse; a parse failure comes
            // out of get as an ExecutionException.
            List<byte[]> args = fArgs.get();
            @SuppressWarnings("unchecked")
            boolean b = map.containsKey(toKey(args,k));
            // new byte[1] is zero-filled, so the response is {1} for true and {0} for false.
            return b ? new byte[]{1} : new byte[1];
        }finally {
            unlock(lock);
        }
    }

    @RestMethod(
            name="GET",path="/getKeys/{mapId}/{kSerializer}/{vSerializer}",
            description="IDistributedMap.getKeys()")
    public Object getKeys(RestRequest req, String mapId, String kSerializer, String vSerializer) throws Throwable {
        IDistributedMap.Serializer k = getSerializer(kSerializer);
        IDistributedMap.Serializer v = getSerializer(vSerializer);

        ConcurrentHashMap map = getBaseMap(mapId, v );
        Lock lock = readLock(mapId);
        lock.lock();
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            IntegerValueSerializer ivs = new IntegerValueSerializer();
            // Keys are listed under the read lock, and every writer of this map takes the same
            // map's write lock, so the key set cannot change mid-listing.
            for (Object ba : ((AbstractMap<?,?>)map).keySet()) {
                // Each key is written as its length, encoded by IntegerValueSerializer, followed
                // by its UTF-8 bytes; for example, key "ab" gives the encoded 2 and then two
                // bytes. The key serializer must produce Strings or the cast fails.
                String keyAsSting = (String) k.serialize(ba);
                byte[] bytes = keyAsSting.getBytes(UTF8);
                baos.write(ivs.serialize(bytes.length));
                baos.write(bytes);
            }
            return baos.toByteArray();
        }finally {
            unlock(lock);
        }
    }

    @RestMethod(
            name="GET",path="/get/{mapId}/{kSerializer}/{vSerializer}",
            description="IDistributedMap.get(key)")
    public Object get(RestRequest req, String mapId, String kSerializer, String vSerializer) throws Throwable {
        //get the keys
        Future<List<byte[]>> fArgs = readInputBg(req);
        IDistributedMap.Serializer k = getSerializer(kSerializer);
        IDistributedMap.Serializer v = getSerializer(vSerializer);

        ConcurrentHashMap map = getBaseMap(mapId, v );
        Lock lock = readLock(mapId);
        lock.lock();
        try {
            List<byte[]> args = fArgs.get();
            @SuppressWarnings("unchecked")
            Object result = map.get(toKey(args,k));
            // A missing key is answered with the NULL_STRING bytes rather than an empty body.
            if (result == null) {
                return RestDistributedMap.NULL_STRING.getBytes();
            }
            return v.serialize(result);
        }
        finally {
            unlock(lock);
        }
    }

    @RestMethod(
            name="PUT",path="/putIfAbsent/{mapId}/{kSerializer}/{vSerializer}",
            description="IDistributedMap.putIfAbsent(key,value)")
    public Object putIfAbsent(RestRequest req, String mapId, String kSerializer, String vSerializer) throws Throwable {
        //get the keys
        Future<List<byte[]>> fArgs = readInputBg(req);
        IDistributedMap.Serializer k = getSerializer(kSerializer);
        IDistributedMap.Serializer v = getSerializer(vSerializer);

        ConcurrentHashMap map = getBaseMap(mapId, v );
        Lock lock = writeLock(mapId);
        lock.lock();
        try {
            List<byte[]> args = fArgs.get();
            Object result = null;
            // The key's UTF-8 string form is both what the key serializer parses and the key used
            // in the persistence service.
            String keyAsAString = new String(args.get(0),UTF8);
            Object key = k.deserialize(keyAsAString);
            // A null value argument turns putIfAbsent into remove(key): the entry is dropped and
            // its persisted copy deleted.
            if (args.get(1)==null) {
                result = map.remove(key);
                getService(IDistributedPersistenceService.class).deleteMapKey(mapId, keyAsAString);
            }
            else {
                Object value = v.deserialize(args.get(1));
                result = map.putIfAbsent(key, value);
                // Persist only when this call inserted the value; if a value was already present,
                // map and store stay as they were and that value is returned.
                if (result==null) {
                    getService(IDistributedPersistenceService.class).updateMapValue(mapId, keyAsAString, args.get(1));
                }
                // Sizes are reported even when nothing was inserted.
                reportValueSize(mapId,map.size(),args.get(0),args.get(1));
            }

            if (result==null) {
                return RestDistributedMap.NULL_STRING.getBytes();
            }
            return v.serialize(result);
        }
        finally {
            unlock(lock);
        }
    }

    @RestMethod(
            name="PUT",path="/put/{mapId}/{kSerializer}/{vSerializer}",
            description="IDistributedMap.put(key,value)")
    public Object put(RestRequest req, String mapId, String kSerializer, String vSerializer) throws Throwable {
        //get the keys
        Future<List<byte[]>> fArgs = readInputBg(req);
        IDistributedMap.Serializer k = getSerializer(kSerializer);
        IDistributedMap.Serializer v = getSerializer(vSerializer);

        ConcurrentHashMap map = getBaseMap(mapId, v );
        Lock lock = writeLock(mapId);
        try {
            lock.lock();

            List<byte[]> args = fArgs.get();
            Object result = null;
            String keyAsAString = new String(args.get(0),UTF8);
            Object key = k.deserialize(keyAsAString);
            // As in putIfAbsent, a null value argument means remove the key.
            if (args.get(1)==null) {
                result = map.remove(key);
                getService(IDistributedPersistenceService.class).deleteMapKey(mapId, keyAsAString);
            }
            else {
                Object value = v.deserialize(args.get(1));
                result = map.put(key, value);
                // Unlike putIfAbsent, the store is always overwritten, because put always replaces
                // the in-memory value.
                getService(IDistributedPersistenceService.class).updateMapValue(mapId, keyAsAString, args.get(1));
                reportValueSize(mapId,map.size(),args.get(0),args.get(1));
            }
            if (result==null) {
                return RestDistributedMap.NULL_STRING.getBytes();
            }
            return v.serialize(result);
        }
        finally {
            unlock(lock);
        }
    }

    @RestMethod(
            name="PUT",path="/replace/{mapId}/{kSerializer}/{vSerializer}",
            description="IDistributedMap.replace(key,oldValue,newValue)")
    public Object replace(RestRequest req, String mapId, String kSerializer, String vSerializer) throws Throwable {
        //get the keys
        Future<List<byte[]>> fArgs = readInputBg(req);    //we need to read this in a different thread so we're not blocking trying to acquire the lock.

        IDistributedMap.Serializer k = getSerializer(kSerializer);
        IDistributedMap.Serializer v = getSerializer(vSerializer);

        ConcurrentHashMap map = getBaseMap(mapId, v );
        Lock lock = writeLock(mapId);
        try {
            lock.lock();
            Boolean b = null;

            List<byte[]> args = fArgs.get();
            String keyAsAString = new String(args.get(0),UTF8);
            Object key = k.deserialize(keyAsAString);

            // Either argument may be the null marker, which gives four cases: replace when both
            // values are given, insert-if-absent when only newValue is, conditional remove when
            // only oldValue is, and an absence check when neither is.
            Object oldValue = (args.get(1)==null) ? null : v.deserialize(args.get(1));
            Object newValue = (args.get(2)==null) ? null : v.deserialize(args.get(2));

            // Example: stored 5, oldValue 5, newValue 6 gives true and persists 6; with oldValue 4
            // nothing changes and the response is {0}.
            if (oldValue != null && newValue != null) {
                b = map.replace(key, oldValue, newValue);
                if (b) {
                    getService(IDistributedPersistenceService.class).updateMapValue(mapId, keyAsAString, args.get(2));
                }
                reportValueSize(mapId,map.size(),args.get(0),args.get(2));
            }
            else if (oldValue == null && newValue != null) {
                // Succeeds only if the key had no value, which matches a replace whose expected
                // old value is null.
                b = map.putIfAbsent(key, newValue)==null;
                if (b) {
                    getService(IDistributedPersistenceService.class).updateMapValue(mapId, keyAsAString, args.get(2));
                }
                reportValueSize(mapId,map.size(),args.get(0),args.get(2));
            }
            else if (oldValue != null && newValue == null) {
                // Removes only if the current value equals oldValue, and deletes the persisted
                // copy only then.
                b = map.remove(key,oldValue);
                if (b) {
                    getService(IDistributedPersistenceService.class).deleteMapKey(mapId, keyAsAString);
                }
            }
            else { //oldValue == null && newValue == null
                // Reports true when the key is absent, since expecting null and setting null
                // changes nothing.
                b = map.get(key) == null;
            }
            return b ? new byte[]{1} : new byte[1];
        }
        finally {
            unlock(lock);
        }
    }

    @RestMethod(
            name="PUT",path="/compareAndSet/{mapId}/{vSerializer}",
            description="IDistributedValue.compareAndSet(oldValue,newValue)")
    public Object compareAndSet(RestRequest req, String mapId, String vSerializer) throws Throwable {
        //get the keys
        Future<List<byte[]>> fArgs = readInputBg(req);    //we need to read this in a different thread so we're not blocking trying to acquire the lock.

        IDistributedMap.Serializer v = getSerializer(vSerializer);

        ConcurrentHashMap map = getBaseMap(mapId, v );
        Lock lock = writeLock(mapId);
        try {
            lock.lock();
            List<byte[]> args = fArgs.get();
            // The map holds a single entry under the VALUE key. A null expected value matches when
            // that entry is absent; otherwise the expected value is deserialized and compared with
            // equals against the stored one.
            boolean b = args.get(0)==null ? (map.get(VALUE)==null) : v.deserialize(args.get(0)).equals(map.get(VALUE));
            if (b) {
                // On a match, a null new value clears the entry and its persisted copy; otherwise
                // the new value is stored in memory and in the store.
                if (args.get(1)==null) {
                    map.remove(VALUE);
                    getService(IDistributedPersistenceService.class).deleteMapKey(mapId, VALUE);
                }
                else {
                    Object value = v.deserialize(args.get(1));
                    map.put(VALUE, value);
                    getService(IDistributedPersistenceService.class).updateMapValue(mapId, VALUE, args.get(1));
                    reportValueSize(mapId,map.size(),VALUE.getBytes(UTF8),args.get(1));
                }
            }
            return b ? new byte[]{1} : new byte[1];
        }
        finally {
            unlock(lock);
        }
    }

    @RestMethod(
            name="DELETE",path="/remove/{mapId}/{kSerializer}/{vSerializer}",
            description="IDistributedMap.remove(key<,value>)")
    public Object remove(RestRequest req, String mapId, String kSerializer, String vSerializer) throws Throwable {
        //get the keys
        Future<List<byte[]>> fArgs = readInputBg(req);
        IDistributedMap.Serializer k = getSerializer(kSerializer);
        IDistributedMap.Serializer v = getSerializer(vSerializer);

        ConcurrentHashMap map = getBaseMap(mapId, v );
        Lock lock = writeLock(mapId);
        lock.lock();
        try {
            List<byte[]> args = fArgs.get();
            String keyAsAString = new String(args.get(0),UTF8);
            Object key = k.deserialize(keyAsAString);
            // Exactly two arguments select remove(key, value); any other count is handled as
            // remove(key).
            if (args.size()==2) {    //remove(key,value)
                Boolean b = null;
                if (args.get(1)==null) {
                    // Expecting null removes nothing and reports true only when the key has no
                    // value.
                    if (map.get(key)!=null) {b = Boolean.FALSE;} else {b= Boolean.TRUE;}
                }
                else {
                    Object value = v.deserialize(args.get(1));
                    b = map.remove(key,value);
                    if (b) getService(IDistributedPersistenceService.class).deleteMapKey(mapId, keyAsAString);
                }
                return b ? new byte[]{1} : new byte[1];
            }
            else { //remove(key)
                // The persisted copy is deleted only when an entry existed; otherwise the
                // NULL_STRING bytes are returned.
                Object result = map.remove(key);
                if (result==null) {
                    return RestDistributedMap.NULL_STRING.getBytes();
                }
                getService(IDistributedPersistenceService.class).deleteMapKey(mapId, keyAsAString);
                return v.serialize(result);
            }
        }
        finally {
            unlock(lock);
        }
    }

    /**
     * Reads the request body as a sequence of length-prefixed arguments; the null marker becomes null.
     */
    private List<byte[]> readInputInternal(RestRequest req) throws ParseException, IOException {
        List<byte[]> input= new ArrayList<>();
        // The whole body is read into a byte array first, so available() counts exactly the bytes
        // not yet parsed.
        DataInputStream in =  new DataInputStream(new ByteArrayInputStream(req.getInput(byte[].class)));
        while (in.available()>0) {
            // Each argument is a four-byte big-endian length followed by that many bytes; for
            // example, a body of 00 00 00 02 'h' 'i' yields one argument of two bytes. A truncated
            // body throws EOFException.
            int length = in.readInt();
            byte[] data = new byte[length];
            in.readFully(data, 0,length);
            ByteArray ba  = new ByteArray(data);
            input.add(RestDistributedMap.NULL_STRING.equals(ba) ? null : data);
        }
        return input;
    }

    // Two threads may both create a map for the same mapId; putIfAbsent keeps the first, and the
    // loser drops its copy and loops to read the winner's, so every caller gets the same instance.
    private <T> T getOrCreateMap( String mapId, ConcurrentHashMap<String, T> map,Serializer vSerializer, MapCreator<T> creator ) {
        T value = null;
        do {
            value = map.get(mapId);
            if (value==null) {
                T newValue = creator.create(mapId,vSerializer);
                if (newValue==null) {
                    return null;
                }
                T oldValue = map.putIfAbsent(mapId, newValue);
                if (oldValue==null) {
                    value = newValue;
                }
            }
        } while (value == null);    //if reached here, there is a race condition and we lost.  We tried to create and couldn't so start from the top.
        return value;
    }

    // Same create-then-putIfAbsent race handling as getOrCreateMap, for creators that need no
    // arguments; a null from the creator returns null at once and caches nothing.
    private <T> T getOrCreate( String mapId, ConcurrentHashMap<String, T> map, Creator<T> creator ) {
        T value = null;
        do {
            value = map.get(mapId);
            if (value==null) {
                T newValue = creator.create();
                if (newValue==null) {
                    return null;
                }
                T oldValue = map.putIfAbsent(mapId, newValue);
                if (oldValue==null) {
                    value = newValue;
                }
            }
        } while (value == null);    //if reached here, there is a race condition and we lost.  We tried to create and couldn't so start from the top.
        return value;
    }

    // Every handler comes through here, so the first request naming a mapId triggers the restore
    // from the persistence service.
    private ConcurrentHashMap getBaseMap(String mapId, Serializer vSerializer) {
        ConcurrentHashMap map = getOrCreateMap(mapId, localStorage, vSerializer, getMapCreator());
        return map;
    }

    static final LockCreator lockCreator = new LockCreator();
    private ReadWriteLock getReadWriteLock(String mapId) {
        ReadWriteLock lock = getOrCreate(mapId, accessLocks, lockCreator);
        return lock;
    }
    // The exception check sees only this call's creator, and a cached serializer skips create.
    // Example: a class name not on the classpath makes create return null, nothing is cached, and
    // a TeamRepositoryException wraps the ClassNotFoundException.
    private IDistributedMap.Serializer getSerializer(String className) throws TeamRepositoryException {
        SerializerClassCreator scc = new SerializerClassCreator(className);
        IDistributedMap.Serializer s = getOrCreate(className, serializerInstances, scc);
        if (scc.exception != null) {
            throw new TeamRepositoryException("The class '"+className+"' was not found on the JTS server.  Please ensure that this serializer is accessible by DistributedMapRestService.", scc.exception);
        }
        return s;
    }

    // Keys arrive as UTF-8 text and are parsed by the key serializer, the same way the write
    // handlers parse them.
    private Object toKey(List<byte[]> args, IDistributedMap.Serializer k) throws DistributedOperationException {
        return k.deserialize(new String(args.get(0),UTF8));
    }
    private void unlock(Lock lock) { lock.unlock(); }
    //since we're making each of these calls (read/write) threadsafe, only necessary to lock in these two methods
    private synchronized Lock readLock(String mapId) {
        return getReadWriteLock(mapId).readLock();
    }
    private synchronized Lock writeLock(String mapId){
        return getReadWriteLock(mapId).writeLock();
    }

    private static final ThreadGroup threadGroup = new ThreadGroup("DistributedMapRestService-inputReaders");
    // Pool threads are daemons in a named group, so idle readers do not keep the JVM alive; the
    // cached pool reuses idle threads and adds new ones as requests arrive.
    final ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread t = new Thread(threadGroup, r);
            t.setDaemon(true);
            return t;
        }
    });

    /**
     * Reads the request arguments on a pool thread.
     */
    private Future<List<byte[]>> readInputBg(final RestRequest req) throws Exception {
        // The caller submits this before taking the map lock and collects the result with
        // Future.get once locked; a parse exception is rethrown unchanged and wrapped by the
        // Future.
        return pool.submit(new Callable<List<byte[]>>() {
            public List<byte[]> call() throws Exception {
                try {
                    return readInputInternal(req);
                }
                catch (Exception e) {
                    throw e;
                }
            }
        });
    }

    private static final String DISTRIBUTED_MAP_SERVICE_VALUE_SIZES = "Distributed Maps and Values Sizes";
    // Updates three range counters for the map: key length, value length and element count.
    // Example: a 3-byte key, a 40-byte value and a map of 7 entries record 3, 40 and 7.
    private void reportValueSize(String mapId,int size,byte[] key,byte[] value){
        ICounterService counterService = getService(ICounterService.class);
        IIntegralRangeCounter counter2 = counterService.createIntegralRangeCounter(DISTRIBUTED_MAP_SERVICE_VALUE_SIZES, mapId, "Key Size");
        counterService.updateIntegralRangeCounter(counter2, key.length);

        counter2 = counterService.createIntegralRangeCounter(DISTRIBUTED_MAP_SERVICE_VALUE_SIZES, mapId, "Added Value Size");
        counterService.updateIntegralRangeCounter(counter2, value.length);

        counter2 = counterService.createIntegralRangeCounter(DISTRIBUTED_MAP_SERVICE_VALUE_SIZES, mapId, "Number of Elements in Map");
        counterService.updateIntegralRangeCounter(counter2, size);
     }

    @Override
    protected void deactivate() {
        // Only the cached persistence creator is dropped; maps, locks and serializers held in
        // memory stay.
        super.deactivate();
        storageMapCreator = null;
    }
}
