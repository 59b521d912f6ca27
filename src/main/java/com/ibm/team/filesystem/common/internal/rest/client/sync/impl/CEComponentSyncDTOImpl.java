/*
 * Holds, for one component, a list of baseline DTOs and a list of change-set id strings as
 * features of a dynamic EMF object. Neither list has a setter, so both are filled in place.
 */
package com.ibm.team.filesystem.common.internal.rest.client.sync.impl;

import com.ibm.team.filesystem.common.internal.rest.client.core.BaselineDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.CEComponentSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.FilesystemRestClientDTOsyncPackage;
import java.util.List;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOsyncPackage.getCEComponentSyncDTO()).
 */
public class CEComponentSyncDTOImpl extends DynamicEObjectImpl implements CEComponentSyncDTO {

	public CEComponentSyncDTOImpl() {
		this(FilesystemRestClientDTOsyncPackage.eINSTANCE.getCEComponentSyncDTO());
	}

	protected CEComponentSyncDTOImpl(EClass eClass) {
		super(eClass);
	}

	@SuppressWarnings("unchecked")
	public List<BaselineDTO> getBaselines() {
		// Holds full BaselineDTO objects, unlike the change-set list below, which keeps only
		// string ids.
		return (List<BaselineDTO>) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getCEComponentSyncDTO_Baselines(), true);
	}

	@SuppressWarnings("unchecked")
	public List<String> getChangeSets() {
		// The feature has the same name as the one in the baseline DTO, but it is a different
		// feature object, looked up on this EClass.
		return (List<String>) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getCEComponentSyncDTO_ChangeSets(), true);
	}
}
