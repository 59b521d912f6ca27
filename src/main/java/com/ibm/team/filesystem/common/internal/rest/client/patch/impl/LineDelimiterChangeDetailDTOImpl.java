/*
 * A dynamic EMF object for a line delimiter change detail; it declares no accessors, so its values
 * are read and written only through eGet and eSet.
 */
package com.ibm.team.filesystem.common.internal.rest.client.patch.impl;

import com.ibm.team.filesystem.common.internal.rest.client.patch.FilesystemRestClientDTOpatchPackage;
import com.ibm.team.filesystem.common.internal.rest.client.patch.LineDelimiterChangeDetailDTO;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOpatchPackage.getLineDelimiterChangeDetailDTO()).
 */
public class LineDelimiterChangeDetailDTOImpl extends DynamicEObjectImpl implements LineDelimiterChangeDetailDTO {

	public LineDelimiterChangeDetailDTOImpl() {
		this(FilesystemRestClientDTOpatchPackage.eINSTANCE.getLineDelimiterChangeDetailDTO());
	}

	/**
	 * Lets a subclass pass its own EClass; the public constructor passes the package's line
	 * delimiter change detail EClass.
	 */
	protected LineDelimiterChangeDetailDTOImpl(EClass eClass) {
		super(eClass);
	}
}
