/*
 * Holds the table names, column names, SQL fragments and full SQL statements for the repository's
 * item state, current state, deleted item, content storage, temporary UUID list and property
 * mapping tables. Most statements are built by joining these constants, with every table and
 * column name wrapped in the literal OPEN_BRACE and CLOSE_BRACE markers. Some statements stop
 * after IN or after a bare column and must be finished by the caller. Others hold %s slots that
 * String.format fills. The rest use JDBC ? parameters, bound by position in the order the comments
 * below give.
 */
package com.ibm.team.repository.service.internal.dataaccess;

import com.ibm.team.repository.service.internal.permission.read.ContextMember;

/**
 * Constants related to the data access layer.
 */
public interface IDataAccessConstants
{
    /**
     * Repository's states table.
     */
    public static final String ITEM_STATES = "REPOSITORY.ITEM_STATES";

    /**
     * Repository's item types table.
     */
    public static final String ITEM_TYPES = "REPOSITORY.ITEM_TYPES";
    
    /**
     * Repository's all types table name.
     */
    public static final String ALL_TYPES = "REPOSITORY.ALL_TYPES";

    /**
     * Repository's current states table.
     */
    public static final String ITEM_CURRENTS = "REPOSITORY.ITEM_CURRENTS";
    
    /**
     * Repository's content storage table name.
     */
    public static final String CONTENT_STORAGE = "REPOSITORY.CONTENT_STORAGE";
    
    /**
     * Repository's logical content storage table name.
     */
    public static final String CONTENT_STORAGE_LOGICAL_TABLE_NAME = "CONTENT_STORAGE";
    
    /**
     * Repository's deleted items table name.
     */
    public static final String DELETED_ITEMS = "REPOSITORY.DELETED_ITEMS";
    
    /**
     * Repository's deleted items logical table name.
     */
    public static final String DELETED_ITEMS_LOGICAL_TABLE_NAME = "DELETED_ITEMS";
    
    /**
     * Repository's context members table name.
     */
    public static final String CONTEXT_MEMBERS = "REPOSITORY.CONTEXT_MEMBERS";
    
    /**
     * Repository's sub-context relations table name.
     */
    public static final String CONTEXT_SUBCONTEXTS = "REPOSITORY.CONTEXT_SUBCONTEXTS";
    
    /**
     * Repository's context URL mapping table name.
     */
    public static final String CONTEXT_URL_MAPPING = "REPOSITORY.CONTEXT_URL_MAPPING";
    
    
    /**
     * JPI > URL mapping table
     */
    public static final String QUERYABLE_JPI_URL_MAPPING_TABLE = "QUERYABLE_JPI_MAPPING";
    
    /**
     * JPI > URL mapping table path
     */
    public static final String QUERYABLE_JPI_URL_MAPPING = "REPOSITORY." + QUERYABLE_JPI_URL_MAPPING_TABLE;
    
    /**
     * The JPI column
     */
    public static final String QUERYABLE_JPI_URL_MAPPING_JPI_COLUMN = "JPI";
    
    /**
     * The truncated JPI column
     */
    public static final String QUERYABLE_JPI_URL_MAPPING_JPITRUN_COLUMN = "JPI_TRUN";
    
    /**
     * The JPI hash column
     */
    public static final String QUERYABLE_JPI_URL_MAPPING_JPIHASH_COLUMN = "JPI_SHA1";
    
    /**
     * The URL column
     */
    public static final String QUERYABLE_JPI_URL_MAPPING_URL_COLUMN = "URL";
    
    /**
     * The truncated URL column
     */
    public static final String QUERYABLE_JPI_URL_MAPPING_URLTRUN_COLUMN = "URL_TRUN";
    
    /**
     * The URL hash column
     */
    public static final String QUERYABLE_JPI_URL_MAPPING_URLHASH_COLUMN = "URL_SHA1";

    /**
     * The item uuid column.
     */
    public static final String ITEM_UUID = "ITEM_UUID";

    /**
     * The state uuid column.
     */
    public static final String STATE_UUID = "STATE_UUID";
    
    /**
     * The key uuid column.
     */
    public static final String KEY_UUID = "KEY_UUID";

    /**
     * The modified timestamp column.
     */
    public static final String MODIFIED = "MODIFIED";
    
    /**
     * The item type id.
     */
    public static final String ITEM_TYPE_DBID = "ITEM_TYPE_DBID";
    
    /**
     * The encoding of the current state in the database
     * value column.
     */
    public static final String VAL_ENCODING = "VAL_ENCODING";

    /**
     * The current value of the state.
     */
    public static final String ITEM_VALUE = "ITEM_VALUE";
    
    /**
     * The timestamp when the item was deleted.
     */
    public static final String DELETED_WHEN = "DELETED_WHEN";
    
    /**
     * The contributor who deleted the item. 
     */
    public static final String DELETED_BY = "DELETED_BY";
    
    /**
     * If the item's content was deleted.
     */
    public static final String CONTENT_DELETED = "CONTENT_DELETED";
    
    /**
     * If the item's states have been deleted.
     */
    public static final String STATES_DELETED = "STATES_DELETED";
    
    /** The parent uuid of the delta. */
    public static final String DELTA_PARENT = "delta_parent";
    
    /**
     * The context in which the context member is a member 
     */
    public static final String CONTEXT_UUID = "CONTEXT_UUID";
    
    /**
     * The context member that is being added
     * Can be a contributor or a sub-context 
     */
    public static final String CONTEXT_MEMBER_UUID = "MEMBER_UUID";
    
    /**
     * the owning context if the context member is
     * a context.
     */
    public static final String CONTEXT_OWNING_UUID = "OWNING_CONTEXT_UUID";
    
    /**
     * The member context for the sub-context mapping
     */
    public static final String CONTEXT_SUBCONTEXT_UUID = "SUBCONTEXT_UUID";

