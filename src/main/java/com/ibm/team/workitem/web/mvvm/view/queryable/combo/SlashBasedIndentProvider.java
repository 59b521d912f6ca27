/*
 * Indents each action by the number of slashes in its id, so "a/b/c" gives 2; an id with no slash
 * gives a null match, counted as 0.
 */
package com.ibm.team.workitem.web.mvvm.view.queryable.combo;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSRegExp;
import com.ibm.jdojo.util.JSStrings;

public class SlashBasedIndentProvider extends DojoObject implements IIndentProvider {
	@Override
	public int getIndent(QueryableComboAction action) {
		String[] all = JSStrings.match(action.getId(), new JSRegExp("/", "g")); //$NON-NLS-1$ //$NON-NLS-2$
		return (all != null ? all.length : 0);
	}
}
