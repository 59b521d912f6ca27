package com.ibm.team.repository.rcp.ui.internal.viewers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * This class provides a map that can also be inverted so clients can retrieve the keys that have been sent to a given
 * value.
 * 
 * This class is not synchronized. Clients who need synchronization will need to provide it themselves.
 * 
 * There is a one-to-many relationship from values to keys. Each key can be paired with a single value, but any given value
 * can be paired with multiple keys. This is the trade-off that allows the inverse lookups.
 * 
 */
public class InvertableMap<K, V> {

    private Map<K, V> keysToValues = new HashMap<K, V>();

    private Map<V, Collection<K>> valuesToCollectionOfKeys = new HashMap<V, Collection<K>>();

    public boolean containsKey(Object e) {
        return keysToValues.containsKey(e);
    }

    public boolean containsValue(Object v) {
        return valuesToCollectionOfKeys.containsKey(v);
    }

    /**
     * keySet, values and entrySet are views of the forward map. Removing through them leaves the
     * inverse map unchanged.
     */
    public Set<K> keySet() {
        return keysToValues.keySet();
    }

    public Collection<V> values() {
        return keysToValues.values();
    }

    public Set<Map.Entry<K, V>> entrySet() {
        return keysToValues.entrySet();
    }

    public Set<V> valueSet() {
        return valuesToCollectionOfKeys.keySet();
    }

    /**
     * A key that is put again is moved to its new value's list. An old value left with no keys is
     * dropped, so valueSet holds only values with at least one key. Example: put(a,1), put(b,1),
     * put(a,2) gives getKeysFor(1)=[b] and getKeysFor(2)=[a].
     */
    public V put(K key, V value) {
        // first test to see if the value is already in the map
        V oldValue = keysToValues.put(key, value);
        if (oldValue != null) {
            // remove key from old value set
            Collection<K> elements = valuesToCollectionOfKeys.get(oldValue);
            if (elements != null) {
                elements.remove(key);
                if (elements.isEmpty())
                    valuesToCollectionOfKeys.remove(oldValue);
            }
        }

        Collection<K> existingInverse = valuesToCollectionOfKeys.get(value);
        if (existingInverse == null) {
            existingInverse = new ArrayList<K>();
            valuesToCollectionOfKeys.put(value, existingInverse);
        }

        // Keeps each key at most once in a value's list.
        if (!existingInverse.contains(key))
            existingInverse.add(key);

        return oldValue;
    }

    public V get(K element) {
        return keysToValues.get(element);
    }

    /**
     * A found result is the map's own list, not a copy. An unknown value gets an immutable empty
     * set.
     */
    public Collection<K> getKeysFor(V value) {
        Collection<K> result = valuesToCollectionOfKeys.get(value);        
        if (result == null)
            return Collections.emptySet();
        return result;
    }

    public V remove(K element) {
        V adapter = keysToValues.remove(element);
        if (adapter != null) {
            Collection<K> elements = valuesToCollectionOfKeys.get(adapter);
            if (elements != null) {
                elements.remove(element);
                if (elements.isEmpty())
                    valuesToCollectionOfKeys.remove(adapter);
            }

        }
        return adapter;
    }

    public void clear() {
        valuesToCollectionOfKeys.clear();

        keysToValues.clear();

    }
}
