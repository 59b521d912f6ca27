/*
 * Writes repository identifiers and versionable paths into OSGi Preferences trees and reads them
 * back, one child node per value. An item id is stored as its UUID plus the item type's name and
 * namespace, and on load the type is looked up again in the item-type registry. Siloed ids add a
 * component UUID, state ids add a state UUID, and a path stores its item, two flags, a segment
 * count and one numbered child node per segment. Each put method has a matching get method that
 * reads the same keys, so the two must be changed together.
 */
package com.ibm.team.filesystem.rcp.core.internal;

import com.ibm.team.filesystem.common.changemodel.VersionablePath;
import com.ibm.team.filesystem.common.changemodel.VersionablePathSegment;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.core.preferences.PreferencesUtil;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.SiloedItemId;
import com.ibm.team.scm.common.internal.util.StateId;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

/**
 * Various preference utilities to complement those offered by
 * {@link PreferencesUtil}.
 */
public class InternalPreferencesUtil {

    private static final String UUID_ID = "uuid"; //$NON-NLS-1$
    private static final String TYPE_NAME_ID = "type"; //$NON-NLS-1$
    private static final String TYPE_NAMESPACE_ID = "namespace"; //$NON-NLS-1$
    private static final String COMPONENT_ID = "component"; //$NON-NLS-1$
    private static final String ATTR_ITEM = "item"; //$NON-NLS-1$
    private static final String ATTR_RESOLVED = "resolved"; //$NON-NLS-1$
    private static final String ATTR_ABSOLUTE = "absolute"; //$NON-NLS-1$
    private static final String ATTR_SEGMENTCOUNT = "segmentCount"; //$NON-NLS-1$
    private static final String ATTR_CHILDNAME = "childName"; //$NON-NLS-1$
    private static final String STATE_ID = "stateid"; //$NON-NLS-1$

    /**
     * Read an ItemId from preferences.
     * 
     * @param pref
     *            preferences to read from
     * @param key
     *            node name to identify the given dependency uuid
     * @return ItemId loaded from preferences, never <code>null</code>
     * @throws CoreException
     *             if the load fails
     */
    public static <T extends IItem> ItemId<T> getItemId(Preferences pref, String key) throws CoreException {
        // Preferences.node creates the child node if it is absent, so reading a key that was never
        // written does not fail here.
        Preferences child = pref.node(key);
        return loadItemId(child);
    }

    /**
     * @param pref
     *            the preferences to save ItemId settings to
     * @param key
     *            node name to store the given ItemId under
     * @param value
     *            the ItemId to store
     */
    public static <T extends IItem> void putItemId(Preferences pref, String key, ItemId<T> value) {
        Preferences child = pref.node(key);
        saveItemId(child, value);
    }

    /**
     * Any CoreException raised while loading is swallowed, and the caller's default is returned
     * instead.
     */
    @SuppressWarnings("unchecked")
    public static <T extends IItem> ItemId<T> getItemId(Preferences pref, String key, ItemId defaultValue) {
        try {
            return getItemId(pref, key);
        } catch (CoreException e) {
            return defaultValue;
        }
    }

    /**
     * Shared by the item-id, siloed-id and path-segment readers; it expects the uuid, type and
     * namespace keys that saveItemId writes.
     */
    @SuppressWarnings("unchecked")
    private static <T extends IItem> ItemId<T> loadItemId(final Preferences prefs) throws CoreException {
        final UUID uuid = PreferencesUtil.getUUID(prefs, UUID_ID);
        String type = PreferencesUtil.getString(prefs, TYPE_NAME_ID);
        String typeNamespace = PreferencesUtil.getString(prefs, TYPE_NAMESPACE_ID);
        final IItemType itemType = IItemType.IRegistry.INSTANCE.getItemType(type, typeNamespace);
        return new ItemId<T>(itemType, uuid);
    }

    /**
     * Reads the same node layout as getItemId plus the component UUID that putSiloedItemId writes
     * beside it.
     */
    @SuppressWarnings("unchecked")
    public static <T extends IVersionable> SiloedItemId<T> getSiloedItemId(Preferences pref, String key) throws CoreException {
        Preferences child = pref.node(key);
        ItemId<T> itemId = loadItemId(child);
        return SiloedItemId.create(itemId.getItemType(), itemId.getItemUUID(), PreferencesUtil.getUUID(child, COMPONENT_ID));
    }

    public static void putSiloedItemId(Preferences pref, String key, SiloedItemId itemId) {
        Preferences child = pref.node(key);
        saveItemId(child, itemId.getItemId());
        PreferencesUtil.putUUID(child, COMPONENT_ID, itemId.getComponentUUID());

    }

    /**
     * Only the type's name and namespace are stored, because loadItemId resolves the IItemType
     * again through the registry.
     */
    private static void saveItemId(Preferences child, ItemId itemId) {
        PreferencesUtil.putUUID(child, UUID_ID, itemId.getItemUUID());
        child.put(TYPE_NAME_ID, itemId.getItemType().getName());
        child.put(TYPE_NAMESPACE_ID, itemId.getItemType().getNamespaceURI());
    }

