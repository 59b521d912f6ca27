/*
 * Wraps a list of change-set id strings in a dynamic EMF object typed by the package's
 * CEBaselineSyncDTO EClass; that list is its only property.
 */
package com.ibm.team.filesystem.common.internal.rest.client.sync.impl;

import com.ibm.team.filesystem.common.internal.rest.client.sync.CEBaselineSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.FilesystemRestClientDTOsyncPackage;
import java.util.List;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOsyncPackage.getCEBaselineSyncDTO()).
 */
public class CEBaselineSyncDTOImpl extends DynamicEObjectImpl implements CEBaselineSyncDTO {

	public CEBaselineSyncDTOImpl() {
		this(FilesystemRestClientDTOsyncPackage.eINSTANCE.getCEBaselineSyncDTO());
	}

	protected CEBaselineSyncDTOImpl(EClass eClass) {
		super(eClass);
	}

	@SuppressWarnings("unchecked")
	public List<String> getChangeSets() {
		// Change sets are plain string ids here, not nested DTOs, and callers edit the returned
		// list directly.
		return (List<String>) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getCEBaselineSyncDTO_ChangeSets(), true);
	}
}
