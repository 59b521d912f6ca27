/*
 * Groups the out-of-sync components of one workspace under that workspace's item ID. The ID is a
 * single string attribute and the components are a many-valued feature, both held in the EMF
 * settings of the package's workspace EClass.
 */
package com.ibm.team.filesystem.common.internal.rest.client.sync.impl;

import com.ibm.team.filesystem.common.internal.rest.client.sync.FilesystemRestClientDTOsyncPackage;
import com.ibm.team.filesystem.common.internal.rest.client.sync.OutOfSyncComponentDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.OutOfSyncWorkspaceDTO;
import java.util.List;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOsyncPackage.getOutOfSyncWorkspaceDTO()).
 */
public class OutOfSyncWorkspaceDTOImpl extends DynamicEObjectImpl implements OutOfSyncWorkspaceDTO {

	public OutOfSyncWorkspaceDTOImpl() {
		this(FilesystemRestClientDTOsyncPackage.eINSTANCE.getOutOfSyncWorkspaceDTO());
	}

	protected OutOfSyncWorkspaceDTOImpl(EClass eClass) {
		super(eClass);
	}

	/**
	 * There is no setter for the list. eGet returns the object's own live EMF list, so callers add
	 * or remove components on it directly; the unchecked cast only retypes it.
	 */
	@SuppressWarnings("unchecked")
	public List<OutOfSyncComponentDTO> getComponents() {
		return (List<OutOfSyncComponentDTO>) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getOutOfSyncWorkspaceDTO_Components(), true);
	}

	public String getWorkspaceItemId() {
		return (String) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getOutOfSyncWorkspaceDTO_WorkspaceItemId(), true);
	}

	public void setWorkspaceItemId(String value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getOutOfSyncWorkspaceDTO_WorkspaceItemId(), value);
	}
}