    public static VersionablePath getVersionablePath(final Preferences pref) throws CoreException {
        // The item id is read from the child node "item" while the other attributes are keys on
        // the path node itself.
        final SiloedItemId siloedItemId = getSiloedItemId(pref, ATTR_ITEM);
        boolean isResolved = PreferencesUtil.getBoolean(pref, ATTR_RESOLVED);
        // Unlike the resolved flag, a missing absolute key reads as false here rather than going
        // through PreferencesUtil.
        boolean isAbsolute = pref.getBoolean(ATTR_ABSOLUTE, false);
        int segmentCount = PreferencesUtil.getInteger(pref, ATTR_SEGMENTCOUNT);
        final List<VersionablePathSegment> segments = new ArrayList<VersionablePathSegment>();
        // Segments live in child nodes named by index; for a segment count of 2 the nodes "0" and
        // "1" are read, in order.
        for (int idx = 0; idx < segmentCount; idx++) {
            segments.add(getPathSegment(pref, Integer.toString(idx)));
        }
        return VersionablePath.create(segments, siloedItemId, isAbsolute, isResolved);
    }

    public static VersionablePath getVersionablePath(Preferences pref, String key, VersionablePath defaultValue) throws CoreException {
        try {
            // nodeExists is checked first because node() would create an empty node for a path
            // that was never saved.
            if (pref.nodeExists(key))
                return getVersionablePath(pref.node(key));
            return defaultValue;
        } catch (CoreException e) {
            // A stored path that cannot be loaded yields the default, while a failure of the
            // preference store itself is rethrown as a CoreException.
            return defaultValue;
        } catch (BackingStoreException e) {
            throw new CoreException(StatusUtil.newStatus(InternalPreferencesUtil.class, e));
        }
    }

    public static void putVersionablePath(Preferences pref, VersionablePath versionablePath) {

        // Writes the layout that getVersionablePath reads; the reader stops at segmentCount, so
        // any higher-numbered segment nodes left by an earlier, longer path are ignored.
        putSiloedItemId(pref, ATTR_ITEM, versionablePath.getSiloedItemId());
        PreferencesUtil.putBoolean(pref, ATTR_RESOLVED, versionablePath.isResolved());
        PreferencesUtil.putBoolean(pref, ATTR_ABSOLUTE, versionablePath.isAbsolute());
        PreferencesUtil.putInteger(pref, ATTR_SEGMENTCOUNT, versionablePath.segmentCount());
        for (int idx = 0; idx < versionablePath.segmentCount(); idx++) {
            putPathSegment(pref, Integer.toString(idx), versionablePath.segment(idx));
        }
    }

    public static VersionablePathSegment getPathSegment(Preferences pref, String key) throws CoreException {
        Preferences prefs = pref.node(key);
        // Each segment node holds its parent's item id plus the child name, written by
        // putPathSegment.
        return VersionablePathSegment.create((ItemId) loadItemId(prefs), PreferencesUtil.getString(prefs, ATTR_CHILDNAME));
    }

    public static void putPathSegment(Preferences pref, String key, VersionablePathSegment segment) {
        Preferences prefs = pref.node(key);
        saveItemId(prefs, segment.getParent());
        PreferencesUtil.putString(prefs, ATTR_CHILDNAME, segment.getName());
    }

    /**
     * Uses the same uuid, type and namespace keys as an item id, plus a "stateid" key for the
     * state UUID.
     */
    @SuppressWarnings("unchecked")
    public static StateId getStateId(Preferences savedState, String string) throws CoreException {
        final Preferences prefs = savedState.node(string);
        final UUID uuid = PreferencesUtil.getUUID(prefs, UUID_ID);
        final UUID stateId = PreferencesUtil.getUUID(prefs, STATE_ID);
        String type = PreferencesUtil.getString(prefs, TYPE_NAME_ID);
        String typeNamespace = PreferencesUtil.getString(prefs, TYPE_NAMESPACE_ID);
        final IItemType itemType = IItemType.IRegistry.INSTANCE.getItemType(type, typeNamespace);
        return new StateId(itemType, uuid, stateId);
    }

    /**
     * Must write the same keys that getStateId reads.
     */
    public static void putStateId(Preferences whereToSave, String key, StateId stateId) {
        Preferences child = whereToSave.node(key);
        PreferencesUtil.putUUID(child, UUID_ID, stateId.getItemUUID());
        PreferencesUtil.putUUID(child, STATE_ID, stateId.getStateUUID());
        child.put(TYPE_NAME_ID, stateId.getItemType().getName());
        child.put(TYPE_NAMESPACE_ID, stateId.getItemType().getNamespaceURI());
    }

    /**
     * Write a VersionablePath to preferences.
     * 
     * @param whereToSave
     *            preferences to write to
     * @param versionablePathId
     *            node name to save the given path under
     * @param path
     *            the path to save
     */
    public static void putVersionablePath(Preferences whereToSave, String versionablePathId, VersionablePath path) {
        // Stores the path in a child node named by the given id, which the three-argument
        // getVersionablePath can later find.
        putVersionablePath(whereToSave.node(versionablePathId), path);
    }

}
