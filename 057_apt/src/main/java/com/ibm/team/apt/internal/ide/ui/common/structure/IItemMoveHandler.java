package com.ibm.team.apt.internal.ide.ui.common.structure;

import com.ibm.team.apt.internal.ide.ui.common.model.IOutlineModelReader;
import com.ibm.team.apt.internal.ide.ui.common.model.IOutlineModelUpdater;

/**
 * canMove is a quick check on an event thread; move applies the change through an updater.
 */
public interface IItemMoveHandler {
	
	/**
	 * Codes 0 to 3 match IItemCreateHandler; Demote (4) and Promote (5) exist only for moves.
	 */
	public static final int None = 0;
	public static final int After = 1;
	public static final int Before = 2;
	public static final int Child = 3;
	public static final int Demote = 4;
	public static final int Promote = 5;

	/**
	 * Main method for determining when an item move is enabled based on the proposed context.
	 * This method is called on any event-thread and should return with a result as quickly as possible.
	 * 
	 * @param request
	 * @param reader
	 */
	public IItemMoveResponse canMove(IItemMoveRequest request, IOutlineModelReader reader);
	
	/**
	 * Takes the response that canMove produced.
	 */
	public void move(IItemMoveResponse response, IOutlineModelUpdater updater);

}
