/*
 * Holds the table names, column names, SQL templates and string fragments the data-access code
 * uses to build repository queries. Names in braces, such as {REPOSITORY.ITEM_STATES}, are
 * placeholders and not plain SQL: the same brace form in ItemTypesToDBIDs is passed through
 * RepositoryQueryRewriter.rewriteQuery before it runs. Templates with %s slots get table and
 * column names filled in. Templates ending in IN or a bare column need a tail appended before they
 * can run. The short fragments carry their own padding spaces so they can be joined directly.
 */
package com.ibm.team.repository.service.internal.dataaccess;

public interface IDataAccessConstants {

    /**
     * The dotted REPOSITORY.* names match the names inside the brace placeholders of the templates
     * below, such as {REPOSITORY.ITEM_STATES}.
     */
    public static final String
        ITEM_STATES = "REPOSITORY.ITEM_STATES";
    public static final String
        ITEM_TYPES = "REPOSITORY.ITEM_TYPES";
    public static final String
        ALL_TYPES = "REPOSITORY.ALL_TYPES";
    public static final String 
        ITEM_CURRENTS = "REPOSITORY.ITEM_CURRENTS";
    public static final String
        CONTENT_STORAGE = "REPOSITORY.CONTENT_STORAGE";
    public static final String 
        DELETED_ITEMS = "REPOSITORY.DELETED_ITEMS";    
    
    /**
     * Unqualified column names, usable both inside brace placeholders and for binding by name.
     */
    public static final String ITEM_UUID = "ITEM_UUID";
    public static final String STATE_UUID = "STATE_UUID";
    public static final String KEY_UUID = "KEY_UUID";
    public static final String MODIFIED = "MODIFIED";
    public static final String ITEM_TYPE_DBID = "ITEM_TYPE_DBID";
    public static final String VAL_ENCODING = "VAL_ENCODING";
    public static final String ITEM_VALUE = "ITEM_VALUE";
    
    public static final String DELETED_WHEN = "DELETED_WHEN";
    public static final String DELETED_BY = "DELETED_BY";
    public static final String CONTENT_DELETED = "CONTENT_DELETED";
    public static final String STATES_DELETED = "STATES_DELETED";
    
    /**
     * The padding is built in so plain concatenation works: DELETE_FROM + "T" + WHERE + "C" +
     * EQUALS_ARG gives "DELETE FROM T WHERE C = ?".
     */
    public static final String DELETE_FROM = "DELETE FROM ";    
    public static final String WHERE = " WHERE ";
    public static final String EQUALS_ARG = " = ?";
    
    public static final String OPEN_BRACE = "{";
    public static final String CLOSE_BRACE = "}";
    
    public static final String OPEN_PAREN = "(";
    public static final String CLOSE_PAREN = ")";
    public static final String OPEN_BRACKET = "[";
    public static final String CLOSE_BRACKET = "]";
    public static final String EMPTY_STR = "";
    
    /**
     * IN, like the IN-ending SELECT templates below, needs a parenthesized list after it, for
     * example OPEN_PAREN, three ARGs joined by COMMA_SPACE, then CLOSE_PAREN, giving "(?, ?, ?)".
     */
    public static final String IN = " IN ";
    public static final String NL = "\n";
    public static final String HYPHEN = "-";
    
