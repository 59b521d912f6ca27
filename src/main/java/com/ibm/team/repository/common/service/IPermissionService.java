package com.ibm.team.repository.common.service;

import com.ibm.team.repository.common.PermissionDeniedException;

/**
 * The service that checks whether the caller belongs to a repository group (role).
 */
public interface IPermissionService {

	/** the repository groups */
	String[] ALL_GROUPS = { "JazzAdmins", "JazzDWAdmins", "JazzGuests", "JazzProjectAdmins", "JazzUsers" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

	/**
	 * @throws PermissionDeniedException if the caller is not in the group
	 */
	void assertPermission(String roleName) throws PermissionDeniedException;

	/**
	 * @param operationDescription what the caller tried, for the message of the exception
	 * @throws PermissionDeniedException if the caller is not in the group
	 */
	void assertPermissionWithMessage(String roleName, String operationDescription) throws PermissionDeniedException;

	/**
	 * Checks that the caller is in the group, and records the operation in the audit log where an
	 * audit message is given.
	 *
	 * @throws PermissionDeniedException if the caller is not in the group
	 */
	void auditPermission(String roleName, String auditCategory, Object auditMessage, Object... args) throws PermissionDeniedException;

	/**
	 * Checks that the caller is a repository administrator, and records the operation in the audit
	 * log.
	 *
	 * @throws PermissionDeniedException if the caller is not
	 */
	void auditJazzAdmins(String auditCategory, Object auditMessage, Object... args) throws PermissionDeniedException;

	/**
	 * As {@link #auditJazzAdmins(String, Object, Object...)}, with a description of the operation
	 * for the message of the exception.
	 */
	void auditJazzAdminsWithMessage(String operationDescription, String auditCategory, Object auditMessage, Object... args) throws PermissionDeniedException;
}
