package com.ibm.rdm.fronting.server.rrs.views.execution.sparql.optimisation.oql;

/**
 * One expression of a query's where clause: a {@link Term} (a triple, FILTER or VALUES line) or a
 * {@link Block} of expressions. It knows its nesting level, whether it is optional and its
 * 1-based position in the block that holds it.
 */
public abstract class Expr {

	protected int level;

	protected boolean optional;

	protected int position;

	public Expr(int level, boolean optional) {
		this.level = level;
		this.optional = optional;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public boolean isOptional() {
		return optional;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * @return the graph the expression is bound to (an "@graph:" marker), or <code>null</code>
	 *         when it names none; a block names none of its own
	 */
	public String getGraph() {
		return null;
	}

	/**
	 * Drops the graph the expression is bound to; an expression that names none is left as it is.
	 */
	public void removeGraph() {
	}

	/**
	 * @return a copy of this expression, at the same level and position
	 */
	@Override
	public abstract Expr clone();
}
