/*
 * Records a share, typed by the core package's ShareDTO, together with an int
 * uncommittedChangeCount. Both are held in the EMF settings of its EClass.
 */
package com.ibm.team.filesystem.common.internal.rest.client.load.impl;

import com.ibm.team.filesystem.common.internal.rest.client.core.ShareDTO;
import com.ibm.team.filesystem.common.internal.rest.client.load.FilesystemRestClientDTOloadPackage;
import com.ibm.team.filesystem.common.internal.rest.client.load.RemovedShareDTO;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOloadPackage.getRemovedShareDTO()).
 */
public class RemovedShareDTOImpl extends DynamicEObjectImpl implements RemovedShareDTO {

	public RemovedShareDTOImpl() {
		this(FilesystemRestClientDTOloadPackage.eINSTANCE.getRemovedShareDTO());
	}

	protected RemovedShareDTOImpl(EClass eClass) {
		super(eClass);
	}

	public ShareDTO getShare() {
		// The share feature is created in createReferencesToOtherPackages from the core package's
		// ShareDTO EClass. Calling eGet with true resolves a proxy, and an unset share reads as
		// null.
		return (ShareDTO) eGet(FilesystemRestClientDTOloadPackage.eINSTANCE.getRemovedShareDTO_Share(), true);
	}

	public void setShare(ShareDTO value) {
		eSet(FilesystemRestClientDTOloadPackage.eINSTANCE.getRemovedShareDTO_Share(), value);
	}

	public int getUncommittedChangeCount() {
		// The stored Integer is unboxed here; setUncommittedChangeCount boxes the int through
		// eSet.
		return ((Integer) eGet(FilesystemRestClientDTOloadPackage.eINSTANCE.getRemovedShareDTO_UncommittedChangeCount(), true)).intValue();
	}

	public void setUncommittedChangeCount(int value) {
		eSet(FilesystemRestClientDTOloadPackage.eINSTANCE.getRemovedShareDTO_UncommittedChangeCount(), value);
	}
}
