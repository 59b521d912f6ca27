package com.ibm.team.repository.rcp.ui.internal.viewers;

/**
 * Something that can be brought up to date on request.
 */
public interface IRefreshable {
	public boolean canRefresh();

	public void refresh();
}
