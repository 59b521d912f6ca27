package com.ibm.team.reports.rcp.ui.internal.viewers;

/**
 * An interface that allows for the refresh of some query, viewer or component. It is defined as its
 * own interface because a number of different things might be refreshable (viewers, filters, etc..)
 * so this interface is used to give them a common supertype.
 * 
 *
 */
public interface IRefreshable {
	/**
	 * Whether this provider can perform refresh.
	 * 
	 * @return whether refresh may be called.
	 */
	public abstract boolean canRefresh();

	/**
	 * Initiate a refresh of this object. This method may simply cause other aspects of this
	 * component to update, or it may re-execute a query. Component implementors should assume that
	 * following the invocation of this method, their component has data that is no longer
	 * up-to-date. If this is not true, this method should do nothing.
	 * <p>
	 * Implementors are strongly encouraged to make this method aynchronous.
	 * </p>
	 */
	public abstract void refresh();
}
