/*
 * Gives the content transfer DTO typed setters for its three int features by passing the matching
 * EAttribute from the resource package to EMF's reflective eSet, so the values live in the dynamic
 * object's settings.
 */
package com.ibm.team.filesystem.common.internal.rest.client.resource.impl;

import com.ibm.team.filesystem.common.internal.rest.client.resource.ContentTransferDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.FilesystemRestClientDTOresourcePackage;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOresourcePackage.getContentTransferDTO()).
 */
public class ContentTransferDTOImpl extends DynamicEObjectImpl implements ContentTransferDTO {

	public ContentTransferDTOImpl() {
		this(FilesystemRestClientDTOresourcePackage.eINSTANCE.getContentTransferDTO());
	}

	protected ContentTransferDTOImpl(EClass eClass) {
		super(eClass);
	}

	public void setMaxThreads(int value) {
		// The int is boxed to an Integer, which matches the EInt type the package gives maxThreads
		// and its two companions.
		eSet(FilesystemRestClientDTOresourcePackage.eINSTANCE.getContentTransferDTO_MaxThreads(), value);
	}

	public void setMaxThreadsDefault(int value) {
		eSet(FilesystemRestClientDTOresourcePackage.eINSTANCE.getContentTransferDTO_MaxThreadsDefault(), value);
	}

	public void setMaxThreadsLimit(int value) {
		eSet(FilesystemRestClientDTOresourcePackage.eINSTANCE.getContentTransferDTO_MaxThreadsLimit(), value);
	}
}
