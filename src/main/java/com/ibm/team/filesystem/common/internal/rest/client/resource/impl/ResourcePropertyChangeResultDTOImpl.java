/*
 * Implements ResourcePropertyChangeResultDTO as a dynamic EMF object reporting the outcome of a
 * resource property change: whether it was cancelled, the backups made to the shed, line delimiter
 * failures and out-of-sync shares. The three lists are live EMF lists, so results are gathered by
 * adding to them; only the cancelled flag has a setter.
 */
package com.ibm.team.filesystem.common.internal.rest.client.resource.impl;

import com.ibm.team.filesystem.common.internal.rest.client.changeset.BackupInShedDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.ShareDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.FilesystemRestClientDTOresourcePackage;
import com.ibm.team.filesystem.common.internal.rest.client.resource.LineDelimiterErrorDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.ResourcePropertyChangeResultDTO;
import java.util.List;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOresourcePackage.getResourcePropertyChangeResultDTO()).
 */
public class ResourcePropertyChangeResultDTOImpl extends DynamicEObjectImpl implements ResourcePropertyChangeResultDTO {

	public ResourcePropertyChangeResultDTOImpl() {
		this(FilesystemRestClientDTOresourcePackage.eINSTANCE.getResourcePropertyChangeResultDTO());
	}

	protected ResourcePropertyChangeResultDTOImpl(EClass eClass) {
		super(eClass);
	}

	@SuppressWarnings("unchecked")
	public List<BackupInShedDTO> getBackedUpToShed() {
		// Each BackupInShedDTO added to this list stays in the object, because the list is not a
		// copy.
		return (List<BackupInShedDTO>) eGet(FilesystemRestClientDTOresourcePackage.eINSTANCE.getResourcePropertyChangeResultDTO_BackedUpToShed(), true);
	}

	public boolean isCancelled() {
		// Unboxes the stored Boolean, so the value must be a Boolean for the cast to succeed.
		return ((Boolean) eGet(FilesystemRestClientDTOresourcePackage.eINSTANCE.getResourcePropertyChangeResultDTO_Cancelled(), true)).booleanValue();
	}

	public void setCancelled(boolean value) {
		eSet(FilesystemRestClientDTOresourcePackage.eINSTANCE.getResourcePropertyChangeResultDTO_Cancelled(), value);
	}

	@SuppressWarnings("unchecked")
	public List<LineDelimiterErrorDTO> getLineDelimiterFailures() {
		// Holds LineDelimiterErrorDTO entries, each of which pairs a delimiter with a share.
		return (List<LineDelimiterErrorDTO>) eGet(FilesystemRestClientDTOresourcePackage.eINSTANCE.getResourcePropertyChangeResultDTO_LineDelimiterFailures(), true);
	}

	@SuppressWarnings("unchecked")
	public List<ShareDTO> getOutOfSyncShares() {
		return (List<ShareDTO>) eGet(FilesystemRestClientDTOresourcePackage.eINSTANCE.getResourcePropertyChangeResultDTO_OutOfSyncShares(), true);
	}
}
