/*
 * Holds the table names, column names, SQL fragments and complete statement texts that the
 * repository data-access code uses for item states, current-state pointers, item types, deleted
 * items, content storage, a session temporary UUID list and the property-to-URL mapping table.
 * Most statements wrap table and column names in braces and take their inputs as positional ?
 * parameters, which callers must bind in the order they appear. Statements ending in an IN keyword
 * need a parenthesised list appended; those containing %s are filled in with String.format; and
 * the short tokens further down are meant to be concatenated into statements built at run time.
 */
package com.ibm.team.repository.service.internal.dataaccess;

import com.ibm.team.repository.service.internal.permission.read.ContextMember;

/**
 * Constants used in the Data Access implementation.
 */
public interface IDataAccessConstants {

	/**
	 * Physical names carry the REPOSITORY schema prefix, while the *_LOGICAL_TABLE_NAME constants
	 * give the same table name without it.
	 */
	public final static String ITEM_STATES = "REPOSITORY.ITEM_STATES";
	public final static String ITEM_TYPES = "REPOSITORY.ITEM_TYPES";
	public final static String ALL_TYPES = "REPOSITORY.ALL_TYPES";
	public final static String ITEM_CURRENTS = "REPOSITORY.ITEM_CURRENTS"; 
	public final static String CONTENT_STORAGE = "REPOSITORY.CONTENT_STORAGE";
	public final static String CONTENT_STORAGE_LOGICAL_TABLE_NAME = "CONTENT_STORAGE";
	public final static String DELETED_ITEMS = "REPOSITORY.DELETED_ITEMS";
	public final static String DELETED_ITEMS_LOGICAL_TABLE_NAME = "DELETED_ITEMS";
	public final static String CONTEXT_MEMBERS = "REPOSITORY.CONTEXT_MEMBERS";
	public final static String CONTEXT_SUBCONTEXTS = "REPOSITORY.CONTEXT_SUBCONTEXTS";
    public final static String CONTEXT_URL_MAPPING = "REPOSITORY.CONTEXT_URL_MAPPING";
	
    public final static String QUERYABLE_JPI_URL_MAPPING_TABLE = "QUERYABLE_JPI_MAPPING";
    /**
     * Built from the bare table constant so that the qualified name and the bare name cannot drift
     * apart; the result is "REPOSITORY.QUERYABLE_JPI_MAPPING".
     */
    public final static String QUERYABLE_JPI_URL_MAPPING = "REPOSITORY."+QUERYABLE_JPI_URL_MAPPING_TABLE;
    public final static String QUERYABLE_JPI_URL_MAPPING_JPI_COLUMN = "JPI";
    /**
     * Both the JPI and URL columns have companion _TRUN and _SHA1 columns; only the SQL Server
     * select below reads a _TRUN column.
     */
    public final static String QUERYABLE_JPI_URL_MAPPING_JPITRUN_COLUMN = "JPI_TRUN";
    public final static String QUERYABLE_JPI_URL_MAPPING_JPIHASH_COLUMN = "JPI_SHA1";
    public final static String QUERYABLE_JPI_URL_MAPPING_URL_COLUMN = "URL";
    public final static String QUERYABLE_JPI_URL_MAPPING_URLTRUN_COLUMN = "URL_TRUN";
    public final static String QUERYABLE_JPI_URL_MAPPING_URLHASH_COLUMN = "URL_SHA1";
    
        
	public final static String ITEM_UUID = "ITEM_UUID";
	public final static String STATE_UUID = "STATE_UUID";
	public final static String KEY_UUID = "KEY_UUID";
	public final static String MODIFIED = "MODIFIED";
	public final static String ITEM_TYPE_DBID = "ITEM_TYPE_DBID";
	public final static String VAL_ENCODING = "VAL_ENCODING";
	public final static String ITEM_VALUE = "ITEM_VALUE";
	public final static String DELETED_WHEN = "DELETED_WHEN";
	public final static String DELETED_BY = "DELETED_BY";
	public final static String CONTENT_DELETED = "CONTENT_DELETED";
	public final static String STATES_DELETED = "STATES_DELETED";
	/**
	 * Lower case, matching the lower-case {delta_parent} spelling used in the content storage
	 * statements.
	 */
	public final static String DELTA_PARENT = "delta_parent";
	
