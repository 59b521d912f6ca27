/*
 * Gives typed access to a ShareOverlapDTO. Three string attributes and the single root reference
 * have getter/setter pairs. overlappingRoots and overlappingShares are lists edited in place
 * through their getters. Every accessor reads its feature from
 * FilesystemRestClientDTOsharePackage.eINSTANCE and delegates to eGet or eSet on this dynamic
 * object.
 */
package com.ibm.team.filesystem.common.internal.rest.client.share.impl;

import com.ibm.team.filesystem.common.internal.rest.client.core.ShareDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.ShareableDTO;
import com.ibm.team.filesystem.common.internal.rest.client.share.FilesystemRestClientDTOsharePackage;
import com.ibm.team.filesystem.common.internal.rest.client.share.ShareOverlapDTO;
import java.util.List;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOsharePackage.getShareOverlapDTO()).
 */
public class ShareOverlapDTOImpl extends DynamicEObjectImpl implements ShareOverlapDTO {

	public ShareOverlapDTOImpl() {
		this(FilesystemRestClientDTOsharePackage.eINSTANCE.getShareOverlapDTO());
	}

	/**
	 * Subclasses pass another EClass. The public constructor uses the share package's
	 * getShareOverlapDTO().
	 */
	protected ShareOverlapDTOImpl(EClass eClass) {
		super(eClass);
	}

	public String getComponentItemId() {
		// componentItemId is an ESTRING attribute, so the value is a String and an unset attribute
		// reads as null.
		return (String) eGet(FilesystemRestClientDTOsharePackage.eINSTANCE.getShareOverlapDTO_ComponentItemId(), true);
	}

	public void setComponentItemId(String value) {
		eSet(FilesystemRestClientDTOsharePackage.eINSTANCE.getShareOverlapDTO_ComponentItemId(), value);
	}

	@SuppressWarnings("unchecked")
	public List<ShareableDTO> getOverlappingRoots() {
		// Returns the object's own list, so callers add or remove ShareableDTOs on it directly. No
		// setter exists for this feature.
		return (List<ShareableDTO>) eGet(FilesystemRestClientDTOsharePackage.eINSTANCE.getShareOverlapDTO_OverlappingRoots(), true);
	}

	@SuppressWarnings("unchecked")
	public List<ShareDTO> getOverlappingShares() {
		return (List<ShareDTO>) eGet(FilesystemRestClientDTOsharePackage.eINSTANCE.getShareOverlapDTO_OverlappingShares(), true);
	}

	public String getRepositoryURL() {
		return (String) eGet(FilesystemRestClientDTOsharePackage.eINSTANCE.getShareOverlapDTO_RepositoryURL(), true);
	}

	public void setRepositoryURL(String value) {
		eSet(FilesystemRestClientDTOsharePackage.eINSTANCE.getShareOverlapDTO_RepositoryURL(), value);
	}

	public ShareableDTO getRoot() {
		// Single-valued reference to a core-package ShareableDTO. Passing true resolves a proxy
		// before the cast.
		return (ShareableDTO) eGet(FilesystemRestClientDTOsharePackage.eINSTANCE.getShareOverlapDTO_Root(), true);
	}

	public void setRoot(ShareableDTO value) {
		eSet(FilesystemRestClientDTOsharePackage.eINSTANCE.getShareOverlapDTO_Root(), value);
	}

	public String getWorkspaceItemId() {
		return (String) eGet(FilesystemRestClientDTOsharePackage.eINSTANCE.getShareOverlapDTO_WorkspaceItemId(), true);
	}

	public void setWorkspaceItemId(String value) {
		eSet(FilesystemRestClientDTOsharePackage.eINSTANCE.getShareOverlapDTO_WorkspaceItemId(), value);
	}
}
