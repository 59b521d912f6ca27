/*
 * Describes a sandbox: its path, whether it is case sensitive or corrupted, and the shares it
 * holds. Each value is read and written through the matching SandboxDTO feature of the core
 * package rather than a Java field. A getter and setter of one property use the same feature, so
 * the value set is the value later read.
 */
package com.ibm.team.filesystem.common.internal.rest.client.core.impl;

import com.ibm.team.filesystem.common.internal.rest.client.core.FilesystemRestClientDTOcorePackage;
import com.ibm.team.filesystem.common.internal.rest.client.core.SandboxDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.ShareDTO;
import java.util.List;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOcorePackage.getSandboxDTO()).
 */
public class SandboxDTOImpl extends DynamicEObjectImpl implements SandboxDTO {

	public SandboxDTOImpl() {
		this(FilesystemRestClientDTOcorePackage.eINSTANCE.getSandboxDTO());
	}

	protected SandboxDTOImpl(EClass eClass) {
		super(eClass);
	}

	@SuppressWarnings("unchecked")
	public List<ShareDTO> getAllShares() {
		// Returns the DTO's own EMF list rather than a copy, so adding to it adds shares to the
		// sandbox; there is no setter for the list.
		return (List<ShareDTO>) eGet(FilesystemRestClientDTOcorePackage.eINSTANCE.getSandboxDTO_AllShares(), true);
	}

	public boolean isCaseSensitive() {
		// The cast unboxes, so this relies on eGet yielding a Boolean, never null; values stored
		// by setCaseSensitive are autoboxed and always qualify.
		return ((Boolean) eGet(FilesystemRestClientDTOcorePackage.eINSTANCE.getSandboxDTO_CaseSensitive(), true)).booleanValue();
	}

	public void setCaseSensitive(boolean value) {
		eSet(FilesystemRestClientDTOcorePackage.eINSTANCE.getSandboxDTO_CaseSensitive(), value);
	}

	public boolean isCorrupted() {
		return ((Boolean) eGet(FilesystemRestClientDTOcorePackage.eINSTANCE.getSandboxDTO_Corrupted(), true)).booleanValue();
	}

	public void setCorrupted(boolean value) {
		eSet(FilesystemRestClientDTOcorePackage.eINSTANCE.getSandboxDTO_Corrupted(), value);
	}

	public String getSandboxPath() {
		return (String) eGet(FilesystemRestClientDTOcorePackage.eINSTANCE.getSandboxDTO_SandboxPath(), true);
	}

	public void setSandboxPath(String value) {
		eSet(FilesystemRestClientDTOcorePackage.eINSTANCE.getSandboxDTO_SandboxPath(), value);
	}
}