	/**
	 * Context member/subcontext related constants.
	 */
	public final static String CONTEXT_UUID = "CONTEXT_UUID";
	public final static String CONTEXT_MEMBER_UUID = "MEMBER_UUID";
	public final static String CONTEXT_OWNING_UUID = "OWNING_CONTEXT_UUID";
	public final static String CONTEXT_SUBCONTEXT_UUID = "SUBCONTEXT_UUID";
	/**
	 * These ints are enum ordinals, so reordering the constants of CONTEXT_MEMBER_TYPE changes
	 * their values.
	 */
	public final static int CONTEXT_MEMBER_TYPE_CONTRIBUTOR = ContextMember.CONTEXT_MEMBER_TYPE.CONTRIBUTOR.ordinal();
	public final static int CONTEXT_MEMBER_TYPE_CONTEXT = ContextMember.CONTEXT_MEMBER_TYPE.CONTEXT.ordinal();

	/**
	 * Generic SQL constants
	 */
	public static final String DELETE_FROM = "DELETE FROM ";
	/**
	 * Joined as DELETE_FROM + table + WHERE + column + EQUALS_ARG, these give for example "DELETE
	 * FROM T WHERE C = ?", because the spaces are already inside the tokens.
	 */
	public static final String WHERE = " WHERE ";
	public final static String EQUALS_ARG = " = ?";
	/**
	 * These are the same characters that delimit the braced names in the statements below.
	 */
	public final static String OPEN_BRACE = "{";
	public final static String CLOSE_BRACE = "}";
	public final static String OPEN_PAREN = "(";
	public final static String CLOSE_PAREN = ")";
	public final static String OPEN_BRACKET = "[";
	public final static String CLOSE_BRACKET = "]";
	public static final String EMPTY_STR = "";
	public final static String NOT = " NOT ";
    public final static String IN = " IN ";
    
	public static final String NL = "\n";
	public static final String HYPHEN = "-";

	/**
	 * States and Item_Types Queries
	 */
	public final static String SELECT_ITEM_BY_KEY_UUID = "Select {S.VAL_ENCODING}, {S.ITEM_VALUE} From {REPOSITORY.ITEM_STATES S} "
				+ "Join {REPOSITORY.ITEM_TYPES T} on {T.ITEM_UUID} = {S.ITEM_UUID} " +
				"Where {S.KEY_UUID} = ?";    // takes 1 arg
	
	/**
	 * The caller must append a value list such as "(?, ?, ?)", with one placeholder per key UUID.
	 */
	public final static String SELECT_STATES =  "Select {S.VAL_ENCODING}, {S.ITEM_VALUE} From {REPOSITORY.ITEM_STATES S} "
				+ "Join {REPOSITORY.ITEM_TYPES T} on {T.ITEM_UUID} = {S.ITEM_UUID} " +
				"Where {S.KEY_UUID} IN ";  // requires a "Format"
	
	public final static String SELECT_CURRENT_STATE_IDS =  "Select {C.STATE_UUID} "+
	         "From {REPOSITORY.ITEM_CURRENTS C} "+
	         "Where {C.ITEM_UUID} IN ";   // requires a "Format"
	
	/**
	 * Returning the item UUID next to each state UUID lets the caller match rows back to the
	 * requested items, since IN results come back in no set order.
	 */
	public final static String SELECT_CURRENT_ITEM_AND_STATE_IDS =  "Select {C.ITEM_UUID}, {C.STATE_UUID} "+
       "From {REPOSITORY.ITEM_CURRENTS C} "+
       "Where {C.ITEM_UUID} IN ";   // requires a "Format"
	
