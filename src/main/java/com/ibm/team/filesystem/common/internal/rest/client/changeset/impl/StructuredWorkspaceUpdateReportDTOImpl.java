package com.ibm.team.filesystem.common.internal.rest.client.changeset.impl;

import com.ibm.team.filesystem.common.internal.rest.client.changeset.FilesystemRestClientDTOchangesetPackage;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.StructuredComponentUpdateReportDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.StructuredWorkspaceUpdateReportDTO;
import java.util.List;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOchangesetPackage.getStructuredWorkspaceUpdateReportDTO()).
 */
public class StructuredWorkspaceUpdateReportDTOImpl extends DynamicEObjectImpl implements StructuredWorkspaceUpdateReportDTO {

	public StructuredWorkspaceUpdateReportDTOImpl() {
		this(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getStructuredWorkspaceUpdateReportDTO());
	}

	protected StructuredWorkspaceUpdateReportDTOImpl(EClass eClass) {
		super(eClass);
	}

	@SuppressWarnings("unchecked")
	public List<StructuredComponentUpdateReportDTO> getComponents() {
		return (List<StructuredComponentUpdateReportDTO>) eGet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getStructuredWorkspaceUpdateReportDTO_Components(), true);
	}

	public boolean isHasConflicts() {
		return ((Boolean) eGet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getStructuredWorkspaceUpdateReportDTO_HasConflicts(), true)).booleanValue();
	}

	public void setHasConflicts(boolean value) {
		eSet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getStructuredWorkspaceUpdateReportDTO_HasConflicts(), value);
	}

	public String getRepositoryName() {
		return (String) eGet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getStructuredWorkspaceUpdateReportDTO_RepositoryName(), true);
	}

	public void setRepositoryName(String value) {
		eSet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getStructuredWorkspaceUpdateReportDTO_RepositoryName(), value);
	}

	public String getRepositoryUrl() {
		return (String) eGet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getStructuredWorkspaceUpdateReportDTO_RepositoryUrl(), true);
	}

	public void setRepositoryUrl(String value) {
		eSet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getStructuredWorkspaceUpdateReportDTO_RepositoryUrl(), value);
	}

	public String getWorkspaceItemId() {
		return (String) eGet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getStructuredWorkspaceUpdateReportDTO_WorkspaceItemId(), true);
	}

	public void setWorkspaceItemId(String value) {
		eSet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getStructuredWorkspaceUpdateReportDTO_WorkspaceItemId(), value);
	}

	public String getWorkspaceName() {
		return (String) eGet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getStructuredWorkspaceUpdateReportDTO_WorkspaceName(), true);
	}

	public void setWorkspaceName(String value) {
		eSet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getStructuredWorkspaceUpdateReportDTO_WorkspaceName(), value);
	}
}
