/*
 * Presents a tree of StringStore nodes as Eclipse and OSGi preference nodes, with one adapter
 * wrapping each store. Typed getters read the stored string and convert it, falling back to the
 * caller's default, and typed putters convert values to strings and write them through putString.
 * Path lookups walk one segment at a time through child adapters. The adapter registers its own
 * listeners on the store only while at least one node or preference listener is registered here,
 * and turns store events into NodeChangeEvent and PreferenceChangeEvent objects for those
 * listeners.
 */
package com.ibm.team.repository.rcp.core.preferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IPreferenceNodeVisitor;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

/**
 * This class wraps a string store (typically an in-memory Memento-based object)
 * so it can be used as a preference store.
 * <br>
 * This class does not support several of the operations from
 * the IEclipsePreferences and Preferences interfaces.  The supported operations
 * are
 * <UL>
 * <li>Preferences: absolutePath, childrenNames, get, getBoolean, 
 * getDouble, getFloat, getInt, getLong, keys, name, node, nodeExists, parent,
 * put, putBoolean, putDouble, putFloat, putInt, putLong, remove,
 * removeNode
 * <li>IEclipsePreferences: accept, addNodeChangeListener, addPreferenceChangeListener,
 * removeNodeChangeListener, removePreferenceChangeListener
 * </UL>
 */