	/**
	 * Each row pairs one state key of the item with that item's current state UUID, so the caller
	 * can tell the current state apart from the prior ones.
	 */
	public final static String SELECT_ALL_AUDITABLE_STATES =
			"Select {A.KEY_UUID}, {C.STATE_UUID} From {REPOSITORY.ITEM_STATES A} Join {REPOSITORY.ITEM_CURRENTS C} on {C.ITEM_UUID} = {A.ITEM_UUID} " +
			"Where {C.ITEM_UUID} = ?";
    /**
     * Unlike the single-item query above, this joins ITEM_TYPES and returns the item UUID rather
     * than a current state, so rows from many items can be grouped; it needs an appended list.
     */
    public final static String SELECT_MULTIPLE_ALL_AUDITABLE_STATES = 
        "Select {A.KEY_UUID}, {A.ITEM_UUID} From {REPOSITORY.ITEM_STATES A} Join {REPOSITORY.ITEM_TYPES C} on {C.ITEM_UUID} = {A.ITEM_UUID} " +
               "Where {C.ITEM_UUID} in ";
    /**
     * The comparison is strict, so a state modified exactly at the bound is excluded here and also
     * from the SINCE query below.
     */
    public final static String SELECT_AUDITABLE_STATES_MODIFIED_BEFORE =
			"Select {A.KEY_UUID}, {C.STATE_UUID} From {REPOSITORY.ITEM_STATES A} Join {REPOSITORY.ITEM_CURRENTS C} on {C.ITEM_UUID} = {A.ITEM_UUID} " +
			"Where {C.ITEM_UUID} = ? And {A.MODIFIED} < ?";
	public final static String SELECT_AUDITABLE_STATES_MODIFIED_SINCE =
			"Select {A.KEY_UUID}, {C.STATE_UUID} From {REPOSITORY.ITEM_STATES A} Join {REPOSITORY.ITEM_CURRENTS C} on {C.ITEM_UUID} = {A.ITEM_UUID} " +
			"Where {C.ITEM_UUID} = ? And {A.MODIFIED} > ?";
	/**
	 * The window is half-open, (from, to], so consecutive windows (t0,t1] and (t1,t2] never return
	 * the same state twice. The parameters are item UUID, from, to.
	 */
	public final static String SELECT_RECENT_STATES_OF_AUDITABLE =
				"Select {S.KEY_UUID}, {C.STATE_UUID} " +
				"From {REPOSITORY.ITEM_STATES S} Join {REPOSITORY.ITEM_CURRENTS C} On {S.ITEM_UUID} = {C.ITEM_UUID} " +
				"Where {S.ITEM_UUID} = ? And {S.MODIFIED} > ? And {S.MODIFIED} <= ?";
	public final static String SELECT_ITEM_STATES_MODIFIED_BEFORE =
			"Select {S.KEY_UUID} From {REPOSITORY.ITEM_STATES S} "
				+ "Join {REPOSITORY.ITEM_TYPES T} on {T.ITEM_UUID} = {S.ITEM_UUID} " +
			"Where {S.ITEM_UUID} = ? And {S.MODIFIED} < ?";
	public final static String SELECT_RECENT_STATES_OF_ITEM =
			"Select {S.KEY_UUID} From {REPOSITORY.ITEM_STATES S} "
				+ "Join {REPOSITORY.ITEM_TYPES T} on {T.ITEM_UUID} = {S.ITEM_UUID} " +
			"Where {S.ITEM_UUID} = ? And {S.MODIFIED} > ? And {S.MODIFIED} <= ?";
	public final static String SELECT_ALL_STATES =
			"Select {A.KEY_UUID} From {REPOSITORY.ITEM_STATES A} Join {REPOSITORY.ITEM_TYPES T} on {T.ITEM_UUID} = {A.ITEM_UUID} " +
			"Where {A.ITEM_UUID} = ?";
	
	/**
	 * Both ends of the window are inclusive, so an item deleted exactly at a shared bound appears
	 * in two adjacent windows. The type id is the first parameter; this SQL text is identical to
	 * that of SELECT_DELETED_ITEMS_BY_TYPE_RANGE.
	 */
	public final static String SELECT_RECENTLY_DELETED_ITEMS = "Select {ITEM_UUID} From {REPOSITORY.DELETED_ITEMS} "
		+ "Where {ITEM_TYPE_DBID} = ? And {DELETED_WHEN} >= ? And {DELETED_WHEN} <= ?";
	/**
	 * The bound is inclusive (<=); the parameters are type id, then timestamp.
	 */
	public final static String SELECT_DELETED_ITEMS_BY_TYPE_BEFORE = "Select {ITEM_UUID} From {REPOSITORY.DELETED_ITEMS} "
		+ "Where {ITEM_TYPE_DBID} = ? And {DELETED_WHEN} <= ?";
	public final static String SELECT_DELETED_ITEMS_BY_TYPE_AFTER = "Select {ITEM_UUID} From {REPOSITORY.DELETED_ITEMS} "
		+ "Where {ITEM_TYPE_DBID} = ? And {DELETED_WHEN} >= ?";
	public final static String SELECT_DELETED_ITEMS_BY_TYPE_RANGE = "Select {ITEM_UUID} From {REPOSITORY.DELETED_ITEMS} "
		+ "Where {ITEM_TYPE_DBID} = ? And {DELETED_WHEN} >= ? And {DELETED_WHEN} <= ?";

