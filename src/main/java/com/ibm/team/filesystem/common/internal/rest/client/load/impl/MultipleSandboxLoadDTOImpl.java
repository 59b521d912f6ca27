/*
 * Pairs a list of LoadLocationDTO references with a list of sandbox strings. Both are many-valued
 * features of its EClass, so the getters return the stored lists and callers fill them in place.
 */
package com.ibm.team.filesystem.common.internal.rest.client.load.impl;

import com.ibm.team.filesystem.common.internal.rest.client.load.FilesystemRestClientDTOloadPackage;
import com.ibm.team.filesystem.common.internal.rest.client.load.LoadLocationDTO;
import com.ibm.team.filesystem.common.internal.rest.client.load.MultipleSandboxLoadDTO;
import java.util.List;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOloadPackage.getMultipleSandboxLoadDTO()).
 */
public class MultipleSandboxLoadDTOImpl extends DynamicEObjectImpl implements MultipleSandboxLoadDTO {

	public MultipleSandboxLoadDTOImpl() {
		this(FilesystemRestClientDTOloadPackage.eINSTANCE.getMultipleSandboxLoadDTO());
	}

	protected MultipleSandboxLoadDTOImpl(EClass eClass) {
		super(eClass);
	}

	@SuppressWarnings("unchecked")
	public List<LoadLocationDTO> getLoadLocations() {
		return (List<LoadLocationDTO>) eGet(FilesystemRestClientDTOloadPackage.eINSTANCE.getMultipleSandboxLoadDTO_LoadLocations(), true);
	}

	@SuppressWarnings("unchecked")
	public List<String> getSandboxes() {
		// sandboxes is an attribute of ESTRING values, not a reference, so its elements are plain
		// strings. Nothing here ties the length of this list to that of loadLocations.
		return (List<String>) eGet(FilesystemRestClientDTOloadPackage.eINSTANCE.getMultipleSandboxLoadDTO_Sandboxes(), true);
	}
}
