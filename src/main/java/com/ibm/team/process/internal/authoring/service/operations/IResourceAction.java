/*
 * Single-method callback that AbstractSaveBaseResourceAction invokes whenever a save operation
 * runs.
 */
package com.ibm.team.process.internal.authoring.service.operations;

import com.ibm.team.repository.common.TeamRepositoryException;

public interface IResourceAction {

	public void run() throws TeamRepositoryException;

}
