package com.ibm.team.apt.internal.ide.ui.common.structure;

/**
 * Answer from canMove, passed back into move.
 */
public interface IItemMoveResponse {

	/**
	 * @return true if the response successfully describes a response to the request
	 */
	public boolean canMove();

}
