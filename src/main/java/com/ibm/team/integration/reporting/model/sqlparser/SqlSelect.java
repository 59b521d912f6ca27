package com.ibm.team.integration.reporting.model.sqlparser;

import com.foundationdb.sql.StandardException;
import com.foundationdb.sql.parser.FromBaseTable;
import com.foundationdb.sql.parser.FromList;
import com.foundationdb.sql.parser.FromTable;
import com.foundationdb.sql.parser.JoinNode;
import com.foundationdb.sql.parser.ResultColumn;
import com.foundationdb.sql.parser.ResultColumnList;
import com.foundationdb.sql.parser.ResultSetNode;
import com.foundationdb.sql.parser.SelectNode;
import com.foundationdb.sql.parser.TableName;
import com.foundationdb.sql.parser.ValueNode;
import com.foundationdb.sql.parser.Visitable;
import com.foundationdb.sql.parser.Visitor;
import com.ibm.team.integration.reporting.model.exceptions.SqlParseException;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * This class is used to represent a SQL SELECT statement.
 * </p><p>
 * SELECT statements have the following structure:<br>
 * <code>SELECT [[DISTINCT | ALL] select_item [,...]] [FROM table [,...]]</code>
 * </p>
 */
public class SqlSelect extends SqlNode {
	/**
	 * Constructor called from SqlQuery factory.
	 */
	protected SqlSelect(SqlQueryParser parser, SelectNode selectNode) {
		super(parser, selectNode);
	}

	/**
	 * Constructor called by the user to create SqlSelect from primitive Select components.
	 * @param parser
	 * @param selectItemList
	 * @param fromTableList
	 * @throws SqlParseException
	 */
	public SqlSelect(SqlQueryParser parser, List<SqlSelectItem> selectItemList, List<SqlTable> fromTableList) throws SqlParseException {
		super(parser, createSelectNode(parser, selectItemList, fromTableList));
	}

	/**
	 * Builds a detached SelectNode; a null list gives an empty select list or an empty FROM list.
	 * Only the final init step is wrapped, so only failures there become a SqlParseException.
	 */
	private static SelectNode createSelectNode(SqlQueryParser parser, List<SqlSelectItem> selectItemList, List<SqlTable> fromTableList) throws SqlParseException {
		// node type 9: result column list
		ResultColumnList resultColumns = (ResultColumnList)parser.createNode(9);
		if (selectItemList!=null) {
			for (SqlSelectItem selectItem: selectItemList) {
				ResultColumn item = selectItem.getSelectItemNode();
				resultColumns.add(item);
			}
		}
		// node type 37: from list
		FromList fromTables = (FromList)parser.createNode(37);
		if (fromTableList!=null) {
			for (SqlTable fromTable: fromTableList) {
				// Each table is rebuilt as a new FromBaseTable from its name node and correlation
				// name; the SqlTable wrapper itself is not kept.
				TableName tableNode = fromTable.getTableNode();
				// node type 135: from base table
				FromBaseTable tableRef = (FromBaseTable)parser.createNode(135);
				tableRef.init(tableNode, fromTable.getFromCorrelationName(), null);
				fromTables.add(tableRef);
			}
		}
		SelectNode selectNode = null;
		try {
			// node type 129: select node
			selectNode = (SelectNode)parser.createNode(129);
			selectNode.init(resultColumns, null, fromTables, null, null, null, null);
		} catch (Exception e) {
				// A wrapped exception is unwrapped one level so the message carries the underlying
				// error rather than the wrapper's.
				Throwable cause = e.getCause()==null ? e : e.getCause();
				SqlParseException spe = new SqlParseException("AddQuery_CatchExceptionWhenValidateSql", cause, e.getClass().getName(), cause.getMessage() );
				throw spe;
		}
		return selectNode;
	}

	/**
	 * @return the SelectNode that represents this SqlSelect statement.
	 */
	protected SelectNode getSelectNode() {
		return (SelectNode)getNode();
	}

