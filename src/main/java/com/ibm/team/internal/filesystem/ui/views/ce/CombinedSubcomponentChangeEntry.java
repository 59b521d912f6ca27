/*
 * Records a component that a change adds or removes, together with its repository, handle, the
 * component if one was supplied, and the item entry it was found through. Equality and hashing use
 * the repository URI, the component's item id, the change type and the item entry, which itself
 * compares by item id.
 */
package com.ibm.team.internal.filesystem.ui.views.ce;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;

import org.eclipse.core.runtime.Assert;

public class CombinedSubcomponentChangeEntry {
    
    /**
     * The two kinds of subcomponent change: the component is added or removed.
     */
    public static enum ChangeType {
        Addition, Removal
    }

    private ITeamRepository fRepo;
    private IComponentHandle fComponentHandle;
    private IComponent fComponent;
    private ChangeType fChangeType;
    private CombinedChangeSetsItemEntry fInfoFile;

    public CombinedSubcomponentChangeEntry(ITeamRepository repo, IComponentHandle componentHandle,
            IComponent component, ChangeType changeType, CombinedChangeSetsItemEntry infoFile) {
        // Repository, handle, change type and item entry are required, and only the component may
        // be null.
        Assert.isNotNull(repo);
        Assert.isNotNull(componentHandle);
        Assert.isNotNull(changeType);
        Assert.isNotNull(infoFile);
        fRepo = repo;
        fComponentHandle = componentHandle;
        fComponent = component;
        fChangeType = changeType;
        fInfoFile = infoFile;
    }

    public ITeamRepository getRepository() {
        return fRepo;
    }

    public IComponentHandle getComponentHandle() {
        return fComponentHandle;
    }

    public IComponent getComponent() {
        return fComponent;
    }

    public ChangeType getChangeType() {
        return fChangeType;
    }
    
    public CombinedChangeSetsItemEntry getInfoFileEntry() {
        return fInfoFile;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // The repository is hashed by its URI, matching equals, which compares URIs rather than
        // repository objects.
        result = prime * result + ((fRepo == null) ? 0 : fRepo.getRepositoryURI().hashCode());
        result = prime * result + ((fComponentHandle == null) ? 0 : fComponentHandle.getItemId().hashCode());
        result = prime * result + ((fChangeType == null) ? 0 : fChangeType.hashCode());
        // The item entry contributes only its item id's hash, so two entries for the same item
        // count as the same.
        result = prime * result + ((fInfoFile == null) ? 0 : fInfoFile.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        CombinedSubcomponentChangeEntry other = (CombinedSubcomponentChangeEntry) obj;        
        if (fRepo == null) {
            if (other.fRepo != null)
                return false;
        } else if (!fRepo.getRepositoryURI().equals(other.fRepo.getRepositoryURI()))
            return false;
        if (fComponentHandle == null) {
            if (other.fComponentHandle != null)
                return false;
        } else if (!fComponentHandle.sameItemId((other.fComponentHandle)))
            return false;
        // The change type is an enum, so a reference comparison is enough.
        if (fChangeType != other.fChangeType)
            return false;
        if (fInfoFile == null) {
            if (other.fInfoFile != null)
                return false;
        } else if (!fInfoFile.equals(other.fInfoFile))
            return false;
        return true;
    }
}
