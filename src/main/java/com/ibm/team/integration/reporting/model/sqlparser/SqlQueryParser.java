package com.ibm.team.integration.reporting.model.sqlparser;

import com.foundationdb.sql.StandardException;
import com.foundationdb.sql.parser.QueryTreeNode;
import com.foundationdb.sql.parser.SQLParser;
import com.foundationdb.sql.parser.StatementNode;
import com.ibm.team.integration.reporting.model.exceptions.SqlParseException;

/**
 * <p>
 * Parses a SQL statement and makes the nodes with which the
 * wrappers of this package build or change it.
 * </p>
 */
public class SqlQueryParser {
	private final SQLParser parser = new SQLParser();
	private final StatementNode statement;

	/**
	 * Parses the given statement.
	 * @param queryString
	 * @throws SqlParseException if the text is no SQL statement the parser reads.
	 */
	public SqlQueryParser(String queryString) throws SqlParseException {
		try {
			statement = parser.parseStatement(queryString);
		} catch (StandardException e) {
			Throwable cause = (e.getCause() == null? e : e.getCause());
			throw new SqlParseException("AddQuery_CatchExceptionWhenValidateSql", cause, e.getClass().getName(), cause.getMessage());
		}
	}

	/**
	 * @param nodeType one of the parser's node type ids
	 * @return a new, not yet initialised node of the given type.
	 * @throws IllegalArgumentException if the parser knows no node of that type.
	 */
	protected QueryTreeNode createNode(int nodeType) {
		try {
			return parser.getNodeFactory().getNode(nodeType, parser);
		} catch (StandardException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}
}
