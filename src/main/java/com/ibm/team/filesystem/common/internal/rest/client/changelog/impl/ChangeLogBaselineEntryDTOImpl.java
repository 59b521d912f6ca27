/*
 * Baseline node of the change log tree. It keeps its id, creation time and creator as EMF feature
 * values of its EClass instead of Java fields. Each accessor fetches its feature from the
 * package's eINSTANCE and passes it to eGet or eSet.
 */
package com.ibm.team.filesystem.common.internal.rest.client.changelog.impl;

import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogBaselineEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.FilesystemRestClientDTOchangelogPackage;
import com.ibm.team.filesystem.common.internal.rest.client.core.ContributorDTO;
import org.eclipse.emf.ecore.EClass;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOchangelogPackage.getChangeLogBaselineEntryDTO()).
 */
public class ChangeLogBaselineEntryDTOImpl extends ChangeLogEntryDTOImpl implements ChangeLogBaselineEntryDTO {

	public ChangeLogBaselineEntryDTOImpl() {
		this(FilesystemRestClientDTOchangelogPackage.eINSTANCE.getChangeLogBaselineEntryDTO());
	}

	/**
	 * Lets a subclass pass its own EClass, so that the subclass's extra features live in the same
	 * per-feature storage.
	 */
	protected ChangeLogBaselineEntryDTOImpl(EClass eClass) {
		super(eClass);
	}

	/**
	 * baselineId is an EINT attribute, so eGet returns an Integer that is unboxed here. For
	 * example, after setBaselineId(42) the value is stored as Integer 42 and this method returns
	 * 42.
	 */
	public int getBaselineId() {
		return ((Integer) eGet(FilesystemRestClientDTOchangelogPackage.eINSTANCE.getChangeLogBaselineEntryDTO_BaselineId(), true)).intValue();
	}

	public void setBaselineId(int value) {
		eSet(FilesystemRestClientDTOchangelogPackage.eINSTANCE.getChangeLogBaselineEntryDTO_BaselineId(), value);
	}

	public long getCreationDate() {
		return ((Long) eGet(FilesystemRestClientDTOchangelogPackage.eINSTANCE.getChangeLogBaselineEntryDTO_CreationDate(), true)).longValue();
	}

	public void setCreationDate(long value) {
		eSet(FilesystemRestClientDTOchangelogPackage.eINSTANCE.getChangeLogBaselineEntryDTO_CreationDate(), value);
	}

	/**
	 * Passing true makes eGet resolve a proxy ContributorDTO before returning it.
	 */
	public ContributorDTO getCreator() {
		return (ContributorDTO) eGet(FilesystemRestClientDTOchangelogPackage.eINSTANCE.getChangeLogBaselineEntryDTO_Creator(), true);
	}

	public void setCreator(ContributorDTO value) {
		eSet(FilesystemRestClientDTOchangelogPackage.eINSTANCE.getChangeLogBaselineEntryDTO_Creator(), value);
	}
}
