/*
 * Holds an invalid-load record: a single-valued loadLocation reference and a reason string. Both
 * are stored in the EMF settings of its EClass and reached through the feature objects of the
 * package's eINSTANCE.
 */
package com.ibm.team.filesystem.common.internal.rest.client.load.impl;

import com.ibm.team.filesystem.common.internal.rest.client.load.FilesystemRestClientDTOloadPackage;
import com.ibm.team.filesystem.common.internal.rest.client.load.InvalidLoadRequestDTO;
import com.ibm.team.filesystem.common.internal.rest.client.load.LoadLocationDTO;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOloadPackage.getInvalidLoadRequestDTO()).
 */
public class InvalidLoadRequestDTOImpl extends DynamicEObjectImpl implements InvalidLoadRequestDTO {

	public InvalidLoadRequestDTOImpl() {
		this(FilesystemRestClientDTOloadPackage.eINSTANCE.getInvalidLoadRequestDTO());
	}

	protected InvalidLoadRequestDTOImpl(EClass eClass) {
		super(eClass);
	}

	public LoadLocationDTO getLoadLocation() {
		// Passing true to eGet resolves the referenced LoadLocationDTO if it is a proxy. An unset
		// reference yields null.
		return (LoadLocationDTO) eGet(FilesystemRestClientDTOloadPackage.eINSTANCE.getInvalidLoadRequestDTO_LoadLocation(), true);
	}

	public void setLoadLocation(LoadLocationDTO value) {
		eSet(FilesystemRestClientDTOloadPackage.eINSTANCE.getInvalidLoadRequestDTO_LoadLocation(), value);
	}

	public void setReason(String value) {
		eSet(FilesystemRestClientDTOloadPackage.eINSTANCE.getInvalidLoadRequestDTO_Reason(), value);
	}
}
