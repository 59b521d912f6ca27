package com.ibm.team.scm.common;

import java.util.List;

/**
 * The input of IWorkspaceConnection.createCurrentPatch in the scm client: the changes that the
 * new current patch is made from.
 */
public interface ICurrentPatchInput {

	/**
	 * @return the changes of the patch; a patch needs at least one
	 */
	List<?> getChanges();
}
