/*
 * Wraps one list of ContributorSyncDTO objects as an EMF dynamic object; the list is the only
 * feature, and getContributors is the way to reach it.
 */
package com.ibm.team.filesystem.common.internal.rest.client.sync.impl;

import com.ibm.team.filesystem.common.internal.rest.client.sync.ContributorListSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.ContributorSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.FilesystemRestClientDTOsyncPackage;
import java.util.List;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOsyncPackage.getContributorListSyncDTO()).
 */
public class ContributorListSyncDTOImpl extends DynamicEObjectImpl implements ContributorListSyncDTO {

	public ContributorListSyncDTOImpl() {
		this(FilesystemRestClientDTOsyncPackage.eINSTANCE.getContributorListSyncDTO());
	}

	protected ContributorListSyncDTOImpl(EClass eClass) {
		super(eClass);
	}

	@SuppressWarnings("unchecked")
	public List<ContributorSyncDTO> getContributors() {
		// Returns EMF's live list for the feature, which is never null; because there is no
		// setter, contributors are stored by adding to this list, and the cast is unchecked
		// because eGet returns Object.
		return (List<ContributorSyncDTO>) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getContributorListSyncDTO_Contributors(), true);
	}
}
