/*
 * Describes one share of a sandbox: the component and the context it belongs to, each by item id
 * and name; the repository, by id and URL; its path; and the sandbox path. Each accessor pair
 * reads and writes one ShareDTO feature of the core package in EMF's dynamic storage. Some
 * properties, such as the workspace-context flag and the root versionable item id and type, have
 * setters only.
 */
package com.ibm.team.filesystem.common.internal.rest.client.core.impl;

import com.ibm.team.filesystem.common.internal.rest.client.core.FilesystemRestClientDTOcorePackage;
import com.ibm.team.filesystem.common.internal.rest.client.core.PathDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.ShareDTO;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOcorePackage.getShareDTO()).
 */
public class ShareDTOImpl extends DynamicEObjectImpl implements ShareDTO {

	public ShareDTOImpl() {
		this(FilesystemRestClientDTOcorePackage.eINSTANCE.getShareDTO());
	}

	protected ShareDTOImpl(EClass eClass) {
		super(eClass);
	}

	public String getComponentItemId() {
		return (String) eGet(FilesystemRestClientDTOcorePackage.eINSTANCE.getShareDTO_ComponentItemId(), true);
	}

	public void setComponentItemId(String value) {
		eSet(FilesystemRestClientDTOcorePackage.eINSTANCE.getShareDTO_ComponentItemId(), value);
	}

	public String getComponentName() {
		return (String) eGet(FilesystemRestClientDTOcorePackage.eINSTANCE.getShareDTO_ComponentName(), true);
	}

	public void setComponentName(String value) {
		eSet(FilesystemRestClientDTOcorePackage.eINSTANCE.getShareDTO_ComponentName(), value);
	}

	public String getContextItemId() {
		return (String) eGet(FilesystemRestClientDTOcorePackage.eINSTANCE.getShareDTO_ContextItemId(), true);
	}

	public void setContextItemId(String value) {
		eSet(FilesystemRestClientDTOcorePackage.eINSTANCE.getShareDTO_ContextItemId(), value);
	}

	public String getContextName() {
		return (String) eGet(FilesystemRestClientDTOcorePackage.eINSTANCE.getShareDTO_ContextName(), true);
	}

	public void setContextName(String value) {
		eSet(FilesystemRestClientDTOcorePackage.eINSTANCE.getShareDTO_ContextName(), value);
	}

	/**
	 * No getter exists in this class, so the flag can only be read reflectively through eGet with
	 * the same feature; the boolean is autoboxed before it is stored.
	 */
	public void setIsWorkspaceContext(boolean value) {
		eSet(FilesystemRestClientDTOcorePackage.eINSTANCE.getShareDTO_IsWorkspaceContext(), value);
	}

	public PathDTO getPath() {
		// The true argument asks EMF to resolve the referenced PathDTO if it is held as a proxy
		// before returning it.
		return (PathDTO) eGet(FilesystemRestClientDTOcorePackage.eINSTANCE.getShareDTO_Path(), true);
	}

	public void setPath(PathDTO value) {
		// Stores the given PathDTO as the reference; passing null clears it.
		eSet(FilesystemRestClientDTOcorePackage.eINSTANCE.getShareDTO_Path(), value);
	}

	public String getRepositoryId() {
		return (String) eGet(FilesystemRestClientDTOcorePackage.eINSTANCE.getShareDTO_RepositoryId(), true);
	}

	public void setRepositoryId(String value) {
		eSet(FilesystemRestClientDTOcorePackage.eINSTANCE.getShareDTO_RepositoryId(), value);
	}

	public String getRepositoryURL() {
		return (String) eGet(FilesystemRestClientDTOcorePackage.eINSTANCE.getShareDTO_RepositoryURL(), true);
	}

	public void setRepositoryURL(String value) {
		eSet(FilesystemRestClientDTOcorePackage.eINSTANCE.getShareDTO_RepositoryURL(), value);
	}

	/**
	 * Item id and item type are separate features, each set on its own, so setting one leaves the
	 * other unchanged.
	 */
	public void setRootVersionableItemId(String value) {
		eSet(FilesystemRestClientDTOcorePackage.eINSTANCE.getShareDTO_RootVersionableItemId(), value);
	}

	public void setRootVersionableItemType(String value) {
		eSet(FilesystemRestClientDTOcorePackage.eINSTANCE.getShareDTO_RootVersionableItemType(), value);
	}

	/**
	 * Reads the ShareDTO feature, not the SandboxDTO one, so a share's sandbox path and its
	 * sandbox's path are independent values unless set to match.
	 */
	public String getSandboxPath() {
		return (String) eGet(FilesystemRestClientDTOcorePackage.eINSTANCE.getShareDTO_SandboxPath(), true);
	}

	public void setSandboxPath(String value) {
		eSet(FilesystemRestClientDTOcorePackage.eINSTANCE.getShareDTO_SandboxPath(), value);
	}
}
