package com.ibm.team.integration.lqe.lib.indexer.tasks;

/**
 * A member resource of a data source could not be processed, which ends the task.
 */
public class MemberException extends Exception {

	private static final long serialVersionUID = 1L;

	public MemberException() {
		super();
	}

	public MemberException(Throwable cause) {
		super(cause);
	}
}
