/*
 * Holds the single BaselineSetDTO that a baseline-set creation returns. It is stored through eGet
 * and eSet on the feature the package registers as baselineSet.
 */
package com.ibm.team.filesystem.common.internal.rest.client.workspace.impl;

import com.ibm.team.filesystem.common.internal.rest.client.core.BaselineSetDTO;
import com.ibm.team.filesystem.common.internal.rest.client.workspace.CreateBaselineSetResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.workspace.FilesystemRestClientDTOworkspacePackage;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOworkspacePackage.getCreateBaselineSetResultDTO()).
 */
public class CreateBaselineSetResultDTOImpl extends DynamicEObjectImpl implements CreateBaselineSetResultDTO {

	public CreateBaselineSetResultDTOImpl() {
		this(FilesystemRestClientDTOworkspacePackage.eINSTANCE.getCreateBaselineSetResultDTO());
	}

	protected CreateBaselineSetResultDTOImpl(EClass eClass) {
		super(eClass);
	}

	/**
	 * Unlike the list-valued results in this package, this reference is single-valued, so the
	 * getter returns null until setBaselineSet stores something.
	 */
	public BaselineSetDTO getBaselineSet() {
		return (BaselineSetDTO) eGet(FilesystemRestClientDTOworkspacePackage.eINSTANCE.getCreateBaselineSetResultDTO_BaselineSet(), true);
	}

	/**
	 * Passing null clears the reference, and getBaselineSet then returns null again.
	 */
	public void setBaselineSet(BaselineSetDTO value) {
		eSet(FilesystemRestClientDTOworkspacePackage.eINSTANCE.getCreateBaselineSetResultDTO_BaselineSet(), value);
	}
}