    /**
     * The type of the member is a contributor.
     */
    public static final int CONTEXT_MEMBER_TYPE_CONTRIBUTOR = ContextMember.CONTEXT_MEMBER_TYPE.CONTRIBUTOR.ordinal();
    
    /**
     * The type of the member is a sub-context.
     */
    public static final int CONTEXT_MEMBER_TYPE_CONTEXT = ContextMember.CONTEXT_MEMBER_TYPE.CONTEXT.ordinal();

    /**
     * DELETE_FROM, WHERE and EQUALS_ARG carry their own spaces, so DELETE_FROM + table + WHERE +
     * column + EQUALS_ARG yields "DELETE FROM T WHERE C = ?" with one parameter; GENERIC_DELETE
     * gives the same shape through String.format.
     */
    public static final String DELETE_FROM = "DELETE FROM ";

    public static final String WHERE = " WHERE ";

    public static final String EQUALS_ARG = " = ?";
    
    /**
     * The brace pair is the marker wrapped around the table and column names in the statements
     * below; parentheses and square brackets are separate one-character fragments, so code that
     * builds SQL must not swap OPEN_BRACE with OPEN_PAREN.
     */
    public static final String OPEN_BRACE = "{";
    public static final String CLOSE_BRACE = "}";
    public static final String OPEN_PAREN = "(";
    public static final String CLOSE_PAREN = ")";
    public static final String OPEN_BRACKET = "[";
    public static final String CLOSE_BRACKET = "]";
    public static final String EMPTY_STR = "";
    /**
     * NOT and IN are padded on both sides so they can sit between a column and a list; NOT + IN
     * gives " NOT  IN " with two spaces between the words, which SQL accepts.
     */
    public static final String NOT = " NOT "; 

    public static final String IN = " IN ";
    public static final String NL = "\n";
    public static final String HYPHEN = "-";

    /**
     * Returns the encoding and serialized value of one state by its KEY_UUID, the single
     * parameter; the inner join on ITEM_TYPES drops a state whose ITEM_UUID has no row there, so a
     * state row alone is not enough for a match.
     */
    public static final String SELECT_ITEM_BY_KEY_UUID = 
        "Select "+OPEN_BRACE+"S."+VAL_ENCODING+CLOSE_BRACE+", "+OPEN_BRACE+"S."+ITEM_VALUE+CLOSE_BRACE
        + " From "+OPEN_BRACE+ITEM_STATES+" S"+CLOSE_BRACE
        + " Join "+OPEN_BRACE+ITEM_TYPES+" T"+CLOSE_BRACE + " on "+OPEN_BRACE+"T."+ITEM_UUID+CLOSE_BRACE +" = "+OPEN_BRACE+"S."+ITEM_UUID+CLOSE_BRACE
        + " Where "+OPEN_BRACE+"S."+KEY_UUID+CLOSE_BRACE + " = ?"; 
    /**
     * Same columns as SELECT_ITEM_BY_KEY_UUID, but the text stops after " IN ", so the caller must
     * append a parenthesized list or subquery of key UUIDs; KEY_UUID is not among the selected
     * columns.
     */
    public static final String SELECT_STATES =
        "Select "+OPEN_BRACE+"S."+VAL_ENCODING+CLOSE_BRACE+", "+OPEN_BRACE+"S."+ITEM_VALUE+CLOSE_BRACE
        + " From "+OPEN_BRACE+ITEM_STATES+" S"+CLOSE_BRACE
        + " Join "+OPEN_BRACE+ITEM_TYPES+" T"+CLOSE_BRACE + " on "+OPEN_BRACE+"T."+ITEM_UUID+CLOSE_BRACE +" = "+OPEN_BRACE+"S."+ITEM_UUID+CLOSE_BRACE
        + " Where "+OPEN_BRACE+"S."+KEY_UUID+CLOSE_BRACE + " IN "; 
    /**
     * Reads the current STATE_UUID of several items from ITEM_CURRENTS; it also ends after " IN "
     * and needs the item list appended, and since only STATE_UUID is selected, a row does not say
     * which item it belongs to.
     */
    public static final String SELECT_CURRENT_STATE_IDS =
        "Select "+OPEN_BRACE+"C."+STATE_UUID+CLOSE_BRACE
        +" From "+OPEN_BRACE+ITEM_CURRENTS+" C"+CLOSE_BRACE
        +" Where "+OPEN_BRACE+"C."+ITEM_UUID+CLOSE_BRACE+" IN ";
    /**
     * Lists every state key of one item with that item's current STATE_UUID repeated on each row,
     * so comparing the two columns tells which key is current; the inner join returns no rows for
     * an item without an ITEM_CURRENTS entry.
     */
    public static final String SELECT_ALL_AUDITABLE_STATES =
        "Select "+OPEN_BRACE+"A."+KEY_UUID+CLOSE_BRACE+", "+OPEN_BRACE+"C."+STATE_UUID+CLOSE_BRACE
        +" From "+OPEN_BRACE+ITEM_STATES+" A"+CLOSE_BRACE
        + " Join "+OPEN_BRACE+ITEM_CURRENTS+" C"+CLOSE_BRACE+" on "+OPEN_BRACE+"C."+ITEM_UUID+CLOSE_BRACE +" = "+OPEN_BRACE+"A."+ITEM_UUID+CLOSE_BRACE
        +" Where "+OPEN_BRACE+"C."+ITEM_UUID+CLOSE_BRACE+" = ?";
    /**
     * Multi-item form that pairs each KEY_UUID with its ITEM_UUID so rows can be grouped per item;
     * it joins ITEM_TYPES (aliased C here) instead of ITEM_CURRENTS and ends in " in " for the
     * caller's list.
     */
    public static final String SELECT_MULTIPLE_ALL_AUDITABLE_STATES =
            "Select "+OPEN_BRACE+"A."+KEY_UUID+CLOSE_BRACE+", "+OPEN_BRACE+"A."+ITEM_UUID+CLOSE_BRACE
            +" From "+OPEN_BRACE+ITEM_STATES+" A"+CLOSE_BRACE
            + " Join "+OPEN_BRACE+ITEM_TYPES+" C"+CLOSE_BRACE+" on "+OPEN_BRACE+"C."+ITEM_UUID+CLOSE_BRACE +" = "+OPEN_BRACE+"A."+ITEM_UUID+CLOSE_BRACE
            +" Where "+OPEN_BRACE+"C."+ITEM_UUID+CLOSE_BRACE+" in ";
    /**
     * Parameters are the item UUID, then a timestamp; this query uses a strict < and
     * SELECT_AUDITABLE_STATES_MODIFIED_SINCE a strict >, so a state modified exactly at the bound
     * is returned by neither. With states at 10, 20, 30 and bound 20, this returns 10 and the
     * SINCE query returns 30.
     */
    public static final String SELECT_AUDITABLE_STATES_MODIFIED_BEFORE =
        "Select "+OPEN_BRACE+"A."+KEY_UUID+CLOSE_BRACE+", "+OPEN_BRACE+"C."+STATE_UUID+CLOSE_BRACE
        +" From "+OPEN_BRACE+ITEM_STATES+" A"+CLOSE_BRACE
        + " Join "+OPEN_BRACE+ITEM_CURRENTS+" C"+CLOSE_BRACE+" on "+OPEN_BRACE+"C."+ITEM_UUID+CLOSE_BRACE +" = "+OPEN_BRACE+"A."+ITEM_UUID+CLOSE_BRACE
        +" Where "+OPEN_BRACE+"C."+ITEM_UUID+CLOSE_BRACE+" = ? And "+OPEN_BRACE+"A."+MODIFIED+CLOSE_BRACE+" < ?"; 
    public static final String SELECT_AUDITABLE_STATES_MODIFIED_SINCE =
        "Select "+OPEN_BRACE+"A."+KEY_UUID+CLOSE_BRACE+", "+OPEN_BRACE+"C."+STATE_UUID+CLOSE_BRACE
        +" From "+OPEN_BRACE+ITEM_STATES+" A"+CLOSE_BRACE
        + " Join "+OPEN_BRACE+ITEM_CURRENTS+" C"+CLOSE_BRACE+" on "+OPEN_BRACE+"C."+ITEM_UUID+CLOSE_BRACE +" = "+OPEN_BRACE+"A."+ITEM_UUID+CLOSE_BRACE
        +" Where "+OPEN_BRACE+"C."+ITEM_UUID+CLOSE_BRACE+" = ? And "+OPEN_BRACE+"A."+MODIFIED+CLOSE_BRACE+" > ?";
    /**
     * Window with bounds (start, end]; parameters are item UUID, lower bound, upper bound. With
     * states at 10, 20, 30 and bounds 10 and 30, the rows for 20 and 30 come back, so adjacent
     * windows that share a bound never return a state twice.
     */
    public static final String SELECT_RECENT_STATES_OF_AUDITABLE =
        "Select "+OPEN_BRACE+"S."+KEY_UUID+CLOSE_BRACE+", "+OPEN_BRACE+"C."+STATE_UUID+CLOSE_BRACE
        + " From "+OPEN_BRACE+ITEM_STATES+" S"+CLOSE_BRACE
        + " Join "+OPEN_BRACE+ITEM_CURRENTS+" C"+CLOSE_BRACE
        + " On "+OPEN_BRACE+"S."+ITEM_UUID+CLOSE_BRACE+" = "+OPEN_BRACE+"C."+ITEM_UUID+CLOSE_BRACE
        + " Where "+OPEN_BRACE+"S."+ITEM_UUID+CLOSE_BRACE + " = ? And "
        + OPEN_BRACE+"S."+MODIFIED+CLOSE_BRACE + " > ? And "+OPEN_BRACE+"S."+MODIFIED+CLOSE_BRACE + " <= ?";

