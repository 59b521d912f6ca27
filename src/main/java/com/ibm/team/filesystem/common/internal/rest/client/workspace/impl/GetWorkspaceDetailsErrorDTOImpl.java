/*
 * Carries one string, message, which is read and written through eGet and eSet on the package's
 * GetWorkspaceDetailsErrorDTO_Message feature.
 */
package com.ibm.team.filesystem.common.internal.rest.client.workspace.impl;

import com.ibm.team.filesystem.common.internal.rest.client.workspace.FilesystemRestClientDTOworkspacePackage;
import com.ibm.team.filesystem.common.internal.rest.client.workspace.GetWorkspaceDetailsErrorDTO;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOworkspacePackage.getGetWorkspaceDetailsErrorDTO()).
 */
public class GetWorkspaceDetailsErrorDTOImpl extends DynamicEObjectImpl implements GetWorkspaceDetailsErrorDTO {

	public GetWorkspaceDetailsErrorDTOImpl() {
		this(FilesystemRestClientDTOworkspacePackage.eINSTANCE.getGetWorkspaceDetailsErrorDTO());
	}

	protected GetWorkspaceDetailsErrorDTOImpl(EClass eClass) {
		super(eClass);
	}

	/**
	 * Casts to String because the attribute's type is ESTRING. Until setMessage runs, the result
	 * is the feature's default value.
	 */
	public String getMessage() {
		return (String) eGet(FilesystemRestClientDTOworkspacePackage.eINSTANCE.getGetWorkspaceDetailsErrorDTO_Message(), true);
	}

	/**
	 * A null argument is stored like any other value, and the getter then returns null.
	 */
	public void setMessage(String value) {
		eSet(FilesystemRestClientDTOworkspacePackage.eINSTANCE.getGetWorkspaceDetailsErrorDTO_Message(), value);
	}
}
