package com.ibm.team.process.rcp.ui;

/*
 * Mixin interface for anything that can refresh itself.
 */
public interface IRefreshable {
	/**
	 * ContextMenuHelper2 offers the Refresh entry for a view part only when the part implements
	 * this interface.
	 */
	void refresh();
}