	/**
	 * @return the list of SqlSelectItems that represent the SELECT clause
	 * of this SqlSelect statement.
	 */
	public List<SqlSelectItem> getSelectItems() {
		List<SqlSelectItem> sqlSelectItems = new ArrayList<SqlSelectItem>();
		// Wrappers are built fresh on each call, so adding to or removing from the returned list
		// leaves the statement unchanged; use setSelectItems for that.
		for (ResultColumn selectItemNode: getSelectNode().getResultColumns()) {
			SqlSelectItem sqlSelectItem = new SqlSelectItem(getParser(), selectItemNode);
			sqlSelectItems.add(sqlSelectItem);
		}
		return sqlSelectItems;
	}

	/**
	 * <p>
	 * Replaces the current list of SELECT items for this SqlSelect
	 * statement with the given list.
	 * </p><p>
	 * For example, if the given list is:<br>
	 * <code>{COL1 C1, CURRENT_TIMESTAMP CURR_TSTAMP}</code><br>
	 * then calling this method changes the select statement as such:<br>
	 * <code>SELECT COL1 C1, CURRENT_TIMESTAMP CURR_TSTAMP FROM ...</code>
	 * </p>
	 * @param selectItemList
	 */
	public void setSelectItems(List<SqlSelectItem> selectItemList) {
		ResultColumnList resultColumns = (ResultColumnList)getParser().createNode(9);
		if (selectItemList!=null) {
			for (SqlSelectItem selectItem: selectItemList) {
				ResultColumn item = selectItem.getSelectItemNode();
				resultColumns.add(item);
			}
		}
		// An empty list is stored as null, so passing null or an empty list both leave the
		// statement with no result column list.
		getSelectNode().setResultColumns(resultColumns.size()==0 ? null : resultColumns);
	}

	/**
	 * @return a list containing the tables in the FROM clause.
	 */
	public List<SqlTable> getFromTables() {
		List<SqlTable> tableList = new ArrayList<SqlTable>();
		// Only plain tables and the leftmost table of each join count as FROM tables, and other
		// entry kinds are skipped. Tables on the right of a join are reported by getJoinTables.
		for (FromTable entry: getSelectNode().getFromList()) {
			if (entry instanceof FromBaseTable) {
				FromBaseTable baseTable = (FromBaseTable)entry;
				SqlTable table = new SqlTable(getParser(), baseTable.getOrigTableName());
				table.setFromCorrelationName(baseTable.getCorrelationName());
				tableList.add(table);
			} else if (entry instanceof JoinNode) {
				ResultSetNode leftResult = ((JoinNode)entry).getLeftmostResultSet();
				if (leftResult instanceof FromBaseTable) {
					FromBaseTable baseTable = (FromBaseTable)leftResult;
					SqlTable table = new SqlTable(getParser(), baseTable.getOrigTableName());
					table.setFromCorrelationName(baseTable.getCorrelationName());
					tableList.add(table);
				}
			}
		}
		return tableList;
	}
	
	/**
	 * @return a list containing the tables in the JOIN clauses.
	 */
	public List<SqlTable> getJoinTables() {
		final List<SqlTable> tableList = new ArrayList<SqlTable>();
		// The visitor descends only through JoinNodes and visits children first, so nested joins
		// report inner tables first: (A JOIN B) JOIN C yields B, then C.
		Visitor joinVisitor = new Visitor() {
			public boolean stopTraversal() {
				return false;
			}
			
			public boolean visitChildrenFirst(Visitable node) {
				return true;
			}
			
			public boolean skipChildren(Visitable node) {
				return !(node instanceof JoinNode);
			}
			
			public Visitable visit(Visitable node) throws StandardException {
				if (node instanceof JoinNode) {
					ResultSetNode rightResult = ((JoinNode)node).getRightResultSet();
					if (rightResult instanceof FromBaseTable) {
						FromBaseTable baseTable = (FromBaseTable)rightResult;
						SqlTable table = new SqlTable(getParser(), baseTable.getOrigTableName());
						table.setFromCorrelationName(baseTable.getCorrelationName());
						tableList.add(table);
					}
				}
				return node;
			}
		};
		try {
			for (FromTable entry: getSelectNode().getFromList()) {
				entry.accept(joinVisitor);
			}
		} catch (StandardException e) {
			// do nothing
		}
		return tableList;
	}
	
