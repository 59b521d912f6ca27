/*
 * Collects the bundle keys for localized messages; each constant is only a lookup key, and the
 * text shown to users comes from the bundle that defines it.
 */
package com.ibm.team.lpa.common.util;

/**
 * Message IDs for localized messages.
 */
public interface ILpaMessages {

	/**
	 * Keys fall under an LpaTask or LpaConfig prefix, and a bundle must define exactly the same
	 * string for a lookup to find it.
	 */
	String FORBIDDEN_RESPONSE_CODE = "LpaTask.ForbiddenResponseCode"; //$NON-NLS-1$
	String PROCESS_AREA_NOT_FOUND = "LpaTask.ProcessAreaNotFound"; //$NON-NLS-1$
	String TASK_TIMED_OUT = "LpaTask.Timeout"; //$NON-NLS-1$
	String UNEXPECTED_RESPONSE_CODE = "LpaTask.UnexpectedResponseCode"; //$NON-NLS-1$
	String INVALID_CREATE_CONFIG_PROP = "LpaConfig.InvalidInput"; //$NON-NLS-1$
	String INVALID_UPDATE_CONFIG_PROP = "LpaConfig.InvalidUpdate"; //$NON-NLS-1$
	String VALID_UPDATE_CONFIG_PROP = "LpaConfig.ValidUpdate"; //$NON-NLS-1$
	String CONSUMER_REGISTRY_NOT_FOUND = "LpaTask.ConsumerRegistryNotFound"; //$NON-NLS-1$
	String RESPONSE_CODE_INTERNAL_SERVER_ERROR_FOR_PROJECT_CREATE = "LpaTask.ResponseCodeInternalServerErrorForProjectCreate"; //$NON-NLS-1$

}
