/*
 * Compares and hashes viewer elements so that two item handles count as the same element when they
 * name the same item and come from the same repository, judged by the repository id of each
 * handle's origin. Any other object falls back to its own equals and hashCode, and hashCode
 * mirrors the equals rules so equal handles hash alike.
 */
package com.ibm.team.foundation.rcp.ui.util;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.UUID;

import org.eclipse.jface.viewers.IElementComparer;

/**
 * The <code>ItemHandleComparer</code> provides a default implementation of equals
 * and hash code for <code>IItemHandles</code> that can be used
 * so that similar item handles will hash to the same location.
 *
 *
 */
public class ItemHandleComparer implements IElementComparer {
    
    public boolean equals(Object a, Object b)
    {
        // Identical references, including both null, match before any cast is tried.
        if (a == b) {
            return true;
        } else if (a == null) {
            return false;
        } else if (a instanceof IItemHandle && b instanceof IItemHandle) {
            IItemHandle handle1 = (IItemHandle)a;
            IItemHandle handle2 = (IItemHandle)b;
            
            UUID repository1UUID = getRepositoryId(handle1);
            UUID repository2UUID = getRepositoryId(handle2);

            // A handle without an origin repository matches only another origin-less handle with
            // the same item id; one with and one without never match.
            if (repository1UUID == null) {
                if (repository2UUID == null) {
                    return handle1.sameItemId(handle2);
                }
                return false;
            } else if (repository2UUID == null) {
                return false;
            }

            return (repository1UUID.compareTo(repository2UUID) == 0) && handle1.sameItemId(handle2);
        } else {
            // Reached for non-handles or a handle paired with a non-handle; b may still be null
            // here.
            return a.equals(b);
        }
    }

    private UUID getRepositoryId(IItemHandle handle)
    {
        ITeamRepository repository = (ITeamRepository)handle.getOrigin();
        if (repository != null) {
            return (repository.getId());
        }
        return (null);
    }
             
    public int hashCode(Object element)
    {
        if (element == null) {
            return 0;
        }
        
        if (element instanceof IItemHandle) {
            IItemHandle handle = (IItemHandle)element;
            UUID teamRepositoryId = getRepositoryId(handle);
            if (teamRepositoryId != null) {
                // The two hashes are summed, and int overflow simply wraps, so equal handles
                // always share a hash.
                return (handle.getItemId().hashCode() + teamRepositoryId.hashCode());
            }
            return handle.getItemId().hashCode();
        } else {
            return element.hashCode();
        }
    }

}
