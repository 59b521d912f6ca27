package com.ibm.team.jis.lqe.maintenance.upgrade.transformer;

/**
 * Thrown when stored data can't be transformed to the form of the new version during an upgrade.
 */
public class TransformException extends Exception {

	private static final long serialVersionUID = 1L;

	public TransformException(String message) {
		super(message);
	}

	public TransformException(Throwable cause) {
		super(cause);
	}

	public TransformException(String message, Throwable cause) {
		super(message, cause);
	}
}
