package com.ibm.team.apt.internal.ide.ui.editor.outliner;

import java.util.List;

/**
 * Ranks items by string id. rank gives -1 for unknown keys, and remove reports whether the id
 * existed.
 */
public interface IUsageStatistics {

	/**
	 * optimize the potential sequence of rankable elements 
	 * according to a remembered ranking
	 */
	void sort(List<String> aItemIds);

	/**
	 * promote the rankable element
	 */
	void promote(String aItemId);

	/**
	 * retrieve ALL known keys
	 */
	List<String> keys();

	/**
	 * find the ranking of the note
	 * @return the ranking of the note of <code>-1</code> if unknown
	 */
	int rank(String key);

	/**
	 * delete the note from the rankings array
	 * @return <code>true</code> if it existed, <code>false</code> otherwise
	 */
	boolean remove(String aItemId);

	/**
	 * touch an object and recalculate
	 */
	void touch(String aItemId);

}
