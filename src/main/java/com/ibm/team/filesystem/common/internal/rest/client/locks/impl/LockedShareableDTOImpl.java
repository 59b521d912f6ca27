/*
 * Holds one ShareableDTO from the core REST package as a single-valued reference on the
 * LockedShareableDTO EClass; only a setter is implemented, so the value is read back through EMF's
 * reflective eGet.
 */
package com.ibm.team.filesystem.common.internal.rest.client.locks.impl;

import com.ibm.team.filesystem.common.internal.rest.client.core.ShareableDTO;
import com.ibm.team.filesystem.common.internal.rest.client.locks.FilesystemRestClientDTOlocksPackage;
import com.ibm.team.filesystem.common.internal.rest.client.locks.LockedShareableDTO;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOlocksPackage.getLockedShareableDTO()).
 */
public class LockedShareableDTOImpl extends DynamicEObjectImpl implements LockedShareableDTO {

	public LockedShareableDTOImpl() {
		this(FilesystemRestClientDTOlocksPackage.eINSTANCE.getLockedShareableDTO());
	}

	protected LockedShareableDTOImpl(EClass eClass) {
		super(eClass);
	}

	public void setLockedShareable(ShareableDTO value) {
		// The feature is added by createReferencesToOtherPackages, not createPackageContents, so
		// that step must have run before this is called.
		eSet(FilesystemRestClientDTOlocksPackage.eINSTANCE.getLockedShareableDTO_LockedShareable(), value);
	}
}
