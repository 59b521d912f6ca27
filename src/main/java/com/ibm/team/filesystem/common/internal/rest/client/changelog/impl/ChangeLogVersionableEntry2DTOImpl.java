/*
 * Versionable node that adds short and long version ids, kept as String features of its own
 * EClass, to what ChangeLogVersionableEntryDTOImpl stores.
 */
package com.ibm.team.filesystem.common.internal.rest.client.changelog.impl;

import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogVersionableEntry2DTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.FilesystemRestClientDTOchangelogPackage;
import org.eclipse.emf.ecore.EClass;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOchangelogPackage.getChangeLogVersionableEntry2DTO()).
 */
public class ChangeLogVersionableEntry2DTOImpl extends ChangeLogVersionableEntryDTOImpl implements ChangeLogVersionableEntry2DTO {

	/**
	 * The EClass passed here goes up through ChangeLogVersionableEntryDTOImpl and
	 * ChangeLogEntryDTOImpl to DynamicEObjectImpl. So the object's EClass is the version-2 class,
	 * and through its supertype chain it also carries resolved, segments and the base entry
	 * features.
	 */
	public ChangeLogVersionableEntry2DTOImpl() {
		this(FilesystemRestClientDTOchangelogPackage.eINSTANCE.getChangeLogVersionableEntry2DTO());
	}

	protected ChangeLogVersionableEntry2DTOImpl(EClass eClass) {
		super(eClass);
	}

	/**
	 * The short and long ids are stored separately; setting one does not fill in the other.
	 */
	public String getShortVersionId() {
		return (String) eGet(FilesystemRestClientDTOchangelogPackage.eINSTANCE.getChangeLogVersionableEntry2DTO_ShortVersionId(), true);
	}

	public void setShortVersionId(String value) {
		eSet(FilesystemRestClientDTOchangelogPackage.eINSTANCE.getChangeLogVersionableEntry2DTO_ShortVersionId(), value);
	}

	public String getLongVersionId() {
		return (String) eGet(FilesystemRestClientDTOchangelogPackage.eINSTANCE.getChangeLogVersionableEntry2DTO_LongVersionId(), true);
	}

	public void setLongVersionId(String value) {
		eSet(FilesystemRestClientDTOchangelogPackage.eINSTANCE.getChangeLogVersionableEntry2DTO_LongVersionId(), value);
	}
}
