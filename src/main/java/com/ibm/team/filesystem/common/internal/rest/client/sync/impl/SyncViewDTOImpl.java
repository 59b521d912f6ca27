/*
 * Root of a sync view: holds a list of workspace sync DTOs, each with its own components, in the
 * EMF settings of the package's sync view EClass.
 */
package com.ibm.team.filesystem.common.internal.rest.client.sync.impl;

import com.ibm.team.filesystem.common.internal.rest.client.sync.FilesystemRestClientDTOsyncPackage;
import com.ibm.team.filesystem.common.internal.rest.client.sync.SyncViewDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.WorkspaceSyncDTO;
import java.util.List;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOsyncPackage.getSyncViewDTO()).
 */
public class SyncViewDTOImpl extends DynamicEObjectImpl implements SyncViewDTO {

	public SyncViewDTOImpl() {
		this(FilesystemRestClientDTOsyncPackage.eINSTANCE.getSyncViewDTO());
	}

	protected SyncViewDTOImpl(EClass eClass) {
		super(eClass);
	}

	/**
	 * Returns the live list rather than a copy, so workspaces are attached by adding to it.
	 */
	@SuppressWarnings("unchecked")
	public List<WorkspaceSyncDTO> getWorkspaces() {
		return (List<WorkspaceSyncDTO>) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getSyncViewDTO_Workspaces(), true);
	}
}