    /**
     * Non-auditable counterpart of SELECT_AUDITABLE_STATES_MODIFIED_BEFORE: joins ITEM_TYPES
     * instead of ITEM_CURRENTS, returns only KEY_UUID and keeps the strict < on MODIFIED.
     */
    public static final String SELECT_ITEM_STATES_MODIFIED_BEFORE =
            "Select "+OPEN_BRACE+"S."+KEY_UUID+CLOSE_BRACE
            + " From "+OPEN_BRACE+ITEM_STATES+" S"+CLOSE_BRACE
            + " Join "+OPEN_BRACE+ITEM_TYPES+" T"+CLOSE_BRACE + " on "+OPEN_BRACE+"T."+ITEM_UUID+CLOSE_BRACE +" = "+OPEN_BRACE+"S."+ITEM_UUID+CLOSE_BRACE
            + " Where "+OPEN_BRACE+"S."+ITEM_UUID+CLOSE_BRACE + " = ? And "+OPEN_BRACE+"S."+MODIFIED+CLOSE_BRACE + " < ?";
    /**
     * Same (start, end] window and parameter order as SELECT_RECENT_STATES_OF_AUDITABLE, without
     * the current-state column.
     */
    public static final String SELECT_RECENT_STATES_OF_ITEM =
        "Select "+OPEN_BRACE+"S."+KEY_UUID+CLOSE_BRACE
        + " From "+OPEN_BRACE+ITEM_STATES+" S"+CLOSE_BRACE
        + " Join "+OPEN_BRACE+ITEM_TYPES+" T"+CLOSE_BRACE + " on "+OPEN_BRACE+"T."+ITEM_UUID+CLOSE_BRACE +" = "+OPEN_BRACE+"S."+ITEM_UUID+CLOSE_BRACE
        + " Where "+OPEN_BRACE+"S."+ITEM_UUID+CLOSE_BRACE + " = ? And "
        + OPEN_BRACE+"S."+MODIFIED+CLOSE_BRACE + " > ? And "+OPEN_BRACE+"S."+MODIFIED+CLOSE_BRACE + " <= ?";
    /**
     * All state keys of one item, limited to items that have an ITEM_TYPES row; one parameter, the
     * item UUID.
     */
    public static final String SELECT_ALL_STATES =
        "Select "+OPEN_BRACE+"A."+KEY_UUID+CLOSE_BRACE
        + " From "+OPEN_BRACE+ITEM_STATES+" A"+CLOSE_BRACE
        + " Join "+OPEN_BRACE+ITEM_TYPES+" T"+CLOSE_BRACE + " on "+OPEN_BRACE+"T."+ITEM_UUID+CLOSE_BRACE +" = "+OPEN_BRACE+"A."+ITEM_UUID+CLOSE_BRACE
        + " Where "+OPEN_BRACE+"A."+ITEM_UUID+CLOSE_BRACE + " = ?";
    
