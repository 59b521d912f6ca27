/*
 * A single process-wide holder for a map from pointers to decoded records and a set of records
 * already handled. connect creates both only if absent, and disconnect drops both. cache,
 * getCachedInfo, isProcessed and markAsProcessed assume connect was called, and throw
 * NullPointerException otherwise. isConnected checks only the map.
 */
package com.ibm.team.coverage.internal.common.report;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

final class ElementInfoCache {
    private static ElementInfoCache fgInstance = null;

    static ElementInfoCache getInstance() {
        if (fgInstance == null) {
            fgInstance = new ElementInfoCache();
        }

        return fgInstance;
    }

    /**
     * ElementInfoPointer defines no equals or hashCode, so keys match only the same pointer
     * object; the map also keeps insertion order.
     */
    private Map<ElementInfoPointer, IElementInfo> fInfoCache = null;
    private Set<IElementInfo> fProcessedCache = null;

    private ElementInfoCache() {
    }

    void cache(ElementInfoPointer pointer, IElementInfo info) {
        fInfoCache.put(pointer, info);
    }

    void connect() {
        if (fInfoCache == null) {
            fInfoCache = new LinkedHashMap<ElementInfoPointer, IElementInfo>(64);
        }

        if (fProcessedCache == null) {
            fProcessedCache = new HashSet<IElementInfo>(64);
        }
    }

    void disconnect() {
        fInfoCache = null;
        fProcessedCache = null;
    }

    IElementInfo getCachedInfo(ElementInfoPointer pointer) {
        return fInfoCache.get(pointer);
    }

    boolean isConnected() {
        if (fInfoCache != null) {
            return true;
        }

        return false;
    }

    boolean isProcessed(IElementInfo info) {
        return fProcessedCache.contains(info);
    }

    void markAsProcessed(IElementInfo info) {
        fProcessedCache.add(info);
    }
}
