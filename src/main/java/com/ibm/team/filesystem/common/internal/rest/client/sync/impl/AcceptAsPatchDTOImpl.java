/*
 * Implements the accept-as-patch DTO on EMF's dynamic object, so its only property, a list of
 * pending patch ids, lives in the object's feature settings rather than in a Java field.
 */
package com.ibm.team.filesystem.common.internal.rest.client.sync.impl;

import com.ibm.team.filesystem.common.internal.rest.client.sync.AcceptAsPatchDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.FilesystemRestClientDTOsyncPackage;
import java.util.List;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOsyncPackage.getAcceptAsPatchDTO()).
 */
public class AcceptAsPatchDTOImpl extends DynamicEObjectImpl implements AcceptAsPatchDTO {

	public AcceptAsPatchDTOImpl() {
		this(FilesystemRestClientDTOsyncPackage.eINSTANCE.getAcceptAsPatchDTO());
	}

	protected AcceptAsPatchDTOImpl(EClass eClass) {
		super(eClass);
	}

	@SuppressWarnings("unchecked")
	public List<String> getPendingPatchIds() {
		// With resolve true, eGet returns the object's own list for this many-valued feature, so
		// callers fill it in place.
		return (List<String>) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getAcceptAsPatchDTO_PendingPatchIds(), true);
	}
}
