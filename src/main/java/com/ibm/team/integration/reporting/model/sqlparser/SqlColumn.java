package com.ibm.team.integration.reporting.model.sqlparser;

import com.foundationdb.sql.parser.ColumnReference;
import com.foundationdb.sql.parser.TableName;
import com.ibm.team.integration.reporting.model.exceptions.SqlParseException;

public class SqlColumn extends SqlExpression {
		
	private SqlTable sqlTable = null;
	
	//Constructors
	/**
	 * Assumes the node's type is ColumnReference.
	 * @param parser
	 * @param columnNode A ColumnReference object
	 */
	protected SqlColumn(SqlQueryParser parser, ColumnReference columnNode) {
		super(parser, columnNode);
	}
		
	public SqlColumn(SqlQueryParser parser, SqlTable table, String columnName) throws SqlParseException {
		// 62 is the parser's node type id for a column reference
		super(parser, (ColumnReference)parser.createNode(62));
		//TODO Maybe getExpression() should return a "final" version of the ColumnReference node.
		//Then we wouldn't have to cast here.
		try {
			// The node created by the super call above is a ColumnReference, so this cast holds.
			ColumnReference column = (ColumnReference)getExpression();
			column.init(columnName, table.getTableNodeReference());
		} catch(Exception e) {
			// Reports the underlying cause when there is one, otherwise the caught exception
			// itself.
			Throwable cause = (e.getCause() == null? e : e.getCause());
			SqlParseException spe = new SqlParseException("AddQuery_CatchExceptionWhenValidateSql", cause, e.getClass().getName(), cause.getMessage());
			throw spe;
		}
	}

	//
	//Public Methods/Accessors
	//
	
	public String getColumnName() {
		String columnName = getColumnNode().getColumnName();
		return columnName;
	}
	
	public SqlTable getTable() {
		//Created lazily on first use.
		if(sqlTable == null)
			sqlTable = new SqlTable(getParser(), getColumnNode().getTableNameNode());
		return sqlTable;
	}
	
	public void setTable(SqlTable table) {
		sqlTable = table;
		// A null table clears the column's table qualifier on the node.
		TableName tableNode = (table == null? null : table.getTableNodeReference());
		//TODO Maybe getColumnNode() and getExpression() should return a "final" version of the ColumnReference node.
		//Then we wouldn't have to cast here.
		ColumnReference column = (ColumnReference)getColumnNode();
		// Re-initialises with the current name, so only the table changes. The cached wrapper and
		// the node stay in step.
		column.init(getColumnName(), tableNode);
	}
	
	//Interface Extensions	
	@Override
	public boolean equals(Object object) {	
		// The super call requires the same expression type. Columns then also need equal names,
		// ignoring case, and equal tables.
		boolean isEqual = super.equals(object);
		if(isEqual && object instanceof SqlColumn) {
			SqlColumn that = (SqlColumn)object;
			isEqual = (this.getColumnName().equalsIgnoreCase(that.getColumnName()) &&
					   this.getTable().equals(that.getTable()));
		}
		return isEqual;		
	}
	
	@Override
	public boolean contains(SqlExpression thatExpression) {
		// For a single column, containment is the same as equality.
		return this.equals(thatExpression);
	}
	
	protected ColumnReference getColumnNode() {
		return (ColumnReference)getExpression();
	}
	
	@Override
	public String toString() {
		return getColumnNode().toString();
	}

}
