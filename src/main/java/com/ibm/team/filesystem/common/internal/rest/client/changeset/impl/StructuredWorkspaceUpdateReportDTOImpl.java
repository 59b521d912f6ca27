/*
 * Adds a repository name and a repository URL to StructuredUpdateReportDTOImpl by giving it a
 * different EClass. All inherited accessors then run against that EClass, so it must contain both
 * the parent's features and the two added here.
 */
package com.ibm.team.filesystem.common.internal.rest.client.changeset.impl;

import com.ibm.team.filesystem.common.internal.rest.client.changeset.FilesystemRestClientDTOchangesetPackage;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.StructuredWorkspaceUpdateReportDTO;
import org.eclipse.emf.ecore.EClass;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOchangesetPackage.getStructuredWorkspaceUpdateReportDTO()).
 */
public class StructuredWorkspaceUpdateReportDTOImpl extends StructuredUpdateReportDTOImpl implements StructuredWorkspaceUpdateReportDTO {

	public StructuredWorkspaceUpdateReportDTOImpl() {
		this(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getStructuredWorkspaceUpdateReportDTO());
	}

	/**
	 * Forwards to the parent's protected constructor, which passes the EClass on to
	 * DynamicEObjectImpl.
	 */
	protected StructuredWorkspaceUpdateReportDTOImpl(EClass eClass) {
		super(eClass);
	}

	public void setRepositoryName(String value) {
		// The name can only be written through this class. It is stored like any other attribute
		// through eSet.
		eSet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getStructuredWorkspaceUpdateReportDTO_RepositoryName(), value);
	}

	public String getRepositoryUrl() {
		return (String) eGet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getStructuredWorkspaceUpdateReportDTO_RepositoryUrl(), true);
	}

	public void setRepositoryUrl(String value) {
		eSet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getStructuredWorkspaceUpdateReportDTO_RepositoryUrl(), value);
	}
}
