/*
 * Carries what a RepositoryFilesPicker returns: the chosen item ids, the chosen components, and
 * per-item lookups of resolved paths and owning components. Both lookups are keyed by the same
 * siloed ids that are listed in the item ids.
 */
package com.ibm.team.internal.filesystem.ui.picker;

import com.ibm.team.filesystem.common.changemodel.VersionablePath;
import com.ibm.team.filesystem.ui.wrapper.WorkspaceComponentWrapper;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.internal.util.SiloedItemId;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RepositoryFilesPickerOutput {

    private List<SiloedItemId> fItemIds;
    private List<WorkspaceComponentWrapper> fComponents;
    private Map<SiloedItemId<IVersionable>, VersionablePath> fFilePaths;
    private Map<SiloedItemId<IVersionable>, IComponent> fOwningComponent;
    
    /**
     * For callers with no path or component data; both lookups then return null for every item.
     */
    public RepositoryFilesPickerOutput(List<SiloedItemId> itemIds, List<WorkspaceComponentWrapper> components) {
    	this(itemIds, components, null, null);
    }
    
    public RepositoryFilesPickerOutput(List<SiloedItemId> itemIds, List<WorkspaceComponentWrapper> components, Map<SiloedItemId<IVersionable>, VersionablePath> filePaths, Map<SiloedItemId<IVersionable>, IComponent> owningComponents) {
        fItemIds = itemIds;
        fComponents = components;
        // Null maps are replaced by empty ones, so the getters return null instead of throwing;
        // the item and component lists are stored as given, including null.
        fFilePaths= filePaths == null ? new HashMap<SiloedItemId<IVersionable>, VersionablePath>() : filePaths;
        fOwningComponent = owningComponents == null ? new HashMap<SiloedItemId<IVersionable>, IComponent>() : owningComponents;
    }
    
    public List<SiloedItemId> getItemIds() {
    	return fItemIds;
    }
    
    public List<WorkspaceComponentWrapper> getComponents() {
        return fComponents;
    }
    
    public VersionablePath getFilePath(SiloedItemId<IVersionable> siloedItem) {
    	return fFilePaths.get(siloedItem);
    }
    
    public IComponent getOwningComponent(SiloedItemId<IVersionable> siloedItem) {
    	return fOwningComponent.get(siloedItem);
    }
}
