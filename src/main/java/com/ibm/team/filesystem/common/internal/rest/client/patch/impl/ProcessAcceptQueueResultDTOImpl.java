/*
 * A dynamic EMF object for the result of processing the accept queue, exposing one reference, the
 * current patch, through a getter and setter that pass the package's feature object to eGet and
 * eSet.
 */
package com.ibm.team.filesystem.common.internal.rest.client.patch.impl;

import com.ibm.team.filesystem.common.internal.rest.client.patch.CurrentPatchDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.FilesystemRestClientDTOpatchPackage;
import com.ibm.team.filesystem.common.internal.rest.client.patch.ProcessAcceptQueueResultDTO;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOpatchPackage.getProcessAcceptQueueResultDTO()).
 */
public class ProcessAcceptQueueResultDTOImpl extends DynamicEObjectImpl implements ProcessAcceptQueueResultDTO {

	public ProcessAcceptQueueResultDTOImpl() {
		this(FilesystemRestClientDTOpatchPackage.eINSTANCE.getProcessAcceptQueueResultDTO());
	}

	protected ProcessAcceptQueueResultDTOImpl(EClass eClass) {
		super(eClass);
	}

	public CurrentPatchDTO getCurrentPatch() {
		// Passing true makes EMF resolve a proxy to the real object before returning it; an unset
		// reference reads as null.
		return (CurrentPatchDTO) eGet(FilesystemRestClientDTOpatchPackage.eINSTANCE.getProcessAcceptQueueResultDTO_CurrentPatch(), true);
	}

	public void setCurrentPatch(CurrentPatchDTO value) {
		// Setting null leaves getCurrentPatch returning null.
		eSet(FilesystemRestClientDTOpatchPackage.eINSTANCE.getProcessAcceptQueueResultDTO_CurrentPatch(), value);
	}
}