    /**
     * Deleted-item windows are closed at both ends (>= and <=), unlike the modified-state windows;
     * parameters are type id, lower time, upper time. With deletions at 10, 20, 30 and bounds 10
     * and 20, both 10 and 20 match.
     */
    public static final String SELECT_RECENTLY_DELETED_ITEMS =
        "Select "+OPEN_BRACE+ITEM_UUID+CLOSE_BRACE
        + " From "+OPEN_BRACE+DELETED_ITEMS+CLOSE_BRACE
        + " Where "+OPEN_BRACE+ITEM_TYPE_DBID+CLOSE_BRACE + " = ?"
        + " And "+OPEN_BRACE+DELETED_WHEN+CLOSE_BRACE+" >= ?"
        + " And "+OPEN_BRACE+DELETED_WHEN+CLOSE_BRACE+" <= ?";
    /**
     * Only an inclusive upper bound; parameters are type id, then time.
     */
    public static final String SELECT_DELETED_ITEMS_BY_TYPE_BEFORE =
        "Select "+OPEN_BRACE+ITEM_UUID+CLOSE_BRACE
        + " From "+OPEN_BRACE+DELETED_ITEMS+CLOSE_BRACE
        + " Where "+OPEN_BRACE+ITEM_TYPE_DBID+CLOSE_BRACE + " = ?"
        + " And "+OPEN_BRACE+DELETED_WHEN+CLOSE_BRACE+" <= ?";
    /**
     * Only an inclusive lower bound; parameters are type id, then time.
     */
    public static final String SELECT_DELETED_ITEMS_BY_TYPE_AFTER =
        "Select "+OPEN_BRACE+ITEM_UUID+CLOSE_BRACE
        + " From "+OPEN_BRACE+DELETED_ITEMS+CLOSE_BRACE
        + " Where "+OPEN_BRACE+ITEM_TYPE_DBID+CLOSE_BRACE + " = ?"
        + " And "+OPEN_BRACE+DELETED_WHEN+CLOSE_BRACE+" >= ?";
    /**
     * Same text as SELECT_RECENTLY_DELETED_ITEMS; binds type id, then the two inclusive bounds.
     */
    public static final String SELECT_DELETED_ITEMS_BY_TYPE_RANGE =
        "Select "+OPEN_BRACE+ITEM_UUID+CLOSE_BRACE
        + " From "+OPEN_BRACE+DELETED_ITEMS+CLOSE_BRACE
        + " Where "+OPEN_BRACE+ITEM_TYPE_DBID+CLOSE_BRACE + " = ?"
        + " And "+OPEN_BRACE+DELETED_WHEN+CLOSE_BRACE+" >= ?"
        + " And "+OPEN_BRACE+DELETED_WHEN+CLOSE_BRACE+" <= ?";
    /**
     * Distinct items of one type with any state in (lower, upper]; an item with three states in
     * range appears once. The two timestamps come first and the type id third, the reverse of the
     * deleted-item queries.
     */
    public static final String SELECT_RECENTLY_MODIFIED_ITEMS =
        "Select Distinct "+OPEN_BRACE+"S."+ITEM_UUID+CLOSE_BRACE
        + " From "+OPEN_BRACE+ITEM_STATES+" S"+CLOSE_BRACE
        + " Join "+OPEN_BRACE+ITEM_TYPES+" T"+CLOSE_BRACE + " on "+OPEN_BRACE+"T."+ITEM_UUID+CLOSE_BRACE +" = "+OPEN_BRACE+"S."+ITEM_UUID+CLOSE_BRACE
        + " Where "+OPEN_BRACE+"S."+MODIFIED+CLOSE_BRACE + " > ? And "+OPEN_BRACE+"S."+MODIFIED+CLOSE_BRACE + " <= ?"
        + " AND "+OPEN_BRACE+"S."+ITEM_TYPE_DBID+CLOSE_BRACE+" = ?";
    /**
     * Distinct items of one type with a state modified strictly before the time; parameters are
     * time, then type id.
     */
    public static final String SELECT_MODIFIED_ITEMS_BEFORE =
            "select distinct "+OPEN_BRACE+"S."+ITEM_UUID+CLOSE_BRACE
            + " from "+OPEN_BRACE+ITEM_STATES+" S"+CLOSE_BRACE
            + " Join "+OPEN_BRACE+ITEM_TYPES+" T"+CLOSE_BRACE + " on "+OPEN_BRACE+"T."+ITEM_UUID+CLOSE_BRACE +" = "+OPEN_BRACE+"S."+ITEM_UUID+CLOSE_BRACE
            + " where "+OPEN_BRACE+"S."+MODIFIED+CLOSE_BRACE + " < ?"
            + " AND "+OPEN_BRACE+"S."+ITEM_TYPE_DBID+CLOSE_BRACE+" = ?";
    /**
     * Distinct items of one type with a state modified strictly after the time; parameters are
     * time, then type id.
     */
    public static final String SELECT_MODIFIED_ITEMS_SINCE =
            "select distinct "+OPEN_BRACE+"S."+ITEM_UUID+CLOSE_BRACE
            + " from "+OPEN_BRACE+ITEM_STATES+" S"+CLOSE_BRACE
            + " Join "+OPEN_BRACE+ITEM_TYPES+" T"+CLOSE_BRACE + " on "+OPEN_BRACE+"T."+ITEM_UUID+CLOSE_BRACE +" = "+OPEN_BRACE+"S."+ITEM_UUID+CLOSE_BRACE
            + " where "+OPEN_BRACE+"S."+MODIFIED+CLOSE_BRACE + " > ?"
            + " AND "+OPEN_BRACE+"S."+ITEM_TYPE_DBID+CLOSE_BRACE+" = ?";
    /**
     * Reads item ids of one type from ITEM_TYPES alone, so an item is listed whether or not it has
     * ITEM_STATES rows.
     */
    public static final String SELECT_ALL_ITEM_IDS =
            "Select "+OPEN_BRACE+ITEM_UUID+CLOSE_BRACE
            + " From "+OPEN_BRACE+ITEM_TYPES+CLOSE_BRACE
            + " Where "+OPEN_BRACE+ITEM_TYPE_DBID+CLOSE_BRACE + " = ?"; 
    /**
     * Adds the CONTEXT_ID column, which is written as a literal name and not through a constant.
     */
    public static final String SELECT_ALL_ITEM_AND_CONTEXT_IDS =
            "Select "+OPEN_BRACE+ITEM_UUID+CLOSE_BRACE+", "+OPEN_BRACE+"CONTEXT_ID"+CLOSE_BRACE
            + " From "+OPEN_BRACE+ITEM_TYPES+CLOSE_BRACE
            + " Where "+OPEN_BRACE+ITEM_TYPE_DBID+CLOSE_BRACE + " = ?"; 
    
