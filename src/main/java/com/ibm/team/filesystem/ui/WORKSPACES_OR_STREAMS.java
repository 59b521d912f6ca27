package com.ibm.team.filesystem.ui;

/**
 * The keywords for including workspaces and streams in the changes view.
 */
public enum WORKSPACES_OR_STREAMS {
	/**
	 * Use for just workspaces.
	 */
	WORKSPACES,
	/**
	 * Use for just streams.
	 */
	STREAMS,
	/**
	 * Use for both workspaces and streams.
	 */
	BOTH;
	
	/**
	 * Determines if this instance references workspaces to be included in the changes blade.
	 *
	 * @return <code>true</code> if workspaces should be included.
	 */
	public boolean isWorkspaces() {
		// BOTH makes both isWorkspaces and isStreams true, so callers should test each flag rather
		// than compare with a single constant.
		return this == WORKSPACES || this == BOTH;
	}
	
	/**
	 * Determines if this instance references streams to be included in the changes blade.
	 *
	 * @return <code>true</code> if streams should be included.
	 */
	public boolean isStreams() {
		return this == STREAMS || this == BOTH;
	}
}
