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
 * An implementation of Preferences API on top of the heirarchical preference
 * persistence API in {@link StringStore}. This class bridges the preferences API so
 * that it can support hierarchies of values that are enabled by StringStore,
 * and which are thinly supported via the flat keyspace in Preferences.
 */
public class StringStoreToPreferencesAdapter implements Preferences, IEclipsePreferences {

	private static final String SEPARATOR = "/"; //$NON-NLS-1$

	private Preferences parent;

	private StringStore memento;

	private String cachedAbsolutePath;

	private String name;

	private Map cachedChildren = new HashMap();

	private List nodeListeners = new ArrayList();

	private List preferenceListeners = new ArrayList();

	private IPreferenceChangeListener childPreferenceChangeListener;

	/**
	 * Caches the new child with initChild before looking it up, so getChild returns that cached
	 * adapter and listeners get the same instance the cache holds.
	 */
	private StringStore.NodeListener storeNodeListener = new StringStore.NodeListener() {
		public void childAdded(StringStore parent, String added) {
			initChild(added);
			IEclipsePreferences node = getChild(added);
			NodeChangeEvent event = new NodeChangeEvent(StringStoreToPreferencesAdapter.this, node);
			Iterator iter = nodeListeners.iterator();
			while (iter.hasNext()) {
				INodeChangeListener listener = (INodeChangeListener) iter.next();
				listener.added(event);
			}
		}

		// The node is looked up before it is dropped from the cache, so the removal event still
		// carries it.
		public void childRemoved(StringStore parent, String removed) {
			IEclipsePreferences node = getChild(removed);
			cachedChildren.remove(node.name());
			NodeChangeEvent event = new NodeChangeEvent(StringStoreToPreferencesAdapter.this, node);
			Iterator iter = nodeListeners.iterator();
			while (iter.hasNext()) {
				INodeChangeListener listener = (INodeChangeListener) iter.next();
				listener.removed(event);
			}
		}
	};

	/**
	 * Store value changes are passed on to preference listeners with the same key, old value and
	 * new value.
	 */
	private StringStore.ValueListener storeValueListener = new StringStore.ValueListener() {
		public void changed(StringStore.StoreChangeEvent storeEvent) {
			PreferenceChangeEvent event = new PreferenceChangeEvent(StringStoreToPreferencesAdapter.this, storeEvent
					.getKey(), storeEvent.getOldValue(), storeEvent.getNewValue());
			Iterator iter = preferenceListeners.iterator();
			while (iter.hasNext()) {
				IPreferenceChangeListener listener = (IPreferenceChangeListener) iter.next();
				listener.preferenceChange(event);
			}
		}
	};

	/**
	 * Create the root of the tree
	 * 
	 * @param toWrap the store to wrap
	 */
	public StringStoreToPreferencesAdapter(StringStore toWrap) {
		// The root has no parent and uses the separator as its name.
		this(toWrap, null, SEPARATOR);
	}

	/**
	 * Create a child node of the tree
	 * 
	 * @param toWrap the store to wrap
	 * @param parent the parent node
	 * @param name the name of the preferences node
	 */
	public StringStoreToPreferencesAdapter(StringStore toWrap, StringStoreToPreferencesAdapter parent, String name) {
		this.parent = parent;
		this.memento = toWrap;
		this.name = name;
	}

	/**
	 * Returns this node's absolute path. This is the concatenation of all of
	 * this node's ancestors' names separated by forward slash ('/'). The root
	 * node's absolute path is <code>"/"</code>.
	 * 
	 * @return this node's absolute path name
	 */
	public String absolutePath() {
		// The path is built once and cached. The root yields "/", its child "a" yields "/a" with
		// no doubled slash, and a grandchild "b" yields "/a/b".
		if (cachedAbsolutePath == null) {
			if (parent == null) {
				cachedAbsolutePath = SEPARATOR;
			} else {
				String parentPath = parent.absolutePath();
				if (parentPath.endsWith(SEPARATOR)) {
					cachedAbsolutePath = parentPath + name();
				} else {
					cachedAbsolutePath = parentPath + SEPARATOR + name();
				}
			}
		}
		return cachedAbsolutePath;
	}

