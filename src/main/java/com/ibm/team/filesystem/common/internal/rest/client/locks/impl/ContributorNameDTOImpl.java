/*
 * Pairs a contributor item id with a name, both plain string attributes stored in the EMF settings
 * of the ContributorNameDTO EClass and reached through the shared package's feature accessors.
 */
package com.ibm.team.filesystem.common.internal.rest.client.locks.impl;

import com.ibm.team.filesystem.common.internal.rest.client.locks.ContributorNameDTO;
import com.ibm.team.filesystem.common.internal.rest.client.locks.FilesystemRestClientDTOlocksPackage;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOlocksPackage.getContributorNameDTO()).
 */
public class ContributorNameDTOImpl extends DynamicEObjectImpl implements ContributorNameDTO {

	public ContributorNameDTOImpl() {
		this(FilesystemRestClientDTOlocksPackage.eINSTANCE.getContributorNameDTO());
	}

	protected ContributorNameDTOImpl(EClass eClass) {
		super(eClass);
	}

	public String getContributorItemId() {
		// The cast assumes the feature is the string attribute declared in the package; eGet's
		// true argument asks EMF to resolve proxies, which has no effect on plain attribute
		// values.
		return (String) eGet(FilesystemRestClientDTOlocksPackage.eINSTANCE.getContributorNameDTO_ContributorItemId(), true);
	}

	public void setContributorItemId(String value) {
		eSet(FilesystemRestClientDTOlocksPackage.eINSTANCE.getContributorNameDTO_ContributorItemId(), value);
	}

	public String getName() {
		return (String) eGet(FilesystemRestClientDTOlocksPackage.eINSTANCE.getContributorNameDTO_Name(), true);
	}

	public void setName(String value) {
		eSet(FilesystemRestClientDTOlocksPackage.eINSTANCE.getContributorNameDTO_Name(), value);
	}
}
