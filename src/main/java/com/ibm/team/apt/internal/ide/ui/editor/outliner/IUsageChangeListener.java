package com.ibm.team.apt.internal.ide.ui.editor.outliner;

/**
 * Carries no arguments, so listeners must re-read the rankings themselves.
 */
public interface IUsageChangeListener {

	/**
	 * notify any change to the ranking of rankable items
	 */
	void filterRankingChanged();

}
