/*
 * Holds as constants the text pieces that the SQL generators join into query strings: keywords,
 * operators, punctuation, fixed aliases, repository type and table names, database product names,
 * and lookup tables stored as space-separated strings. The spacing is part of each value. Clause
 * keywords such as FROM, WHERE and AND carry a space on both sides, SELECT and DISTINCT carry only
 * a trailing one, and suffixes such as IN, ASC, DESC, IS and NULL carry only a leading one. This
 * lets fragments be appended back to back without adding separators.
 */
package com.ibm.team.repository.service.internal.query.sqlgen;

public interface ISqlGenerator {

    public static final String SELECT = "select ";   //$NON-NLS-1$ 

    public static final String FROM = " from ";   //$NON-NLS-1$ 

    public static final String JOIN = " join ";    //$NON-NLS-1$ 

    public static final String COMMA_SPACE = ", ";    //$NON-NLS-1$ 

    public static final String ITEM_ID = "itemId";  //$NON-NLS-1$ 

    public static final String STATE_ID = "stateId"; //$NON-NLS-1$ 

    public static final String DOT = ".";		//$NON-NLS-1$ 

    public static final String AS = " as ";	//$NON-NLS-1$ 

    public static final String OPEN_PAREN = "(";    //$NON-NLS-1$ 

    public static final String CLOSE_PAREN = ")"; 	//$NON-NLS-1$ 

    public static final String SPACE = " ";        //$NON-NLS-1$ 

    public static final String DISTINCT = "distinct ";     //$NON-NLS-1$ 

    public static final String STAR = "*";          //$NON-NLS-1$ 

    public static final String ARG = "?";   //$NON-NLS-1$ 

    public static final String WHERE = " where "; //$NON-NLS-1$ 

    public static final String AND = " and ";    //$NON-NLS-1$ 

    public static final String IN = " in";   //$NON-NLS-1$ 

    public static final String SINGLE_QUOTE = "'";   //$NON-NLS-1$ 

    /**
     * Two single quotes: inside an SQL string literal this pair stands for one quote character,
     * the standard way to embed SINGLE_QUOTE in quoted text.
     */
    public static final String SINGLE_QUOTE_2 = "''";   //$NON-NLS-1$ 

    public static final String NOT = "not";   //$NON-NLS-1$ 

    public static final String LIKE = "like"; //$NON-NLS-1$ 

    public static final String EMPTY = "empty"; //$NON-NLS-1$ 

    public static final String GROUP_BY = " group by ";  //$NON-NLS-1$ 

    public static final String ORDER_BY = " order by ";  //$NON-NLS-1$ 

    public static final String ASC = " asc";	//$NON-NLS-1$ 

    public static final String DESC = " desc";	//$NON-NLS-1$ 

    public static final String ESCAPE = " escape ";	//$NON-NLS-1$ 

    public static final String IS = " is";	//$NON-NLS-1$ 

    public static final String EXISTS = " exists (";	//$NON-NLS-1$ 

    public static final String NULL = " null";	//$NON-NLS-1$ 

    /**
     * JDBC escape openers for time, date and timestamp literals; each needs the quoted value and
     * then CLOSE_BRACKETT, as in {d 'value'}.
     */
    public static final String TIME_LITERAL = "{t ";	//$NON-NLS-1$ 

    public static final String DATE_LITERAL = "{d ";	//$NON-NLS-1$ 

    public static final String TIMESTAMP_LITERAL = "{ts ";	//$NON-NLS-1$ 

    /**
     * Declared without static final, but as an interface field it is still implicitly public,
     * static and final, like the others.
     */
    public final String CLOSE_BRACKETT = "}";	//$NON-NLS-1$ 

    public static final String LOJ = " left outer join ";	//$NON-NLS-1$ 

    public static final String ON = " on ";             //$NON-NLS-1$ 

    public static final String EQUALS = " = ";         //$NON-NLS-1$ 

    public static final String NOT_EQUAL = " <> ";         //$NON-NLS-1$ 


