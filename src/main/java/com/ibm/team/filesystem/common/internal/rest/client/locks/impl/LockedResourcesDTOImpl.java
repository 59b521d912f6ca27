/*
 * Collects locked shareables, their owners, and team and user lock reports as four multi-valued
 * references stored in the EMF settings of the LockedResourcesDTO EClass. Each getter hands back
 * the live list EMF keeps for its reference, so callers fill the DTO by adding to those lists;
 * there are no setters.
 */
package com.ibm.team.filesystem.common.internal.rest.client.locks.impl;

import com.ibm.team.filesystem.common.internal.rest.client.locks.ContributorNameDTO;
import com.ibm.team.filesystem.common.internal.rest.client.locks.FilesystemRestClientDTOlocksPackage;
import com.ibm.team.filesystem.common.internal.rest.client.locks.LockedResourcesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.locks.LockedShareableDTO;
import com.ibm.team.filesystem.common.internal.rest.client.locks.StreamLockReportDTO;
import java.util.List;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOlocksPackage.getLockedResourcesDTO()).
 */
public class LockedResourcesDTOImpl extends DynamicEObjectImpl implements LockedResourcesDTO {

	public LockedResourcesDTOImpl() {
		this(FilesystemRestClientDTOlocksPackage.eINSTANCE.getLockedResourcesDTO());
	}

	protected LockedResourcesDTOImpl(EClass eClass) {
		super(eClass);
	}

	@SuppressWarnings("unchecked")
	public List<LockedShareableDTO> getLockedShareables() {
		// The unchecked cast matches the reference type LockedShareableDTO set for
		// lockedShareables in createPackageContents.
		return (List<LockedShareableDTO>) eGet(FilesystemRestClientDTOlocksPackage.eINSTANCE.getLockedResourcesDTO_LockedShareables(), true);
	}

	@SuppressWarnings("unchecked")
	public List<ContributorNameDTO> getOwners() {
		return (List<ContributorNameDTO>) eGet(FilesystemRestClientDTOlocksPackage.eINSTANCE.getLockedResourcesDTO_Owners(), true);
	}

	@SuppressWarnings("unchecked")
	public List<StreamLockReportDTO> getTeamLocks() {
		// teamLocks and userLocks have the same element type, so swapping their two feature
		// accessors would still compile while mixing up the lists.
		return (List<StreamLockReportDTO>) eGet(FilesystemRestClientDTOlocksPackage.eINSTANCE.getLockedResourcesDTO_TeamLocks(), true);
	}

	@SuppressWarnings("unchecked")
	public List<StreamLockReportDTO> getUserLocks() {
		return (List<StreamLockReportDTO>) eGet(FilesystemRestClientDTOlocksPackage.eINSTANCE.getLockedResourcesDTO_UserLocks(), true);
	}
}
