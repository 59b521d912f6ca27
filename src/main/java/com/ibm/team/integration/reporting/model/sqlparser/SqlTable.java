package com.ibm.team.integration.reporting.model.sqlparser;

import com.foundationdb.sql.parser.TableName;

/**
 * <p>
 * This class is used to represent a SQL table in the
 * query parser.
 * </p>
 */
public class SqlTable extends SqlNode {
	/**
	 * Held only on this wrapper, not in the TableName node; the FROM builders copy it into each
	 * FromBaseTable.
	 */
	private String correlationName = null;

	/**
	 * Constructor called from SqlQuery factory.
	 */
	protected SqlTable(SqlQueryParser parser, TableName tableNode) {
		super(parser, tableNode);
	}
	
	/**
	 * Constructor to be called by users to create a schema-qualified table.
	 * @param parser
	 * @param schemaName
	 * @param tableName
	 */
	public SqlTable(SqlQueryParser parser, String schemaName, String tableName) {
		// node type 34: table name
		super(parser, parser.createNode(34));
		// These checks run only when assertions are enabled.
		assert schemaName!=null;
		assert tableName!=null; 
		getTableNode().init(schemaName, tableName);
	}
	
	/**
	 * @return the TableName object that represents this table
	 */
	protected TableName getTableNode() {
		return (TableName)getNode();
	}
	
	/**
	 * @return the node to be used in a SELECT clause: the correlation
	 * name of this table if one is given, otherwise this table's name.
	 */
	protected TableName getTableNodeReference() {
        // An empty correlation name counts as none. With correlation name O this returns a new
        // unqualified node O, so a * item reads O.*.
        if (correlationName==null || correlationName.length()==0) {
	        return getTableNode();
        } else {
            TableName tableNode = (TableName)getParser().createNode(34);
            tableNode.init(null, correlationName);
	        return tableNode;
        }
	}
	
	/**
	 * @return the correlation name given to this table in the FROM clause,
	 * or null if none is given.
	 */
	public String getFromCorrelationName() {
		return correlationName;
	}
	
	/**
	 * Sets the correlation name for this table to the given value.
	 * @param correlationName
	 */
	public void setFromCorrelationName(String correlationName) {
		this.correlationName = correlationName;
	}
	
	/**
	 * @return the schema name of this table (sometimes called the 
	 * schema-owner).
	 */
	public String getSchemaName() {
		return getTableNode().getSchemaName();
	}
	
	/**
	 * @return the (unqualified) table name, which is defined within
	 * the schema.
	 */
	public String getTableName() {
		return getTableNode().getTableName();
	}
	
	public boolean equals(Object object) {
        boolean isEqual = false;
        if (object instanceof SqlTable) {
        	SqlTable that = (SqlTable)object;
            String thisSchema = this.getSchemaName();
            String thatSchema = that.getSchemaName();
            String thisCorrelation = getFromCorrelationName();
            String thatCorrelation = that.getFromCorrelationName();
            // Tables also match when one side's correlation name equals the other's correlation
            // name, or equals the other's table name when that table has no schema. If names and
            // schemas match, correlation names are not compared: S.ORDER O equals S.ORDER P.
            isEqual = (thisSchema==null ? thatSchema==null : thisSchema.equalsIgnoreCase(thatSchema)) && 
            	this.getTableName().equalsIgnoreCase(that.getTableName());
            if (!isEqual && thisCorrelation!=null) {
            	isEqual = thisCorrelation.equalsIgnoreCase(thatCorrelation) || 
            			(thatSchema==null && thisCorrelation.equalsIgnoreCase(that.getTableName()));
            }
            if (!isEqual && thatCorrelation!=null) {
            	isEqual = (thisSchema==null && thatCorrelation.equalsIgnoreCase(this.getTableName())); 
            }
        }
		return isEqual;
    }
	
	public String getQualifiedName() {
		return getTableNode().getFullTableName();
	}
    
	public String toString() {
		return getQualifiedName();
	}
}