	/**
	 * <p>
	 * Replaces the current list of FROM tables for this SqlSelect
	 * statement with the given list.
	 * </p><p>
	 * For example, if the given list is:<br>
	 * <code>{ORDER O, DETAIL D}</code><br>
	 * then calling this method changes the select statement as such:<br>
	 * <code>SELECT ... FROM ORDER O, DETAIL D</code>
	 * </p>
	 * @param tableList
	 */
	public void setFromTables(List<SqlTable> tableList) {
		// topJoin ends as the last JoinNode in the FROM list, and mainJoin as its innermost left
		// join whose left side is a plain table.
		JoinNode topJoin = null;
		JoinNode mainJoin = null;
		for (FromTable entry: getSelectNode().getFromList()) {
			if (entry instanceof JoinNode) {
				topJoin = (JoinNode)entry;
				JoinNode tmpJoin = topJoin;
				while (tmpJoin.getLeftResultSet() instanceof JoinNode) {
					tmpJoin = (JoinNode)tmpJoin.getLeftResultSet();
				}
				if (tmpJoin.getLeftResultSet() instanceof FromBaseTable) {
					mainJoin = tmpJoin;
				}
			}
		}
		// tableList must not be null, and must hold at least one table when a join exists, because
		// its last table replaces the join's leftmost table. For example, {A, B, C} with a join
		// gives FROM A, B, <join starting at C>.
		int tableListSize = tableList.size();
		if (mainJoin!=null) {
			// if there is a join, then use the last SqlTable as the main table
			tableListSize--;
			SqlTable lastTable = tableList.get(tableListSize);
			TableName tableNode = lastTable.getTableNode();
			FromBaseTable tableRef = (FromBaseTable)getParser().createNode(135);
			tableRef.init(tableNode, lastTable.getFromCorrelationName(), null);
			mainJoin.setLeftResultSet(tableRef);
		}
		
		FromList selectFromList = getSelectNode().getFromList();
		// Clearing drops every entry; of the existing joins only topJoin is re-added, and it
		// always goes last.
		selectFromList.clear();
		for (int i=0; i<tableListSize; i++) {
			SqlTable nextTable = tableList.get(i);
			TableName tableNode = nextTable.getTableNode();
			FromBaseTable tableRef = (FromBaseTable)getParser().createNode(135);
			tableRef.init(tableNode, nextTable.getFromCorrelationName(), null);
			selectFromList.add(tableRef);
		}
		if (topJoin!=null) {
			selectFromList.add(topJoin);
		}
	}
	
	/**
	 * @return a list containing the join statements in the FROM clause.
	 */
	public List<SqlJoin> getJoinStatements() {
		final List<SqlJoin> joinList = new ArrayList<SqlJoin>();
		Visitor joinVisitor = new Visitor() {
			public boolean stopTraversal() {
				return false;
			}
			
			public boolean visitChildrenFirst(Visitable node) {
				return true;
			}
			
			public boolean skipChildren(Visitable node) {
				return !(node instanceof JoinNode);
			}
			
			public Visitable visit(Visitable node) throws StandardException {
				if (node instanceof JoinNode) {
					SqlJoin joinStatement = new SqlJoin(getParser(), (JoinNode)node);
					joinList.add(joinStatement);
				}
				return node;
			}
		};
		try {
			for (FromTable entry: getSelectNode().getFromList()) {
				entry.accept(joinVisitor);
			}
		} catch (StandardException e) {
			// do nothing
		}
		return joinList;
	}
	
	/**
	 * <p>
	 * Replaces the current list of JOIN statements for this SqlSelect
	 * statement with the given list.
	 * </p><p>
	 * If the FROM clause does not yet have any joins in it, then this
	 * will take the last table of the FROM clause and join it with the
	 * first SqlJoin in the list.
	 * </p><p>
	 * If the FROM clause already has joins, then the left-most table of
	 * the last join becomes the main table, the new joins are chained
	 * onto it, and the existing join in the FROM clause is replaced by
	 * the new chain.
	 * </p>
	 * @param joinList
	 */
	public void setJoinStatements(List<SqlJoin> joinList) {
		// Joins are chained in list order: the first is hung on the main table and each later one
		// on the previous join. {J1, J2} on T gives ((T J1) J2), and currentJoin ends as the
		// outermost join.
		FromBaseTable mainTable = getMainJoinTable();
		JoinNode currentJoin = null;
		for (SqlJoin sqlJoin: joinList) {
			JoinNode join = sqlJoin.getJoinNode();
			// attach the current join to the current left result set
			join.setLeftResultSet(currentJoin!=null ? currentJoin : mainTable);
			currentJoin = join;
		}
		FromList newFromList = (FromList)getParser().createNode(37);
		FromList oldFromList = getSelectNode().getFromList();
		// The chain takes the place of the first entry that is the main table or a join. After
		// that currentJoin is null, so later entries are copied as they are.
		for (FromTable oldFrom: oldFromList) {
			if (oldFrom.equals(mainTable)) {
				newFromList.add(currentJoin);
				currentJoin = null;
			} else if (oldFrom instanceof FromBaseTable) {
				newFromList.add(oldFrom);
			} else if (oldFrom instanceof JoinNode && currentJoin!=null) {
				newFromList.add(currentJoin);
				currentJoin = null;
			} else {
				newFromList.add(oldFrom);
			}
		}
		// The existing FromList is refilled in place, so the SelectNode keeps the same list
		// object.
		oldFromList.clear();
		oldFromList.addAll(newFromList);
	}

