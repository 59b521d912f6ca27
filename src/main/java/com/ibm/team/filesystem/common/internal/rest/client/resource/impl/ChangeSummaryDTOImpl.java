/*
 * Gives the change summary DTO typed access to its three string features by handing the matching
 * EAttribute from the resource package to EMF's reflective eGet and eSet, so values live in the
 * dynamic object's settings rather than in Java fields.
 */
package com.ibm.team.filesystem.common.internal.rest.client.resource.impl;

import com.ibm.team.filesystem.common.internal.rest.client.resource.ChangeSummaryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.FilesystemRestClientDTOresourcePackage;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOresourcePackage.getChangeSummaryDTO()).
 */
public class ChangeSummaryDTOImpl extends DynamicEObjectImpl implements ChangeSummaryDTO {

	public ChangeSummaryDTOImpl() {
		// The factory's createChangeSummaryDTO uses this form, which binds the object to the
		// package's own EClass; the protected form lets a caller supply another EClass.
		this(FilesystemRestClientDTOresourcePackage.eINSTANCE.getChangeSummaryDTO());
	}

	protected ChangeSummaryDTOImpl(EClass eClass) {
		super(eClass);
	}

	public String getAfterStateId() {
		// The cast holds because afterStateId is declared with the EString type.
		return (String) eGet(FilesystemRestClientDTOresourcePackage.eINSTANCE.getChangeSummaryDTO_AfterStateId(), true);
	}

	public void setAfterStateId(String value) {
		eSet(FilesystemRestClientDTOresourcePackage.eINSTANCE.getChangeSummaryDTO_AfterStateId(), value);
	}

	public void setBeforeStateId(String value) {
		eSet(FilesystemRestClientDTOresourcePackage.eINSTANCE.getChangeSummaryDTO_BeforeStateId(), value);
	}

	public void setLastMergeState(String value) {
		eSet(FilesystemRestClientDTOresourcePackage.eINSTANCE.getChangeSummaryDTO_LastMergeState(), value);
	}
}
