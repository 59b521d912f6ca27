/*
 * Base node of the change log tree. It stores its fields in DynamicEObjectImpl's per-feature
 * settings rather than Java fields. Every subclass reaches DynamicEObjectImpl through the
 * protected constructor here, so the EClass it passes decides which features exist. The accessors
 * in this class work for every subclass because each subclass EClass inherits these features.
 */
package com.ibm.team.filesystem.common.internal.rest.client.changelog.impl;

import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.FilesystemRestClientDTOchangelogPackage;
import java.util.List;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOchangelogPackage.getChangeLogEntryDTO()).
 */
public class ChangeLogEntryDTOImpl extends DynamicEObjectImpl implements ChangeLogEntryDTO {

	public ChangeLogEntryDTOImpl() {
		this(FilesystemRestClientDTOchangelogPackage.eINSTANCE.getChangeLogEntryDTO());
	}

	/**
	 * eClass has to be this package's ChangeLogEntryDTO EClass or a subtype of it, because the
	 * accessors below use that class's features.
	 */
	protected ChangeLogEntryDTOImpl(EClass eClass) {
		super(eClass);
	}

	public String getEntryType() {
		return (String) eGet(FilesystemRestClientDTOchangelogPackage.eINSTANCE.getChangeLogEntryDTO_EntryType(), true);
	}

	public void setEntryType(String value) {
		eSet(FilesystemRestClientDTOchangelogPackage.eINSTANCE.getChangeLogEntryDTO_EntryType(), value);
	}

	public String getEntryName() {
		return (String) eGet(FilesystemRestClientDTOchangelogPackage.eINSTANCE.getChangeLogEntryDTO_EntryName(), true);
	}

	public void setEntryName(String value) {
		eSet(FilesystemRestClientDTOchangelogPackage.eINSTANCE.getChangeLogEntryDTO_EntryName(), value);
	}

	public String getItemId() {
		return (String) eGet(FilesystemRestClientDTOchangelogPackage.eINSTANCE.getChangeLogEntryDTO_ItemId(), true);
	}

	public void setItemId(String value) {
		eSet(FilesystemRestClientDTOchangelogPackage.eINSTANCE.getChangeLogEntryDTO_ItemId(), value);
	}

	@SuppressWarnings("unchecked")
	public List<ChangeLogEntryDTO> getChildEntries() {
		// Returns the live list, so children are attached by adding them to it; there is no
		// setter.
		return (List<ChangeLogEntryDTO>) eGet(FilesystemRestClientDTOchangelogPackage.eINSTANCE.getChangeLogEntryDTO_ChildEntries(), true);
	}
}