	/**
	 * DISTINCT collapses the many states of one item into a single row. The type id comes last
	 * here, after from and to, unlike the deleted-item queries, where it comes first.
	 */
	public final static String SELECT_RECENTLY_MODIFIED_ITEMS =
				  "Select Distinct {S.ITEM_UUID} From {REPOSITORY.ITEM_STATES S} "
				+ "Join {REPOSITORY.ITEM_TYPES T} on {T.ITEM_UUID} = {S.ITEM_UUID} " +
				  "Where {S.MODIFIED} > ? And {S.MODIFIED} <= ? AND {S.ITEM_TYPE_DBID} = ?";
	/**
	 * The parameters are the timestamp, then the type id; the comparison is strict.
	 */
	public final static String SELECT_MODIFIED_ITEMS_BEFORE = "select distinct {S.ITEM_UUID} from {REPOSITORY.ITEM_STATES S} "
		+ "Join {REPOSITORY.ITEM_TYPES T} on {T.ITEM_UUID} = {S.ITEM_UUID} "
		+ "where {S.MODIFIED} < ? AND {S.ITEM_TYPE_DBID} = ?";
	public final static String SELECT_MODIFIED_ITEMS_SINCE = "select distinct {S.ITEM_UUID} from {REPOSITORY.ITEM_STATES S} "
		+ "Join {REPOSITORY.ITEM_TYPES T} on {T.ITEM_UUID} = {S.ITEM_UUID} "
		+ "where {S.MODIFIED} > ? AND {S.ITEM_TYPE_DBID} = ?";
	
	/**
	 * Takes one argument, the item type database id.
	 */
	public final static String SELECT_ALL_ITEM_IDS = "Select {ITEM_UUID} From {REPOSITORY.ITEM_TYPES} Where {ITEM_TYPE_DBID} = ?";
	
	// takes 1 argument
	public final static String SELECT_ALL_ITEM_AND_CONTEXT_IDS = "Select {ITEM_UUID}, {CONTEXT_ID} From {REPOSITORY.ITEM_TYPES} Where {ITEM_TYPE_DBID} = ?";

	/**
	 * Returns a row only when the given state key belongs to the given item. The parameters are
	 * item UUID, then state key.
	 */
	public final static String SELECT_ITEM_STATE = "Select {A.KEY_UUID} From {REPOSITORY.ITEM_STATES A} "+
		   "Where {A.ITEM_UUID} = ? and {A.KEY_UUID} = ?";
	
	/**
	 * Counts items, not states: an item with 3 stored states adds 1 here but 3 to
	 * FETCH_NUMBER_OF_ITEM_STATES.
	 */
	public final static String FETCH_NUMBER_OF_UNIQUE_ITEMS =
			"select count(distinct {S.ITEM_UUID}) from {REPOSITORY.ITEM_STATES S} " +
					"Join {REPOSITORY.ITEM_TYPES T} on {T.ITEM_UUID} = {S.ITEM_UUID} where {S.ITEM_TYPE_DBID} = ?";
	
	public final static String FETCH_NUMBER_OF_ITEM_STATES =            // NOTE: counts all states, not unique items
		"select count(*) from {REPOSITORY.ITEM_STATES S} " +
				"Join {REPOSITORY.ITEM_TYPES T} on {T.ITEM_UUID} = {S.ITEM_UUID} where {S.ITEM_TYPE_DBID} = ?";
	
	/**
	 * Bind order follows the column list: item UUID, state key, modified, type id, encoding,
	 * value.
	 */
	public final static String INSERT_ITEM_STATES_SQL = "Insert Into {REPOSITORY.ITEM_STATES} " +
		"({ITEM_UUID}, {KEY_UUID}, {MODIFIED}, {ITEM_TYPE_DBID}, {VAL_ENCODING}, {ITEM_VALUE}) " +
		"VALUES (?, ?, ?, ?, ?, ?)";   // 6 args
	/**
	 * The state key is bound last, after modified, encoding and value, because it appears in the
	 * WHERE clause.
	 */
	public final static String UPDATE_ITEM_STATES_SQL = "Update {REPOSITORY.ITEM_STATES} " +
			"Set {MODIFIED} = ?, " +
			 "{VAL_ENCODING} = ?, " +
			 "{ITEM_VALUE} = ? " +
			 "Where {KEY_UUID} = ?" ;  // 4 args
	
