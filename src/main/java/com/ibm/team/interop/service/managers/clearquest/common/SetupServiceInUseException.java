/*
 * Unchecked exception with no message or state of its own.
 */
package com.ibm.team.interop.service.managers.clearquest.common;

public class SetupServiceInUseException extends RuntimeException {

	static final long serialVersionUID = 1L;

}
