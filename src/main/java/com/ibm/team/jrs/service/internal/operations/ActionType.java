/*
 * Declares five action-type constants that have no fields or behaviour of their own.
 */
package com.ibm.team.jrs.service.internal.operations;

public enum ActionType {
	TOUCH,
	PUTU,
	PUTC,
	POST,
	DELETE
}
