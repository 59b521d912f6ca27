/*
 * Tracks item store fetches and cache hits per item type, and logs each event at debug level when
 * that level is enabled. addFetch and addCacheHit first write the optional log line. They then
 * update a per-type counter record held in a map that is created on first use. toString summarises
 * hits, fetches and timings per type plus an overall total, and clear empties the map.
 * NullItemStoreProfiler overrides recording, clearing and toString so that its shared instance
 * records nothing.
 */
package com.ibm.team.apt.internal.service;

import com.ibm.team.apt.internal.service.rest.PerfMeter;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

public class ItemStoreProfiler {

    private static final Log fgLogger = LogFactory.getLog(ItemStoreProfiler.class);

    /**
     * Information about an item type
     */
    private static class ProfileInfo {

        /**
         * Per item type: fetch count, cache-hit count and the summed fetch time in nanoseconds.
         */
        public int numberFetches = 0;
        public int numberCacheHits = 0;
        public long totalTime = 0;

        /**
         * @param timeSpent
         *            profiling information
         */
        public void addFetch(double timeSpent) {
            numberFetches++;
            totalTime += timeSpent;
        }

        public void addCacheHit() {
            numberCacheHits++;
        }

    }

    /**
     * Log {@link IItemHandle} fetches from the temp store
     * 
     * @param itemHandle
     * @param properties
     *            may be null
     * @param isCached
     * @param isMultiFetch
     * @param timeSpent
     *            in nanonseconds
     */
    public void addFetch(IItemHandle itemHandle, String[] properties, boolean isCached, boolean isMultiFetch,
            long timeSpent) {

        // The message is built only under debug logging, so normal runs skip the string work.
        if (fgLogger.isDebugEnabled()) {
            StringBuilder buf = new StringBuilder("Fetched: "); //$NON-NLS-1$
            if (isMultiFetch) {
                buf.append("(multi) "); //$NON-NLS-1$
            }
            buf.append(itemToString(itemHandle)).append(' ');
            buf.append(propertiesToString(properties)).append(' ');
            // The raw nanosecond count is followed directly by the cache marker with no space,
            // e.g. "in 1500(cached) ".
            buf.append("in ").append(timeSpent);
            if (isCached) {
                buf.append("(cached) "); //$NON-NLS-1$
            } else {
                buf.append("(not cached) "); //$NON-NLS-1$
            }
            fgLogger.debug(buf.toString());
        }

        // Statistics are recorded whatever the log level, so toString has figures even with debug
        // logging off.
        getProfileInfo(itemHandle.getItemType()).addFetch(timeSpent);
    }

    /**
     * Called when item store already containes the data (= no fetch from the database necessary)
     * 
     * @param itemHandle
     * @param properties
     * @param isMultiFetch
     */
    public void addCacheHit(IItemHandle itemHandle, String[] properties, boolean isMultiFetch) {

        if (fgLogger.isDebugEnabled()) {
            StringBuilder buf = new StringBuilder("Cache Hit: "); //$NON-NLS-1$
            if (isMultiFetch) {
                buf.append("(multi) "); //$NON-NLS-1$
            }
            buf.append(itemToString(itemHandle)).append(' ');
            buf.append(propertiesToString(properties)).append(' ');
            fgLogger.debug(buf.toString());
        }

        getProfileInfo(itemHandle.getItemType()).addCacheHit();
    }

    /**
     * Creates and stores a zeroed record the first time an item type is seen, so callers always
     * get a non-null entry.
     */
    private ProfileInfo getProfileInfo(IItemType itemType) {

        ProfileInfo profileInfo = getProfileInfoMap().get(itemType);
        if (profileInfo == null) {
            profileInfo = new ProfileInfo();
            getProfileInfoMap().put(itemType, profileInfo);
        }
        return profileInfo;
    }

    /**
     * Package-visible lazy accessor. toString and clear test the field directly, so they never
     * create an empty map just to read it.
     */
    Map<IItemType, ProfileInfo> getProfileInfoMap() {

        if (fProfileInfo == null) {
            fProfileInfo = new HashMap<IItemType, ItemStoreProfiler.ProfileInfo>();
        }
        return fProfileInfo;
    }
    
    public void clear() {
        if (fProfileInfo != null) {
            fProfileInfo.clear();
        }
    }