    public static final String SELECT_ITEM_BY_KEY_UUID = "Select {VAL_ENCODING}, {ITEM_VALUE} From {REPOSITORY.ITEM_STATES} Where {KEY_UUID} = ?";    
    /**
     * Ends with IN, so the caller must append the parenthesized key list before running it.
     */
    public static final String SELECT_STATES = "Select {VAL_ENCODING}, {ITEM_VALUE} From {REPOSITORY.ITEM_STATES} Where {KEY_UUID} IN ";
    public static final String SELECT_CURRENT_STATE_IDS = "Select {C.STATE_UUID} From {REPOSITORY.ITEM_CURRENTS C} Where {C.ITEM_UUID} IN ";    
    public static final String SELECT_ALL_AUDITABLE_STATES = "Select {A.KEY_UUID}, {C.STATE_UUID} From {REPOSITORY.ITEM_STATES A} Join {REPOSITORY.ITEM_CURRENTS C} on {C.ITEM_UUID} = {A.ITEM_UUID} Where {C.ITEM_UUID} = ?"; 
    public static final String SELECT_AUDITABLE_STATES_MODIFIED_BEFORE = "Select {A.KEY_UUID}, {C.STATE_UUID} From {REPOSITORY.ITEM_STATES A} Join {REPOSITORY.ITEM_CURRENTS C} on {C.ITEM_UUID} = {A.ITEM_UUID} Where {C.ITEM_UUID} = ? And {A.MODIFIED} < ?";     
    /**
     * Each time window is half-open, after the lower bound and up to and including the upper one,
     * so back-to-back windows sharing a bound neither overlap nor skip a row.
     */
    public static final String SELECT_RECENT_STATES_OF_AUDITABLE = "Select {S.KEY_UUID}, {C.STATE_UUID} From {REPOSITORY.ITEM_STATES S} Join {REPOSITORY.ITEM_CURRENTS C} On {S.ITEM_UUID} = {C.ITEM_UUID} Where {S.ITEM_UUID} = ? And {S.MODIFIED} > ? And {S.MODIFIED} <= ?"; 
    public static final String SELECT_ITEM_STATES_MODIFIED_BEFORE = "Select {S.KEY_UUID} From {REPOSITORY.ITEM_STATES S} Where {S.ITEM_UUID} = ? And {S.MODIFIED} < ?";     
    public static final String SELECT_RECENT_STATES_OF_ITEM = "Select {S.KEY_UUID} From {REPOSITORY.ITEM_STATES S} Where {S.ITEM_UUID} = ? And {S.MODIFIED} > ? And {S.MODIFIED} <= ?";
    public static final String SELECT_ALL_STATES = "Select {A.KEY_UUID} From {REPOSITORY.ITEM_STATES A} Where {A.ITEM_UUID} = ?";
    public static final String SELECT_RECENTLY_DELETED_ITEMS = "Select {ITEM_UUID} From {REPOSITORY.DELETED_ITEMS} Where {ITEM_TYPE_DBID} = ? And {DELETED_WHEN} > ? And {DELETED_WHEN} <= ?";
    /**
     * Distinct, because one item can have many state rows in the window; the parameters are the
     * lower bound, the upper bound, then the type DBID, in that order.
     */
    public static final String SELECT_RECENTLY_MODIFIED_ITEMS = "Select Distinct {ITEM_UUID} From {REPOSITORY.ITEM_STATES} Where {MODIFIED} > ? And {MODIFIED} <= ? AND {ITEM_TYPE_DBID} = ?";
    public static final String SELECT_MODIFIED_ITEMS_BEFORE = "select distinct {ITEM_UUID} from {REPOSITORY.ITEM_STATES} where {MODIFIED} < ? AND {ITEM_TYPE_DBID} = ?";
    public static final String SELECT_ALL_ITEM_IDS = "Select {ITEM_UUID} From {REPOSITORY.ITEM_TYPES} Where {ITEM_TYPE_DBID} = ?";
    public static final String SELECT_ITEM_STATE = "Select {A.KEY_UUID} From {REPOSITORY.ITEM_STATES A} Where {A.ITEM_UUID} = ? and {A.KEY_UUID} = ?";
    public static final String FETCH_NUMBER_OF_UNIQUE_ITEMS = "select count(distinct {ITEM_UUID}) from {REPOSITORY.ITEM_STATES} where {ITEM_TYPE_DBID} = ?";
    public static final String FETCH_NUMBER_OF_ITEM_STATES = "select count(*) from {REPOSITORY.ITEM_STATES} where {ITEM_TYPE_DBID} = ?";
    
    /**
     * The six parameters bind in the listed column order: item id, state key, modified time, type
     * DBID, encoding, value.
     */
    public static final String INSERT_ITEM_STATES_SQL = "Insert Into {REPOSITORY.ITEM_STATES} ({ITEM_UUID}, {KEY_UUID}, {MODIFIED}, {ITEM_TYPE_DBID}, {VAL_ENCODING}, {ITEM_VALUE}) VALUES (?, ?, ?, ?, ?, ?)";    
    /**
     * Parameter order here differs from the insert: modified, encoding, value, then the key that
     * picks the row.
     */
    public static final String UPDATE_ITEM_STATES_SQL = "Update {REPOSITORY.ITEM_STATES} Set {MODIFIED} = ?, {VAL_ENCODING} = ?, {ITEM_VALUE} = ? Where {KEY_UUID} = ?";
    /**
     * Six %s slots are filled in order: the selected column, the table, the join column, the
     * column compared to the first argument, then the column used for both range bounds in the
     * last two slots.
     */
    public static final String TEMP_FETCH_STATES_MODIFIED_SINCE_QUERY = "Select a.%s, {b.STATE_UUID}, {b.CURRENT_STATE} From %s a Join {REPOSITORY.ITEM_CURRENTS b} On a.%s  = {b.ITEM_UUID} Where a.%s  = ? And a.%s  > ? And a.%s  <= ? And {b.ITEM_UUID} = ?";
    public static final String COUNT_QUERY = "select count(distinct c.%s) from %s c";
    /**
     * Three %s slots hold the counted column, the table, and the two operands of the equality
     * filter.
     */
    public static final String COUNT_QUERY_IF_SHARES = "select count(distinct c.%s) from %s c where %s = %s";    
    public static final String TEMP_FETCH_AUDITABLE_STATES_MODIFIED_BEFORE_QUERY = "Select a.%s, {b.STATE_UUID}, {b.CURRENT_STATE} From %s a Join {REPOSITORY.ITEM_CURRENTS b} On a.%s = {b.ITEM_UUID} Where a.%s = ? And a.%s < ? And {b.ITEM_UUID} = ?";

