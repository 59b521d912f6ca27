/*
 * Implements the baseline DTO on DynamicEObjectImpl. Each accessor fetches its feature from the
 * core package singleton and calls eGet or eSet, so values live in the per-feature settings of the
 * baseline EClass and the class holds no fields. Numeric values are boxed on the way in, then cast
 * and unboxed on the way out.
 */
package com.ibm.team.filesystem.common.internal.rest.client.core.impl;

import com.ibm.team.filesystem.common.internal.rest.client.core.BaselineDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.FilesystemRestClientDTOcorePackage;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOcorePackage.getBaselineDTO()).
 */
public class BaselineDTOImpl extends DynamicEObjectImpl implements BaselineDTO {

	/**
	 * Uses the baseline EClass from the package singleton; the first use of eINSTANCE initializes
	 * the package.
	 */
	public BaselineDTOImpl() {
		this(FilesystemRestClientDTOcorePackage.eINSTANCE.getBaselineDTO());
	}

	/**
	 * For subclasses with their own EClass, which must still contain the baseline features named
	 * below.
	 */
	protected BaselineDTOImpl(EClass eClass) {
		super(eClass);
	}

	public String getComment() {
		return (String) eGet(FilesystemRestClientDTOcorePackage.eINSTANCE.getBaselineDTO_Comment(), true);
	}

	public void setComment(String value) {
		eSet(FilesystemRestClientDTOcorePackage.eINSTANCE.getBaselineDTO_Comment(), value);
	}

	public String getComponentItemId() {
		return (String) eGet(FilesystemRestClientDTOcorePackage.eINSTANCE.getBaselineDTO_ComponentItemId(), true);
	}

	public void setComponentItemId(String value) {
		eSet(FilesystemRestClientDTOcorePackage.eINSTANCE.getBaselineDTO_ComponentItemId(), value);
	}

	/**
	 * Casts to Long and unboxes, so the stored value must be a non-null Long; setCreationDate
	 * autoboxes a long, which keeps that true.
	 */
	public long getCreationDate() {
		return ((Long) eGet(FilesystemRestClientDTOcorePackage.eINSTANCE.getBaselineDTO_CreationDate(), true)).longValue();
	}

	public void setCreationDate(long value) {
		eSet(FilesystemRestClientDTOcorePackage.eINSTANCE.getBaselineDTO_CreationDate(), value);
	}

	/**
	 * Write-only through this class, like the creator name and the modifier id and name; a value
	 * set here can still be read with eGet on the same feature.
	 */
	public void setCreatorContributorItemId(String value) {
		eSet(FilesystemRestClientDTOcorePackage.eINSTANCE.getBaselineDTO_CreatorContributorItemId(), value);
	}

	public void setCreatorContributorName(String value) {
		eSet(FilesystemRestClientDTOcorePackage.eINSTANCE.getBaselineDTO_CreatorContributorName(), value);
	}

	/**
	 * Unboxes an Integer; a null setting would throw NullPointerException.
	 */
	public int getId() {
		return ((Integer) eGet(FilesystemRestClientDTOcorePackage.eINSTANCE.getBaselineDTO_Id(), true)).intValue();
	}

	public void setId(int value) {
		eSet(FilesystemRestClientDTOcorePackage.eINSTANCE.getBaselineDTO_Id(), value);
	}

	public String getItemId() {
		return (String) eGet(FilesystemRestClientDTOcorePackage.eINSTANCE.getBaselineDTO_ItemId(), true);
	}

	public void setItemId(String value) {
		eSet(FilesystemRestClientDTOcorePackage.eINSTANCE.getBaselineDTO_ItemId(), value);
	}

	/**
	 * Same Long handling as the creation date.
	 */
	public long getModifiedDate() {
		return ((Long) eGet(FilesystemRestClientDTOcorePackage.eINSTANCE.getBaselineDTO_ModifiedDate(), true)).longValue();
	}

	public void setModifiedDate(long value) {
		eSet(FilesystemRestClientDTOcorePackage.eINSTANCE.getBaselineDTO_ModifiedDate(), value);
	}

	public void setModifierContributorItemId(String value) {
		eSet(FilesystemRestClientDTOcorePackage.eINSTANCE.getBaselineDTO_ModifierContributorItemId(), value);
	}

	public void setModifierContributorName(String value) {
		eSet(FilesystemRestClientDTOcorePackage.eINSTANCE.getBaselineDTO_ModifierContributorName(), value);
	}

	public String getName() {
		return (String) eGet(FilesystemRestClientDTOcorePackage.eINSTANCE.getBaselineDTO_Name(), true);
	}

	public void setName(String value) {
		eSet(FilesystemRestClientDTOcorePackage.eINSTANCE.getBaselineDTO_Name(), value);
	}

	public String getRepositoryURL() {
		return (String) eGet(FilesystemRestClientDTOcorePackage.eINSTANCE.getBaselineDTO_RepositoryURL(), true);
	}

	public void setRepositoryURL(String value) {
		eSet(FilesystemRestClientDTOcorePackage.eINSTANCE.getBaselineDTO_RepositoryURL(), value);
	}
}
