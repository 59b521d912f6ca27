/*
 * Describes one workspace in a sync view alongside a target workspace. It holds a component list
 * plus three pairs of strings: repository URL, item ID and name, each with a source and a target
 * version. Every accessor goes through eGet or eSet with a feature from the package singleton, so
 * the values live in the EMF settings of the workspace sync EClass. The components form a live
 * list with no setter, while each string has a getter and a setter.
 */
package com.ibm.team.filesystem.common.internal.rest.client.sync.impl;

import com.ibm.team.filesystem.common.internal.rest.client.sync.ComponentSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.FilesystemRestClientDTOsyncPackage;
import com.ibm.team.filesystem.common.internal.rest.client.sync.WorkspaceSyncDTO;
import java.util.List;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOsyncPackage.getWorkspaceSyncDTO()).
 */
public class WorkspaceSyncDTOImpl extends DynamicEObjectImpl implements WorkspaceSyncDTO {

	public WorkspaceSyncDTOImpl() {
		this(FilesystemRestClientDTOsyncPackage.eINSTANCE.getWorkspaceSyncDTO());
	}

	protected WorkspaceSyncDTOImpl(EClass eClass) {
		super(eClass);
	}

	/**
	 * Returns the object's own EMF list; components are attached by adding to it, and the
	 * unchecked cast only retypes it.
	 */
	@SuppressWarnings("unchecked")
	public List<ComponentSyncDTO> getComponents() {
		return (List<ComponentSyncDTO>) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getWorkspaceSyncDTO_Components(), true);
	}

	public String getRepositoryUrl() {
		return (String) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getWorkspaceSyncDTO_RepositoryUrl(), true);
	}

	public void setRepositoryUrl(String value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getWorkspaceSyncDTO_RepositoryUrl(), value);
	}

	/**
	 * The target side is held in its own features, so a target repository URL can differ from the
	 * source one, or stay unset while the source one is set.
	 */
	public String getTargetRepositoryUrl() {
		return (String) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getWorkspaceSyncDTO_TargetRepositoryUrl(), true);
	}

	public void setTargetRepositoryUrl(String value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getWorkspaceSyncDTO_TargetRepositoryUrl(), value);
	}

	/**
	 * Target item ID and target name are set independently; nothing here keeps them consistent
	 * with each other.
	 */
	public String getTargetWorkspaceItemId() {
		return (String) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getWorkspaceSyncDTO_TargetWorkspaceItemId(), true);
	}

	public void setTargetWorkspaceItemId(String value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getWorkspaceSyncDTO_TargetWorkspaceItemId(), value);
	}

	public String getTargetWorkspaceName() {
		return (String) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getWorkspaceSyncDTO_TargetWorkspaceName(), true);
	}

	public void setTargetWorkspaceName(String value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getWorkspaceSyncDTO_TargetWorkspaceName(), value);
	}

	public String getWorkspaceItemId() {
		return (String) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getWorkspaceSyncDTO_WorkspaceItemId(), true);
	}

	public void setWorkspaceItemId(String value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getWorkspaceSyncDTO_WorkspaceItemId(), value);
	}

	public String getWorkspaceName() {
		return (String) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getWorkspaceSyncDTO_WorkspaceName(), true);
	}

	public void setWorkspaceName(String value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getWorkspaceSyncDTO_WorkspaceName(), value);
	}
}
