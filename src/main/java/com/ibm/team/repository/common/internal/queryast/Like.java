package com.ibm.team.repository.common.internal.queryast;

/**
 * A test of a string against a pattern, where % stands for any characters and _ for one.
 */
public class Like extends SimplePredicate {

	public Like() {
		super();
	}

	public QueryDataElement getExpression() {
		return (QueryDataElement) get("expression"); //$NON-NLS-1$
	}

	public void setExpression(QueryDataElement value) {
		set("expression", adopt(value)); //$NON-NLS-1$
	}

	public QueryDataElement getPattern() {
		return (QueryDataElement) get("pattern"); //$NON-NLS-1$
	}

	public void setPattern(QueryDataElement value) {
		set("pattern", adopt(value)); //$NON-NLS-1$
	}

	public QueryDataElement getEscape() {
		return (QueryDataElement) get("escape"); //$NON-NLS-1$
	}

	public void setEscape(QueryDataElement value) {
		set("escape", adopt(value)); //$NON-NLS-1$
	}

	public boolean isIgnoreCase() {
		return getBoolean("ignoreCase"); //$NON-NLS-1$
	}

	public void setIgnoreCase(boolean value) {
		set("ignoreCase", Boolean.valueOf(value)); //$NON-NLS-1$
	}
}
