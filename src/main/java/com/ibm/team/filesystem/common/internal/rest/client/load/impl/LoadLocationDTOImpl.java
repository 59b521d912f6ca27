/*
 * Identifies a load location through string fields for component item id, context item id,
 * repository URL, versionable item id and versionable item type, plus a workspace-context flag.
 * Each accessor calls eGet or eSet with the feature object fetched from the package's eINSTANCE.
 * The values therefore live in the EMF settings of the LoadLocationDTO EClass, and the feature
 * names in the package impl must match.
 */
package com.ibm.team.filesystem.common.internal.rest.client.load.impl;

import com.ibm.team.filesystem.common.internal.rest.client.load.FilesystemRestClientDTOloadPackage;
import com.ibm.team.filesystem.common.internal.rest.client.load.LoadLocationDTO;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOloadPackage.getLoadLocationDTO()).
 */
public class LoadLocationDTOImpl extends DynamicEObjectImpl implements LoadLocationDTO {

	public LoadLocationDTOImpl() {
		this(FilesystemRestClientDTOloadPackage.eINSTANCE.getLoadLocationDTO());
	}

	protected LoadLocationDTOImpl(EClass eClass) {
		super(eClass);
	}

	public String getComponentItemId() {
		// An unset string feature reads as null. The cast can fail only if a non-String value was
		// stored reflectively under this feature.
		return (String) eGet(FilesystemRestClientDTOloadPackage.eINSTANCE.getLoadLocationDTO_ComponentItemId(), true);
	}

	public void setComponentItemId(String value) {
		eSet(FilesystemRestClientDTOloadPackage.eINSTANCE.getLoadLocationDTO_ComponentItemId(), value);
	}

	public String getContextItemId() {
		return (String) eGet(FilesystemRestClientDTOloadPackage.eINSTANCE.getLoadLocationDTO_ContextItemId(), true);
	}

	public void setContextItemId(String value) {
		eSet(FilesystemRestClientDTOloadPackage.eINSTANCE.getLoadLocationDTO_ContextItemId(), value);
	}

	/**
	 * eSet boxes the boolean to Boolean. The class offers no getter for it, so it is read back
	 * with eGet on getLoadLocationDTO_IsWorkspaceContext().
	 */
	public void setIsWorkspaceContext(boolean value) {
		eSet(FilesystemRestClientDTOloadPackage.eINSTANCE.getLoadLocationDTO_IsWorkspaceContext(), value);
	}

	public String getRepositoryURL() {
		return (String) eGet(FilesystemRestClientDTOloadPackage.eINSTANCE.getLoadLocationDTO_RepositoryURL(), true);
	}

	public void setRepositoryURL(String value) {
		eSet(FilesystemRestClientDTOloadPackage.eINSTANCE.getLoadLocationDTO_RepositoryURL(), value);
	}

	public String getVersionableItemId() {
		return (String) eGet(FilesystemRestClientDTOloadPackage.eINSTANCE.getLoadLocationDTO_VersionableItemId(), true);
	}

	public void setVersionableItemId(String value) {
		eSet(FilesystemRestClientDTOloadPackage.eINSTANCE.getLoadLocationDTO_VersionableItemId(), value);
	}

	public String getVersionableItemType() {
		return (String) eGet(FilesystemRestClientDTOloadPackage.eINSTANCE.getLoadLocationDTO_VersionableItemType(), true);
	}

	public void setVersionableItemType(String value) {
		eSet(FilesystemRestClientDTOloadPackage.eINSTANCE.getLoadLocationDTO_VersionableItemType(), value);
	}
}
