package com.ibm.team.filesystem.common.internal.rest.client.load;

import java.util.List;
import org.eclipse.emf.ecore.EObject;

/**
 * The load file operation result data the filesystem REST client exchanges with the daemon (load).
 */
public interface LoadFileOperationResultDTO extends EObject {

	public List<LoadFileResultDTO> getFileResults();
}