public class StringStoreToPreferencesAdapter implements Preferences,
        IEclipsePreferences {

    /**
     * Separates path segments, and is also the name given to a root node by the one-argument
     * constructor.
     */
    private static final String SEPARATOR = "/"; //$NON-NLS-1$

    /**
     * Null only for a root node; absolutePath and getRoot stop walking upward here.
     */
    private Preferences parent;

    private StringStore memento;

    /**
     * Computed on first use and kept, since name and parent are set only in the constructor.
     */
    private String cachedAbsolutePath;

    private String name;

    /**
     * Child adapters keyed by child name. It is filled by initChild, both when listeners are
     * attached and when a store child is added, and read by getChild; adapters that getChild
     * creates itself are not put here.
     */
    private Map cachedChildren = new HashMap();

    private List nodeListeners = new ArrayList();

    private List preferenceListeners = new ArrayList();

    private IPreferenceChangeListener childPreferenceChangeListener;

    /**
     * Relays structural changes in the wrapped store to this node's INodeChangeListeners, with
     * this adapter as the parent of each event.
     */
    private StringStore.NodeListener storeNodeListener = new StringStore.NodeListener() {

        public void childAdded(StringStore parent, String added) {
            // Caching the child first lets getChild return that same cached adapter as the event's
            // child.
            initChild(added);

            IEclipsePreferences node = getChild(added);
            NodeChangeEvent event = new NodeChangeEvent(
                    StringStoreToPreferencesAdapter.this, node);
            for (Iterator iter = nodeListeners.iterator(); iter.hasNext();) {
                INodeChangeListener listener = (INodeChangeListener) iter
                        .next();
                listener.added(event);
            }
        }

        public void childRemoved(StringStore parent, String removed) {
            IEclipsePreferences node = getChild(removed);
            // The cached adapter is dropped before listeners run, so later lookups no longer
            // return it.
            cachedChildren.remove(node.name());
            NodeChangeEvent event = new NodeChangeEvent(
                    StringStoreToPreferencesAdapter.this, node);
            for (Iterator iter = nodeListeners.iterator(); iter.hasNext();) {
                INodeChangeListener listener = (INodeChangeListener) iter
                        .next();
                listener.removed(event);
            }
        }
    };

    /**
     * Relays key changes in the wrapped store as preference events whose source is this node,
     * passing the store's old and new values through unchanged.
     */
    private StringStore.ValueListener storeValueListener = new StringStore.ValueListener() {

        public void changed(StringStore.StoreChangeEvent storeEvent) {
            PreferenceChangeEvent event = new PreferenceChangeEvent(
                    StringStoreToPreferencesAdapter.this, storeEvent.getKey(), storeEvent.getOldValue(), storeEvent.getNewValue());
            for (Iterator iter = preferenceListeners.iterator(); iter
                    .hasNext();) {
                IPreferenceChangeListener listener = (IPreferenceChangeListener) iter
                        .next();
                listener.preferenceChange(event);
            }
        }

    };

    /**
     * Creates a root node: no parent, named "/".
     */
    public StringStoreToPreferencesAdapter(StringStore memento) {
        this(memento, null, SEPARATOR);
    }

    public StringStoreToPreferencesAdapter(StringStore memento,
            StringStoreToPreferencesAdapter parent, String name) {
        super();
        this.parent = parent;
        this.memento = memento;
        this.name = name;
    }

    /**
     * For example, the root gives "/", a child "a" gives "/a" because the parent path already ends
     * with "/", and its child "b" gives "/a/b".
     */
    public String absolutePath() {
        // cache the value
        if (cachedAbsolutePath == null) {
            if (parent == null) {
                cachedAbsolutePath = SEPARATOR;
            } else {
                String parentPath = parent.absolutePath();
                if (parentPath.endsWith(SEPARATOR))
                    cachedAbsolutePath = parentPath + name();
                else
                    cachedAbsolutePath = parentPath + SEPARATOR + name();
            }
        }
        return cachedAbsolutePath;
    }

    public String[] childrenNames() {
        return memento.childrenNames();
    }

    public String get(String key, String def) {
        // The default is used only when the key is absent; a stored empty string is returned as it
        // is.
        String result = memento.get(key);
        if (result == null)
            return def;
        return result;
    }

    public boolean getBoolean(String key, boolean def) {
        String result = memento.get(key);
        if (result == null)
            return def;
        // Any stored text other than "true", in any letter case, gives false rather than the
        // default.
        return Boolean.valueOf(result).booleanValue();
    }

    public byte[] getByteArray(String key, byte[] def) {
        //TODO implement getByteArray
        throw new RuntimeException("This method has not been implemented yet"); //$NON-NLS-1$
    }

    public double getDouble(String key, double def) {
        String result = memento.get(key);
        if (result == null)
            return def;
        // A value that does not parse, such as "abc", gives the default instead of an exception;
        // the same holds for the float, int and long getters.
        try {
            return Double.parseDouble(result);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public float getFloat(String key, float def) {
        String result = memento.get(key);
        if (result == null)
            return def;
        try {
            return Float.parseFloat(result);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public int getInt(String key, int def) {
        String result = memento.get(key);
        if (result == null)
            return def;
        try {
            return Integer.parseInt(result);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public long getLong(String key, long def) {
        String result = memento.get(key);
        if (result == null)
            return def;
        try {
            return Long.parseLong(result);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public String[] keys() throws BackingStoreException {
        try {
            return memento.keys();
        } catch (UnsupportedOperationException e) {
            // A store that cannot list its keys is reported as a BackingStoreException, which is
            // what the Preferences contract declares.
            throw new BackingStoreException("Operation not supported", e); //$NON-NLS-1$
        }
    }

    public String name() {
        return name;
    }

    /**
     * Resolves one segment per call: "" returns this node, a leading "/" restarts from the root,
     * and "a/b" becomes getChild("a").node("b"). A trailing "a/" leaves "" as the rest, which
     * returns the child. Missing children are created along the way, because getChild calls
     * createChild.
     */
    public Preferences node(String pathName) {
        if (pathName.length() == 0)
            return this;
        int separatorIdx = pathName.indexOf(SEPARATOR);
        if (separatorIdx == 0)
            return getRoot().node(pathName.substring(1));
        String childName = pathName;
        String remain = ""; //$NON-NLS-1$
        if (separatorIdx != -1) {
            childName = pathName.substring(0, separatorIdx);
            remain = pathName.substring(separatorIdx + 1, pathName.length());
        }
        return getChild(childName).node(remain);
    }

    /**
     * Looks in the cache first. On a miss it asks the store to create the child, which returns an
     * existing child if there is one, and wraps the result in a new adapter. It returns null only
     * if the store returns null.
     */
    private IEclipsePreferences getChild(String childName) {
        // get the child if it is cached
        IEclipsePreferences result = (IEclipsePreferences) cachedChildren
                .get(childName);
        if (result == null) {
            // otherwise create it
            StringStore child = memento.createChild(childName);
            if (child != null)
                result = new StringStoreToPreferencesAdapter(child,
                        this, childName);
        }
        return result;
    }

    /**
     * Follows parent() links until a node has no parent.
     */
    private Preferences getRoot() {
        Preferences current = this;
        while (current.parent() != null) {
            current = current.parent();
        }
        return current;
    }

    /**
     * Parses the path the same way as node(), but it uses the store's getChild, which does not
     * create anything. So a missing segment gives false, and the store is left unchanged.
     */
    public boolean nodeExists(String pathName) throws BackingStoreException {
        if (pathName.length() == 0)
            return true;
        int separatorIdx = pathName.indexOf(SEPARATOR);
        if (separatorIdx == 0)
            return getRoot().nodeExists(pathName.substring(1));

        String childName = pathName;
        String remain = ""; //$NON-NLS-1$
        if (separatorIdx != -1) {
            childName = pathName.substring(0, separatorIdx);
            remain = pathName.substring(separatorIdx + 1, pathName.length());
        }

        StringStore child = memento.getChild(childName);
        if (child == null)
            return false;
        // The adapter built here is temporary and is not cached.
        return new StringStoreToPreferencesAdapter(child, this, childName).nodeExists(remain);
    }

    public Preferences parent() {
        return parent;
    }

    public void put(String key, String value) {
        // The store fires a value event on writes, and the value listener turns it into a
        // preference event.
        memento.putString(key, value);
    }

    public void putBoolean(String key, boolean value) {
        memento.putString(key, Boolean.toString(value));
    }

    public void putByteArray(String key, byte[] value) {
        //TODO implement putByteArray
        throw new RuntimeException("This method has not been implemented yet"); //$NON-NLS-1$
    }

    public void putDouble(String key, double value) {
        memento.putString(key, Double.toString(value));
    }

    public void putFloat(String key, float value) {
        memento.putString(key, Float.toString(value));
    }

    public void putInt(String key, int value) {
        memento.putString(key, Integer.toString(value));
    }

    public void putLong(String key, long value) {
        memento.putString(key, Long.toString(value));
    }

    public void remove(String key) {
        memento.removeString(key);
    }

    /**
     * Detaches this node's store from its parent's store by name, which makes the parent's node
     * listeners report a removal. A root node, or one whose parent is not this adapter type, is
     * left in place.
     */
    public void removeNode() throws BackingStoreException {
        if (parent instanceof StringStoreToPreferencesAdapter) {
            StringStoreToPreferencesAdapter castParent = (StringStoreToPreferencesAdapter) parent;
            castParent.memento.removeChild(name);
        }
    }

    public void sync() throws BackingStoreException {
        // do nothing
    }

    public void clear() throws BackingStoreException {
        // do nothing
    }

    public void flush() throws BackingStoreException {
        // do nothing
    }

    /**
     * Visits nodes depth-first, this node before its children. A visitor that returns false makes
     * the walk skip this node's children, but siblings are still visited.
     */
    public void accept(IPreferenceNodeVisitor visitor)
            throws BackingStoreException {
        if (!visitor.visit(this))
            return;
        // Child names come from the store, so getChild finds existing store children and does not
        // create new ones here.
        String[] childrenNames = childrenNames();
        for (int i = 0; i < childrenNames.length; i++) {
            String name = childrenNames[i];
            IEclipsePreferences next = getChild(name);
            if (next != null) {
                next.accept(visitor);
            }
        }
    }

    /**
     * Besides listening to the store, it caches adapters for the children that already exist, so
     * that later removals find cached instances.
     */
    private void attachListeners() {
        memento.addNodeListener(storeNodeListener);
        memento.addValueListener(storeValueListener);
        String[] childNames = childrenNames();
        for (int i = 0; i < childNames.length; i++) {
            String key = childNames[i];
            initChild(key);
        }
    }

    private void detachListeners() {
        memento.removeNodeListener(storeNodeListener);
        memento.removeValueListener(storeValueListener);
        // Emptying the cache means getChild builds fresh adapters until listeners are attached
        // again.
        cachedChildren.clear();
    }

    /**
     * Uses the store's getChild rather than createChild, so a name with no store child is skipped
     * instead of being created.
     */
    private void initChild(String key) {
        StringStore child = memento.getChild(key);
        if (child != null) {
            StringStoreToPreferencesAdapter adapter = new StringStoreToPreferencesAdapter(
                    child, this, key);
            cachedChildren.put(key, adapter);
        }
    }

    public void addNodeChangeListener(INodeChangeListener listener) {
        //lazily attach the affected child nodes until somebody wants to listen
        if (!hasListeners()) {
            attachListeners();
        }
        nodeListeners.add(listener);
    }

    public void addPreferenceChangeListener(IPreferenceChangeListener listener) {
        //lazily attach the affected child nodes until somebody wants to listen
        if (!hasListeners()) {
            attachListeners();
        }
        preferenceListeners.add(listener);
    }

    public void removeNodeChangeListener(INodeChangeListener listener) {
        // The early return keeps a removal made while nothing is registered from detaching the
        // store listeners a second time.
        if (!hasListeners())
            return;

        nodeListeners.remove(listener);
        // Detaches only when both lists are empty; a remaining preference listener keeps the store
        // listeners in place.
        if (!hasListeners())
            detachListeners();
    }

    public void removePreferenceChangeListener(
            IPreferenceChangeListener listener) {
        if (!hasListeners())
            return;

        preferenceListeners.remove(listener);
        if (!hasListeners())
            detachListeners();
    }

    /**
     * True if either list has an entry.
     */
    private boolean hasListeners() {
        if (preferenceListeners.isEmpty() && nodeListeners.isEmpty())
            return false;
        else
            return true;
    }

}
