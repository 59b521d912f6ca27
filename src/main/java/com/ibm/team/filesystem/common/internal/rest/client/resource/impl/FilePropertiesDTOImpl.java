/*
 * Gives the file properties DTO typed access to its single boolean feature, executable, through
 * EMF's reflective eGet and eSet on the matching EAttribute.
 */
package com.ibm.team.filesystem.common.internal.rest.client.resource.impl;

import com.ibm.team.filesystem.common.internal.rest.client.resource.FilePropertiesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.FilesystemRestClientDTOresourcePackage;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOresourcePackage.getFilePropertiesDTO()).
 */
public class FilePropertiesDTOImpl extends DynamicEObjectImpl implements FilePropertiesDTO {

	public FilePropertiesDTOImpl() {
		this(FilesystemRestClientDTOresourcePackage.eINSTANCE.getFilePropertiesDTO());
	}

	protected FilePropertiesDTOImpl(EClass eClass) {
		super(eClass);
	}

	public boolean isExecutable() {
		// The boxed Boolean from eGet is unboxed here. This relies on executable being declared as
		// EBoolean in the package.
		return ((Boolean) eGet(FilesystemRestClientDTOresourcePackage.eINSTANCE.getFilePropertiesDTO_Executable(), true)).booleanValue();
	}

	public void setExecutable(boolean value) {
		eSet(FilesystemRestClientDTOresourcePackage.eINSTANCE.getFilePropertiesDTO_Executable(), value);
	}
}
