/*
 * Top-level holder for a list of out-of-sync workspace DTOs, each of which lists its own
 * components. The list lives in the EMF settings of the package's workspaces EClass.
 */
package com.ibm.team.filesystem.common.internal.rest.client.sync.impl;

import com.ibm.team.filesystem.common.internal.rest.client.sync.FilesystemRestClientDTOsyncPackage;
import com.ibm.team.filesystem.common.internal.rest.client.sync.OutOfSyncWorkspaceDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.OutOfSyncWorkspacesDTO;
import java.util.List;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOsyncPackage.getOutOfSyncWorkspacesDTO()).
 */
public class OutOfSyncWorkspacesDTOImpl extends DynamicEObjectImpl implements OutOfSyncWorkspacesDTO {

	public OutOfSyncWorkspacesDTOImpl() {
		this(FilesystemRestClientDTOsyncPackage.eINSTANCE.getOutOfSyncWorkspacesDTO());
	}

	protected OutOfSyncWorkspacesDTOImpl(EClass eClass) {
		super(eClass);
	}

	/**
	 * Returns the object's own EMF list, so adding to it is how workspaces get attached. The
	 * unchecked cast only retypes what eGet hands back.
	 */
	@SuppressWarnings("unchecked")
	public List<OutOfSyncWorkspaceDTO> getWorkspaces() {
		return (List<OutOfSyncWorkspaceDTO>) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getOutOfSyncWorkspacesDTO_Workspaces(), true);
	}
}
