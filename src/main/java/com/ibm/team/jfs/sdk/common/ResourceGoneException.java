/*
 * A checked JfsException that carries neither a message nor a cause, so callers can tell it apart
 * only by its type.
 */
package com.ibm.team.jfs.sdk.common;

/**
 * The resource was deleted.
 */
public class ResourceGoneException extends JfsException {

	private static final long serialVersionUID = 1L;

	public ResourceGoneException() {
		super();
	}
}