	/**
	 * temp query used to retrieve the item id together with the state id and current state.
	 */
	public final static String TEMP_FETCH_STATES_MODIFIED_SINCE_QUERY = "Select a.%s, {b.STATE_UUID}, {b.CURRENT_STATE} "+
	 "From %s a Join {REPOSITORY.ITEM_CURRENTS b} On a.%s  = {b.ITEM_UUID} "+
	 "Where a.%s  = ? And a.%s  > ? And a.%s  <= ? And {b.ITEM_UUID} = ?";
	
	// Row count query
	public final static String COUNT_QUERY = "select count(distinct c.%s) from %s c";

	/**
	 * Takes four format arguments in order: counted column, table, compared column, compared
	 * value. For example, ("ITEM_UUID", "T", "X", "Y") gives "select count(distinct c.ITEM_UUID)
	 * from T c where X = Y".
	 */
	public final static String COUNT_QUERY_IF_SHARES = COUNT_QUERY+" where %s = %s";


	/*
	 * Temp query for Auditable states modified before a given time.
	 */
	public final static String TEMP_FETCH_AUDITABLE_STATES_MODIFIED_BEFORE_QUERY = 
			"Select a.%s, {b.STATE_UUID}, {b.CURRENT_STATE} "+
			 "From %s a Join {REPOSITORY.ITEM_CURRENTS b} On a.%s = {b.ITEM_UUID} "+
			 "Where a.%s = ? And a.%s < ? And {b.ITEM_UUID} = ?";
	

	// Per-item row sizes queries
	
	public final static String FETCH_ALL_ITEM_STATES_ROW_SIZE_KB="SELECT SUM(COALESCE(%1$s(ITEM_UUID),0)" +
			" + COALESCE(%1$s(KEY_UUID),0)" +
			" + COALESCE(%1$s(MODIFIED),0)" +
			" + COALESCE(%1$s(ITEM_TYPE_DBID),0)" +
			" + COALESCE(%1$s(VAL_ENCODING),0)" +
			" + COALESCE(%1$s(ITEM_VALUE),0)) FROM {REPOSITORY.ITEM_STATES} WHERE ITEM_UUID IN (%2$s)";
	
	/**
	 * %1$s is a function name applied to every column and %2$s is the contents of the IN list.
	 * COALESCE turns a null result into 0 so that one null column does not make the whole sum
	 * null.
	 */
	public final static String FETCH_ITEM_TYPE_ROW_SIZE_KB="SELECT SUM(COALESCE(%1$s(ITEM_UUID),0)" +
			" + COALESCE(%1$s(ITEM_TYPE_DBID),0)) FROM {REPOSITORY.ITEM_TYPES} WHERE ITEM_UUID IN (%2$s)";
	
	/**
	 * This uses the same two format arguments as the other row-size statements, applied to the two
	 * columns of ITEM_CURRENTS.
	 */
	public final static String FETCH_ITEM_CURRENTS_ROW_SIZE_KB="SELECT SUM(COALESCE(%1$s(ITEM_UUID),0)" +
			" + COALESCE(%1$s(STATE_UUID),0)) FROM {REPOSITORY.ITEM_CURRENTS} WHERE ITEM_UUID IN (%2$s)";
	
	/**
	 * Common SQL tokens for Generic queries
	 * NOTE: They do NOT have extra space sourounding them:
	 * please add where ever they are used.
	 */
	public final static String SELECT = "SELECT ";
	/**
	 * The spacing differs per token: SELECT and DISTINCT have only a trailing space, FROM and the
	 * operators have spaces on both sides, and DOT and ARG have none. Concatenate them as they are
	 * and add SPACE only where needed.
	 */
	public final static String DISTINCT = "DISTINCT ";
	public final static String FROM = " FROM ";
	public final static String DOT = ".";
	public final static String EQUALS = " = ";
	public final static String ARG = "?";
	public final static String GT = " > ";
	public final static String LT = " < ";
	public final static String LT_EQ = " <= ";
	public final static String AND = " AND ";
	public final static String OR = " OR ";
	public final static String COMMA_SPACE = ", ";
	public final static String SPACE = " ";
	public final static String QUOTE = "'";
	public final static String DOUBLE_QUOTE = "\"";
	public final static String ORDER_BY = " ORDER BY ";
    public final static String UPDATE = "UPDATE ";
    public final static String SET = " SET ";
    public final static String INSERT_INTO = "INSERT INTO ";
    /**
     * This token closes the column list and opens the value list, so INSERT_INTO + table +
     * OPEN_PAREN + columns + VALUES + placeholders + CLOSE_PAREN forms a complete insert.
     */
    public final static String VALUES = ") VALUES (";
    public final static String PERCENT = "%";
    
