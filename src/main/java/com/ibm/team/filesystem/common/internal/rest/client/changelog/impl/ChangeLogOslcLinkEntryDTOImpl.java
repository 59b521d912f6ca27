/*
 * OSLC link node whose target URI is a String feature of its EClass, reached through eGet and
 * eSet. Change-set entries hold these in their oslcLinks list.
 */
package com.ibm.team.filesystem.common.internal.rest.client.changelog.impl;

import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogOslcLinkEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.FilesystemRestClientDTOchangelogPackage;
import org.eclipse.emf.ecore.EClass;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOchangelogPackage.getChangeLogOslcLinkEntryDTO()).
 */
public class ChangeLogOslcLinkEntryDTOImpl extends ChangeLogEntryDTOImpl implements ChangeLogOslcLinkEntryDTO {

	public ChangeLogOslcLinkEntryDTOImpl() {
		this(FilesystemRestClientDTOchangelogPackage.eINSTANCE.getChangeLogOslcLinkEntryDTO());
	}

	protected ChangeLogOslcLinkEntryDTOImpl(EClass eClass) {
		super(eClass);
	}

	/**
	 * The URI string is stored and returned exactly as given, with no parsing or check.
	 */
	public String getTargetUri() {
		return (String) eGet(FilesystemRestClientDTOchangelogPackage.eINSTANCE.getChangeLogOslcLinkEntryDTO_TargetUri(), true);
	}

	public void setTargetUri(String value) {
		eSet(FilesystemRestClientDTOchangelogPackage.eINSTANCE.getChangeLogOslcLinkEntryDTO_TargetUri(), value);
	}
}
