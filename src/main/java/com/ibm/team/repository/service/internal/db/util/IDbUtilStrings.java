/*
 * Shared constants for database utility code, with no behavior. They cover punctuation and
 * whitespace pieces, SQL keywords and statement prefixes, and JDBC metadata column labels. Code
 * reaches them by implementing or referencing the interface.
 */
package com.ibm.team.repository.service.internal.db.util;

public interface IDbUtilStrings {
    /**
     * A bare line feed, whatever the platform's line separator is.
     */
    public static final String NL = "\n";
    public static final String TAB = "\t";

    public static final String COL = "col";
    public static final String COMMA_SPACE = ", ";
    public static final String CLOSE_BRACKET = "]";
    public static final String OPEN_PAREN = "(";
    public static final String CLOSE_PAREN = ")";
    public static final String OPEN_BRACKET = "[";
    public static final String SPACE = " ";
    public static final String SPACE_HYPHEN = " - ";
    public static final String BOOLEAN = "BOOLEAN";
    public static final String NULL = "null";
    public static final String DOT = ".";
    /**
     * A space followed by a vertical bar, not a space alone.
     */
    public static final String SPACEBAR = " |";
    /**
     * A single equals sign, the same value as EQUALS.
     */
    public static final String LINE = "=";
    public static final String EMPTY_STR = "";
    public static final String EQ_SPACE = " = ";
    public static final String ARROW = " => ";
    public static final String COMMA = ",";
    public static final String EMPTY_STRING = "";
    public static final String EQUALS = "=";

    /**
     * Width of the row number column of a formatted result table; numbers up to 99999 fit.
     */
    public static final int COLUMN_NUMBER_WIDTH = 5;


    public static final char DOT_CHAR = '.';
    /**
     * Same character as DOUBLE_QUOTE_CHAR.
     */
    public static final char QUOTE_CHAR = '\"';
    public static final char SPACE_CHAR = ' ';
    public static final char COMMA_CHAR = ',';
    public static final char OPEN_PAREN_CHAR = '(';
    public static final char CLOSE_PAREN_CHAR = ')';
    public final static char DOUBLE_QUOTE_CHAR = '\"';


    /**
     * The trailing space here and the leading space in RESTRICT allow direct concatenation:
     * DROPINDEX + "IX1" + RESTRICT gives "DROP INDEX IX1 RESTRICT".
     */
    public static final String DROPINDEX = "DROP INDEX ";
    public static final String RESTRICT = " RESTRICT";

    public static final String CREATE = "CREATE";
    public static final String ALTER = "ALTER";
    public static final String TABLE = "TABLE";
    public static final String TABLESPACE = "TABLESPACE";
    public static final String VIEW = "VIEW";
    public static final String INDEX = "INDEX";
    public static final String UNIQUE = "UNIQUE";
    /**
     * The SQL word "SPACE", unlike SPACE, which is a single blank.
     */
    public static final String SPACE_DB = "SPACE";
    public static final String KEY = "KEY";
    public static final String PRIMARY = "PRIMARY";

    /**
     * Ends with a space so a table name can be appended directly, as with COUNT.
     */
    public static final String SELECT_STAR = "SELECT * FROM ";
    public static final String COUNT = "SELECT COUNT(*) FROM ";



    /**
     * These match the column labels of result sets returned by JDBC DatabaseMetaData.
     */
    public static final String TABLE_TYPE = "TABLE_TYPE";
    public static final String TABLE_NAME = "TABLE_NAME";
    /**
     * Holds "TABLE_SCHEM", the exact JDBC metadata label.
     */
    public static final String TABLE_SCHEMA = "TABLE_SCHEM";
    public static final String COLUMN_NAME = "COLUMN_NAME";
    public static final String INDEX_NAME = "INDEX_NAME";

    /**
     * Format pattern: String.format(SELECT_COUNT, "select a from t") yields "select count(*) from
     * (select a from t) as x", counting any query's rows through a derived table.
     */
    public static final String SELECT_COUNT = "select count(*) from (%s) as x";
    public static final String SELECT_COUNT_STAR = "select count(*) from ";
    public static final String SELECT = "SELECT";
    public static final String WITH = "WITH";
    public static final String VALUES = "VALUES";
    public static final String DATA_TYPE = "DATA_TYPE";
    public static final String IS_NULLABLE = "IS_NULLABLE";

    /**
     * JDBC reports "YES" in IS_NULLABLE for nullable columns.
     */
    public static final String YES = "YES";
    public static final String TYPE_NAME = "TYPE_NAME";
    public static final String COLUMN_SIZE = "COLUMN_SIZE";
    public static final String DECIMAL_DIGITS = "DECIMAL_DIGITS";





}
