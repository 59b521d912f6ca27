/*
 * Implements AcceptQueueDTO over DynamicEObjectImpl: each accessor fetches its feature from the
 * package singleton and delegates to eGet or eSet.
 */
package com.ibm.team.filesystem.common.internal.rest.client.patch.impl;

import com.ibm.team.filesystem.common.internal.rest.client.patch.AcceptQueueDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.ChangeSetSourceDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.CurrentPatchDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.FilesystemRestClientDTOpatchPackage;
import com.ibm.team.filesystem.common.internal.rest.client.patch.PageDescriptorDTO;
import java.util.List;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOpatchPackage.getAcceptQueueDTO()).
 */
public class AcceptQueueDTOImpl extends DynamicEObjectImpl implements AcceptQueueDTO {

	public AcceptQueueDTOImpl() {
		this(FilesystemRestClientDTOpatchPackage.eINSTANCE.getAcceptQueueDTO());
	}

	protected AcceptQueueDTOImpl(EClass eClass) {
		super(eClass);
	}

	/**
	 * The unchecked cast holds because the acceptQueue reference targets the ChangeSetSourceDTO
	 * EClass. The list returned is the object's own EList, so callers add entries to it directly;
	 * this class has no setter for it.
	 */
	@SuppressWarnings("unchecked")
	public List<ChangeSetSourceDTO> getAcceptQueue() {
		return (List<ChangeSetSourceDTO>) eGet(FilesystemRestClientDTOpatchPackage.eINSTANCE.getAcceptQueueDTO_AcceptQueue(), true);
	}

	/**
	 * Passing true to eGet resolves a proxy before returning it; an unset reference yields null.
	 */
	public CurrentPatchDTO getCurrentPatch() {
		return (CurrentPatchDTO) eGet(FilesystemRestClientDTOpatchPackage.eINSTANCE.getAcceptQueueDTO_CurrentPatch(), true);
	}

	public void setCurrentPatch(CurrentPatchDTO value) {
		eSet(FilesystemRestClientDTOpatchPackage.eINSTANCE.getAcceptQueueDTO_CurrentPatch(), value);
	}

	public PageDescriptorDTO getPageDescriptor() {
		return (PageDescriptorDTO) eGet(FilesystemRestClientDTOpatchPackage.eINSTANCE.getAcceptQueueDTO_PageDescriptor(), true);
	}
}
