/*
 * Carries three lists of PathDTO references, split by resource kind, and one list of path strings;
 * each getter reads one many-valued EMF feature of the ignores package.
 */
package com.ibm.team.filesystem.common.internal.rest.client.ignores.impl;

import com.ibm.team.filesystem.common.internal.rest.client.core.PathDTO;
import com.ibm.team.filesystem.common.internal.rest.client.ignores.FilesystemRestClientDTOignoresPackage;
import com.ibm.team.filesystem.common.internal.rest.client.ignores.IgnoredResourcesDTO;
import java.util.List;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOignoresPackage.getIgnoredResourcesDTO()).
 */
public class IgnoredResourcesDTOImpl extends DynamicEObjectImpl implements IgnoredResourcesDTO {

	public IgnoredResourcesDTOImpl() {
		this(FilesystemRestClientDTOignoresPackage.eINSTANCE.getIgnoredResourcesDTO());
	}

	protected IgnoredResourcesDTOImpl(EClass eClass) {
		super(eClass);
	}

	@SuppressWarnings("unchecked")
	public List<PathDTO> getIgnoredFiles() {
		// Like the other getters, this returns the live EMF list, never a copy, so filling the DTO
		// means adding to these lists.
		return (List<PathDTO>) eGet(FilesystemRestClientDTOignoresPackage.eINSTANCE.getIgnoredResourcesDTO_IgnoredFiles(), true);
	}

	@SuppressWarnings("unchecked")
	public List<PathDTO> getIgnoredFolders() {
		return (List<PathDTO>) eGet(FilesystemRestClientDTOignoresPackage.eINSTANCE.getIgnoredResourcesDTO_IgnoredFolders(), true);
	}

	@SuppressWarnings("unchecked")
	public List<PathDTO> getIgnoredSymbolicLinks() {
		return (List<PathDTO>) eGet(FilesystemRestClientDTOignoresPackage.eINSTANCE.getIgnoredResourcesDTO_IgnoredSymbolicLinks(), true);
	}

	@SuppressWarnings("unchecked")
	public List<String> getUnknownPaths() {
		// unknownPaths is a many-valued string attribute, so its list holds String values rather
		// than model objects.
		return (List<String>) eGet(FilesystemRestClientDTOignoresPackage.eINSTANCE.getIgnoredResourcesDTO_UnknownPaths(), true);
	}
}
