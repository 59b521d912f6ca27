/*
 * Component node of the change log. It keeps its change type and two context strings as String
 * attributes of its EClass, read and written through eGet and eSet.
 */
package com.ibm.team.filesystem.common.internal.rest.client.changelog.impl;

import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogComponentEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.FilesystemRestClientDTOchangelogPackage;
import org.eclipse.emf.ecore.EClass;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOchangelogPackage.getChangeLogComponentEntryDTO()).
 */
public class ChangeLogComponentEntryDTOImpl extends ChangeLogEntryDTOImpl implements ChangeLogComponentEntryDTO {

	public ChangeLogComponentEntryDTOImpl() {
		this(FilesystemRestClientDTOchangelogPackage.eINSTANCE.getChangeLogComponentEntryDTO());
	}

	/**
	 * Used by the public constructor, and by any subclass, to fix the EClass whose features back
	 * these accessors.
	 */
	protected ChangeLogComponentEntryDTOImpl(EClass eClass) {
		super(eClass);
	}

	/**
	 * No check is made that the value is one of the change types listed on the interface. Any
	 * string stored by setChangeType comes back unchanged.
	 */
	public String getChangeType() {
		return (String) eGet(FilesystemRestClientDTOchangelogPackage.eINSTANCE.getChangeLogComponentEntryDTO_ChangeType(), true);
	}

	public void setChangeType(String value) {
		eSet(FilesystemRestClientDTOchangelogPackage.eINSTANCE.getChangeLogComponentEntryDTO_ChangeType(), value);
	}

	/**
	 * contextWherePresent and contextWhereNotPresent are separate features, so setting one leaves
	 * the other as it was.
	 */
	public String getContextWherePresent() {
		return (String) eGet(FilesystemRestClientDTOchangelogPackage.eINSTANCE.getChangeLogComponentEntryDTO_ContextWherePresent(), true);
	}

	public void setContextWherePresent(String value) {
		eSet(FilesystemRestClientDTOchangelogPackage.eINSTANCE.getChangeLogComponentEntryDTO_ContextWherePresent(), value);
	}

	public String getContextWhereNotPresent() {
		return (String) eGet(FilesystemRestClientDTOchangelogPackage.eINSTANCE.getChangeLogComponentEntryDTO_ContextWhereNotPresent(), true);
	}

	public void setContextWhereNotPresent(String value) {
		eSet(FilesystemRestClientDTOchangelogPackage.eINSTANCE.getChangeLogComponentEntryDTO_ContextWhereNotPresent(), value);
	}
}
