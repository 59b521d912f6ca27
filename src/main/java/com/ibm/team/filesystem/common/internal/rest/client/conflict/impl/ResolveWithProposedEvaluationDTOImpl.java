/*
 * Reports the evaluation of resolving with the proposed state as a dynamic EMF object: two lists
 * of conflicted changes, each read through eGet with the feature looked up from the conflict
 * package singleton.
 */
package com.ibm.team.filesystem.common.internal.rest.client.conflict.impl;

import com.ibm.team.filesystem.common.internal.rest.client.conflict.ConflictedChangeDTO;
import com.ibm.team.filesystem.common.internal.rest.client.conflict.FilesystemRestClientDTOconflictPackage;
import com.ibm.team.filesystem.common.internal.rest.client.conflict.ResolveWithProposedEvaluationDTO;
import java.util.List;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOconflictPackage.getResolveWithProposedEvaluationDTO()).
 */
public class ResolveWithProposedEvaluationDTOImpl extends DynamicEObjectImpl implements ResolveWithProposedEvaluationDTO {

	/**
	 * Binds to this DTO's EClass from the package singleton.
	 */
	public ResolveWithProposedEvaluationDTOImpl() {
		this(FilesystemRestClientDTOconflictPackage.eINSTANCE.getResolveWithProposedEvaluationDTO());
	}

	protected ResolveWithProposedEvaluationDTOImpl(EClass eClass) {
		super(eClass);
	}

	/**
	 * Returns the live list for this feature, so additions go straight into the object; the cast
	 * is unchecked because eGet returns Object.
	 */
	@SuppressWarnings("unchecked")
	public List<ConflictedChangeDTO> getNeedContentToRemoved() {
		return (List<ConflictedChangeDTO>) eGet(FilesystemRestClientDTOconflictPackage.eINSTANCE.getResolveWithProposedEvaluationDTO_NeedContentToRemoved(), true);
	}

	@SuppressWarnings("unchecked")
	public List<ConflictedChangeDTO> getNeedParentForResolution() {
		return (List<ConflictedChangeDTO>) eGet(FilesystemRestClientDTOconflictPackage.eINSTANCE.getResolveWithProposedEvaluationDTO_NeedParentForResolution(), true);
	}
}