	/**
	 * Returns a list of this node's direct child names.
	 * 
	 * @return the array of this node's children's names.
	 */
	public String[] childrenNames() {
		return memento.childrenNames();
	}

	/**
	 * Returns the string associated with this key. If there is no current
	 * association for this key, this method will return the specified default
	 * value.
	 * 
	 * @param key key to get value for
	 * @param def default to return if can't retrieve current value
	 * @return the string associated with this key
	 */
	public String get(String key, String def) {
		String result = memento.get(key);
		if (result == null) {
			return def;
		}
		return result;
	}

	public boolean getBoolean(String key, boolean def) {
		String result = memento.get(key);
		if (result == null) {
			return def;
		}
		// Any stored text other than "true" (case ignored) gives false, not the default.
		return Boolean.valueOf(result).booleanValue();
	}

	/**
	 * This method has not been implemented yet.
	 */
	public byte[] getByteArray(String key, byte[] def) {
		throw new RuntimeException("This method has not been implemented yet");
	}

	public double getDouble(String key, double def) {
		String result = memento.get(key);
		if (result == null) {
			return def;
		}
		// Stored text that does not parse falls back to the default instead of throwing. The same
		// holds for the other numeric getters.
		try {
			return Double.parseDouble(result);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public float getFloat(String key, float def) {
		String result = memento.get(key);
		if (result == null) {
			return def;
		}
		try {
			return Float.parseFloat(result);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public int getInt(String key, int def) {
		String result = memento.get(key);
		if (result == null) {
			return def;
		}
		try {
			return Integer.parseInt(result);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public long getLong(String key, long def) {
		String result = memento.get(key);
		if (result == null) {
			return def;
		}
		try {
			return Long.parseLong(result);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/**
	 * Returns a list of the keys that have preference associations in this
	 * node.
	 * 
	 * @return an array of the keys that have preference associations in this
	 *         node.
	 * @throws BackingStoreException if the underlying store does not support
	 *             listing its keys.
	 */
	public String[] keys() throws BackingStoreException {
		// The store signals that it cannot list keys with an unchecked exception, which is mapped
		// to the checked one the Preferences API declares.
		try {
			return memento.keys();
		} catch (UnsupportedOperationException e) {
			throw new BackingStoreException("Operation not supported", e);
		}
	}

	/**
	 * Returns this preference node's name, relative to its parent.
	 * 
	 * @return this preference node's name, relative to its parent.
	 */
	public String name() {
		return name;
	}

	/**
	 * Resolves one segment per call. For "a/b/c" the child is "a" and the rest "b/c" is resolved
	 * on that child. A leading "/" restarts from the root, and an empty rest returns the node
	 * reached, so "a/" gives "a".
	 */
	public Preferences node(String pathName) {
		if (pathName.length() == 0) {
			//empty path name was specified 
			return this;
		}
		int separatorIdx = pathName.indexOf(SEPARATOR);
		if (separatorIdx == 0) {
			//absolute path, resolve from the root
			return getRoot().node(pathName.substring(1));
		}
		String childName = pathName;
		String remain = ""; //$NON-NLS-1$
		if (separatorIdx != -1) {
			//extract child name
			childName = pathName.substring(0, separatorIdx);
			//extract remaining path name 
			remain = pathName.substring(separatorIdx + 1, pathName.length());
		}
		return getChild(childName).node(remain);
	}

	/**
	 * The cache is only filled by initChild while listeners are attached. Otherwise every call
	 * builds a new adapter over memento.createChild, and that adapter is not cached.
	 */
	private IEclipsePreferences getChild(String childName) {
		IEclipsePreferences result = (IEclipsePreferences) cachedChildren.get(childName);
		if (result == null) {
			StringStore child = memento.createChild(childName);
			if (child != null) {
				result = new StringStoreToPreferencesAdapter(child, this, childName);
			}
		}
		return result;
	}

	private Preferences getRoot() {
		Preferences current = this;
		while (current.parent() != null) {
			current = current.parent();
		}
		return current;
	}

	/**
	 * Returns true if the named node exists.
	 * 
	 * @param pathName path name of node
	 * @return true if the named node exists.
	 */
	public boolean nodeExists(String pathName) throws BackingStoreException {
		// Same path walk as node(), but it uses memento.getChild and answers false on a null child
		// instead of going through getChild.
		if (pathName.length() == 0) {
			//empty path name was specified 
			return true;
		}
		int separatorIdx = pathName.indexOf(SEPARATOR);
		if (separatorIdx == 0) {
			//absolute path, resolve from the root
			return getRoot().nodeExists(pathName.substring(1));
		}
		String childName = pathName;
		String remain = ""; //$NON-NLS-1$
		if (separatorIdx != -1) {
			//extract child name
			childName = pathName.substring(0, separatorIdx);
			//extract remaining path name 
			remain = pathName.substring(separatorIdx + 1, pathName.length());
		}
		StringStore child = memento.getChild(childName);
		if (child == null) {
			return false;
		}
		return new StringStoreToPreferencesAdapter(child, this, childName).nodeExists(remain);
	}

	/**
	 * Returns this node's parent, or null if this is the root node.
	 * 
	 * @return this node's parent, or null if this is the root node.
	 */
	public Preferences parent() {
		return parent;
	}

	public void put(String key, String value) {
		memento.putString(key, value);
	}

	public void putBoolean(String key, boolean value) {
		memento.putString(key, Boolean.toString(value));
	}

	/**
	 * This method has not been implemented yet.
	 */
	public void putByteArray(String key, byte[] value) {
		throw new RuntimeException("This method has not been implemented yet");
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
	 * Only the parent's store is told to drop this child. The root has no parent, so the call does
	 * nothing there.
	 */
	public void removeNode() throws BackingStoreException {
		if (parent instanceof StringStoreToPreferencesAdapter) {
			StringStoreToPreferencesAdapter castParent = (StringStoreToPreferencesAdapter) parent;
			castParent.memento.removeChild(name);
		}
	}

	/**
	 * Does nothing.
	 */
	public void sync() throws BackingStoreException {
	}

	/**
	 * Does nothing.
	 */
	public void clear() throws BackingStoreException {
	}

	/**
	 * Does nothing.
	 */
	public void flush() throws BackingStoreException {
	}

	/**
	 * A visitor returning false skips this node's whole subtree. Children for which getChild gives
	 * null are skipped.
	 */
	public void accept(IPreferenceNodeVisitor visitor) throws BackingStoreException {
		if (!visitor.visit(this)) {
			return;
		}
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
	 * Existing children are cached up front so later removal events and lookups find the same
	 * adapter instances.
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

	/**
	 * Clearing the cache means that, once no one listens, children are again built fresh on each
	 * lookup.
	 */
	private void detachListeners() {
		memento.removeNodeListener(storeNodeListener);
		memento.removeValueListener(storeValueListener);
		cachedChildren.clear();
	}

	private void initChild(String key) {
		StringStore child = memento.getChild(key);
		if (child != null) {
			StringStoreToPreferencesAdapter adapter = new StringStoreToPreferencesAdapter(child, this, key);
			cachedChildren.put(key, adapter);
		}
	}

	/**
	 * Store listeners are shared by both listener kinds and attached only when the first listener
	 * of either kind arrives.
	 */
	public void addNodeChangeListener(INodeChangeListener listener) {
		if (!hasListeners()) {
			attachListeners();
		}
		nodeListeners.add(listener);
	}

	public void addPreferenceChangeListener(IPreferenceChangeListener listener) {
		if (!hasListeners()) {
			attachListeners();
		}
		preferenceListeners.add(listener);
	}

	/**
	 * The early return keeps detachListeners from running again when nothing is registered.
	 * Detaching happens once the last listener of either kind is gone.
	 */
	public void removeNodeChangeListener(INodeChangeListener listener) {
		if (!hasListeners()) {
			return;
		}
		nodeListeners.remove(listener);
		if (!hasListeners()) {
			detachListeners();
		}
	}

	public void removePreferenceChangeListener(IPreferenceChangeListener listener) {
		if (!hasListeners()) {
			return;
		}
		preferenceListeners.remove(listener);
		if (!hasListeners()) {
			detachListeners();
		}
	}

	private boolean hasListeners() {
		if (preferenceListeners.isEmpty() && nodeListeners.isEmpty()) {
			return false;
		}
		return true;
	}
}