    /**
     * Matches only when the given KEY_UUID belongs to the given ITEM_UUID; parameters are item,
     * then key, and an empty result means the state is missing or belongs to another item.
     */
    public static final String SELECT_ITEM_STATE = 
        "Select "+OPEN_BRACE+"A."+KEY_UUID+CLOSE_BRACE
        + " From "+OPEN_BRACE+ITEM_STATES+" A"+CLOSE_BRACE
        + " Where "+OPEN_BRACE+"A."+ITEM_UUID+CLOSE_BRACE + " = ? and "+OPEN_BRACE+"A."+KEY_UUID+CLOSE_BRACE + " = ?";
  
    /**
     * Counts distinct items of one type, whereas FETCH_NUMBER_OF_ITEM_STATES counts state rows:
     * one item with three states gives 1 here and 3 there.
     */
    public static final String FETCH_NUMBER_OF_UNIQUE_ITEMS =
        "select count(distinct "+OPEN_BRACE+"S."+ITEM_UUID+CLOSE_BRACE+")"
        + " from "+OPEN_BRACE+ITEM_STATES+" S"+CLOSE_BRACE
        + " Join "+OPEN_BRACE+ITEM_TYPES+" T"+CLOSE_BRACE + " on "+OPEN_BRACE+"T."+ITEM_UUID+CLOSE_BRACE +" = "+OPEN_BRACE+"S."+ITEM_UUID+CLOSE_BRACE
        + " where "+OPEN_BRACE+"S."+ITEM_TYPE_DBID+CLOSE_BRACE + " = ?";
    public static final String FETCH_NUMBER_OF_ITEM_STATES =
            "select count(*)"
            + " from "+OPEN_BRACE+ITEM_STATES+" S"+CLOSE_BRACE
            + " Join "+OPEN_BRACE+ITEM_TYPES+" T"+CLOSE_BRACE + " on "+OPEN_BRACE+"T."+ITEM_UUID+CLOSE_BRACE +" = "+OPEN_BRACE+"S."+ITEM_UUID+CLOSE_BRACE
            + " where "+OPEN_BRACE+"S."+ITEM_TYPE_DBID+CLOSE_BRACE + " = ?";
    
    /**
     * Six parameters, bound in column order: item UUID, state key UUID, modified time, type id,
     * value encoding, value.
     */
    public static final String INSERT_ITEM_STATES_SQL = 
        "Insert Into "+OPEN_BRACE+ITEM_STATES+CLOSE_BRACE + " ("+OPEN_BRACE+ITEM_UUID+CLOSE_BRACE+", "+OPEN_BRACE+KEY_UUID+CLOSE_BRACE+", "+OPEN_BRACE+MODIFIED+CLOSE_BRACE+", "
        + OPEN_BRACE+ITEM_TYPE_DBID+CLOSE_BRACE+", "+OPEN_BRACE+VAL_ENCODING+CLOSE_BRACE+", "+OPEN_BRACE+ITEM_VALUE+CLOSE_BRACE+") VALUES (?, ?, ?, ?, ?, ?)"; 
    /**
     * Rewrites the modified time, encoding and value of a state found by KEY_UUID, the fourth
     * parameter; ITEM_UUID and ITEM_TYPE_DBID are not in the SET list, so this cannot move a state
     * to another item or type.
     */
    public static final String UPDATE_ITEM_STATES_SQL =
        "Update "+OPEN_BRACE+ITEM_STATES+CLOSE_BRACE +" Set "+OPEN_BRACE+MODIFIED+CLOSE_BRACE+" = ?, "
        + OPEN_BRACE+VAL_ENCODING+CLOSE_BRACE+" = ?, "+OPEN_BRACE+ITEM_VALUE+CLOSE_BRACE+" = ?"
        + " Where "+OPEN_BRACE+KEY_UUID+CLOSE_BRACE + " = ?"; 

