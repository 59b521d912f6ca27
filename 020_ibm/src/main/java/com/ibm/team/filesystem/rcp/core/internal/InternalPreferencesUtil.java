/*
 * Saves and restores item ids, siloed item ids, state ids and versionable paths as trees of OSGi
 * Preferences nodes. Each id lives in a child node named by the caller's key and holds a uuid plus
 * the item type's name and namespace. Siloed ids add a component UUID, and state ids add a state
 * UUID. A versionable path stores its siloed item under "item", its flags and segment count, and
 * then each segment in a child node named by its index. Each get method reads exactly the keys its
 * matching put method writes, so the two sides must change together.
 */
package com.ibm.team.filesystem.rcp.core.internal;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.common.changemodel.VersionablePath;
import com.ibm.team.filesystem.common.changemodel.VersionablePathSegment;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.core.preferences.PreferencesUtil;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.SiloedItemId;
import com.ibm.team.scm.common.internal.util.StateId;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

public class InternalPreferencesUtil {

	/**
	 * Every item-id node carries the uuid, type and namespace keys, read back by loadItemId and
	 * getStateId; if a key string changes, values already stored under the old name are no longer
	 * read.
	 */
	private final static String UUID_ID = "uuid"; //$NON-NLS-1$

	private final static String TYPE_NAME_ID = "type"; //$NON-NLS-1$

	private final static String TYPE_NAMESPACE_ID = "namespace"; //$NON-NLS-1$

	private final static String COMPONENT_ID = "component"; //$NON-NLS-1$

	private static final String ATTR_ITEM = "item"; //$NON-NLS-1$

	private static final String ATTR_RESOLVED = "resolved"; //$NON-NLS-1$

	private static final String ATTR_ABSOLUTE = "absolute"; //$NON-NLS-1$

	private static final String ATTR_SEGMENTCOUNT = "segmentCount"; //$NON-NLS-1$

	private static final String ATTR_CHILDNAME = "childName"; //$NON-NLS-1$

	/**
	 * Present only in nodes written by putStateId, next to the usual uuid, type and namespace
	 * keys.
	 */
	private final static String STATE_ID = "stateid"; //$NON-NLS-1$
	
	/**
	 * Preferences.node creates the child if it does not exist, so this opens node key either way;
	 * a CoreException from reading its fields propagates to the caller.
	 */
	public static <T extends IItem> ItemId<T> getItemId(Preferences pref, String key) throws CoreException {
		Preferences child = pref.node(key);
		return loadItemId(child);
	}

	public static <T extends IItem> void putItemId(Preferences pref, String key, ItemId<T> value) {
		Preferences child = pref.node(key);
		saveItemId(child, value);
	}

	/**
	 * Returns defaultValue whenever loading throws CoreException, such as when the fields are
	 * absent or unreadable.
	 */
	public static <T extends IItem> ItemId<T> getItemId(Preferences pref, String key, ItemId defaultValue) {
		try {
			return getItemId(pref, key);
		} catch (CoreException e) {
			return defaultValue;
		}
	}

	/**
	 * Resolves the item type through the registry by name and namespace, the same pair that
	 * saveItemId writes from getName and getNamespaceURI.
	 */
	private static <T extends IItem> ItemId<T> loadItemId(Preferences prefs) throws CoreException {
		UUID uuid = PreferencesUtil.getUUID(prefs, UUID_ID);
		String type = PreferencesUtil.getString(prefs, TYPE_NAME_ID);
		String typeNamespace = PreferencesUtil.getString(prefs, TYPE_NAMESPACE_ID);
		IItemType itemType = IItemType.IRegistry.INSTANCE.getItemType(type, typeNamespace);
		return new ItemId<T>(itemType, uuid);
	}

	/**
	 * A siloed id is stored as an ordinary item id plus a component UUID in the same child node,
	 * so the item id is loaded first and then combined with the component.
	 */
	public static <T extends IVersionable> SiloedItemId<T> getSiloedItemId(Preferences pref, String key) throws CoreException {
		Preferences child = pref.node(key);
		ItemId<T> itemId = loadItemId(child);
		return SiloedItemId.create(itemId.getItemType(), itemId.getItemUUID(), PreferencesUtil.getUUID(child, COMPONENT_ID));
	}

	/**
	 * Produces the layout getSiloedItemId expects: the wrapped item id's three fields plus the
	 * component UUID, all in node key.
	 */
	public static void putSiloedItemId(Preferences pref, String key, SiloedItemId itemId) {
		Preferences child = pref.node(key);
		saveItemId(child, itemId.getItemId());
		PreferencesUtil.putUUID(child, COMPONENT_ID, itemId.getComponentUUID());
	}
	

	private static void saveItemId(Preferences child, ItemId itemId) {
		PreferencesUtil.putUUID(child, UUID_ID, itemId.getItemUUID());
		child.put(TYPE_NAME_ID, itemId.getItemType().getName());
		child.put(TYPE_NAMESPACE_ID, itemId.getItemType().getNamespaceURI());
	}

