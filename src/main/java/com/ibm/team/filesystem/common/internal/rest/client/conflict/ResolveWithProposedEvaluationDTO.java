package com.ibm.team.filesystem.common.internal.rest.client.conflict;

import java.util.List;
import org.eclipse.emf.ecore.EObject;

/**
 * The resolve with proposed evaluation data the filesystem REST client exchanges with the daemon (conflict).
 */
public interface ResolveWithProposedEvaluationDTO extends EObject {

	public List<ConflictedChangeDTO> getNeedContentToRemoved();

	public List<ConflictedChangeDTO> getNeedParentForResolution();
}