	/**
	 * Returns the leftmost plain table of the last join in the FROM list if that table is a plain
	 * table; otherwise the last plain table in the list; null when neither exists.
	 */
	private FromBaseTable getMainJoinTable() {
		FromBaseTable mainTable = null;
		JoinNode joinNode = null;
		FromList fromList = getSelectNode().getFromList();
		for (FromTable entry: fromList) {
			if (entry instanceof FromBaseTable) {
				mainTable = (FromBaseTable)entry;
			} else if (entry instanceof JoinNode) {
				joinNode = (JoinNode)entry;
			}
		}
		if (joinNode!=null) {
			// find the main table for the join node
			ResultSetNode leftResult = joinNode.getLeftmostResultSet();
			if (leftResult instanceof FromBaseTable) {
				mainTable = (FromBaseTable) leftResult;
			}
		} 
		return mainTable;
	}

	/**
	 * @return the WHERE clause of this SqlSelect statement, or null if
	 * there is no WHERE clause in this statement.
	 */
	public SqlExpression getWhereClause() {
		SqlExpression whereClause = null;
		ValueNode expression = getSelectNode().getWhereClause();
		if (expression!=null) {
			whereClause = SqlExpression.createExpressionWrapper(getParser(), expression);
		}
		return whereClause;
	}

	/**
	 * Sets the WHERE clause of this SqlSelect statement to the 
	 * given value.  Call with null in order to remove the WHERE
	 * clause from this statement.
	 * @param whereClause the given expression to be used as the 
	 * WHERE clause of this SqlSelect, or null to remove the WHERE clause.
	 */
	public void setWhereClause(SqlExpression whereClause) {
		if (whereClause!=null) {
			getSelectNode().setWhereClause(whereClause.getExpression());
		} else {
			getSelectNode().setWhereClause(null);
		}
	}
	
	public boolean equals(Object object) {
		boolean isEqual = false;
		if (object instanceof SqlSelect) {
			SqlSelect that = (SqlSelect)object;
			SqlExpression thisWhere = getWhereClause();
			// Each check tests containment only: every part of this statement must be found in the
			// other. Order is ignored, and extra entries in the other statement are not checked.
			isEqual = (thisWhere==null) ? that.getWhereClause()==null : thisWhere.equals(that.getWhereClause());
			if (isEqual) {
				List<SqlSelectItem> thisSelectItems = getSelectItems();
				List<SqlSelectItem> thatSelectItems = that.getSelectItems();
				for (SqlSelectItem thisitem: thisSelectItems) {
					if (!thatSelectItems.contains(thisitem)) {
						isEqual = false;
						break;
					}
				}
			}
			if (isEqual) {
				List<SqlTable> thisFromTables = getFromTables();
				List<SqlTable> thatFromTables = that.getFromTables();
				for (SqlTable thisTable: thisFromTables) {
					if (!thatFromTables.contains(thisTable)) {
						isEqual = false;
						break;
					}
				}
			}
			if (isEqual) {
				List<SqlJoin> thisJoins = getJoinStatements();
				List<SqlJoin> thatJoins = that.getJoinStatements();
				for (SqlJoin thisJoin: thisJoins) {
					if (!thatJoins.contains(thisJoin)) {
						isEqual = false;
						break;
					}
				}
			}
		}
		return isEqual;
	}
}
