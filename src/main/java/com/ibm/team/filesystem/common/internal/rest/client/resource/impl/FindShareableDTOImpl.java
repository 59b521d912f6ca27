/*
 * Implements FindShareableDTO as a dynamic EMF object with one typed accessor: a list of
 * ShareableDTO values read through the Shareables feature that the resource package supplies.
 */
package com.ibm.team.filesystem.common.internal.rest.client.resource.impl;

import com.ibm.team.filesystem.common.internal.rest.client.core.ShareableDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.FilesystemRestClientDTOresourcePackage;
import com.ibm.team.filesystem.common.internal.rest.client.resource.FindShareableDTO;
import java.util.List;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOresourcePackage.getFindShareableDTO()).
 */
public class FindShareableDTOImpl extends DynamicEObjectImpl implements FindShareableDTO {

	public FindShareableDTOImpl() {
		this(FilesystemRestClientDTOresourcePackage.eINSTANCE.getFindShareableDTO());
	}

	protected FindShareableDTOImpl(EClass eClass) {
		super(eClass);
	}

	@SuppressWarnings("unchecked")
	public List<ShareableDTO> getShareables() {
		// The list returned is the object's own live list, not a copy, so callers fill it in
		// place; that is why the class has no setter. The true argument makes EMF resolve proxies
		// before the list is returned.
		return (List<ShareableDTO>) eGet(FilesystemRestClientDTOresourcePackage.eINSTANCE.getFindShareableDTO_Shareables(), true);
	}
}
