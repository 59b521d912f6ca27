package com.ibm.team.apt.api.ui.structure;

/**
 * An element of a board view that holds the work items of one item of the board's layout (such as
 * a workflow state of a column).
 *
 * @param <T> the type of the item
 */
public interface IScrumBoardItemContainer<T> {

	public T getItem();
}
