// Stand-in for the triple-store query model com.ibm.tyto (no registry serves it).
package com.ibm.tyto.query.model;

/**
 * A node of a triple query: a variable, named by its symbol, that the query binds to the
 * subjects, predicates or objects of triples; it may carry a constraint, or an exact value.
 */
public class QueryNode {

	private final String symbol;
	private NodeConstraint constraint;
	private String exactType;
	private Object exactValue;

	QueryNode(String symbol) {
		this.symbol = symbol;
	}

	public String getSymbol() {
		return symbol;
	}

	public NodeConstraint getConstraint() {
		return constraint;
	}

	public void setConstraint(NodeConstraint constraint) {
		this.constraint = constraint;
	}

	/**
	 * Binds the node to exactly that value, of that type.
	 */
	public void setExact(String type, Object value) {
		this.exactType = type;
		this.exactValue = value;
	}

	QueryNode copy() {
		QueryNode copy = new QueryNode(symbol);
		copy.constraint = constraint;
		copy.exactType = exactType;
		copy.exactValue = exactValue;
		return copy;
	}

	@Override
	public String toString() {
		return exactType == null ? "?" + symbol : symbol + "=" + exactValue + "^^" + exactType; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
