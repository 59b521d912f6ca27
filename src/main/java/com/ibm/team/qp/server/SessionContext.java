/*
 * Holds one request's service provider and servlet request, and backs the ISessionContext
 * key-value slots with a private map that set, get and clear work on. Values are stored under Key
 * objects, and get casts them back to V without a check.
 */
package com.ibm.team.qp.server;

import com.ibm.team.qp.transport.IServiceProvider;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class SessionContext implements ISessionContext {

    private final IServiceProvider fServiceProvider;
    private final HttpServletRequest fRequest;
    private final Store fStore;

    public SessionContext(IServiceProvider serviceProvider, HttpServletRequest request) {
        fServiceProvider = serviceProvider;
        fRequest = request;
        fStore = new Store();
    }

    public IServiceProvider getServiceProvider() {
        return fServiceProvider;
    }

    public HttpServletRequest getRequest() {
        return fRequest;
    }

    public <V> void set(Key<V> key, V value) {
        fStore.put(key, value);
    }

    @SuppressWarnings("unchecked")
    public <V> V get(Key<V> key) {
        return (V) fStore.get(key);
    }

    public void clear() {
        fStore.clear();
    }

    private static class Store extends LinkedHashMap <
        Key<?>,
        Object
    > {

        public Store() {
            // Access order is on, so each get or put moves that entry to the end;
            // removeEldestEntry always returns false, so nothing is ever evicted.
            super(10, 0.9f, true);
        }

        protected boolean removeEldestEntry(Map.Entry<Key<?>,Object> eldest) {
            return false;
        }

    }

}
