/*
 * Implements FindShareablesDTO as a dynamic EMF object holding a list of FindShareableDTO results,
 * so it wraps the entries that FindShareableDTOImpl describes.
 */
package com.ibm.team.filesystem.common.internal.rest.client.resource.impl;

import com.ibm.team.filesystem.common.internal.rest.client.resource.FilesystemRestClientDTOresourcePackage;
import com.ibm.team.filesystem.common.internal.rest.client.resource.FindShareableDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.FindShareablesDTO;
import java.util.List;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOresourcePackage.getFindShareablesDTO()).
 */
public class FindShareablesDTOImpl extends DynamicEObjectImpl implements FindShareablesDTO {

	public FindShareablesDTOImpl() {
		this(FilesystemRestClientDTOresourcePackage.eINSTANCE.getFindShareablesDTO());
	}

	/**
	 * Lets a subclass pass its own EClass; the public constructor passes the package's
	 * FindShareablesDTO class.
	 */
	protected FindShareablesDTOImpl(EClass eClass) {
		super(eClass);
	}

	@SuppressWarnings("unchecked")
	public List<FindShareableDTO> getResults() {
		// Returns the live results list, so callers add entries to it directly.
		return (List<FindShareableDTO>) eGet(FilesystemRestClientDTOresourcePackage.eINSTANCE.getFindShareablesDTO_Results(), true);
	}
}