    public static final String LESS_THAN = " < ";         //$NON-NLS-1$ 
    public static final String GREATER_THAN = " > ";         //$NON-NLS-1$ 

    public static final String OR = " or ";          //$NON-NLS-1$ 

    public static final String INNER_JOIN = " inner join "; //$NON-NLS-1$ 

    public static final String IN_LINE_TABLE_ALIAS = "z1";	    //$NON-NLS-1$

    public static final String SUBSELECT_ALIAS_PREFIX = "x";              //$NON-NLS-1$ 

    /**
     * These are the aliases the join steps use inside subselects: JoinStep compares the previous
     * step's alias with x1, and JoinStepWithJoinTable also compares x1 with x2.
     */
    public static final String SUBSELECT_ALIAS1 = "x1";              //$NON-NLS-1$ 

    public static final String SUBSELECT_ALIAS2 = "x2";              //$NON-NLS-1$ 


    public static final String ITEM = "Item";         //$NON-NLS-1$ 

    public static final String AUDITABLE = "Auditable";      //$NON-NLS-1$ 

    public static final String SIMPLEITEM = "SimpleItem";      //$NON-NLS-1$ 

    public static final String VERSIONABLE = "Versionable";      //$NON-NLS-1$ 

    public static final String UNMANAGEDITEM = "UnmanagedItem";      //$NON-NLS-1$ 

    public static final String REPO_NAME_SPACE_URI = "com.ibm.team.repository";   //$NON-NLS-1$ 

    public static final String POUND_SIGN = "#";      //$NON-NLS-1$ 

    public static final String QUOTE = "'";            //$NON-NLS-1$ 

    public static final String HAVING = " having ";    //$NON-NLS-1$ 

    public static final String CAST = "cast(";    //$NON-NLS-1$ 

    /**
     * Target types for CAST, which opens with "cast(" and is finished with AS, one of these types
     * and CLOSE_PAREN, e.g. cast(x as varchar(4000)).
     */
    public static final String VARCHAR32K = "varchar(32000)";     //$NON-NLS-1$ 

    public static final String VARCHAR4K = "varchar(4000)";    //$NON-NLS-1$

    public static final String CHARUUID = "char(23)";    //$NON-NLS-1$

    public static final String INTEGER = "integer";     //$NON-NLS-1$ 

    /**
     * Standard SQL string concatenation; SQL Server uses CONCAT_OP_SQLSERVER instead.
     */
    public static final String CONCAT_OP = " || ";  //$NON-NLS-1$ 

    /**
     * Oracle linguistic ordering is written as NLSSORT(column, 'NLS_SORT=name'); NLSSORT_KEY opens
     * the second argument and ORACLE_NLSSORT_DEFAULT is a sort name for it.
     */
    public static final String NLSSORT_FUNC = " NLSSORT(";  //$NON-NLS-1$ 

    public static final String NLSSORT_KEY = "'NLS_SORT=";  //$NON-NLS-1$ 


    /**
     * ISO 8601 suffix marking a time as UTC.
     */
    public static final String UTC_MARKER = "Z";  //$NON-NLS-1$

    public static final String WITH = "with ";  //$NON-NLS-1$ 

    public static final String CTX = "ctx";  //$NON-NLS-1$ 

    public static final String CTX_UUID = "ctx_uuid";  //$NON-NLS-1$ 

    public static final String DB_DATE = "DATE";  //$NON-NLS-1$ 

    /**
     * With THEN and ELSE_NULL_END this forms max(case when <condition> then <value> else null
     * end), which gives per group the largest value among rows meeting the condition, or null when
     * none do.
     */
    public static final String MAX_CASE = "max(case when ";  //$NON-NLS-1$  


    public static final String THEN  = " then ";  //$NON-NLS-1$  

    public static final String ELSE_NULL_END  = " else null end)";  //$NON-NLS-1$  

    public static final String FOR_MIXED_DATA  = " for mixed data";  //$NON-NLS-1$  

