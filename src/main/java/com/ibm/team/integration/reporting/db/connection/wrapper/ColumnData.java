package com.ibm.team.integration.reporting.db.connection.wrapper;

/**
 * A column of a table as the database's metadata describes it.
 */
public class ColumnData {
	/** The column's name. */
	public String name;
	/** The SQL type, a constant of java.sql.Types. */
	public int dataType;
	/** The database's own name of the type. */
	public String dataTypeName;
	/** The column's size (characters or digits). */
	public int columnSize;
	/** The column's default value, or null. */
	public String defaultValue;
	/** Whether the database generates the column's values. */
	public boolean isGenerated;
}