	/**
	 * Temporary tables SQL
	 */
    public final static String PARAM_VALUE_COLUMN_NAME = "XYZ_UUID_VALUE";
    /**
     * Sets the width of both char columns of the temporary table, so any list id or value stored
     * there must fit in this many characters.
     */
    public final static int UUID_COLUMN_CHAR_SIZE = 23;   
	/**
	 * Rows are removed on both commit and rollback, so a list must be inserted and read within the
	 * same transaction.
	 */
	public final static String DDL_TEMP_TABLE = 
		"declare global temporary table SESSION.UUID_LIST_TEMP_TABLE "+
			"(XYZ_UUID_LIST_ID char("+UUID_COLUMN_CHAR_SIZE+") not null, "+
				   PARAM_VALUE_COLUMN_NAME+" char("+UUID_COLUMN_CHAR_SIZE+") not null) "+
			"on commit delete rows not logged "+
			"on rollback delete rows";
	/**
	 * The parameters are the list id, then one value; each value of a list becomes its own row.
	 */
	public final static String INSERT_TEMP_TABLE = "Insert Into SESSION.UUID_LIST_TEMP_TABLE "
		+ "(XYZ_UUID_LIST_ID, "+PARAM_VALUE_COLUMN_NAME+") values (?, ?)";  	
	public final static String DELETE_TEMP_TABLE = "Delete From SESSION.UUID_LIST_TEMP_TABLE "+
			"Where XYZ_UUID_LIST_ID = ?";
	/**
	 * Ends just after the list id column, so the caller appends the comparison, for example "= ?",
	 * and the result can serve as an IN subquery.
	 */
	public final static String SELECT_TEMP_TABLE =
		"Select "+PARAM_VALUE_COLUMN_NAME+" From SESSION.UUID_LIST_TEMP_TABLE "+
		  "Where XYZ_UUID_LIST_ID ";


	/**
	 * Deleted item queries
	 */
	public final static String DELETED_ITEMS_INSERT = "Insert Into {REPOSITORY.DELETED_ITEMS} "+
	   "({ITEM_UUID}, {DELETED_WHEN}, {DELETED_BY}, {ITEM_TYPE_DBID}, {CONTENT_DELETED}, {STATES_DELETED}) VALUES (?, ?, ?, ?, ?, ?)";

	/**
	 * Purges trash rows only after both cleanup flags have been set to 1 and the deletion time is
	 * at or before the bound cutoff.
	 */
	public final static String DELETED_ITEMS_DELETE = "DELETE FROM {REPOSITORY.DELETED_ITEMS} WHERE {content_deleted} = 1 AND "+
	   "{states_deleted} = 1 AND {deleted_when} <= ?";
	
	/**
	 * Marks both content and states as cleaned for one item, which makes the row eligible for
	 * DELETED_ITEMS_DELETE.
	 */
	public final static String ITEM_CLEANUP_UPDATE = "UPDATE {REPOSITORY.DELETED_ITEMS}  SET {STATES_DELETED} = 1, {CONTENT_DELETED} = 1 "+
	   "WHERE {item_uuid} = ?";

	/**
	 * Selects trash rows where either flag is still 0, that is, items whose cleanup is not
	 * finished, together with their type ids.
	 */
	public final static String ITEM_CLEANUP_SELECT = "SELECT {item_uuid}, {item_type_dbid} FROM {REPOSITORY.DELETED_ITEMS} "+
	   "WHERE {content_deleted} = 0 OR {states_deleted} = 0";	
	
	/*
	 * delete statement to delete rows for a specific column (example -- item_uuid).
	 */
	public final static String GENERIC_DELETE = "DELETE FROM %s WHERE %s = ?";
	
