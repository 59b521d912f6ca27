/*
 * Holds a path as string segments in EMF's dynamic storage, under the PathDTO segments feature of
 * the core package; getSegments is its only accessor, so segments are added or removed by editing
 * the list it returns.
 */
package com.ibm.team.filesystem.common.internal.rest.client.core.impl;

import com.ibm.team.filesystem.common.internal.rest.client.core.FilesystemRestClientDTOcorePackage;
import com.ibm.team.filesystem.common.internal.rest.client.core.PathDTO;
import java.util.List;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOcorePackage.getPathDTO()).
 */
public class PathDTOImpl extends DynamicEObjectImpl implements PathDTO {

	public PathDTOImpl() {
		this(FilesystemRestClientDTOcorePackage.eINSTANCE.getPathDTO());
	}

	/**
	 * Subclasses pass their own EClass, which must carry the PathDTO segments feature, since eGet
	 * is handed that feature directly and EMF rejects features its EClass lacks.
	 */
	protected PathDTOImpl(EClass eClass) {
		super(eClass);
	}

	@SuppressWarnings("unchecked")
	public List<String> getSegments() {
		return (List<String>) eGet(FilesystemRestClientDTOcorePackage.eINSTANCE.getPathDTO_Segments(), true);
	}
}
