/*
 * Records two flags from applying a patch, whether some hunks failed and whether some matched.
 * Both are written with eSet into the dynamic EMF settings of the package's merge patch EClass.
 */
package com.ibm.team.filesystem.common.internal.rest.client.sync.impl;

import com.ibm.team.filesystem.common.internal.rest.client.sync.FilesystemRestClientDTOsyncPackage;
import com.ibm.team.filesystem.common.internal.rest.client.sync.MergePatchDTO;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOsyncPackage.getMergePatchDTO()).
 */
public class MergePatchDTOImpl extends DynamicEObjectImpl implements MergePatchDTO {

	public MergePatchDTOImpl() {
		this(FilesystemRestClientDTOsyncPackage.eINSTANCE.getMergePatchDTO());
	}

	protected MergePatchDTOImpl(EClass eClass) {
		super(eClass);
	}

	/**
	 * The boolean is boxed to Boolean for eSet. Nothing here ties this flag to the matched flag,
	 * so both can be true at once.
	 */
	public void setSomeHunksFailed(boolean value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getMergePatchDTO_SomeHunksFailed(), value);
	}

	public void setSomeHunksMatched(boolean value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getMergePatchDTO_SomeHunksMatched(), value);
	}
}
