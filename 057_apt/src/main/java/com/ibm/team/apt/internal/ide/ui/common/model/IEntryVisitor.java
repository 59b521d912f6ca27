package com.ibm.team.apt.internal.ide.ui.common.model;

/**
 * Callback for the reader's accept methods; returning false stops descent below that entry.
 */
public interface IEntryVisitor {

	/**
	 * @param entry
	 * @return <code>true</code> if sub-nodes should be visited
	 */
	public boolean visit(OutlineEntry<?> entry);

}