	/**
	 * Reads the path's fields directly from prefs rather than from a child node. The absolute flag
	 * defaults to false when missing. With a segmentCount of 3, the segments come from child nodes
	 * "0", "1" and "2" in that order, which matches the order putVersionablePath writes them.
	 */
	public static VersionablePath getVersionablePath(Preferences prefs) throws CoreException {
		SiloedItemId siloedItemId = getSiloedItemId(prefs, ATTR_ITEM);
		boolean isResolved = PreferencesUtil.getBoolean(prefs, ATTR_RESOLVED);
		boolean isAbsolute = prefs.getBoolean(ATTR_ABSOLUTE, false);
		int segmentCount = PreferencesUtil.getInteger(prefs, ATTR_SEGMENTCOUNT);
		List<VersionablePathSegment> segments = new ArrayList<VersionablePathSegment>();
		for (int idx = 0; idx < segmentCount; idx++) {
			segments.add(getPathSegment(prefs, idx + "")); //$NON-NLS-1$
		}
		return VersionablePath.create(segments, siloedItemId, isAbsolute, isResolved);
	}

	/**
	 * nodeExists is checked before node(key) so that a missing path returns defaultValue without
	 * creating an empty node. Bad content that raises CoreException also yields the default, but a
	 * BackingStoreException is rethrown as a FileSystemException.
	 */
	public static VersionablePath getVersionablePath(Preferences prefs, String key, VersionablePath defaultValue) throws FileSystemException {
		try {
			if (!prefs.nodeExists(key)) {
				return defaultValue;
			}
			return getVersionablePath(prefs.node(key));
		} catch (CoreException e) {
			return defaultValue;
		} catch (BackingStoreException e) {
			throw new FileSystemException(e);
		}
	}

	/**
	 * Writes into prefs itself. Readers stop at segmentCount, so index nodes left over from an
	 * earlier, longer path are never read.
	 */
	public static void putVersionablePath(Preferences prefs, VersionablePath versionablePath) {
		putSiloedItemId(prefs, ATTR_ITEM, versionablePath.getSiloedItemId());
		PreferencesUtil.putBoolean(prefs, ATTR_RESOLVED, versionablePath.isResolved());
		PreferencesUtil.putBoolean(prefs, ATTR_ABSOLUTE, versionablePath.isAbsolute());
		PreferencesUtil.putInteger(prefs, ATTR_SEGMENTCOUNT, versionablePath.segmentCount());
		for (int idx = 0; idx < versionablePath.segmentCount(); idx++) {
			putPathSegment(prefs, idx + "", versionablePath.segment(idx)); //$NON-NLS-1$
		}
	}

	/**
	 * A segment is stored as its parent's item id plus the child's name; the raw ItemId cast fits
	 * loadItemId's generic return type to create.
	 */
	public static VersionablePathSegment getPathSegment(Preferences prefs, String key) throws CoreException {
		Preferences segmentPrefs = prefs.node(key);
		return VersionablePathSegment.create((ItemId) loadItemId(segmentPrefs), PreferencesUtil.getString(segmentPrefs, ATTR_CHILDNAME));
	}

	public static void putPathSegment(Preferences prefs, String key, VersionablePathSegment segment) {
		Preferences segmentPrefs = prefs.node(key);
		saveItemId(segmentPrefs, segment.getParent());
		PreferencesUtil.putString(segmentPrefs, ATTR_CHILDNAME, segment.getName());
	}

	/**
	 * Uses the same uuid, type and namespace layout as an item id plus the stateid UUID, read
	 * inline here rather than through loadItemId.
	 */
	public static StateId getStateId(Preferences savedState, String key) throws CoreException {
		Preferences prefs = savedState.node(key);
		UUID uuid = PreferencesUtil.getUUID(prefs, UUID_ID);
		UUID stateId = PreferencesUtil.getUUID(prefs, STATE_ID);
		String type = PreferencesUtil.getString(prefs, TYPE_NAME_ID);
		String typeNamespace = PreferencesUtil.getString(prefs, TYPE_NAMESPACE_ID);
		IItemType itemType = IItemType.IRegistry.INSTANCE.getItemType(type, typeNamespace);
		return new StateId(itemType, uuid, stateId);
	}

	/**
	 * Writes the four keys that getStateId reads back from node key.
	 */
	public static void putStateId(Preferences whereToSave, String key, StateId stateId) {
		Preferences child = whereToSave.node(key);
		PreferencesUtil.putUUID(child, UUID_ID, stateId.getItemUUID());
		PreferencesUtil.putUUID(child, STATE_ID, stateId.getStateUUID());
		child.put(TYPE_NAME_ID, stateId.getItemType().getName());
		child.put(TYPE_NAMESPACE_ID, stateId.getItemType().getNamespaceURI());
	}

	
	/**
	 * Puts the path into the child node versionablePathId, the node the three-argument
	 * getVersionablePath looks up by key.
	 */
	public static void putVersionablePath(Preferences whereToSave, String versionablePathId, VersionablePath path) {
		putVersionablePath(whereToSave.node(versionablePathId), path);
	}
}
