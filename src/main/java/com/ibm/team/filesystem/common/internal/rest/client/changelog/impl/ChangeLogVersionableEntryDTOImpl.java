/*
 * Versionable node that stores, as features of its EClass, whether its path resolved and the
 * path's segments. The version-2 subclass builds on it by passing its own EClass up.
 */
package com.ibm.team.filesystem.common.internal.rest.client.changelog.impl;

import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogVersionableEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.FilesystemRestClientDTOchangelogPackage;
import java.util.List;
import org.eclipse.emf.ecore.EClass;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOchangelogPackage.getChangeLogVersionableEntryDTO()).
 */
public class ChangeLogVersionableEntryDTOImpl extends ChangeLogEntryDTOImpl implements ChangeLogVersionableEntryDTO {

	public ChangeLogVersionableEntryDTOImpl() {
		this(FilesystemRestClientDTOchangelogPackage.eINSTANCE.getChangeLogVersionableEntryDTO());
	}

	protected ChangeLogVersionableEntryDTOImpl(EClass eClass) {
		super(eClass);
	}

	public boolean isResolved() {
		// resolved is an EBOOLEAN attribute, so eGet returns a Boolean that is unboxed here.
		// setResolved(true) boxes the value before storing it.
		return ((Boolean) eGet(FilesystemRestClientDTOchangelogPackage.eINSTANCE.getChangeLogVersionableEntryDTO_Resolved(), true)).booleanValue();
	}

	public void setResolved(boolean value) {
		eSet(FilesystemRestClientDTOchangelogPackage.eINSTANCE.getChangeLogVersionableEntryDTO_Resolved(), value);
	}

	@SuppressWarnings("unchecked")
	public List<String> getSegments() {
		// A many-valued String attribute. The returned list is live, so path segments are appended
		// to it and keep their order.
		return (List<String>) eGet(FilesystemRestClientDTOchangelogPackage.eINSTANCE.getChangeLogVersionableEntryDTO_Segments(), true);
	}
}