	/*
	 *  SQLs to handle the Content Storage table.
	 */
	
	public final static String DELTA_PREDECESSOR_QUERY = 
	        "select {delta_parent} from {REPOSITORY.CONTENT_STORAGE} where {uuid} = ?";
	
	/**
	 * Column order matters to the reader of the result set; content_bytes comes last.
	 */
	public final static String READ_CONTENT_QUERY = "select {mime_type}, {file_size}, {delta_parent}, " +
	        "{owner_item_uuid}, {compression_method}, {modified}, {line_delimiter}, "+
	        "{content_hash_code}, {character_encoding}, {content_bytes} from {REPOSITORY.CONTENT_STORAGE} where {uuid} = ?";
	
	/**
	 * Only row existence is checked; no content column is read.
	 */
	public final static String EXISTS_CONTENT_QUERY = 
	        "select 1 from {REPOSITORY.CONTENT_STORAGE} where {uuid} = ?";
	
	/**
	 * Acts as a compare-and-set on ownership. The parameters are the new owner, the content UUID
	 * and the expected current owner, and an update count of 0 means the row is missing or has a
	 * different owner.
	 */
	public final static String UPDATE_CLAIM = 
	        "update {REPOSITORY.CONTENT_STORAGE} set {owner_item_uuid} = ? where {uuid} = ? and {owner_item_uuid} = ?";

	/**
	 * Twelve placeholders, bound in column order, with stored_length bound just before
	 * content_bytes.
	 */
	public final static String INSERT_CONTENT_QUERY = 
	  "insert into {REPOSITORY.CONTENT_STORAGE} "+
	    "({uuid}, {owner_item_uuid}, {file_size}, {mime_type}, {modified}, {delta_parent}, {compression_method}, {line_delimiter}, " +
	        "{content_hash_code}, {character_encoding}, {stored_length}, {content_bytes}) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
	
    /**
     * The caller appends a UUID list; unlike READ_CONTENT_QUERY, this returns uuid and
     * stored_length and leaves out the content bytes.
     */
    public final static String METADATA_QUERY =
            "select {uuid}, {mime_type}, {file_size}, {stored_length}, {delta_parent}, " +
                "{owner_item_uuid}, {compression_method}, {modified}, {line_delimiter}, {content_hash_code}, " +
                    "{character_encoding} from {REPOSITORY.CONTENT_STORAGE} where {uuid} in ";
    
    /**
     * Same as METADATA_QUERY, plus content_bytes as the last column; it also needs an appended
     * list.
     */
    public final static String METADAT_QUERY_PLUS_CONTENT =
            "select {uuid}, {mime_type}, {file_size}, {stored_length}, {delta_parent}, " +
                "{owner_item_uuid}, {compression_method}, {modified}, {line_delimiter}, {content_hash_code}, " +
                    "{character_encoding}, {content_bytes} from {REPOSITORY.CONTENT_STORAGE} WHERE {uuid} in ";

    /*
     * Queries for managing {QUERYABLE_JPI_URL_MAPPING}
     */
    public final static String QUERYABLE_PROPERTY_MAPPINGS_SELECT_ALL =
            "select {JPI}, {URL} from {"+QUERYABLE_JPI_URL_MAPPING+"}";    
    /**
     * Same as the select above, plus the URL_TRUN column.
     */
    public final static String QUERYABLE_PROPERTY_MAPPINGS_SELECT_ALL_SQL_SERVER =
            "select {JPI}, {URL}, {URL_TRUN} from {"+QUERYABLE_JPI_URL_MAPPING+"}";    
    /**
     * Assembled from the column constants, so renaming a column there changes this statement too.
     */
    public final static String QUERYABLE_PROPERTY_MAPPINGS_SELECT_BY_JPI =
            "select {"+QUERYABLE_JPI_URL_MAPPING_URL_COLUMN+"} from {"+QUERYABLE_JPI_URL_MAPPING+"} "+
             "where {"+QUERYABLE_JPI_URL_MAPPING_JPI_COLUMN+"} = ?";
    /**
     * Has no WHERE clause and removes every mapping row.
     */
    public final static String QUERYABLE_PROPERTY_MAPPINGS_DELETE_ALL =
            "delete from {"+QUERYABLE_JPI_URL_MAPPING+"}";    
	
}
