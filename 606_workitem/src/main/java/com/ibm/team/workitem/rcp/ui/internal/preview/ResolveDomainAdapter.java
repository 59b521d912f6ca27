/*
 * Turns preview inputs into fully resolved auditable items. It accepts item references, auditable
 * handles, or adaptables that adapt to an auditable handle. Each branch finds a handle, takes its
 * repository from the handle's origin, and fetches the item through that repository's auditable
 * client with a full profile of the handle's item type. Inputs that yield no handle give null, a
 * permission failure hands back the input unchanged, and any other repository failure is logged
 * and gives null.
 */
package com.ibm.team.workitem.rcp.ui.internal.preview;

import com.ibm.team.jface.preview.DomainAdapter;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.IReference;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin;

import org.eclipse.core.runtime.IAdaptable;

public abstract class ResolveDomainAdapter extends DomainAdapter {

	/**
	 * The branch order matters: references are checked first, so a reference that is also
	 * adaptable is resolved through its referenced item and never through getAdapter.
	 */
	protected Object convertToDomainObject(Object object) {
		try {
			if (object instanceof IReference && ((IReference) object).isItemReference()) {
				IItemHandle handle = ((IItemReference) object).getReferencedItem();
				if (handle instanceof IAuditableHandle) {
					// Assumes the handle's origin is an ITeamRepository; the same cast is repeated
					// in each branch.
					ITeamRepository teamRepository = (ITeamRepository) handle.getOrigin();
					IAuditableClient auditableClient = (IAuditableClient) teamRepository.getClientLibrary(IAuditableClient.class);
					return auditableClient.resolveAuditable((IAuditableHandle) handle, ItemProfile.createFullProfile(handle.getItemType()), null);
				}
				// A reference to a non-auditable item, or a URI reference, cannot be resolved here
				// and gives null.
				return null;
			}
			else if (object instanceof IAuditableHandle) {
				IAuditableHandle handle = (IAuditableHandle) object;
				IAuditableClient auditableClient = (IAuditableClient) ((ITeamRepository) handle.getOrigin()).getClientLibrary(IAuditableClient.class);
				return auditableClient.resolveAuditable(handle, ItemProfile.createFullProfile(handle.getItemType()), null);
			}
			else if (object instanceof IAdaptable) {
				IAuditableHandle handle = (IAuditableHandle) ((IAdaptable) object).getAdapter(IAuditableHandle.class);
				if (handle == null) {
					return null;
				}
				IAuditableClient auditableClient = (IAuditableClient) ((ITeamRepository) handle.getOrigin()).getClientLibrary(IAuditableClient.class);
				return auditableClient.resolveAuditable(handle, ItemProfile.createFullProfile(handle.getItemType()), null);
			}
			return null;
		} catch (PermissionDeniedException e) {
			// PermissionDeniedException is caught before its TeamRepositoryException supertype, so
			// a denied read returns the raw input and is not logged.
			return object;
		} catch (TeamRepositoryException x) {
			WorkItemRCPUIPlugin.getDefault().log(Messages.ResolveDomainAdapter_EXCEPTION_CONVERTING_DOMAIN_OBJECT, x);
			return null;
		}
	}

	/**
	 * Text shown in place of an item the current user may not read.
	 */
	protected String permissionDenied() {
		return Messages.ResolveDomainAdapter_PERMISSION_DENIED;
	}

}
