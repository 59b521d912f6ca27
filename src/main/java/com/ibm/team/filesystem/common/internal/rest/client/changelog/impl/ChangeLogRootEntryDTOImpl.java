/*
 * Root node of the change log. It adds a repository id and URI, both String features of its
 * EClass, to the fields inherited from ChangeLogEntryDTOImpl.
 */
package com.ibm.team.filesystem.common.internal.rest.client.changelog.impl;

import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogRootEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.FilesystemRestClientDTOchangelogPackage;
import org.eclipse.emf.ecore.EClass;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOchangelogPackage.getChangeLogRootEntryDTO()).
 */
public class ChangeLogRootEntryDTOImpl extends ChangeLogEntryDTOImpl implements ChangeLogRootEntryDTO {

	/**
	 * Builds the object on the root EClass. Through that class's supertype, entryType and
	 * childEntries also work on it.
	 */
	public ChangeLogRootEntryDTOImpl() {
		this(FilesystemRestClientDTOchangelogPackage.eINSTANCE.getChangeLogRootEntryDTO());
	}

	protected ChangeLogRootEntryDTOImpl(EClass eClass) {
		super(eClass);
	}

	/**
	 * repositoryId and repositoryUri are independent features; neither one is derived from the
	 * other.
	 */
	public String getRepositoryId() {
		return (String) eGet(FilesystemRestClientDTOchangelogPackage.eINSTANCE.getChangeLogRootEntryDTO_RepositoryId(), true);
	}

	public void setRepositoryId(String value) {
		eSet(FilesystemRestClientDTOchangelogPackage.eINSTANCE.getChangeLogRootEntryDTO_RepositoryId(), value);
	}

	public String getRepositoryUri() {
		return (String) eGet(FilesystemRestClientDTOchangelogPackage.eINSTANCE.getChangeLogRootEntryDTO_RepositoryUri(), true);
	}

	public void setRepositoryUri(String value) {
		eSet(FilesystemRestClientDTOchangelogPackage.eINSTANCE.getChangeLogRootEntryDTO_RepositoryUri(), value);
	}
}
