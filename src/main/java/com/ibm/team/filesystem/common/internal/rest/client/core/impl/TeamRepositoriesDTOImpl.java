/*
 * Wraps a list of repository DTOs, held in the TeamRepositoriesDTO repositories feature of the
 * core package.
 */
package com.ibm.team.filesystem.common.internal.rest.client.core.impl;

import com.ibm.team.filesystem.common.internal.rest.client.core.FilesystemRestClientDTOcorePackage;
import com.ibm.team.filesystem.common.internal.rest.client.core.TeamRepositoriesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.TeamRepositoryDTO;
import java.util.List;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOcorePackage.getTeamRepositoriesDTO()).
 */
public class TeamRepositoriesDTOImpl extends DynamicEObjectImpl implements TeamRepositoriesDTO {

	public TeamRepositoriesDTOImpl() {
		this(FilesystemRestClientDTOcorePackage.eINSTANCE.getTeamRepositoriesDTO());
	}

	protected TeamRepositoriesDTOImpl(EClass eClass) {
		super(eClass);
	}

	@SuppressWarnings("unchecked")
	public List<TeamRepositoryDTO> getRepositories() {
		// Returns the live list from EMF's dynamic storage, never a copy, so repositories are
		// added by adding to it; the cast is unchecked, so element types are not checked here.
		return (List<TeamRepositoryDTO>) eGet(FilesystemRestClientDTOcorePackage.eINSTANCE.getTeamRepositoriesDTO_Repositories(), true);
	}
}
