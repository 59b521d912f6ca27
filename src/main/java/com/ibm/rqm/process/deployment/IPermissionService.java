package com.ibm.rqm.process.deployment;

import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Checks that the current user may run an operation in a process area.
 */
public interface IPermissionService {

	/**
	 * Thrown where the process does not grant the operation.
	 */
	public static class PermissonNotGrantedException extends TeamRepositoryException {

		private static final long serialVersionUID = 1L;

		public PermissonNotGrantedException(String message) {
			super(message);
		}
	}

	/**
	 * @param processArea the item id (UUID text) of the process area
	 * @param operationId the id of the operation, e.g. "com.ibm.rqm.datapool.datapool.save"
	 * @param action the action of the operation, e.g. "edit"
	 * @throws PermissonNotGrantedException where the operation is not granted
	 */
	void assertPermissionProcessArea(String processArea, String operationId, String action) throws TeamRepositoryException;

	/**
	 * As {@link #assertPermissionProcessArea(String, String, String)}, for the process area of the handle.
	 */
	void assertPermissionProcessAreaHandle(IProcessAreaHandle processArea, String operationId, String action) throws TeamRepositoryException;
}
