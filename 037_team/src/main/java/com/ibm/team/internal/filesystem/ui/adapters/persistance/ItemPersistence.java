/*
 * Converts item identifiers to and from IMemento string attributes. An ItemId is written flat as
 * three attributes: UUID, item type name and type namespace URI. A StateId adds its own UUID under
 * "StateId" beside those three in the same memento, while an ItemLocator writes its namespace and
 * item as two child mementos. loadState reads these back and picks the shape from a factory id
 * that must equal the fully qualified name of the class. Smaller helpers put and get single UUIDs,
 * repository URIs and component ids.
 */
package com.ibm.team.internal.filesystem.ui.adapters.persistance;

import com.ibm.team.filesystem.client.internal.namespace.ItemLocator;
import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.utils.MementoUtil;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.StateId;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.IMemento;

public class ItemPersistence {

    public static final String UUID_ID = "uuid"; //$NON-NLS-1$
    public static final String TYPE_NAME_ID = "type"; //$NON-NLS-1$
    public static final String TYPE_NAMESPACE_ID = "namespace"; //$NON-NLS-1$
    private static final String ITEM_ID = "ItemId"; //$NON-NLS-1$
    private static final String NAMESPACE_ID = "Namespace"; //$NON-NLS-1$
    public static final String STATE_ID = "StateId";//$NON-NLS-1$

    /**
     * Parses the string under elementId with UUID.valueOf; a malformed value raises
     * IllegalArgumentException, which is rethrown as a CoreException whose status is built from
     * it, so callers only have to handle CoreException.
     */
    public static UUID getUUID(IMemento memento, String elementId) throws CoreException
    {
        String uuidValue = MementoUtil.getString(memento, elementId);
        try {
            UUID uuid = UUID.valueOf(uuidValue);
            return uuid;
        } catch (IllegalArgumentException e) {
            throw new CoreException(StatusUtil.newStatus(ItemPersistence.class, e));
        }
    }

    public static ItemId loadItemId(IMemento memento) throws CoreException {

        UUID uuid = getUUID(memento, UUID_ID);

        String type = MementoUtil.getString(memento, TYPE_NAME_ID, ""); //$NON-NLS-1$
        String namespace = MementoUtil.getString(memento, TYPE_NAMESPACE_ID, ""); //$NON-NLS-1$

        // The type is looked up by the same two strings, name and namespace URI, that
        // saveState(ItemId) writes.
        IItemType itemType = IItemType.IRegistry.INSTANCE.getItemType(type, namespace);

        return new ItemId(itemType, uuid);
    }

    /**
     * Returns null when factoryId matches none of the three class names, so callers must handle a
     * null result.
     */
    public static Object loadState(IMemento memento, String factoryId) throws CoreException {

        if (factoryId.equals(ItemId.class.getName())) {
            return loadItemId(memento);
        }

        if (factoryId.equals(ItemLocator.class.getName())) {

            // The child keys "ItemId" and "Namespace" match those written by
            // saveState(ItemLocator); each child is loaded as its own type through MementoUtil.
            ItemId item = (ItemId) MementoUtil.loadRequiredChild(memento, ITEM_ID, ItemId.class);
            ItemNamespace namespace = (ItemNamespace) MementoUtil.loadRequiredChild(memento, NAMESPACE_ID, ItemNamespace.class);

            return ItemLocator.create(namespace, item);
        }

        if (factoryId.equals(StateId.class.getName())) {
            UUID stateId = ItemPersistence.getUUID(memento, STATE_ID);
            // The item fields are read from this same memento rather than from a child, because
            // saveState(StateId) writes them flat beside the state UUID.
            ItemId itemId = loadItemId(memento);

            return new StateId(itemId, stateId);
        }

        return null;
    }

    public static String saveState(ItemId theItem, IMemento memento) {

        memento.putString(UUID_ID, theItem.getItemUUID().getUuidValue());
        memento.putString(TYPE_NAME_ID, theItem.getItemType().getName());
        memento.putString(TYPE_NAMESPACE_ID, theItem.getItemType().getNamespaceURI());

        return null;
    }

    public static String saveState(ItemLocator toSave, IMemento memento) {
        MementoUtil.saveChild(memento, NAMESPACE_ID, toSave.getNamespace());
        MementoUtil.saveChild(memento, ITEM_ID, toSave.getItemId());
        return null;
    }

    public static String saveState(StateId theState, IMemento memento) throws CoreException {
        memento.putString(STATE_ID, theState.getStateUUID().getUuidValue());

        saveState(theState.getItemId(), memento);

        return null;
    }

    public static void putUUID(IMemento memento, String key, UUID itemUUID)
    {
        memento.putString(key, itemUUID.getUuidValue());
    }

    public static void putRepository(IMemento memento, String repoId, ITeamRepository repo)
    {
        memento.putString(repoId, repo.getRepositoryURI());
    }

    /**
     * A component is stored only as its UUID, so on load the item type is always fixed to
     * IComponent.ITEM_TYPE; this reads back what putComponent writes.
     */
    public static ItemId<IComponent> getComponent(IMemento memento, String id) throws CoreException
    {
        UUID componentId = getUUID(memento, id);
        return new ItemId<IComponent>(IComponent.ITEM_TYPE, componentId);
    }

    public static void putComponent(IMemento memento, String id, ItemId<IComponent> component)
    {
        memento.putString(id, component.getItemUUID().getUuidValue());
    }


}
