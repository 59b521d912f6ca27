/*
 * Gives the encoding error DTO typed accessors over seven features of its EClass: four boolean
 * flags, two encoding strings and one reference to a core ShareableDTO. Each accessor fetches its
 * feature from the package by name and hands it to EMF's reflective eGet or eSet. The values
 * therefore live in the dynamic object's settings, and the feature names in the package must stay
 * in step with these calls.
 */
package com.ibm.team.filesystem.common.internal.rest.client.resource.impl;

import com.ibm.team.filesystem.common.internal.rest.client.core.ShareableDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.EncodingErrorDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.FilesystemRestClientDTOresourcePackage;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOresourcePackage.getEncodingErrorDTO()).
 */
public class EncodingErrorDTOImpl extends DynamicEObjectImpl implements EncodingErrorDTO {

	public EncodingErrorDTOImpl() {
		this(FilesystemRestClientDTOresourcePackage.eINSTANCE.getEncodingErrorDTO());
	}

	protected EncodingErrorDTOImpl(EClass eClass) {
		super(eClass);
	}

	public boolean isAtomicCommit() {
		// eGet returns the boxed value, which is cast to Boolean and then unboxed. The cast
		// depends on atomicCommit being declared with the EBoolean type in the package.
		return ((Boolean) eGet(FilesystemRestClientDTOresourcePackage.eINSTANCE.getEncodingErrorDTO_AtomicCommit(), true)).booleanValue();
	}

	public void setAtomicCommit(boolean value) {
		eSet(FilesystemRestClientDTOresourcePackage.eINSTANCE.getEncodingErrorDTO_AtomicCommit(), value);
	}

	public void setDirectionProvided(boolean value) {
		eSet(FilesystemRestClientDTOresourcePackage.eINSTANCE.getEncodingErrorDTO_DirectionProvided(), value);
	}

	public String getEncoding() {
		return (String) eGet(FilesystemRestClientDTOresourcePackage.eINSTANCE.getEncodingErrorDTO_Encoding(), true);
	}

	public void setEncoding(String value) {
		eSet(FilesystemRestClientDTOresourcePackage.eINSTANCE.getEncodingErrorDTO_Encoding(), value);
	}

	public boolean isMalformedContent() {
		return ((Boolean) eGet(FilesystemRestClientDTOresourcePackage.eINSTANCE.getEncodingErrorDTO_MalformedContent(), true)).booleanValue();
	}

	public void setMalformedContent(boolean value) {
		eSet(FilesystemRestClientDTOresourcePackage.eINSTANCE.getEncodingErrorDTO_MalformedContent(), value);
	}

	public void setPredecessorEncoding(String value) {
		eSet(FilesystemRestClientDTOresourcePackage.eINSTANCE.getEncodingErrorDTO_PredecessorEncoding(), value);
	}

	public ShareableDTO getShareable() {
		// shareable is a reference into the core package. Passing true lets eGet resolve a proxy
		// to the actual ShareableDTO before the cast.
		return (ShareableDTO) eGet(FilesystemRestClientDTOresourcePackage.eINSTANCE.getEncodingErrorDTO_Shareable(), true);
	}

	public void setShareable(ShareableDTO value) {
		eSet(FilesystemRestClientDTOresourcePackage.eINSTANCE.getEncodingErrorDTO_Shareable(), value);
	}

	public boolean isUnknownEncoding() {
		return ((Boolean) eGet(FilesystemRestClientDTOresourcePackage.eINSTANCE.getEncodingErrorDTO_UnknownEncoding(), true)).booleanValue();
	}

	public void setUnknownEncoding(boolean value) {
		eSet(FilesystemRestClientDTOresourcePackage.eINSTANCE.getEncodingErrorDTO_UnknownEncoding(), value);
	}
}