    /**
     * String.format fills six %s slots: selected column, table, join column, then the three
     * columns compared with ? (equality, exclusive lower bound, inclusive upper bound). The result
     * has four parameters: the equality value, the lower and upper times, and the ITEM_CURRENTS
     * item UUID.
     */
    public static final String TEMP_FETCH_STATES_MODIFIED_SINCE_QUERY =
        "Select a.%s, "
        +OPEN_BRACE+"b."+STATE_UUID+CLOSE_BRACE+", "
        +OPEN_BRACE+"b.CURRENT_STATE"+CLOSE_BRACE
        +" From %s a "
        +"Join "+OPEN_BRACE+ITEM_CURRENTS+" b"+CLOSE_BRACE
        +" On a.%s  = "+OPEN_BRACE+"b."+ITEM_UUID+CLOSE_BRACE
        +" Where a.%s  = ?"
        +" And a.%s  > ?"
        +" And a.%s  <= ?"
        +" And "+OPEN_BRACE+"b."+ITEM_UUID+CLOSE_BRACE+" = ?";

    /**
     * Two %s slots: the counted column, then the table.
     */
    public static final String COUNT_QUERY = 
    	"select count(distinct c.%s) from %s c";
    
    /**
     * Four %s slots; the last two form the where clause and are placed into the SQL text, not
     * bound as parameters.
     */
    public static final String COUNT_QUERY_IF_SHARES = 
    	"select count(distinct c.%s) from %s c where %s = %s";
    
    /**
     * Five %s slots (selected column, table, join column, equality column, time column) and three
     * parameters: the equality value, the exclusive upper time, and the ITEM_CURRENTS item UUID.
     */
    public static final String TEMP_FETCH_AUDITABLE_STATES_MODIFIED_BEFORE_QUERY =
        "Select a.%s, "
        +OPEN_BRACE+"b."+STATE_UUID+CLOSE_BRACE+", "+OPEN_BRACE+"b.CURRENT_STATE"+CLOSE_BRACE
        +" From %s a Join "+OPEN_BRACE+ITEM_CURRENTS+" b"+CLOSE_BRACE+" On a.%s = "+OPEN_BRACE+"b."+ITEM_UUID+CLOSE_BRACE
        +" Where a.%s = ? And a.%s < ? And "+OPEN_BRACE+"b."+ITEM_UUID+CLOSE_BRACE+" = ?"; 
    
    /**
     * These fragments carry their own spacing, so plain joining gives valid text: SELECT +
     * DISTINCT + "X" + FROM + "T" + WHERE + "Y" + EQUALS + ARG yields "SELECT DISTINCT X FROM T
     * WHERE Y = ?".
     */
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
     * Closes the column list and opens the value list, so INSERT_INTO + table + OPEN_PAREN +
     * columns + VALUES + placeholders + CLOSE_PAREN forms a full insert; the first and last
     * parentheses come from the caller.
     */
    public static final String VALUES = ") VALUES (";
    public static final String PERCENT = "%";

    /**
     * Must match the value column spelled out in DDL_TEMP_TABLE and INSERT_TEMP_TABLE; changing
     * this constant alone would make SELECT_TEMP_TABLE name a column the table lacks.
     */
    public static final String PARAM_VALUE_COLUMN_NAME = "XYZ_UUID_VALUE";
    /**
     * Width of XYZ_UUID_VALUE in DDL_TEMP_TABLE; the list-id column is written as char(23)
     * directly and does not follow this constant.
     */
    public static final int UUID_COLUMN_CHAR_SIZE = 23;
    /*
     * Session scoped temporary table holding lists of UUIDs.
     */
    public static final String DDL_TEMP_TABLE = "declare global temporary table SESSION.UUID_LIST_TEMP_TABLE "
        +"(XYZ_UUID_LIST_ID char(23) not null, XYZ_UUID_VALUE char("+UUID_COLUMN_CHAR_SIZE+
        ") not null) on commit delete rows not logged on rollback delete rows";	
    /**
     * Adds one UUID to one list: the first parameter is the list id, the second the value.
     * DDL_TEMP_TABLE deletes rows on commit and on rollback, so filling and reading a list must
     * happen within one transaction.
     */
    public static final String INSERT_TEMP_TABLE = 
        "Insert Into SESSION.UUID_LIST_TEMP_TABLE "
        + "(XYZ_UUID_LIST_ID, XYZ_UUID_VALUE) values (?, ?)";
    /**
     * Removes only the rows of the given list id, so other lists held in the same session table
     * stay intact.
     */
    public static final String DELETE_TEMP_TABLE =
        "Delete From SESSION.UUID_LIST_TEMP_TABLE Where XYZ_UUID_LIST_ID = ?";
    
