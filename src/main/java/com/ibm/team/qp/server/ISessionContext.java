/*
 * Gives request handlers the service provider and servlet request for one request, plus a typed
 * key-value slot store for passing values along without extra parameters.
 */
package com.ibm.team.qp.server;

import com.ibm.team.qp.transport.IServiceProvider;

import javax.servlet.http.HttpServletRequest;

public interface ISessionContext {
    
    IServiceProvider getServiceProvider();

    HttpServletRequest getRequest();

    /**
     * Provide a way to pass a small amount of information around on this servlet thread
     * without zillion method parameters.
     */
    public static class Key<V> {
        final String fKey;

        public Key(String key) {
            fKey = key;
        }

        /**
         * Keys match by their string alone, so two separately built keys with the same string name
         * the same slot; the type parameter V is erased and plays no part, and a null string
         * matches only another null.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((fKey == null) ? 0 : fKey.hashCode());
            return result;
        }

        @SuppressWarnings("rawtypes")
        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            Key other = (Key) obj;
            if (fKey == null) {
                if (other.fKey != null)
                    return false;
            } else if (!fKey.equals(other.fKey))
                return false;
            return true;
        }

    }

    <V> void set(Key<V> key, V value);

    <V> V get(Key<V> key);
    
}
