/*
 * Holds one subcomponent addition or removal for rendering: the repository, the component handle,
 * the optionally loaded component, the kind of change and the change-set item entry that carries
 * the related change information. Fields are set only in the constructor, and equality is by value
 * rather than by identity.
 */
package com.ibm.team.internal.filesystem.ui.views.ce;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;

import org.eclipse.core.runtime.Assert;

/**
 * A renderable entry for a subcomponent-create or the deletion of a subcomponent.<br>
 * The related change information is held by the assigned fInfoFile.
 */
public class CombinedSubcomponentChangeEntry {
	private ITeamRepository fRepo;
	private IComponentHandle fComponentHandle;
    private IComponent fComponent;
	private ChangeType fChangeType;
	private CombinedChangeSetsItemEntry fInfoFile;

	public static enum ChangeType {
		Addition, Removal
	}

	public CombinedSubcomponentChangeEntry(ITeamRepository repo, IComponentHandle componentHandle,
	        IComponent component, ChangeType changeType, CombinedChangeSetsItemEntry infoFile) {
		// Every field except the component is required, and Assert.isNotNull throws on null, so
		// the null branches in hashCode and equals are never reached for objects built here.
		Assert.isNotNull(repo);
		Assert.isNotNull(componentHandle);
		Assert.isNotNull(changeType);
		Assert.isNotNull(infoFile);
		fRepo = repo;
		fComponentHandle = componentHandle;
        // can be null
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
        // Hashes the repository URI and the component item id rather than the objects themselves,
        // matching equals, so entries built from distinct repository or handle objects for the
        // same component land in the same bucket; the loaded component is left out.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((fRepo == null) ? 0 : fRepo.getRepositoryURI().hashCode());
        result = prime * result + ((fComponentHandle == null) ? 0 : fComponentHandle.getItemId().hashCode());
        result = prime * result + ((fChangeType == null) ? 0 : fChangeType.hashCode());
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

        // Handles are compared with sameItemId, so different handle instances of one component
        // count as equal; fComponent is never compared, so entries differing only in whether the
        // component was loaded are equal.
        if (fComponentHandle == null) {
            if (other.fComponentHandle != null)
                return false;
        } else if (!fComponentHandle.sameItemId(other.fComponentHandle))
            return false;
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
