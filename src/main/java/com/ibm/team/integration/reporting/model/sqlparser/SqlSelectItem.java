package com.ibm.team.integration.reporting.model.sqlparser;

import com.foundationdb.sql.parser.AllResultColumn;
import com.foundationdb.sql.parser.ColumnReference;
import com.foundationdb.sql.parser.ResultColumn;
import com.foundationdb.sql.parser.TableName;
import com.foundationdb.sql.parser.ValueNode;

/**
 * <p>
 * This class is used to represent a SQL SELECT item in the
 * SELECT clause of a SELECT statement. 
 * </p>
 */
public class SqlSelectItem extends SqlNode {
	/**
	 * Set only by the constructors. When true, setVariableName and setExpression do nothing, and
	 * getExpression and getVariableName return null.
	 */
	private boolean isAllColumns = false;
	private SqlExpression sqlExpression = null;
	
	/**
	 * Constructor called from SqlSelect factory.
	 */
	protected SqlSelectItem(SqlQueryParser parser, ResultColumn selectItemNode) {
		super(parser, selectItemNode);
		if (selectItemNode instanceof AllResultColumn) {
			this.isAllColumns = true;
		}
	}
	
	/**
	 * With a null table the item is an unqualified *. Otherwise the * is qualified by the table's
	 * correlation name if one is set, or else by its name.
	 */
	public SqlSelectItem(SqlQueryParser parser, SqlTable sqlTable) {
		// node type 16: all result column
		super(parser, parser.createNode(16));
		this.isAllColumns = true;
		if (sqlTable!=null) {
			((AllResultColumn)getSelectItemNode()).init(sqlTable.getTableNodeReference());
		}
	}
	
	public SqlSelectItem(SqlQueryParser parser, SqlExpression sqlExpression, String variableName) {
		// node type 80: result column
		super(parser, parser.createNode(80));
		this.isAllColumns = false;
		setExpression(sqlExpression);
		setVariableName(variableName);
	}
	
	/**
	 * @return the ResultColumn that represents this SqlSelectItem.
	 */
	protected ResultColumn getSelectItemNode() {
		return (ResultColumn)getNode();
	}
	
	/**
	 * @return true iff this SqlSelectItem represents a * select item.
	 */
	public boolean isAllColumns() {
		return isAllColumns;
	}
	
	/**
	 * @return if isAllColumns() is true, then this returns
	 * the qualified SqlTable that was used in the * select item,
	 * or null if an unqualified * was used.
	 */
	public SqlTable getAllColumnsTable() {
		SqlTable sqlTable = null;
		if (isAllColumns()) {
			AllResultColumn resultColumns = (AllResultColumn)getSelectItemNode();
			TableName table = resultColumns.getTableNameObject();
			if (table!=null) {
				sqlTable = new SqlTable(getParser(), table);
			}
		}
		return sqlTable;
	}

	/**
	 * @return if isAllColumns() is true, then this method
	 * returns null, otherwise it returns the string name
	 * used to variable-name this select item.
	 */
	public String getVariableName() {
		String varName = null;
		if (!isAllColumns()) {
			varName = getSelectItemNode().getName();
			// With no explicit name, a plain column reference falls back to its column name; other
			// expressions give null.
			if (varName==null) {
				if (getExpression().getExpressionType()==SqlExpression.ExpressionType.Column) {
					SqlColumn column = (SqlColumn)getExpression();
					varName = column.getColumnName();
				}
			}
		}
		return varName;
	}
	
	/**
	 * Sets the name used in the SELECT list to name this variable
	 * to the given value.  For example, to change
	 * <code>COL1 VAR1</code> to <code>COL1 VAR2</code>
	 * you would call setVariableName("VAR2").  This is meaningless on
	 * * expressions.
	 * @param variableName
	 */
	public void setVariableName(String variableName) {
		if (!isAllColumns()) {
			getSelectItemNode().setName(variableName);
		}
	}
	
	/**
	 * @return the SqlExpression that represents the value of this
	 * SELECT item, or null if this is an * expression.
	 */
	public SqlExpression getExpression() {
		// The wrapper is cached on first use. A reference held on the result column takes
		// precedence over its expression.
		if (sqlExpression==null && !isAllColumns()) {
			ColumnReference column = getSelectItemNode().getReference();
			ValueNode expression = getSelectItemNode().getExpression();
			// A ColumnReference expression is also wrapped as a SqlColumn, which lets
			// getVariableName cast it.
			if (column==null && expression instanceof ColumnReference) {
				column = (ColumnReference)expression;
			}
			if (column!=null) {
				sqlExpression = new SqlColumn(getParser(), column);
			} else if (expression!=null) {
				sqlExpression = SqlExpression.createExpressionWrapper(getParser(), expression);
			}
		}
		return sqlExpression;
	}
	
	/**
	 * Sets the SqlExpression that represents the value of this
	 * SELECT item to the given value.  
	 * @param newExpression
	 */
	public void setExpression(SqlExpression newExpression) {
		if (!isAllColumns()) {
			// The cache is updated together with the node so getExpression returns the wrapper
			// that was set.
			sqlExpression = newExpression;
			ResultColumn selectItem = getSelectItemNode();
			if (newExpression!=null) {
				selectItem.setExpression(newExpression.getExpression());
			} else {
				selectItem.setExpression(null);
			}
		}
	}

	public boolean equals(Object object) {
        boolean isEqual = false;
        if (object instanceof SqlSelectItem) {
        	SqlSelectItem that = (SqlSelectItem)object;
        	if (isAllColumns()) {
        		SqlTable thisTable = this.getAllColumnsTable();
        		isEqual = that.isAllColumns() && 
        				(thisTable==null ? that.getAllColumnsTable()==null : thisTable.equals(that.getAllColumnsTable()));
        	} else {
        		SqlExpression thisExpression = this.getExpression();
        		String thisVarName = getVariableName();
        		// Variable names compare ignoring case; expressions compare with
        		// SqlExpression.equals.
        		isEqual = (thisExpression==null ? that.getExpression()==null : thisExpression.equals(that.getExpression())) &&
    						(thisVarName==null ? that.getVariableName()==null : thisVarName.equalsIgnoreCase(that.getVariableName()));
        	}
        }
		return isEqual;
    }
    
	public String toString() {
		return getSelectItemNode().toString();
	}
}
