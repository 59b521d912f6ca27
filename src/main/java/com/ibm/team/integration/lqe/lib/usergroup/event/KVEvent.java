/*
 * Signals a named event to listeners through a shared key-value store. post writes a key built
 * from the event name. The reader's change listener reacts when that key is added or updated: it
 * calls every registered listener, then deletes the key so the next post is seen as a fresh
 * change. Instances with the same name on one store share the key, so a post through one reaches
 * listeners on the others.
 */
package com.ibm.team.integration.lqe.lib.usergroup.event;

import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStoreException;
import com.ibm.team.integration.lqe.lib.kvstore.id.CacheStoreId;
import com.ibm.team.integration.lqe.lib.kvstorereader.IKVStoreChangeListener;
import com.ibm.team.integration.lqe.lib.kvstorereader.IKVStoreReader;
import com.ibm.team.integration.lqe.lib.kvstoreutils.StorageKeyFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class KVEvent implements IEvent {

    private static final String EVENT_KEY = "kvEvent";
    private static final String EVENT_NAME = "eventName";

    private final IKeyValueStore<CacheStoreId> eventStore;
    private final String eventName;
    private final String eventKey;

    private class ListenerAdapter implements IKVStoreChangeListener {
        @Override
        public void added(KeyValuePair kvp) {
            updated(kvp);
        }

        @Override
        public void removed(String key) {
            // ignored
        }

        @Override
        public void updated(KeyValuePair kvp) {
            // The reader also reports changes to other keys, which are dropped here.
            if (!kvp.key.equals(eventKey)) {
                return;
            }
            logger.debug("notifying event listeners: " + eventName);
            for (IEvent.Listener listener : listeners) {
                listener.notify(KVEvent.this);
            }

            // Delete failures are only logged, so the key may stay and a later post becomes an
            // update, which still notifies.
            try {
                eventStore.forceDelete(eventKey);
            }
            catch (KeyValueStoreException e) {
                logger.debug("error deleting event key: " + eventName);
            }
        }
    }

    public KVEvent(IKVStoreReader<CacheStoreId> eventStoreReader, String eventName) {
        if (eventStoreReader == null) {
            throw new IllegalArgumentException("Argument eventStoreReader must not be null");
        }
        if (eventName == null) {
            throw new IllegalArgumentException("Argument eventName must not be null");
        }
        this.eventStore = eventStoreReader.getKeyValueStore();
        this.eventName = eventName;

        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put(EVENT_NAME, this.eventName);
        // The key is built from "kvEvent" and the event name, so equal names give equal keys.
        eventKey = StorageKeyFactory.createStorageKey(EVENT_KEY, params);
        eventStoreReader.registerListener(eventKey, new ListenerAdapter());
    }

    private final List<IEvent.Listener> listeners = Collections.synchronizedList(new ArrayList<IEvent.Listener>());

    private final static Log logger = LogFactory.getLog(KVEvent.class);

    @Override
    public String getName() {
        return this.eventName;
    }

    @Override
    public void post() throws IOException {
        logger.debug("posting event: " + eventName);
        // Only the key's presence matters; this value is never read.
        byte[] EMPTY = "NOT USED".getBytes("UTF-8");
        eventStore.forceSet(eventKey, EMPTY);
    }

    @Override
    public void registerListener(Listener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Argument listener must not be null");
        }
        listeners.add(listener);
    }
}
