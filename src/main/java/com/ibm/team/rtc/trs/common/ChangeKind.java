package com.ibm.team.rtc.trs.common;

/**
 * The kind of change a change log entry records. Each kind is stored as its number
 * ({@link #getKind()}) in the entry's kind attribute.
 */
public enum ChangeKind {

	Creation(0),

	Modification(1),

	Deletion(2);

	private final int fKind;

	private ChangeKind(int kind) {
		fKind = kind;
	}

	/**
	 * @return the number the kind is stored as
	 */
	public int getKind() {
		return fKind;
	}
}
