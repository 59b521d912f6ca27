/*
 * Maps a combo action to an integer indentation amount.
 */
package com.ibm.team.workitem.web.mvvm.view.queryable.combo;

public interface IIndentProvider {
	int getIndent(QueryableComboAction action);
}
