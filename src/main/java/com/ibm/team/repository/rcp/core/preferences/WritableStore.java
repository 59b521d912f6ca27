/*
 * Keeps a StringStore's values and child stores in two in-memory hash maps, and fires the
 * inherited node and value events when they change so that wrapping adapters can relay them.
 */
package com.ibm.team.repository.rcp.core.preferences;

import java.util.Collection;
import java.util.HashMap;
import java.util.Set;

/**
 * An implementation of StringStore that can be used as in-memory store.
 */
public class WritableStore extends StringStore {

    private HashMap values = new HashMap();
    private HashMap children = new HashMap();

    @Override
    public String get(String key) {
        return (String) values.get(key);
    }

    @Override
    public StringStore getChild(String key) {
        return (StringStore) children.get(key);
    }

    @Override
    public String[] childrenNames() {
        Set keySet = children.keySet();
        // HashMap keys come out in no fixed order.
        return (String[]) keySet.toArray(new String[keySet.size()]);
    }

    /**
     * Repeated calls for the same key return the same child, and the node event fires only when
     * the child is first created.
     */
    @Override
    public StringStore createChild(String key) {
        StringStore result = getChild(key);
        if (result == null) {
            result = new WritableStore();
            children.put(key, result);
            fireNodeChangeEvent(key, true);
        }
        return result;
    }

    @Override
    public String[] keys() {
        Collection keySet = values.keySet();
        return (String[]) keySet.toArray(new String[keySet.size()]);
    }

    @Override
    public void putString(String key, String value) {
        // The event fires even when the value does not change, with a null old value for a new
        // key.
        String oldValue = (String) values.put(key, value);
        fireValueChangeEvent(key, oldValue, value);
    }

    @Override
    public void removeChild(String key) {
        // An event fires only when a child was actually removed.
        if (children.remove(key) != null)
            fireNodeChangeEvent(key, false);
    }
}