    /**
     * Ends at the list-id column, so the caller must append a comparison such as EQUALS_ARG; it
     * selects a single column, which lets it serve as a parenthesized subquery after an IN ending.
     */
    public static final String SELECT_TEMP_TABLE = 
        "Select "+PARAM_VALUE_COLUMN_NAME+" From SESSION.UUID_LIST_TEMP_TABLE Where XYZ_UUID_LIST_ID ";
    /**
     * Six parameters: item UUID, deletion time, deleting contributor, type id, then the
     * content-deleted and states-deleted flags.
     */
    public static final String DELETED_ITEMS_INSERT =
        "Insert Into "+OPEN_BRACE+DELETED_ITEMS+CLOSE_BRACE
        + " ("+OPEN_BRACE+ITEM_UUID+CLOSE_BRACE +", "+OPEN_BRACE+DELETED_WHEN+CLOSE_BRACE
        + ", "+OPEN_BRACE+DELETED_BY+CLOSE_BRACE+", "+
        OPEN_BRACE+ITEM_TYPE_DBID+CLOSE_BRACE+", "+OPEN_BRACE+CONTENT_DELETED+CLOSE_BRACE+", "+
        OPEN_BRACE+STATES_DELETED+CLOSE_BRACE+") VALUES (?, ?, ?, ?, ?, ?)";
    /**
     * Purges rows whose content and states flags are both 1 and whose deletion time is at or
     * before the one parameter; the flag columns are written here in lower case as literals, so
     * renaming CONTENT_DELETED or STATES_DELETED does not change this string.
     */
    public static final String DELETED_ITEMS_DELETE =
        "DELETE FROM "+OPEN_BRACE+DELETED_ITEMS+CLOSE_BRACE
        + " WHERE "+OPEN_BRACE+"content_deleted"+CLOSE_BRACE+" = 1"
        + " AND "+OPEN_BRACE+"states_deleted"+CLOSE_BRACE+" = 1"
        + " AND "+OPEN_BRACE+"deleted_when"+CLOSE_BRACE+" <= ?";
    /**
     * Sets both flags to 1 for one item, after which its row matches DELETED_ITEMS_DELETE once the
     * cutoff reaches its deleted_when.
     */
    public static final String ITEM_CLEANUP_UPDATE =
        "UPDATE "+OPEN_BRACE+DELETED_ITEMS+CLOSE_BRACE+"  SET " + OPEN_BRACE + STATES_DELETED + CLOSE_BRACE + " = 1, "
        + OPEN_BRACE + CONTENT_DELETED + CLOSE_BRACE + " = 1 WHERE " + OPEN_BRACE + "item_uuid" + CLOSE_BRACE + " = ?";
    	
    /**
     * Returns item uuid and type id for rows whose content or states flag is still 0; if the flags
     * hold only 0 or 1, these are exactly the rows DELETED_ITEMS_DELETE leaves in place.
     */
    public static final String ITEM_CLEANUP_SELECT = 
        "SELECT " + OPEN_BRACE + "item_uuid" + CLOSE_BRACE + ", " + OPEN_BRACE + "item_type_dbid" + CLOSE_BRACE
        + " FROM " + OPEN_BRACE + DELETED_ITEMS + CLOSE_BRACE 
        + " WHERE " + OPEN_BRACE + "content_deleted" + CLOSE_BRACE + " = 0"
        + " OR " + OPEN_BRACE + "states_deleted" +CLOSE_BRACE + " = 0";
	
    /**
     * Two %s slots, table then key column, followed by one bound parameter.
     */
    public static final String GENERIC_DELETE =
        "DELETE FROM %s WHERE %s = ?";
	
    /**
     * Returns the delta parent of one content row; one parameter, the content uuid, and one
     * column.
     */
    public static final String DELTA_PREDECESSOR_QUERY =
        "select "+OPEN_BRACE+DELTA_PARENT+CLOSE_BRACE
        + " from "+OPEN_BRACE+CONTENT_STORAGE+CLOSE_BRACE
        + " where "+OPEN_BRACE+"uuid"+CLOSE_BRACE + " = ?" ; 
    /**
     * The column order differs from INSERT_CONTENT_QUERY and leaves out uuid and stored_length, so
     * positional reads must follow this list: mime_type, file_size, delta_parent, owner_item_uuid,
     * compression_method, modified, line_delimiter, content_hash_code, character_encoding,
     * content_bytes.
     */
    public static final String READ_CONTENT_QUERY =
        "select " + OPEN_BRACE + "mime_type" + CLOSE_BRACE + ", "+OPEN_BRACE+"file_size"+CLOSE_BRACE + ", "
        + OPEN_BRACE+DELTA_PARENT+CLOSE_BRACE+", "+OPEN_BRACE+"owner_item_uuid"+CLOSE_BRACE+", " 
        + OPEN_BRACE+"compression_method"+CLOSE_BRACE+", "
        + OPEN_BRACE+"modified"+CLOSE_BRACE+", "+OPEN_BRACE+"line_delimiter"+CLOSE_BRACE+", "
        +OPEN_BRACE+"content_hash_code"+CLOSE_BRACE+", "+OPEN_BRACE+"character_encoding"+CLOSE_BRACE+", "
        +OPEN_BRACE+"content_bytes"+CLOSE_BRACE
        + " from "+OPEN_BRACE+CONTENT_STORAGE+CLOSE_BRACE
        + " where "+OPEN_BRACE+"uuid"+CLOSE_BRACE+" = ?";
    /**
     * Selects a constant 1, so existence is decided by whether any row comes back, without reading
     * the stored bytes.
     */
    public static final String EXISTS_CONTENT_QUERY =
        "select 1 from "+OPEN_BRACE+CONTENT_STORAGE+CLOSE_BRACE+" where "+OPEN_BRACE+"uuid"+CLOSE_BRACE+" = ?";
    /**
     * Conditional owner change: parameters are new owner, content uuid, expected current owner. An
     * update count of 0 means the row is missing or its owner differs from the expected one.
     */
    public static final String UPDATE_CLAIM =
        "update "+OPEN_BRACE+CONTENT_STORAGE+CLOSE_BRACE+" set " + OPEN_BRACE + "owner_item_uuid" + CLOSE_BRACE
        + " = ? where " + OPEN_BRACE + "uuid" + CLOSE_BRACE + " = ?"
        + " and " + OPEN_BRACE + "owner_item_uuid" + CLOSE_BRACE + " = ?";
    /**
     * Twelve columns and twelve placeholders, bound in this order: uuid, owner_item_uuid,
     * file_size, mime_type, modified, delta_parent, compression_method, line_delimiter,
     * content_hash_code, character_encoding, stored_length, content_bytes.
     */
    public static final String INSERT_CONTENT_QUERY =
        "insert into "+OPEN_BRACE+CONTENT_STORAGE+CLOSE_BRACE+" ("+OPEN_BRACE+"uuid"+CLOSE_BRACE+", "+OPEN_BRACE+"owner_item_uuid"+CLOSE_BRACE
        + ", "+OPEN_BRACE+"file_size"+CLOSE_BRACE+", "+OPEN_BRACE+"mime_type"+CLOSE_BRACE
        + ", "+OPEN_BRACE+"modified"+CLOSE_BRACE+", "+OPEN_BRACE+DELTA_PARENT+CLOSE_BRACE+", "+OPEN_BRACE+"compression_method"+CLOSE_BRACE
        + ", "+OPEN_BRACE+"line_delimiter"+CLOSE_BRACE+", "+OPEN_BRACE+"content_hash_code"+CLOSE_BRACE
        + ", "+OPEN_BRACE+"character_encoding"+CLOSE_BRACE
        + ", "+OPEN_BRACE+"stored_length"+CLOSE_BRACE+", "+OPEN_BRACE+"content_bytes"+CLOSE_BRACE
        + ") values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    
    