    public static final String UNION  = " union ";  //$NON-NLS-1$  

    public static final String UNION_ALL  = " union all ";  //$NON-NLS-1$ 

    public static final String VALUES  = " values ";  //$NON-NLS-1$ 

    /**
     * One-row tables for selecting constants: dual on Oracle and sysibm.sysdummy1 on DB2.
     */
    public static final String DUAL  = " dual ";  //$NON-NLS-1$ 

    public static final String SYSDUMMY1  = " sysibm.sysdummy1 ";  //$NON-NLS-1$ 

    public static final String CONTEXTID = "contextId";  //$NON-NLS-1$ 

    public static final String HYPHEN = "-";  //$NON-NLS-1$ 

    /**
     * False for every row, since 1 never differs from 1.
     */
    public static final String FALSE_PREDICATE  = "(1 <> 1)";  //$NON-NLS-1$ 

    public static final String SUBSTRING = " substr(";  //$NON-NLS-1$ 

    /**
     * Closes a substr call with start 2 and length 1, so SUBSTRING + expr + this takes only the
     * second character of expr.
     */
    public static final String SUBSTRING_START_LEN = ", 2, 1)";  //$NON-NLS-1$ 

    public static final String ITEM_TYPE_TABLE = "ITEM_TYPES";  //$NON-NLS-1$ 

    public static final String CONTEXT_MEMBERS_TABLE = "CONTEXT_MEMBERS"; //$NON-NLS-1$

    public static final String CONTEXT_SUBCONTEXT_TABLE = "CONTEXT_SUBCONTEXTS"; //$NON-NLS-1$

    public static final String CONTEXT_UUID = "CONTEXT_UUID"; //$NON-NLS-1$

    public static final String MEMBER_UUID = "MEMBER_UUID";   //$NON-NLS-1$

    public static final String SUBCONTEXT_UUID = "SUBCONTEXT_UUID";   //$NON-NLS-1$

    public static final String ITEM_TYPE_DBID_COL = "ITEM_TYPE_DBID";  //$NON-NLS-1$

    public static final String ITEM_TYPE_ITEM_ID_COL = "ITEM_UUID";  //$NON-NLS-1$

    public static final String COLLATION_KEY_BIT  = "collation_key_bit(";  //$NON-NLS-1$ 

    public static final String COLLATION_KEY = "collation_key(";  //$NON-NLS-1$ 

    public static final String UNDER = "_";  //$NON-NLS-1$ 

    public static final String COLLATE = " COLLATE ";  //$NON-NLS-1$ 

    public static final String HANDLE = "Handle"; //$NON-NLS-1$

    public static final String ALIAS_PREFIX = "t"; //$NON-NLS-1$

    public static final String JOIN_ALIAS_PREFIX = "j"; //$NON-NLS-1$

    public static final String READ_ACCESS_ALIAS_1 = "r1"; //$NON-NLS-1$

    public static final String READ_ACCESS_ALIAS_2 = "r2"; //$NON-NLS-1$


    //functions
    public static final String UPPER = "upper(";  //$NON-NLS-1$

    /**
     * Like UPPER, opens the call, and the caller must close it with CLOSE_PAREN.
     */
    public static final String LOWER = "lower(";  //$NON-NLS-1$

    /**
     * The same name the Oracle function map gives to indexof and locate.
     */
    public static final String INSTR = "jazz_instr";  //$NON-NLS-1$

    public static final String MOD_OP = " % ";  //$NON-NLS-1$

    // SQL server support 
    public static final String CHARINDEX = "charindex(";  //$NON-NLS-1$ 

    public static final String CONCAT_OP_SQLSERVER = " + ";  //$NON-NLS-1$

    /**
     * Prefix for SQL Server Unicode string literals, as in N'text'.
     */
    public static final String SQLSERVER_NCHAR = "N"; //$NON-NLS-1$

