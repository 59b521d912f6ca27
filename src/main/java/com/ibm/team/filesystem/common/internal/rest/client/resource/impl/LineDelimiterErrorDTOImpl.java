/*
 * Implements LineDelimiterErrorDTO as a dynamic EMF object that pairs a line delimiter string with
 * the ShareDTO it concerns. Each getter and setter reads or writes one feature of the package's
 * LineDelimiterErrorDTO class.
 */
package com.ibm.team.filesystem.common.internal.rest.client.resource.impl;

import com.ibm.team.filesystem.common.internal.rest.client.core.ShareDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.FilesystemRestClientDTOresourcePackage;
import com.ibm.team.filesystem.common.internal.rest.client.resource.LineDelimiterErrorDTO;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOresourcePackage.getLineDelimiterErrorDTO()).
 */
public class LineDelimiterErrorDTOImpl extends DynamicEObjectImpl implements LineDelimiterErrorDTO {

	public LineDelimiterErrorDTOImpl() {
		this(FilesystemRestClientDTOresourcePackage.eINSTANCE.getLineDelimiterErrorDTO());
	}

	protected LineDelimiterErrorDTOImpl(EClass eClass) {
		super(eClass);
	}

	public String getLineDelimiter() {
		return (String) eGet(FilesystemRestClientDTOresourcePackage.eINSTANCE.getLineDelimiterErrorDTO_LineDelimiter(), true);
	}

	public void setLineDelimiter(String value) {
		// Writes through eSet, which notifies any EMF adapters attached to this object.
		eSet(FilesystemRestClientDTOresourcePackage.eINSTANCE.getLineDelimiterErrorDTO_LineDelimiter(), value);
	}

	public ShareDTO getShare() {
		// Passing true to eGet resolves a proxy share to its target before the cast, so the caller
		// gets the loaded object.
		return (ShareDTO) eGet(FilesystemRestClientDTOresourcePackage.eINSTANCE.getLineDelimiterErrorDTO_Share(), true);
	}

	public void setShare(ShareDTO value) {
		eSet(FilesystemRestClientDTOresourcePackage.eINSTANCE.getLineDelimiterErrorDTO_Share(), value);
	}
}
