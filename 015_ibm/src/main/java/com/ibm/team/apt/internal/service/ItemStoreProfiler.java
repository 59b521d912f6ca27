/*
 * Records how often items are fetched from the repository or served from a cache, keeping
 * per-item-type counters and total time, and optionally writes one debug line per event. Callers
 * report each event through addFetch or addCacheHit; both find or create the ProfileInfo for the
 * handle's item type, so counters build up until clear empties the map. toString then turns the
 * counters into a one-line summary. NullItemStoreProfiler overrides the recording methods to do
 * nothing, so the counter map stays empty.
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

    /**
     * The same logger decides whether the per-event debug lines are built at all.
     */
    private final static Log fgLogger= LogFactory.getLog(ItemStoreProfiler.class);

    public final static NullItemStoreProfiler NULL_ITEM_STORE_PROFILER= new NullItemStoreProfiler();

    /**
     * Mutable counters for one item type; the profiler changes them only through addFetch and
     * addCacheHit.
     */
    private static class ProfileInfo {
        public int numberFetches= 0;
        public int numberCacheHits= 0;
        public long totalTime= 0;

        /**
         * The time is added to a long with a compound assignment, so any fractional part of the
         * double is dropped.
         */
        public void addFetch(double timeSpent) {
            numberFetches++;
            totalTime+= timeSpent;
        }

        public void addCacheHit() {
            numberCacheHits++;
        }
    }

    /**
     * One entry per item type, created on first use by getProfileInfo.
     */
    private Map<IItemType, ProfileInfo> fProfileInfo= new HashMap<IItemType, ProfileInfo>();

    public void addFetch(IItemHandle handle, String[] properties, boolean gotCached, boolean isMultiFetch, long timeSpent) {
        // The message is only built when debug output is enabled, but the counters below are
        // updated in every case.
        if (fgLogger.isDebugEnabled()) {
            StringBuilder buf= new StringBuilder("Fetched: ");
            if (isMultiFetch) {
                buf.append("(multi) ");
            }
            buf.append(itemToString(handle)).append(' ');
            buf.append(propertiesToString(properties)).append(' ');
            buf.append("in ").append(timeSpent);
            if (gotCached) {
                buf.append("(cached) ");
            } else {
                buf.append("(not cached) ");
            }
            fgLogger.debug(buf.toString());
        }
        getProfileInfo(handle.getItemType()).addFetch(timeSpent);
    }

    public void addCacheHit(IItemHandle handle, String[] properties, boolean isMultiFetch) {
        if (fgLogger.isDebugEnabled()) {
            StringBuilder buf= new StringBuilder("Cache Hit: ");
             if (isMultiFetch) {
                 buf.append("(multi) ");
            }
            buf.append(itemToString(handle)).append(' ');
            buf.append(propertiesToString(properties)).append(' ');
            fgLogger.debug(buf.toString());
        }
        getProfileInfo(handle.getItemType()).addCacheHit();
    }

    /**
     * The entry is created on first use, so the first event for a type starts its counters at zero
     * before incrementing.
     */
    private ProfileInfo getProfileInfo(IItemType type) {
        ProfileInfo profileInfo= fProfileInfo.get(type);
        if (profileInfo == null) {
            profileInfo= new ProfileInfo();
            fProfileInfo.put(type, profileInfo);
        }
        return profileInfo;
    }

    public void clear() {
        fProfileInfo.clear();
    }

    /**
     * Each type is written as name, hits, fetches and total time; for example, 3 hits and 2
     * fetches totalling 10 give "3h / 2f / 10tot / 5av", with the times formatted by PerfMeter.
     */
    public String toString() {
        StringBuilder builder= new StringBuilder("  ");
        if (fProfileInfo != null) {
            long total= 0;
            for (Map.Entry<IItemType, ProfileInfo> entry : fProfileInfo.entrySet()) {
                ProfileInfo value= entry.getValue();
                builder.append(entry.getKey().getName() + " " + value.numberCacheHits + "h / " + value.numberFetches + "f /  " + PerfMeter.formatNanos(value.totalTime) + "tot");
                // With no fetches the average is skipped, which avoids a division by zero for
                // types seen only through cache hits.
                if (value.numberFetches != 0) {
                    builder.append(" / " + PerfMeter.formatNanos(value.totalTime/value.numberFetches) + "av");
                }
                builder.append("  // ");
                total+= value.totalTime;
            }
            // The grand total is only known after the loop, so it is inserted at the front of the
            // text.
            builder.insert(0, "Item store: " + PerfMeter.formatNanos(total) + " // ");
        }
        return builder.toString();
    }

    /**
     * Gives a readable label by trying an EMF "name" feature, then an "id" feature, each only if
     * it is set and holds a String. Otherwise it falls back to the item id.
     */
    public static String itemToString(IItemHandle handle) {
        if (handle instanceof EObject) {
            EObject eObject= (EObject) handle;
            EStructuralFeature feature= eObject.eClass().getEStructuralFeature("name");
            if (feature != null && eObject.eIsSet(feature)) {
                Object val= eObject.eGet(feature, false);
                if (val instanceof String) {
                    return (String) val;
                }
            }
            feature= eObject.eClass().getEStructuralFeature("id");
            if (feature != null && eObject.eIsSet(feature)) {
                Object val= eObject.eGet(feature, false);
                if (val instanceof String) {
                    return (String) val;
                }
            }
        }
        return handle.getItemId().toString();
    }

    /**
     * A null array means the whole item was requested and prints as "complete". An empty array
     * prints as an empty string; otherwise the entries are joined with ", ".
     */
    public static String propertiesToString(String[] properties) {
        if (properties == null) {
            return "complete";
        }
        StringBuilder buf= new StringBuilder();
        for (String property : properties) {
            if (buf.length() > 0) {
                buf.append(", ");
            }
            buf.append(property);
        }
        return buf.toString();
    }

    /**
     * A profiler that records nothing, so its counter map stays empty and toString returns a fixed
     * name.
     */
    public static class NullItemStoreProfiler extends ItemStoreProfiler {
        public void addCacheHit(IItemHandle handle, String[] properties, boolean isMultiFetch) {
           // do nothing
        }

        public void addFetch(IItemHandle handle, String[] properties, boolean gotCached, boolean isMultiFetch,
                long timeSpent) {
            // do nothing
        }

        public void clear() {
            // do nothing
        }

        public String toString() {
            return "NullItemStoreProfiler";
        }
    }

}
