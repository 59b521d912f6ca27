package com.ibm.team.integration.reporting.model.sqlparser;

import com.foundationdb.sql.parser.QueryTreeNode;

/**
 * <p>
 * The base of the query parser's wrappers: a node of the parsed
 * statement's tree, with the parser that made it, so that
 * new nodes can be made for the same statement.
 * </p>
 */
public abstract class SqlNode {
	private final SqlQueryParser parser;
	private final QueryTreeNode node;

	protected SqlNode(SqlQueryParser parser, QueryTreeNode node) {
		this.parser = parser;
		this.node = node;
	}

	/**
	 * @return the parser that made the wrapped node.
	 */
	protected SqlQueryParser getParser() {
		return parser;
	}

	/**
	 * @return the wrapped node.
	 */
	protected QueryTreeNode getNode() {
		return node;
	}
}
