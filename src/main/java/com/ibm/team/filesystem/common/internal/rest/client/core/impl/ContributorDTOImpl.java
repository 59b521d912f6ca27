/*
 * Holds a contributor's identifying strings as four attributes of the package's ContributorDTO
 * EClass. Each getter and setter pair goes through eGet and eSet on the feature that the package
 * looks up by name on every call, so nothing is cached in this object outside the EMF settings.
 */
package com.ibm.team.filesystem.common.internal.rest.client.core.impl;

import com.ibm.team.filesystem.common.internal.rest.client.core.ContributorDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.FilesystemRestClientDTOcorePackage;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOcorePackage.getContributorDTO()).
 */
public class ContributorDTOImpl extends DynamicEObjectImpl implements ContributorDTO {

	public ContributorDTOImpl() {
		this(FilesystemRestClientDTOcorePackage.eINSTANCE.getContributorDTO());
	}

	/**
	 * A subclass may bind to another EClass, which then needs all four ContributorDTO features, or
	 * the accessors fail.
	 */
	protected ContributorDTOImpl(EClass eClass) {
		super(eClass);
	}

	public String getContributorItemId() {
		return (String) eGet(FilesystemRestClientDTOcorePackage.eINSTANCE.getContributorDTO_ContributorItemId(), true);
	}

	/**
	 * Overwrites any earlier value of the setting; passing null stores null.
	 */
	public void setContributorItemId(String value) {
		eSet(FilesystemRestClientDTOcorePackage.eINSTANCE.getContributorDTO_ContributorItemId(), value);
	}

	public String getEmailAddress() {
		return (String) eGet(FilesystemRestClientDTOcorePackage.eINSTANCE.getContributorDTO_EmailAddress(), true);
	}

	public void setEmailAddress(String value) {
		eSet(FilesystemRestClientDTOcorePackage.eINSTANCE.getContributorDTO_EmailAddress(), value);
	}

	public String getFullName() {
		return (String) eGet(FilesystemRestClientDTOcorePackage.eINSTANCE.getContributorDTO_FullName(), true);
	}

	public void setFullName(String value) {
		eSet(FilesystemRestClientDTOcorePackage.eINSTANCE.getContributorDTO_FullName(), value);
	}

	public String getUserId() {
		return (String) eGet(FilesystemRestClientDTOcorePackage.eINSTANCE.getContributorDTO_UserId(), true);
	}

	public void setUserId(String value) {
		eSet(FilesystemRestClientDTOcorePackage.eINSTANCE.getContributorDTO_UserId(), value);
	}
}
