/*
 * Turns a selected object into a fully fetched repository item. convertToDomainObject accepts an
 * item reference, an auditable handle, or anything adaptable to one, and fetches the complete item
 * from the repository the handle came from.
 */
package com.ibm.team.process.internal.ide.ui;

import com.ibm.team.jface.preview.DomainAdapter;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.IReference;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IAdaptable;

public abstract class ResolveDomainAdapter extends DomainAdapter {

    protected Object convertToDomainObject(Object object) {
        try {
            // Only item references are resolved. A reference whose target is not auditable yields
            // null.
            if (object instanceof IReference && ((IReference) object).isItemReference()) {
                IItemHandle item = ((IItemReference) object).getReferencedItem();
                if (item instanceof IAuditableHandle) {
					IAuditableHandle designArea = (IAuditableHandle) item;
					ITeamRepository repo = (ITeamRepository) designArea.getOrigin();
					return repo.itemManager().fetchCompleteItem((IAuditableHandle) item, 0, null);
                }
                return null;
            }
            if (object instanceof IAuditableHandle) {
				IAuditableHandle handle = (IAuditableHandle) object;
				ITeamRepository repo = (ITeamRepository) handle.getOrigin();
				return repo.itemManager().fetchCompleteItem((IAuditableHandle) handle, 0, null);
            }
            if (!(object instanceof IAdaptable))
                return null;
            // This is the last resort: objects that neither are nor adapt to an auditable handle
            // yield null.
            IAuditableHandle handle = (IAuditableHandle) ((IAdaptable) object).getAdapter(IAuditableHandle.class);
            if (handle == null) {
                return null;
            }
            ITeamRepository repo = (ITeamRepository) handle.getOrigin();
            return repo.itemManager().fetchCompleteItem((IAuditableHandle) handle, 0, null);
        } catch (PermissionDeniedException x) {
            // Without read permission, the original object is returned unchanged instead of null.
            return object;
        } catch (TeamRepositoryException x) {
            // Other repository failures are logged and end in null.
            ProcessIdeUIPlugin.getDefault().log(Messages.ResolveDomainAdapter_ERROR_CONVERTING_DOMAIN, x);
        }
        return null;
    }

    protected String permissionDenied() {
        return Messages.ResolveDomainAdapter_PERMISSION_DENIED;
    }
}