    /**
     * Metadata for several content rows: uuid comes first so rows can be matched to requests,
     * stored_length is included, and the text ends in " in " for the caller's list.
     */
    public static final String METADATA_QUERY =
        "select " + OPEN_BRACE + "uuid" + CLOSE_BRACE + ", " + OPEN_BRACE + "mime_type" + CLOSE_BRACE + ", "
        + OPEN_BRACE + "file_size" + CLOSE_BRACE + ", " + OPEN_BRACE + "stored_length" + CLOSE_BRACE + ", "
        + OPEN_BRACE + DELTA_PARENT + CLOSE_BRACE + ", " + OPEN_BRACE + "owner_item_uuid" + CLOSE_BRACE + ", "
        + OPEN_BRACE + "compression_method" + CLOSE_BRACE + ", " + OPEN_BRACE + "modified" + CLOSE_BRACE + ", "
        + OPEN_BRACE + "line_delimiter" + CLOSE_BRACE + ", " + OPEN_BRACE + "content_hash_code" + CLOSE_BRACE+ ", "
        + OPEN_BRACE + "character_encoding" + CLOSE_BRACE+ ""
        + " from " + OPEN_BRACE + CONTENT_STORAGE + CLOSE_BRACE
        + " where " + OPEN_BRACE + "uuid" + CLOSE_BRACE + " in ";
    
    /**
     * Same as METADATA_QUERY with content_bytes added as the twelfth column, so readers must
     * expect the bytes at position 12.
     */
    public static final String METADAT_QUERY_PLUS_CONTENT =
        "select " + OPEN_BRACE + "uuid" + CLOSE_BRACE + ", " + OPEN_BRACE + "mime_type" + CLOSE_BRACE + ", "
        + OPEN_BRACE + "file_size" + CLOSE_BRACE + ", " + OPEN_BRACE + "stored_length" + CLOSE_BRACE + ", "
        + OPEN_BRACE + DELTA_PARENT + CLOSE_BRACE + ", " + OPEN_BRACE + "owner_item_uuid" + CLOSE_BRACE + ", "
        + OPEN_BRACE + "compression_method" + CLOSE_BRACE + ", " + OPEN_BRACE + "modified" + CLOSE_BRACE + ", "
        + OPEN_BRACE + "line_delimiter" + CLOSE_BRACE + ", " + OPEN_BRACE + "content_hash_code" + CLOSE_BRACE+ ", "
        + OPEN_BRACE + "character_encoding" + CLOSE_BRACE+ ", " + OPEN_BRACE + "content_bytes" + CLOSE_BRACE+ ""
        + " from " + OPEN_BRACE + CONTENT_STORAGE + CLOSE_BRACE
        + " WHERE " + OPEN_BRACE + "uuid" + CLOSE_BRACE + " in ";
    
    /**
     * Get all mappings between JPI and URL
     */
    public static final String QUERYABLE_PROPERTY_MAPPINGS_SELECT_ALL = 
		"select "+OPEN_BRACE+QUERYABLE_JPI_URL_MAPPING_JPI_COLUMN+CLOSE_BRACE+", "+OPEN_BRACE+QUERYABLE_JPI_URL_MAPPING_URL_COLUMN+CLOSE_BRACE
			+" from "+OPEN_BRACE+QUERYABLE_JPI_URL_MAPPING+CLOSE_BRACE;
	
    /**
     * Get all mappings between JPI and URL, including the truncated URL
     */
    public static final String QUERYABLE_PROPERTY_MAPPINGS_SELECT_ALL_SQL_SERVER = 
		"select "+OPEN_BRACE+QUERYABLE_JPI_URL_MAPPING_JPI_COLUMN+CLOSE_BRACE+", "+OPEN_BRACE+QUERYABLE_JPI_URL_MAPPING_URL_COLUMN+CLOSE_BRACE+", "+OPEN_BRACE+QUERYABLE_JPI_URL_MAPPING_URLTRUN_COLUMN+CLOSE_BRACE
			+" from "+OPEN_BRACE+QUERYABLE_JPI_URL_MAPPING+CLOSE_BRACE;
	
    /**
     * Get the URL mapped to a given JPI
     */
    public static final String QUERYABLE_PROPERTY_MAPPINGS_SELECT_BY_JPI = 
		"select "+OPEN_BRACE+QUERYABLE_JPI_URL_MAPPING_URL_COLUMN+CLOSE_BRACE
			+" from "+OPEN_BRACE+QUERYABLE_JPI_URL_MAPPING+CLOSE_BRACE
				+" where "+OPEN_BRACE+QUERYABLE_JPI_URL_MAPPING_JPI_COLUMN+CLOSE_BRACE+" = ?";
	
    /**
     * Delete all mappings between JPI and URL
     */
    public static final String QUERYABLE_PROPERTY_MAPPINGS_DELETE_ALL = 
		"delete from "+OPEN_BRACE+QUERYABLE_JPI_URL_MAPPING+CLOSE_BRACE;
}