    /**
     * The three REPLACE pieces take an expression after REPLACE1 and one character c between
     * REPLACE2 and REPLACE3, giving REPLACE(expr, N'[', N'c[') ESCAPE N'…; in SQL Server LIKE
     * patterns '[' opens a character range, so each one is prefixed with the escape character.
     */
    public static final String REPLACE1 = "REPLACE(";  //$NON-NLS-1$ 

    public static final String REPLACE2 = ", N'[', N'";  //$NON-NLS-1$ 

    public static final String REPLACE3 = "[') ESCAPE N'";  //$NON-NLS-1$ 

    public static final String OPEN_BRACKET = "[";  //$NON-NLS-1$ 

    public static final String EMPTY_STR = "";  //$NON-NLS-1$ 

    /**
     * Suffixes appended to a path to name the key or value side of an entry.
     */
    public static final String KEY_PATH = ".key";  //$NON-NLS-1$ 

    public static final String VALUE_PATH = ".value";  //$NON-NLS-1$ 

    public static final String DB2 = "DB2"; //$NON-NLS-1$ 

    public static final String ORACLE = "ORACLE"; //$NON-NLS-1$ 

    public static final String SQLSERVER = "SQLSERVER"; //$NON-NLS-1$ 

    public static final String DERBY = "DERBY"; //$NON-NLS-1$ 

    public static final String MYSQL = "MYSQL"; //$NON-NLS-1$ 

    // DB2i
    public static final String DB2I = "DB2I"; //$NON-NLS-1$ 

    // DB2z
    public static final String DB2Z = "DB2Z"; //$NON-NLS-1$ 

    //The function map is a number of pairs of alias and database function name.
    public static final String DB2_FUNCTION_MAP = "abs abs indexof locate locate locate mod mod sqrt sqrt count count sum sum avg avg min min max max concat concat substring substr upper upper lower lower length length";

    /**
     * Read as alias/function pairs; unlike DB2_FUNCTION_MAP, where indexof and locate both map to
     * locate, Oracle maps them to jazz_instr, and concat, substring and length also go to jazz_
     * functions.
     */
    public static final String ORACLE_FUNCTION_MAP = "abs abs indexof jazz_instr locate jazz_instr mod mod sqrt sqrt count count sum sum avg avg min min max max concat jazz_concat substring jazz_substr upper upper lower lower length jazz_length";

    /**
     * On SQL Server indexof and locate both map to charindex and length to len, while mod and
     * concat are paired with the word null.
     */
    public static final String SQLSERVER_FUNCTION_MAP = "abs abs indexof charindex locate charindex mod null sqrt sqrt count count sum sum avg avg min min max max concat null substring substring upper upper lower lower length len";

    //pairs of function alias and JDBC result type
    public static final String DB2FUNCTION_TYPE_MAP = "abs -1000 locate 4 mod -1000 sqrt 8 count -5 sum -1000 avg -1000 min -1000 max -1000 concat 12 substring 12  upper 12 lower 12 length -5";

    /**
     * Each JDBC type name is followed by its java.sql.Types code, e.g. VARCHAR 12 and INTEGER 4.
     * The same codes appear as result types in DB2FUNCTION_TYPE_MAP, where locate gives 4
     * (INTEGER) and substring gives 12 (VARCHAR).
     */
    public static final String JDBCTYPES = "BIT -7 TINYINT -6 SMALLINT 5 INTEGER 4 BIGINT -5 FLOAT 6 REAL 7 DOUBLE 8 NUMERIC 2 DECIMAL 3 CHAR 1 VARCHAR 12 LONGVARCHAR -1 DATE 91 TIME 92 TIMESTAMP 93 BINARY -2 VARBINARY -3 LONGVARBINARY -4 NULL 0 OTHER 1111 JAVA_OBJECT 2000 DISTINCT 2001 STRUCT 2002 ARRAY 2003 BLOB 2004 CLOB 2005 REF 2006";

    //default ORACLE value for NLS_SORT
    public static final String ORACLE_NLSSORT_DEFAULT = "GENERIC_M";



}
