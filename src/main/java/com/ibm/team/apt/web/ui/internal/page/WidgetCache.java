/*
 * Caches page widgets keyed by widget class and instance id, and evicts the oldest clean entries
 * when full. addWidget replaces an existing match, then evicts, then appends, so entries stay in
 * insertion order with the newest last. Every removal goes through doRemoveWidget, which destroys
 * the widget unless told not to.
 */
package com.ibm.team.apt.web.ui.internal.page;

import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.apt.web.ui.internal.IModifiablePage;

/**
 * Represents a simple cache of parent-controlled page widgets.
 * 
 */
class WidgetCache extends DojoObject {
    /**
     * Soft limit: pages that report dirty are never evicted, so the cache can grow past this size
     * when dirty pages fill it.
     */
    private static final int CACHE_SIZE = 5;

    private Entry[] fCache = new Entry[0];

    private static class Entry {
        String instanceId;

        _Widget widget;

        public Entry(String instanceId, _Widget widget) {
            this.instanceId = instanceId;
            this.widget = widget;
        }
    }

    /**
     * If the same widget object is added again under its key, it stays alive; if a different
     * object takes an existing key, the old widget is destroyed.
     */
    public <T extends _Widget> T addWidget(T widget, String instanceId) {
        Class<? extends _Widget> widgetType = (Class<? extends _Widget>) ((Object) widget).getClass();
        int widgetIndex = indexOf(widgetType, instanceId);
        if (widgetIndex != -1) {
            doRemoveWidget(widgetIndex, fCache[widgetIndex].widget != widget);
        }

        if (fCache.length >= CACHE_SIZE) {
            // Example: with five entries, 5 - 5 + 1 = 1 entry is evicted, leaving room for the new
            // one to make five.
            int removeCount = fCache.length - CACHE_SIZE + 1;
            Integer[] toRemove = new Integer[0];

            // Scans from index 0, the oldest entry, and stops once enough clean entries are
            // chosen; if every entry is dirty, nothing is removed.
            for (int i = 0; removeCount > 0 && i < fCache.length; i++) {
                boolean okToRemove = true;

                /* Don't evict dirty pages */
                if (fCache[i].widget instanceof IModifiablePage
                        && ((IModifiablePage) fCache[i].widget).isDirty()) {
                    okToRemove = false;
                }

                if (okToRemove) {
                    JSArrays.push(toRemove, i);
                    removeCount--;
                }
            }

            /* Go backwards so indices don't change */
            for (int i = toRemove.length - 1; i >= 0; i--) {
                doRemoveWidget(toRemove[i], true);
            }
        }

        JSArrays.push(fCache, new Entry(instanceId, widget));
        return widget;
    }

    public <T extends _Widget> T findWidget(Class<T> widgetType, String instanceId) {
        int widgetIndex = indexOf(widgetType, instanceId);
        return widgetIndex != -1 ? Types.cast(fCache[widgetIndex].widget, widgetType) : null;
    }

    public boolean removeWidget(Class<? extends _Widget> widgetType, String instanceId) {
        int widgetIndex = indexOf(widgetType, instanceId);
        if (widgetIndex != -1) {
            doRemoveWidget(widgetIndex, true);
            return true;
        }
        return false;
    }

    public _Widget[] getCachedWidgets() {
        _Widget[] result = new _Widget[0];
        for (int i = 0; i < fCache.length; i++) {
            JSArrays.push(result, fCache[i].widget);
        }
        return result;
    }

    /**
     * Matches by instanceof, so a subclass of widgetType also matches; returns the first match, or
     * -1 if none.
     */
    private int indexOf(Class<? extends _Widget> widgetType, String instanceId) {
        for (int i = 0; i < fCache.length; i++) {
            if (Types.isInstance(fCache[i].widget, widgetType)
                    && fCache[i].instanceId == instanceId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * If destroy throws, the error is logged and the entry is still removed from the cache.
     */
    private void doRemoveWidget(int index, boolean doDestroy) {
        if (doDestroy) {
            Entry widgetToRemove = fCache[index];
            try {
                widgetToRemove.widget.destroy(false);
            } catch (RuntimeException e) {
                Console.log("Error destroying widget id: " + widgetToRemove.instanceId);
                Console.log(e);
            }
        }

        JSArrays.splice(fCache, index, 1);
    }
}
