package com.ibm.team.lpa.common.util;

public interface IUtilStrings {
	/**
	 * Platform line separator, so output differs between Windows and Unix. "\n" is used only if
	 * the property is unset.
	 */
	String NL = System.getProperty("line.separator", "\n"); //$NON-NLS-1$ //$NON-NLS-2$
	String TAB = "\t"; //$NON-NLS-1$
	String COL = "col"; //$NON-NLS-1$
	String COMMA_SPACE = ", "; //$NON-NLS-1$
	String CLOSE_BRACKET  = "]"; //$NON-NLS-1$
	String OPEN_PAREN = "("; //$NON-NLS-1$
	String CLOSE_PAREN = ")"; //$NON-NLS-1$
	String OPEN_BRACKET = "["; //$NON-NLS-1$
	String SPACE = " "; //$NON-NLS-1$
	String SPACE_HYPHEN = " - "; //$NON-NLS-1$
	String BOOLEAN = "BOOLEAN"; //$NON-NLS-1$
	String NULL = "null"; //$NON-NLS-1$
	String DOT = "."; //$NON-NLS-1$
	String OPEN_BRACE = "{"; //$NON-NLS-1$
	String CLOSE_BRACE = "}"; //$NON-NLS-1$
	String SPACEBAR = " |"; //$NON-NLS-1$
	String STAR = "*"; //$NON-NLS-1$
	String BAR = "|"; //$NON-NLS-1$
	String LINE = "="; //$NON-NLS-1$
	String EMPTY_STR = ""; //$NON-NLS-1$
	String EQ_SPACE = " = "; //$NON-NLS-1$
	String ARROW = " => "; //$NON-NLS-1$
	String COMMA = ","; //$NON-NLS-1$
	String COLON = ":"; //$NON-NLS-1$
	String SEMICOLON = ";"; //$NON-NLS-1$
	String HYPHEN = "-"; //$NON-NLS-1$
	
	char DOT_CHAR = '.'; //$NON-NLS-1$
	char QUOTE_CHAR = '\"'; //$NON-NLS-1$
	char SPACE_CHAR = ' ';
	/**
	 * One declaration holds five constants; DOUBLE_QUOTE_CHAR has the same value as QUOTE_CHAR.
	 */
	char COMMA_CHAR = ',',
		OPEN_PAREN_CHAR = '(',
		CLOSE_PAREN_CHAR = ')',
		DOUBLE_QUOTE_CHAR = '\"',
		SINGLE_QUOTE_CHAR = '\'';
	
	/**
	 * The leading and trailing spaces let fragments be joined directly: DROPINDEX + "IX1" +
	 * RESTRICT gives "DROP INDEX IX1 RESTRICT".
	 */
	String DROPINDEX = "DROP INDEX "; //$NON-NLS-1$
	String RESTRICT = " RESTRICT"; //$NON-NLS-1$
	String CREATE = "CREATE"; //$NON-NLS-1$
	String ALTER = "ALTER"; //$NON-NLS-1$
	String TABLE = "TABLE"; //$NON-NLS-1$
	String TABLESPACE = "TABLESPACE"; //$NON-NLS-1$
	String VIEW = "VIEW"; //$NON-NLS-1$
	String INDEX = "INDEX"; //$NON-NLS-1$
	String UNIQUE = "UNIQUE"; //$NON-NLS-1$
	String SPACE_DB = "SPACE"; //$NON-NLS-1$
	String KEY = "KEY"; //$NON-NLS-1$
	String PRIMARY = "PRIMARY"; //$NON-NLS-1$
	
	String SELECT_STAR = "SELECT * FROM "; //$NON-NLS-1$
	String COUNT = "SELECT COUNT(*) FROM "; //$NON-NLS-1$
	String TABLE_TYPE = "TABLE_TYPE"; //$NON-NLS-1$
	String TABLE_NAME = "TABLE_NAME"; //$NON-NLS-1$
	/**
	 * Same value as TABLE_SCHEM, the JDBC metadata column label.
	 */
	String TABLE_SCHEMA = "TABLE_SCHEM"; //$NON-NLS-1$
	String COLUMN_NAME = "COLUMN_NAME"; //$NON-NLS-1$
	String INDEX_NAME = "INDEX_NAME"; //$NON-NLS-1$
	String TABLE_SCHEM = "TABLE_SCHEM"; //$NON-NLS-1$
	/**
	 * String.format template that wraps a whole query as a derived table: "SELECT 1" becomes
	 * "select count(*) from (SELECT 1) as x".
	 */
	String SELECT_COUNT = "select count(*) from (%s) as x"; //$NON-NLS-1$
	String SELECT_COUNT_STAR = "select count(*) from "; //$NON-NLS-1$
	String SELECT = "SELECT"; //$NON-NLS-1$
	String WITH = "WITH"; //$NON-NLS-1$
	String VALUES = "VALUES"; //$NON-NLS-1$
	String DATA_TYPE = "DATA_TYPE"; //$NON-NLS-1$
	String IS_NULLABLE = "IS_NULLABLE"; //$NON-NLS-1$
	String YES = "YES"; //$NON-NLS-1$
	String TYPE_NAME = "TYPE_NAME"; //$NON-NLS-1$
	String COLUMN_SIZE = "COLUMN_SIZE"; //$NON-NLS-1$
	String DECIMAL_DIGITS = "DECIMAL_DIGITS"; //$NON-NLS-1$
	String PK_NAME = "PK_NAME"; //$NON-NLS-1$
	String ASC_OR_DESC = "ASC_OR_DESC"; //$NON-NLS-1$
	String ORDINAL_POSITION = "ORDINAL_POSITION"; //$NON-NLS-1$
	/**
	 * Maps to the metadata column "TYPE", not "INDEX_TYPE".
	 */
	String INDEX_TYPE = "TYPE"; //$NON-NLS-1$
	String NON_UNIQUE = "NON_UNIQUE"; //$NON-NLS-1$
}
