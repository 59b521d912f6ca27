/*
 * Change-set node holding a creation time, a creator, and the work items and OSLC links tied to
 * it, all kept as EMF feature values of its EClass. The two lists have no setters: callers add to
 * or remove from the list that the getter returns.
 */
package com.ibm.team.filesystem.common.internal.rest.client.changelog.impl;

import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogChangeSetEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogOslcLinkEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogWorkItemEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.FilesystemRestClientDTOchangelogPackage;
import com.ibm.team.filesystem.common.internal.rest.client.core.ContributorDTO;
import java.util.List;
import org.eclipse.emf.ecore.EClass;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOchangelogPackage.getChangeLogChangeSetEntryDTO()).
 */
public class ChangeLogChangeSetEntryDTOImpl extends ChangeLogEntryDTOImpl implements ChangeLogChangeSetEntryDTO {

	public ChangeLogChangeSetEntryDTOImpl() {
		this(FilesystemRestClientDTOchangelogPackage.eINSTANCE.getChangeLogChangeSetEntryDTO());
	}

	protected ChangeLogChangeSetEntryDTOImpl(EClass eClass) {
		super(eClass);
	}

	/**
	 * Uses the change-set class's own creationDate feature. It is a different EAttribute from the
	 * baseline feature of the same name, because each EClass declares its own.
	 */
	public long getCreationDate() {
		return ((Long) eGet(FilesystemRestClientDTOchangelogPackage.eINSTANCE.getChangeLogChangeSetEntryDTO_CreationDate(), true)).longValue();
	}

	public void setCreationDate(long value) {
		eSet(FilesystemRestClientDTOchangelogPackage.eINSTANCE.getChangeLogChangeSetEntryDTO_CreationDate(), value);
	}

	/**
	 * A single-valued reference; true asks eGet to resolve a proxy first.
	 */
	public ContributorDTO getCreator() {
		return (ContributorDTO) eGet(FilesystemRestClientDTOchangelogPackage.eINSTANCE.getChangeLogChangeSetEntryDTO_Creator(), true);
	}

	public void setCreator(ContributorDTO value) {
		eSet(FilesystemRestClientDTOchangelogPackage.eINSTANCE.getChangeLogChangeSetEntryDTO_Creator(), value);
	}

	@SuppressWarnings("unchecked")
	public List<ChangeLogWorkItemEntryDTO> getWorkItems() {
		// For a many-valued feature, eGet returns the live EList, so edits to the returned list
		// change this DTO. The cast is unchecked because eGet's result is untyped.
		return (List<ChangeLogWorkItemEntryDTO>) eGet(FilesystemRestClientDTOchangelogPackage.eINSTANCE.getChangeLogChangeSetEntryDTO_WorkItems(), true);
	}

	@SuppressWarnings("unchecked")
	public List<ChangeLogOslcLinkEntryDTO> getOslcLinks() {
		// Behaves like getWorkItems, but the package types these elements to the OSLC-link EClass.
		return (List<ChangeLogOslcLinkEntryDTO>) eGet(FilesystemRestClientDTOchangelogPackage.eINSTANCE.getChangeLogChangeSetEntryDTO_OslcLinks(), true);
	}
}