    public static final String SELECT = "SELECT ";
    public static final String DISTINCT = "DISTINCT ";
    public static final String FROM = " FROM ";
    public static final String DOT = ".";
    
    public static final String EQUALS = " = ";
    public static final String ARG = "?";
    public static final String GT = " > ";
    public static final String LT = " < ";
    public static final String LT_EQ = " <= ";
    
    public static final String AND = " AND ";
    public static final String OR = " OR ";
    
    public static final String COMMA_SPACE = ", ";
    public static final String SPACE = " ";
    public static final String QUOTE = "'";
    public static final String DOUBLE_QUOTE = "\"";
    public static final String ORDER_BY = " ORDER BY ";
    public static final String UPDATE = "UPDATE ";
    public static final String SET = " SET ";
    public static final String INSERT_INTO = "INSERT INTO ";
    /**
     * Closes the column list and opens the value list, as in INSERT_INTO + table + OPEN_PAREN +
     * columns + VALUES + args + CLOSE_PAREN.
     */
    public static final String VALUES = ") VALUES (";
    
    /**
     * Same name as the value column of the session temporary table defined below.
     */
    public static final String PARAM_VALUE_COLUMN_NAME = "XYZ_UUID_VALUE";
    
    /**
     * Sets the width of both temporary-table columns, so changing it resizes both.
     */
    public static final int UUID_COLUMN_CHAR_SIZE = 23;
    
    /**
     * The declared table empties itself on commit and on rollback, so a UUID list must be written
     * and read within one transaction. Rows from different lists are told apart by
     * XYZ_UUID_LIST_ID.
     */
    public static final String DDL_TEMP_TABLE = "declare global temporary table SESSION.UUID_LIST_TEMP_TABLE" +
                            " (XYZ_UUID_LIST_ID char("+  UUID_COLUMN_CHAR_SIZE + ")" +
                            " not null, XYZ_UUID_VALUE char("+  UUID_COLUMN_CHAR_SIZE + ") not null)" +
                            " on commit delete rows not logged on rollback delete rows";
    public static final String INSERT_TEMP_TABLE = "Insert Into SESSION.UUID_LIST_TEMP_TABLE (XYZ_UUID_LIST_ID, XYZ_UUID_VALUE) values (?, ?)";
    public static final String DELETE_TEMP_TABLE = "Delete From SESSION.UUID_LIST_TEMP_TABLE Where XYZ_UUID_LIST_ID = ?";
    /**
     * Ends just after the list-id column with no operator, so the caller must append the
     * comparison, for example EQUALS_ARG.
     */
    public static final String SELECT_TEMP_TABLE = "Select XYZ_UUID_VALUE From SESSION.UUID_LIST_TEMP_TABLE Where XYZ_UUID_LIST_ID ";
    /**
     * Records a deletion by inserting a row into DELETED_ITEMS; the six parameters follow the
     * listed column order.
     */
    public static final String DELETED_ITEMS_DELETE =
        "Insert Into {REPOSITORY.DELETED_ITEMS} " +
            "({ITEM_UUID}, {DELETED_WHEN}, {DELETED_BY}, {ITEM_TYPE_DBID}, {CONTENT_DELETED}, {STATES_DELETED}) " +
                "VALUES (?, ?, ?, ?, ?, ?)";

    /**
     * Setting both flags to 1 takes the row out of the result of ITEM_CLEANUP_SELECT, which
     * returns rows where either flag is still 0.
     */
    public static final String ITEM_CLEANUP_UPDATE =
        "UPDATE {REPOSITORY.DELETED_ITEMS} " +
                " SET {STATES_DELETED} = 1, {CONTENT_DELETED} = 1 " +
                "WHERE {item_uuid} = ?";

    public static final String ITEM_CLEANUP_SELECT =
        "SELECT {item_uuid}, {item_type_dbid} " +
                "FROM {REPOSITORY.DELETED_ITEMS} " +
                "WHERE {content_deleted} = 0 " +
                    "OR {states_deleted} = 0";

    public static final String GENERIC_DELETE = "DELETE FROM %s WHERE %s = ?";

}
