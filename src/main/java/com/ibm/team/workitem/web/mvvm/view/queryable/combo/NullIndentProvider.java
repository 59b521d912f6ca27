/*
 * Indent provider that returns zero for every action, whatever is passed.
 */
package com.ibm.team.workitem.web.mvvm.view.queryable.combo;

import com.ibm.jdojo.lang.DojoObject;

public class NullIndentProvider extends DojoObject implements IIndentProvider
{
	public int getIndent(QueryableComboAction action) {
		return 0;
	}
}
