/*
 * Saves and restores repository identifiers in OSGi preference trees, each value under its own
 * child node of the given key. An item id node holds the item UUID plus the item type's name and
 * namespace, which are looked up again in the item type registry on load. Siloed ids add a
 * component UUID, state ids add a state UUID, and a versionable path stores its siloed id, a
 * resolved flag, a segment count and one numbered child node per segment. Each get method reads
 * exactly the keys its put method writes.
 */
package com.ibm.team.filesystem.rcp.core.internal;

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
import org.osgi.service.prefs.Preferences;

/**
 * Utilities for working with preferences
 */
public class InternalPreferencesUtil {

    /**
     * Keys used inside an item id node; saveItemId and loadItemId, and the state id methods, must
     * agree on them.
     */
    private static final String UUID_ID = "uuid"; //$NON-NLS-1$
    private static final String TYPE_NAME_ID = "type"; //$NON-NLS-1$
    private static final String TYPE_NAMESPACE_ID = "namespace"; //$NON-NLS-1$
    private static final String COMPONENT_ID = "component"; //$NON-NLS-1$
    
    /**
     * Keys for a versionable path, written directly under the node passed in; segment nodes are
     * named "0", "1" and so on beside the "item" node.
     */
    private static final String ATTR_ITEM = "item";
    private static final String ATTR_RESOLVED = "resolved";
    private static final String ATTR_SEGMENTCOUNT = "segmentCount";
    private static final String ATTR_CHILDNAME = "childName";
    
    private static final String STATE_ID = "stateid";
    
    public static <T extends IItem> ItemId<T> getItemId(Preferences pref, String key) throws CoreException {
        // Preferences.node creates the child if it does not exist, so reading an absent key yields
        // an empty node rather than null.
        Preferences child = pref.node(key);
        return loadItemId(child);
    }

    public static <T extends IItem> void putItemId(Preferences pref, String key, ItemId<T> value) {
        Preferences child = pref.node(key);
        saveItemId(child, value);
    }

    /**
     * Any CoreException raised while reading the node makes this return the default instead.
     */
    public static <T extends IItem> ItemId<T> getItemId(Preferences pref, String key, ItemId defaultValue) {
        try {
            return getItemId(pref, key);
        } catch(CoreException e) {
            return defaultValue;
        }
    }

    /**
     * The stored type is not checked against T, so the caller's type argument is taken on trust.
     */
    @SuppressWarnings("unchecked")
    private static <T extends IItem> ItemId<T> loadItemId(Preferences prefs) throws CoreException {
        UUID uuid = PreferencesUtil.getUUID(prefs, UUID_ID);
        String type = PreferencesUtil.getString(prefs, TYPE_NAME_ID);
        String typeNamespace = PreferencesUtil.getString(prefs, TYPE_NAMESPACE_ID);
        // The type is resolved from its name and namespace together, the two values saveItemId
        // writes.
        IItemType itemType = IItemType.IRegistry.INSTANCE.getItemType(type, typeNamespace);
        return new ItemId<T>(itemType, uuid);
    }

    public static <T extends IVersionable> SiloedItemId<T> getSiloedItemId(Preferences pref, String key) throws CoreException {
        Preferences child = pref.node(key);
        ItemId<T> itemId = loadItemId(child);
        // Reuses the item id layout and adds the component UUID from the same child node.
        return SiloedItemId.create(itemId.getItemType(), itemId.getItemUUID(), PreferencesUtil.getUUID(child, COMPONENT_ID));
    }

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
    
    public static VersionablePath getVersionablePath(Preferences pref, String attrVersionable) throws CoreException {
        SiloedItemId siloedItemId = InternalPreferencesUtil.getSiloedItemId(pref, ATTR_ITEM);
        boolean isResolved = PreferencesUtil.getBoolean(pref, ATTR_RESOLVED);
        // Example: a path saved with two segments has segmentCount 2, and the loop reads child
        // nodes "0" and "1" in that order.
        int segmentCount = PreferencesUtil.getInteger(pref, ATTR_SEGMENTCOUNT);
        List<VersionablePathSegment> segments = new ArrayList<VersionablePathSegment>();
        for(int idx = 0; idx < segmentCount; idx++) {
            segments.add(getPathSegment(pref, Integer.toString(idx)));
        }
        return VersionablePath.create(segments, siloedItemId, isResolved);
    }

    public static void putVersionablePath(Preferences pref, String attrVersionable, VersionablePath versionablePath) {
        InternalPreferencesUtil.putSiloedItemId(pref, ATTR_ITEM, versionablePath.getSiloedItemId());
        // The path's isAbsolute value is stored under the resolved key and read back as the third
        // argument to VersionablePath.create.
        PreferencesUtil.putBoolean(pref, ATTR_RESOLVED, versionablePath.isAbsolute());
        PreferencesUtil.putInteger(pref, ATTR_SEGMENTCOUNT, versionablePath.segmentCount());
        for(int idx = 0; idx < versionablePath.segmentCount(); idx++) {
            putPathSegment(pref, Integer.toString(idx), versionablePath.segment(idx));
        }
    }

    public static VersionablePathSegment getPathSegment(Preferences pref, String key) throws CoreException {
        Preferences prefs = pref.node(key);
        // Each segment node holds its parent's item id and the child name beneath that parent.
        return VersionablePathSegment.create((ItemId) loadItemId(prefs), PreferencesUtil.getString(prefs, ATTR_CHILDNAME));
    }

    public static void putPathSegment(Preferences pref, String attribute, VersionablePathSegment segment) {
        Preferences prefs = pref.node(attribute);
        saveItemId(prefs, segment.getParent());
        PreferencesUtil.putString(prefs, ATTR_CHILDNAME, segment.lastSegment());
    }

    /**
     * Reads the same layout as an item id node plus the state UUID stored by putStateId.
     */
    public static StateId getStateId(Preferences savedState, String string) throws CoreException {
        
        Preferences prefs = savedState.node(string);
        UUID uuid = PreferencesUtil.getUUID(prefs, UUID_ID);
        UUID stateId = PreferencesUtil.getUUID(prefs, STATE_ID);
        String type = PreferencesUtil.getString(prefs, TYPE_NAME_ID);
        String typeNamespace = PreferencesUtil.getString(prefs, TYPE_NAMESPACE_ID);
        IItemType itemType = IItemType.IRegistry.INSTANCE.getItemType(type, typeNamespace);
        return new StateId(itemType, uuid, stateId);
    }

    public static void putStateId(Preferences whereToSave, String key, StateId stateId) {
        Preferences child = whereToSave.node(key);
        PreferencesUtil.putUUID(child, UUID_ID, stateId.getItemUUID());
        PreferencesUtil.putUUID(child, STATE_ID, stateId.getStateUUID());
        child.put(TYPE_NAME_ID, stateId.getItemType().getName());
        child.put(TYPE_NAMESPACE_ID, stateId.getItemType().getNamespaceURI());
    }
}
