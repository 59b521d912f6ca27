/*
 * Writes the identifying fields of five namespace kinds into an Eclipse IMemento as string
 * attributes, with one static saveState overload per kind. The repository is stored as its URI
 * under "repo", and items are stored as the string form of their UUID, so only identity is
 * persisted, not item content. Era namespaces differ: the era object is written as a nested child
 * through MementoUtil. Every overload returns null.
 */
package com.ibm.team.internal.filesystem.ui.adapters.persistance;

import com.ibm.team.filesystem.client.internal.namespace.BaselineNamespace;
import com.ibm.team.filesystem.client.internal.namespace.EmptyNamespace;
import com.ibm.team.filesystem.client.internal.namespace.EraNamespace;
import com.ibm.team.filesystem.client.internal.namespace.RepositoryNamespace;
import com.ibm.team.filesystem.client.internal.namespace.WorkspaceNamespace;
import com.ibm.team.repository.rcp.ui.internal.utils.MementoUtil;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.IMemento;

public class ItemNamespacePersistence {

    /**
     * Child key for the nested era; the other keys name string attributes on the same memento.
     */
    private static final String ERA = "era";
    private static final String BASELINE_ID = "baselineId"; //$NON-NLS-1$
    private static final String REPO_ID = "repo"; //$NON-NLS-1$
    private static final String COMPONENT_ID = "component"; //$NON-NLS-1$
    private static final String WORKSPACE_ID = "workspace"; //$NON-NLS-1$

    public static String saveState(BaselineNamespace toSave, IMemento memento)
        throws CoreException
    {
        // Only the baseline's UUID is kept; its item type is not written.
        ItemPersistence.putUUID(memento, BASELINE_ID, toSave.getBaselineId().getItemUUID());
        ItemPersistence.putRepository(memento, REPO_ID, toSave.getRepository());
        return null;
    }

    public static String saveState(EmptyNamespace toSave, IMemento memento) {
        ItemPersistence.putRepository(memento, REPO_ID, toSave.getRepository());
        // putComponent here and the putUUID call for workspace namespaces both write a bare UUID
        // string under "component", so both formats share that key and value shape.
        ItemPersistence.putComponent(memento, COMPONENT_ID, toSave.getComponent());
        return null;
    }

    public static String saveState(EraNamespace toSave, IMemento memento) {
        MementoUtil.saveChild(memento, ERA, toSave.getEra());
        return null;
    }

    public static String saveState(RepositoryNamespace toSave, IMemento memento) {
        ItemPersistence.putRepository(memento, REPO_ID, toSave.getRepository());
        return null;
    }

    public static String saveState(WorkspaceNamespace toSave, IMemento memento) {
        ItemPersistence.putRepository(memento, REPO_ID, toSave.getRepository());
        ItemPersistence.putUUID(memento, WORKSPACE_ID, toSave.getWorkspaceId().getItemUUID());
        ItemPersistence.putUUID(memento, COMPONENT_ID, toSave.getComponentId().getItemUUID());
        return null;
    }
}
