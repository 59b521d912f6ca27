/*
 * Resolves one repository item handle into its item, fetching either only the properties of a
 * given profile or the complete item. The handle must come from a team repository, which supplies
 * the item manager. As a job-style task, it matches a family by item id and cancels jobs whose
 * family is its handle.
 */
package com.ibm.team.apt.internal.ide.ui.util;

import com.ibm.team.apt.internal.ide.core.util.Resolver;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.ItemProfile;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.IJobManager;

/**
 * Resolve a handle to an item
 * 
 */
public class ItemResolver<E extends IItem> extends Resolver<E> {

    private IItemHandle fHandle;

    private ItemProfile fProfile;

    public ItemResolver(IItemHandle handle, ItemProfile profile) {
        // Rejects, with an IllegalArgumentException, a null handle or one not obtained from a team
        // repository, since resolve casts its origin to one.
        Assert.isLegal(handle != null && handle.getOrigin() instanceof ITeamRepository);
        fHandle = handle;
        fProfile = profile;
    }

    @SuppressWarnings("unchecked")
    @Override
    public E resolve(IProgressMonitor monitor) throws TeamRepositoryException {
        ITeamRepository repository = (ITeamRepository) fHandle.getOrigin();
        IItemManager itemManager = repository.itemManager();
        // A null profile means the complete item is fetched; otherwise only the profile's
        // properties.
        if (fProfile != null) {
            return (E) itemManager.fetchPartialItem(fHandle, 0, fProfile.getProperties(), monitor);
        }
        return (E) itemManager.fetchCompleteItem(fHandle, 0, monitor);
    }

    public boolean belongsTo(Object family) {
        // Matching compares item ids, so a different handle object for the same item still counts
        // as the same family.
        if (family instanceof IItemHandle) {
            return fHandle.sameItemId((IItemHandle) family);
        }
        return false;
    }

    public void cancel(IJobManager manager) {
        manager.cancel(fHandle);
    }
}
