/*
 * Writes four snapshot id kinds into an IMemento. Each is stored as the repository URI under
 * "repo" plus either the UUID of its item or, for a namespace set, the list of its namespaces. The
 * keys here differ from the namespace format ("baseline" rather than "baselineId"), so the two
 * formats are not interchangeable. The baseline-set overload returns its class name and the others
 * return null.
 */
package com.ibm.team.internal.filesystem.ui.adapters.persistance;

import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.client.internal.snapshot.BaselineId;
import com.ibm.team.filesystem.client.internal.snapshot.BaselineSetId;
import com.ibm.team.filesystem.client.internal.snapshot.NamespaceSetId;
import com.ibm.team.filesystem.client.internal.snapshot.WorkspaceId;
import com.ibm.team.repository.rcp.ui.internal.utils.MementoUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.ui.IMemento;

public class SnapshotIdPersistence {

    private static final String REPO_ID = "repo"; //$NON-NLS-1$
    private static final String BASELINE_ID = "baseline"; //$NON-NLS-1$
    private static final String BASELINE_SET_ID = "baselineSet"; //$NON-NLS-1$
    private static final String NAMESPACES_ID = "namespaces"; //$NON-NLS-1$
    private static final String WORKSPACE_ID = "workspace"; //$NON-NLS-1$

    public static String saveState(BaselineSetId toSave, IMemento memento) {
        // The UUID comes from the item id inside the object returned by getId(), not from getId()
        // itself.
        ItemPersistence.putUUID(memento, BASELINE_SET_ID, toSave.getId().getItemId().getItemUUID());
        ItemPersistence.putRepository(memento, REPO_ID, toSave.getRepository());
        return BaselineSetId.class.getName();
    }

    public static String saveState(BaselineId toSave, IMemento memento) {
        ItemPersistence.putRepository(memento, REPO_ID, toSave.getRepository());
        ItemPersistence.putUUID(memento, BASELINE_ID, toSave.getId().getItemId().getItemUUID());
        return null;
    }

    public static String saveState(NamespaceSetId toSave, IMemento memento) {
        ItemPersistence.putRepository(memento, REPO_ID, toSave.getRepository());

        List<ItemNamespace> namespaceList = new ArrayList<ItemNamespace>();
        // The namespaces are copied into a new ArrayList, and MementoUtil.saveList receives that
        // copy under "namespaces".
        namespaceList.addAll(toSave.getNamespaces());
        MementoUtil.saveList(memento, NAMESPACES_ID, namespaceList);

        return null;
    }

    public static String saveState(WorkspaceId toSave, IMemento memento) {
        ItemPersistence.putRepository(memento, REPO_ID, toSave.getRepository());
        ItemPersistence.putUUID(memento, WORKSPACE_ID, toSave.getId().getItemId().getItemUUID());
        return null;
    }
}
