/*
 * Marker DTO for a content type change detail: createPackageContents() gives its EClass no
 * features, so instances hold nothing but that EClass.
 */
package com.ibm.team.filesystem.common.internal.rest.client.patch.impl;

import com.ibm.team.filesystem.common.internal.rest.client.patch.ContentTypeChangeDetailDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.FilesystemRestClientDTOpatchPackage;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOpatchPackage.getContentTypeChangeDetailDTO()).
 */
public class ContentTypeChangeDetailDTOImpl extends DynamicEObjectImpl implements ContentTypeChangeDetailDTO {

	/**
	 * Reading the EClass from eINSTANCE builds the patch package first if no other code has.
	 */
	public ContentTypeChangeDetailDTOImpl() {
		this(FilesystemRestClientDTOpatchPackage.eINSTANCE.getContentTypeChangeDetailDTO());
	}

	protected ContentTypeChangeDetailDTOImpl(EClass eClass) {
		super(eClass);
	}
}
