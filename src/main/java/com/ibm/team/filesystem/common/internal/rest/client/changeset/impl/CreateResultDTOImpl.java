/*
 * Carries the item id of a created change set as its one string feature. The value is stored and
 * read through EMF's reflective eGet and eSet, keyed by the attribute the package looks up by
 * name.
 */
package com.ibm.team.filesystem.common.internal.rest.client.changeset.impl;

import com.ibm.team.filesystem.common.internal.rest.client.changeset.CreateResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.FilesystemRestClientDTOchangesetPackage;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOchangesetPackage.getCreateResultDTO()).
 */
public class CreateResultDTOImpl extends DynamicEObjectImpl implements CreateResultDTO {

	public CreateResultDTOImpl() {
		this(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getCreateResultDTO());
	}

	/**
	 * Lets a subclass bind to another EClass, which must still contain the changeSetItemId
	 * attribute or the accessors fail.
	 */
	protected CreateResultDTOImpl(EClass eClass) {
		super(eClass);
	}

	/**
	 * An unset string attribute reads as null, so callers see null until setChangeSetItemId runs.
	 */
	public String getChangeSetItemId() {
		return (String) eGet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getCreateResultDTO_ChangeSetItemId(), true);
	}

	public void setChangeSetItemId(String value) {
		eSet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getCreateResultDTO_ChangeSetItemId(), value);
	}
}
