/*
 * Holds a list of LoadFileResultDTO entries in the list-valued fileResults reference, kept in the
 * EMF settings of its EClass and reached through the package's eINSTANCE.
 */
package com.ibm.team.filesystem.common.internal.rest.client.load.impl;

import com.ibm.team.filesystem.common.internal.rest.client.load.FilesystemRestClientDTOloadPackage;
import com.ibm.team.filesystem.common.internal.rest.client.load.LoadFileOperationResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.load.LoadFileResultDTO;
import java.util.List;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOloadPackage.getLoadFileOperationResultDTO()).
 */
public class LoadFileOperationResultDTOImpl extends DynamicEObjectImpl implements LoadFileOperationResultDTO {

	public LoadFileOperationResultDTOImpl() {
		this(FilesystemRestClientDTOloadPackage.eINSTANCE.getLoadFileOperationResultDTO());
	}

	protected LoadFileOperationResultDTOImpl(EClass eClass) {
		super(eClass);
	}

	@SuppressWarnings("unchecked")
	public List<LoadFileResultDTO> getFileResults() {
		// There is no setter: the returned list is the feature's own EList, so entries are added
		// to it directly. The cast to List<LoadFileResultDTO> is unchecked.
		return (List<LoadFileResultDTO>) eGet(FilesystemRestClientDTOloadPackage.eINSTANCE.getLoadFileOperationResultDTO_FileResults(), true);
	}
}
