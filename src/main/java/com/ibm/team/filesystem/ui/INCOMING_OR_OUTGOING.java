package com.ibm.team.filesystem.ui;

/**
 * The keywords for including outgoing and incoming items in the changes view.
 */
public enum INCOMING_OR_OUTGOING {
	/**
	 * Use for just incoming changes
	 */
	INCOMING,
	/**
	 * Use for just outgoing changes.
	 */
	OUTGOING,
	/**
	 * Use for both incoming and outgoing changes.
	 */
	BOTH;
	
	/**
	 * Determines if this instance references incoming changes to be included in the changes blade.
	 *
	 * @return <code>true</code> if incoming changes should be included.
	 */
	public boolean isIncoming() {
		// BOTH makes both isIncoming and isOutgoing true, so callers should test each flag rather
		// than compare with a single constant.
		return this == INCOMING || this == BOTH;
	}
	
	/**
	 * Determines if this instance references outgoing changes to be included in the changes blade.
	 *
	 * @return <code>true</code> if outgoing changes should be included.
	 */
	public boolean isOutgoing() {
		return this == OUTGOING || this == BOTH;
	}
}
