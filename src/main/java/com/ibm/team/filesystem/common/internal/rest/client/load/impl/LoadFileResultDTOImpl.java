/*
 * Holds a message string and an int severity for each file result. Each is stored in and read from
 * the EMF settings of its EClass through the feature objects of the package's eINSTANCE.
 */
package com.ibm.team.filesystem.common.internal.rest.client.load.impl;

import com.ibm.team.filesystem.common.internal.rest.client.load.FilesystemRestClientDTOloadPackage;
import com.ibm.team.filesystem.common.internal.rest.client.load.LoadFileResultDTO;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOloadPackage.getLoadFileResultDTO()).
 */
public class LoadFileResultDTOImpl extends DynamicEObjectImpl implements LoadFileResultDTO {

	public LoadFileResultDTOImpl() {
		this(FilesystemRestClientDTOloadPackage.eINSTANCE.getLoadFileResultDTO());
	}

	protected LoadFileResultDTOImpl(EClass eClass) {
		super(eClass);
	}

	public String getMessage() {
		return (String) eGet(FilesystemRestClientDTOloadPackage.eINSTANCE.getLoadFileResultDTO_Message(), true);
	}

	public void setMessage(String value) {
		eSet(FilesystemRestClientDTOloadPackage.eINSTANCE.getLoadFileResultDTO_Message(), value);
	}

	public int getSeverity() {
		// For the EINT attribute, eGet returns a boxed Integer, which is unboxed here. setSeverity
		// boxes the int on the way in through eSet.
		return ((Integer) eGet(FilesystemRestClientDTOloadPackage.eINSTANCE.getLoadFileResultDTO_Severity(), true)).intValue();
	}

	public void setSeverity(int value) {
		eSet(FilesystemRestClientDTOloadPackage.eINSTANCE.getLoadFileResultDTO_Severity(), value);
	}
}
