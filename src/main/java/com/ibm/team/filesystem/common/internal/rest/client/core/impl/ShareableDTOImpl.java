/*
 * Carries a single sandbox path, stored in the ShareableDTO feature of the core package through
 * EMF's dynamic storage; the getter returns whatever string the setter last stored, null included.
 */
package com.ibm.team.filesystem.common.internal.rest.client.core.impl;

import com.ibm.team.filesystem.common.internal.rest.client.core.FilesystemRestClientDTOcorePackage;
import com.ibm.team.filesystem.common.internal.rest.client.core.ShareableDTO;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOcorePackage.getShareableDTO()).
 */
public class ShareableDTOImpl extends DynamicEObjectImpl implements ShareableDTO {

	public ShareableDTOImpl() {
		this(FilesystemRestClientDTOcorePackage.eINSTANCE.getShareableDTO());
	}

	/**
	 * The EClass given must hold the ShareableDTO sandbox path feature, or EMF rejects the eGet
	 * and eSet calls.
	 */
	protected ShareableDTOImpl(EClass eClass) {
		super(eClass);
	}

	public String getSandboxPath() {
		return (String) eGet(FilesystemRestClientDTOcorePackage.eINSTANCE.getShareableDTO_SandboxPath(), true);
	}

	public void setSandboxPath(String value) {
		eSet(FilesystemRestClientDTOcorePackage.eINSTANCE.getShareableDTO_SandboxPath(), value);
	}
}
