package com.ibm.team.build.common;

/**
 * A failure of a build operation that went on after errors: it carries every error met, so that
 * each can be reported (see {@link #getErrors()}).
 */
public class MultipleErrorTeamBuildException extends TeamBuildException {

	private static final long serialVersionUID = 1L;

	private final Throwable[] errors;

	/**
	 * @param errors
	 *            the errors met, in the order they were met
	 */
	public MultipleErrorTeamBuildException(Throwable[] errors) {
		this(null, errors);
	}

	/**
	 * @param message
	 *            what failed as a whole
	 * @param errors
	 *            the errors met, in the order they were met
	 */
	public MultipleErrorTeamBuildException(String message, Throwable[] errors) {
		super(message);
		this.errors = errors;
	}

	/**
	 * @return the errors met, in the order they were met
	 */
	public Throwable[] getErrors() {
		return errors;
	}
}
