/*
 * Holds identifying strings (item id, name, email address, user id and repository URL) in the EMF
 * settings of the inherited DynamicEObjectImpl. Each getter and setter pair shares one feature of
 * FilesystemRestClientDTOsyncPackage.eINSTANCE, and nothing checks the format of any value.
 */
package com.ibm.team.filesystem.common.internal.rest.client.sync.impl;

import com.ibm.team.filesystem.common.internal.rest.client.sync.ContributorSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.FilesystemRestClientDTOsyncPackage;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOsyncPackage.getContributorSyncDTO()).
 */
public class ContributorSyncDTOImpl extends DynamicEObjectImpl implements ContributorSyncDTO {

	/**
	 * Binds the object to the package's ContributorSyncDTO EClass, which must own every feature
	 * used below.
	 */
	public ContributorSyncDTOImpl() {
		this(FilesystemRestClientDTOsyncPackage.eINSTANCE.getContributorSyncDTO());
	}

	/**
	 * For subclasses; a supplied EClass that lacks one of these features makes the matching
	 * accessor throw IllegalArgumentException.
	 */
	protected ContributorSyncDTOImpl(EClass eClass) {
		super(eClass);
	}

	public String getContributorItemId() {
		return (String) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getContributorSyncDTO_ContributorItemId(), true);
	}

	public void setContributorItemId(String value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getContributorSyncDTO_ContributorItemId(), value);
	}

	public String getEmailAddress() {
		// Returns whatever string was stored, or null when it is unset and has no default; the
		// value is neither parsed nor validated.
		return (String) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getContributorSyncDTO_EmailAddress(), true);
	}

	public void setEmailAddress(String value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getContributorSyncDTO_EmailAddress(), value);
	}

	public String getName() {
		return (String) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getContributorSyncDTO_Name(), true);
	}

	public void setName(String value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getContributorSyncDTO_Name(), value);
	}

	public String getRepositoryUrl() {
		return (String) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getContributorSyncDTO_RepositoryUrl(), true);
	}

	public void setRepositoryUrl(String value) {
		// Stored as given, with no URL parsing or normalisation, so the same URL written two
		// different ways stays as two different values.
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getContributorSyncDTO_RepositoryUrl(), value);
	}

	public String getUserId() {
		return (String) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getContributorSyncDTO_UserId(), true);
	}

	public void setUserId(String value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getContributorSyncDTO_UserId(), value);
	}
}
