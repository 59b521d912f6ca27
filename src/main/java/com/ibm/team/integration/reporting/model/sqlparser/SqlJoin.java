package com.ibm.team.integration.reporting.model.sqlparser;

import com.foundationdb.sql.parser.FromBaseTable;
import com.foundationdb.sql.parser.HalfOuterJoinNode;
import com.foundationdb.sql.parser.JoinNode;
import com.foundationdb.sql.parser.ResultSetNode;
import com.foundationdb.sql.parser.ValueNode;

/**
 * <p>
 * This class is used to represent a JOIN in the FROM clause of a
 * SELECT statement: the kind of join, the table joined on its
 * right and the ON condition.
 * </p>
 */
public class SqlJoin extends SqlNode {

	/**
	 * Constructor called from SqlSelect factory.
	 */
	protected SqlJoin(SqlQueryParser parser, JoinNode joinNode) {
		super(parser, joinNode);
	}

	/**
	 * @return the JoinNode that represents this join.
	 */
	protected JoinNode getJoinNode() {
		return (JoinNode)getNode();
	}

	/**
	 * Two joins are equal when they are of the same kind (inner, left
	 * or right outer ...), join the same table on their right and have
	 * equal ON conditions. The left sides are not compared.
	 */
	public boolean equals(Object object) {
		boolean isEqual = false;
		if (object instanceof SqlJoin) {
			JoinNode thisJoin = getJoinNode();
			JoinNode thatJoin = ((SqlJoin)object).getJoinNode();
			isEqual = thisJoin.getNodeType()==thatJoin.getNodeType();
			if (isEqual && thisJoin instanceof HalfOuterJoinNode) {
				isEqual = ((HalfOuterJoinNode)thisJoin).isRightOuterJoin()==((HalfOuterJoinNode)thatJoin).isRightOuterJoin();
			}
			if (isEqual) {
				isEqual = isSameTable(thisJoin.getRightResultSet(), thatJoin.getRightResultSet());
			}
			if (isEqual) {
				ValueNode thisClause = thisJoin.getJoinClause();
				ValueNode thatClause = thatJoin.getJoinClause();
				isEqual = (thisClause==null) ? thatClause==null :
					thatClause!=null && SqlExpression.createExpressionWrapper(getParser(), thisClause).equals(
							SqlExpression.createExpressionWrapper(getParser(), thatClause));
			}
		}
		return isEqual;
	}

	/**
	 * Plain tables compare as SqlTables (names and correlation names);
	 * other result sets only when they are the same node.
	 */
	private boolean isSameTable(ResultSetNode thisResult, ResultSetNode thatResult) {
		if (thisResult instanceof FromBaseTable && thatResult instanceof FromBaseTable) {
			return toSqlTable((FromBaseTable)thisResult).equals(toSqlTable((FromBaseTable)thatResult));
		}
		return thisResult==thatResult;
	}

	private SqlTable toSqlTable(FromBaseTable baseTable) {
		SqlTable table = new SqlTable(getParser(), baseTable.getOrigTableName());
		table.setFromCorrelationName(baseTable.getCorrelationName());
		return table;
	}

	public String toString() {
		return getJoinNode().toString();
	}
}