    public String toString() {

        // Each type adds a line such as "Task 2h / 3f /  <time>tot / <time>av  // ", with the
        // total prefixed at the end.
        StringBuilder builder = new StringBuilder("  "); //$NON-NLS-1$
        if (fProfileInfo != null) {
            long total = 0;
            for (Map.Entry<IItemType, ProfileInfo> entry : fProfileInfo.entrySet()) {
                ProfileInfo value = entry.getValue();
                builder.append(new StringBuilder(String.valueOf(entry.getKey().getName())).append(" ").append(value.numberCacheHits) //$NON-NLS-1$
                        .append("h / ").append(value.numberFetches).append("f /  ") //$NON-NLS-1$ //$NON-NLS-2$
                        .append(PerfMeter.formatNanos(value.totalTime)).append("tot").toString());
                // The average is skipped for types with no fetches, which avoids dividing by zero.
                // For example, 3 fetches totalling 3,000,000 ns show an average of 1,000,000 ns.
                if (value.numberFetches != 0) {
                    builder.append(" / ").append(PerfMeter.formatNanos(value.totalTime / value.numberFetches)) //$NON-NLS-1$
                            .append("av"); //$NON-NLS-1$
                }
                builder.append("  // "); //$NON-NLS-1$
                total += value.totalTime;
            }
            // The overall total is known only after the loop, so it is inserted at the front of
            // the builder.
            builder.insert(0,
                    new StringBuilder("Item store: ").append(PerfMeter.formatNanos(total)).append(" // ").toString()); //$NON-NLS-1$ //$NON-NLS-2$
        }

        return builder.toString();
    }

    // - behavior ---------------------------------------------------------------------------------

    /**
     * @param itemHandle
     * @return a human-readable unique string for the item
     */
    public static String itemToString(IItemHandle itemHandle) {
        // Prefers a set String "name" feature, then a set String "id" feature. Anything else,
        // including handles that are not EObjects, falls back to the item id.
        if (itemHandle instanceof EObject) {
            EObject eObject = (EObject) itemHandle;
            EStructuralFeature feature = eObject.eClass().getEStructuralFeature("name"); //$NON-NLS-1$
            if (feature != null && eObject.eIsSet(feature)) {
                Object val = eObject.eGet(feature, false);
                if (val instanceof String) {
                    return (String) val;
                }
            }
            feature = eObject.eClass().getEStructuralFeature("id"); //$NON-NLS-1$
            if (feature != null && eObject.eIsSet(feature)) {
                Object val = eObject.eGet(feature, false);
                if (val instanceof String) {
                    return (String) val;
                }
            }
        }
        return itemHandle.getItemId().toString();
    }

    /**
     * @param properties
     *            may be null
     */
    public static String propertiesToString(String[] properties) {

        // Null renders as "complete". Otherwise the names are comma-joined, e.g. {"a","b"} gives
        // "a, b", and an empty array gives "".
        if (properties == null) {
            return "complete"; //$NON-NLS-1$
        }

        StringBuilder buf = new StringBuilder();
        for (String property : properties) {
            if (buf.length() > 0) {
                buf.append(", "); //$NON-NLS-1$
            }
            buf.append(property);
        }
        return buf.toString();
    }

    // - data -------------------------------------------------------------------------------------

    private Map<IItemType, ProfileInfo> fProfileInfo;

    // - constants --------------------------------------------------------------------------------

    /**
     * Profiler that logs nothing
     */
    public static final NullItemStoreProfiler NULL_ITEM_STORE_PROFILER = new NullItemStoreProfiler();

    // - static nullprofiler ----------------------------------------------------------------------

    public static class NullItemStoreProfiler extends ItemStoreProfiler {

        /**
         * All recording and clearing are no-ops, so the shared NULL_ITEM_STORE_PROFILER never
         * creates its map.
         */
        @Override
        public void addFetch(IItemHandle itemHandle, String[] properties, boolean isCached, boolean isMultiFetch,
                long timeSpent) {
        }

        @Override
        public void addCacheHit(IItemHandle itemHandle, String[] properties, boolean isMultiFetch) {
        }

        @Override
        public void clear() {
        }

        public String toString() {
            return "NullItemStoreProfiler"; //$NON-NLS-1$
        }

    }
}
