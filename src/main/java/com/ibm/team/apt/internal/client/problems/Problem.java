/*
 * Holds one detected problem: its severity, its numeric id, its message and the check class that
 * raised it.
 */
package com.ibm.team.apt.internal.client.problems;

public abstract class Problem {
	protected static final int HASH_FACTOR = 89;

	public enum Severity {
		INFO,
		WARNING, 
		ERROR {
			// ERROR also matches FATAL_ERROR: ERROR.isSeverity(FATAL_ERROR) is true, while
			// FATAL_ERROR.isSeverity(ERROR) is false.
			public boolean isSeverity(Severity value) {
				return super.isSeverity(value) || FATAL_ERROR.isSeverity(value);
			}
		},
		FATAL_ERROR;

		public boolean isSeverity(Severity value) {
			if (value == this) {
				return true;
			}
			return false;
		}
	}

	private Severity fSeverity;
	private int fId;
	private String fMessage;
	private Class<? extends PlanCheck> fChecker;

	protected Problem(Severity severity, int id, String message, Class<? extends PlanCheck> checker) {
		fSeverity = severity;
		fId = id;
		fMessage = message;
		fChecker = checker;
	}

	public String getMessage() {
		return fMessage;
	}

	public Severity getSeverity() {
		return fSeverity;
	}
	
	public int getId() {
		return fId;
	}
	
	public Class<? extends PlanCheck> getChecker() {
		return fChecker;
	}

	/**
	 * Asks the given level rather than the own severity, so a problem with FATAL_ERROR severity
	 * answers true to isSeverity(ERROR).
	 */
	public boolean isSeverity(Severity value) {
		return value.isSeverity(fSeverity);
	}

	/**
	 * Equality and hash use only severity and id; message and checker are ignored. Example: id 2
	 * hashes to 2 * 89 = 178 plus the severity's hash.
	 */
	protected boolean doEquals(Problem other) {
		return (fSeverity == other.fSeverity && fId == other.fId);
	}

	protected int doHashCode() {
		return fId * HASH_FACTOR + fSeverity.hashCode();
	}
}
