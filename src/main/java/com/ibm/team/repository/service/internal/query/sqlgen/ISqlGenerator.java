package com.ibm.team.repository.service.internal.query.sqlgen;

/**
 * SQL text fragments for query generation. Keyword constants carry their own surrounding spaces,
 * so callers can concatenate them directly: SELECT + "a" + FROM + "T" + WHERE + "b" + EQUALS + ARG
 * gives "select a from T where b = ?".
 */
public interface ISqlGenerator {
    
    public static final String SELECT = "select "; //$NON-NLS-1$
    public static final String FROM = " from "; //$NON-NLS-1$
    public static final String COMMA_SPACE = ", "; //$NON-NLS-1$
    public static final String ITEM_ID = "itemId"; //$NON-NLS-1$
    public static final String STATE_ID = "stateId"; //$NON-NLS-1$
    public static final String DOT = "."; //$NON-NLS-1$
    public static final String AS = " as "; //$NON-NLS-1$
    public static final String OPEN_PAREN = "("; //$NON-NLS-1$
    public static final String CLOSE_PAREN = ")"; //$NON-NLS-1$
    public static final String SPACE = " "; //$NON-NLS-1$
    public static final String DISTINCT = "distinct "; //$NON-NLS-1$
    public static final String STAR = "*"; //$NON-NLS-1$
    public static final String ARG = "?"; //$NON-NLS-1$
    public static final String WHERE = " where "; //$NON-NLS-1$
    public static final String AND = " and "; //$NON-NLS-1$
    public static final String OR = " or "; //$NON-NLS-1$
    public static final String NOT_EQUAL = " <> "; //$NON-NLS-1$
    public static final String NOT = "not"; //$NON-NLS-1$
    public static final String ON = " on "; //$NON-NLS-1$
    public static final String IN = " in"; //$NON-NLS-1$
    public static final String SINGLE_QUOTE = "'"; //$NON-NLS-1$
    /**
     * Two quotes are the SQL escape for one quote inside a string literal, so it's becomes
     * 'it''s'.
     */
    public static final String SINGLE_QUOTE_2 = "''"; //$NON-NLS-1$
    public static final String LIKE = "like"; //$NON-NLS-1$
    public static final String EMPTY = "empty"; //$NON-NLS-1$
    public static final String GROUP_BY = " group by "; //$NON-NLS-1$
    public static final String ORDER_BY = " order by "; //$NON-NLS-1$
    public static final String ASC = " asc"; //$NON-NLS-1$
    public static final String DESC = " desc"; //$NON-NLS-1$
    public static final String ESCAPE = " escape "; //$NON-NLS-1$
    public static final String IS = " is"; //$NON-NLS-1$
    public static final String EXISTS = " exists ("; //$NON-NLS-1$
    public static final String NULL = " null"; //$NON-NLS-1$
    /**
     * JDBC escape syntax: the prefix, the quoted value and CLOSE_BRACKETT together form {d
     * 'yyyy-mm-dd'}, {t 'hh:mm:ss'} or {ts 'yyyy-mm-dd hh:mm:ss'}.
     */
    public static final String TIME_LITERAL = "{t "; //$NON-NLS-1$
    public static final String DATE_LITERAL = "{d "; //$NON-NLS-1$
    public static final String TIMESTAMP_LITERAL = "{ts "; //$NON-NLS-1$
    public static final String CLOSE_BRACKETT = "}"; //$NON-NLS-1$
    public static final String EQUALS = " = "; //$NON-NLS-1$
    public static final String LOJ = " left outer join "; //$NON-NLS-1$
    public static final String INNER_JOIN = " inner join "; //$NON-NLS-1$
    /**
     * These aliases start with letters other than ALIAS_PREFIX and JOIN_ALIAS_PREFIX, so they
     * cannot equal an alias built from those prefixes and a number.
     */
    public static final String IN_LINE_TABLE_ALIAS = "z1"; //$NON-NLS-1$
    public static final String SUBSELECT_ALIAS1 = "x1"; //$NON-NLS-1$
    public static final String SUBSELECT_ALIAS2 = "x2"; //$NON-NLS-1$
    public static final String ITEM = "Item"; //$NON-NLS-1$
    public static final String AUDITABLE = "Auditable"; //$NON-NLS-1$
    public static final String SIMPLEITEM = "SimpleItem"; //$NON-NLS-1$
    public static final String VERSIONABLE = "Versionable"; //$NON-NLS-1$
    public static final String UNMANAGEDITEM = "UnmanagedItem"; //$NON-NLS-1$
    public static final String REPO_NAME_SPACE_URI = "com.ibm.team.repository"; //$NON-NLS-1$
    public static final String POUND_SIGN = "#"; //$NON-NLS-1$
    public static final String QUOTE = "'"; //$NON-NLS-1$
    public static final String HAVING = " having "; //$NON-NLS-1$
    public static final String CAST = "cast("; //$NON-NLS-1$
    public static final String VARCHAR32K = "varchar(32000)"; //$NON-NLS-1$
    public static final String VARCHAR4K = "varchar(4000)"; //$NON-NLS-1$
    public static final String INTEGER = "integer"; //$NON-NLS-1$
    /**
     * Concatenation differs by dialect; SQL Server uses CONCAT_OP_SQLSERVER instead.
     */
    public static final String CONCAT_OP = " || "; //$NON-NLS-1$
    /**
     * Together these form NLSSORT(expr, 'NLS_SORT=NAME'). The key opens the quote, so the caller
     * must add the sort name and the closing quote.
     */
    public static final String NLSSORT_FUNC = " NLSSORT("; //$NON-NLS-1$
    public static final String NLSSORT_KEY = "'NLS_SORT=";   //$NON-NLS-1$
    public static final String UTC_MARKER = "Z"; //$NON-NLS-1$
    public static final String HYPHEN = "-"; //$NON-NLS-1$
    /**
     * This predicate is never true for any row, so it selects nothing while keeping the where
     * clause well formed.
     */
    public static final String FALSE_PREDICATE = "(1 <> 1)"; //$NON-NLS-1$
    /**
     * Followed by an expression and SUBSTRING_START_LEN this gives substr(expr, 2, 1), which is
     * the single second character.
     */
    public static final String SUBSTRING = " substr("; //$NON-NLS-1$
    public static final String SUBSTRING_START_LEN = ", 2, 1)"; //$NON-NLS-1$
    public static final String ITEM_TYPE_TABLE = "ITEM_TYPES"; //$NON-NLS-1$
    public static final String ITEM_TYPE_DBID_COL = "ITEM_TYPE_DBID"; //$NON-NLS-1$
    public static final String ITEM_TYPE_ITEM_ID_COL = "ITEM_UUID"; //$NON-NLS-1$
    public static final String COLLATION_KEY_BIT = "collation_key_bit("; //$NON-NLS-1$
    public static final String COLLATION_KEY = "collation_key("; //$NON-NLS-1$
    public static final String UCA = "UCA400R1"; //$NON-NLS-1$
    public static final String L = "L"; //$NON-NLS-1$
    public static final String UNDER = "_"; //$NON-NLS-1$
    /**
     * The leading and trailing spaces let it sit between an expression and a collation name with
     * no extra separators.
     */
    public static final String COLLATE = " COLLATE "; //$NON-NLS-1$
    public static final String HANDLE = "Handle"; //$NON-NLS-1$
    public static final String ALIAS_PREFIX = "t"; //$NON-NLS-1$
    public static final String JOIN_ALIAS_PREFIX = "j"; //$NON-NLS-1$
    public static final String UPPER = "upper("; //$NON-NLS-1$
    public static final String INSTR = "instr"; //$NON-NLS-1$
    public static final String MOD_OP = " % "; //$NON-NLS-1$
    public static final String CHARINDEX = "charindex("; //$NON-NLS-1$
    public static final String CONCAT_OP_SQLSERVER = " + "; //$NON-NLS-1$
    /**
     * On SQL Server the N prefix makes a string literal Unicode, for example N'abc'.
     */
    public static final String SQLSERVER_NCHAR = "N"; //$NON-NLS-1$
    public static final String REPLACE1 = "REPLACE("; //$NON-NLS-1$
    /**
     * REPLACE1, the expression, REPLACE2, the escape character, REPLACE3 and the escape character
     * again build REPLACE(expr, N'[', N'e[') ESCAPE N'e'. In SQL Server LIKE patterns '[' opens a
     * character class, so it has to be escaped.
     */
    public static final String REPLACE2 = ", N'[', N'"; //$NON-NLS-1$
    public static final String REPLACE3 = "[') ESCAPE N'"; //$NON-NLS-1$
    public static final String OPEN_BRACKET = "["; //$NON-NLS-1$
    /**
     * This is the empty string. EMPTY above is the word "empty".
     */
    public static final String EMPTY_STR = ""; //$NON-NLS-1$
    public static final String KEY_PATH = ".key"; //$NON-NLS-1$
    public static final String VALUE_PATH = ".value"; //$NON-NLS-1$
    
    /** Database specific constants */
    public static final String DB2 = "DB2"; //$NON-NLS-1$
    public static final String ORACLE = "ORACLE"; //$NON-NLS-1$
    public static final String SQLSERVER = "SQLSERVER"; //$NON-NLS-1$
    public static final String DERBY = "DERBY"; //$NON-NLS-1$
    public static final String MYSQL = "MYSQL"; //$NON-NLS-1$
    public static final String DB2I = "DB2I"; //$NON-NLS-1$
    public static final String DB2Z = "DB2Z"; //$NON-NLS-1$

	/** SQL function names */
    public static final String DB2_FUNCTION_MAP = "abs abs indexof locate locate locate mod mod sqrt sqrt count count sum sum avg avg min min max max concat concat substring substr upper upper lower lower length length"; //$NON-NLS-1$ 
    /**
     * Whitespace-separated pairs of a logical function name and the database function name. For
     * example, "length jazz_length" maps length on Oracle. The token count must stay even, because
     * one missing token shifts every later pair.
     */
    public static final String ORACLE_FUNCTION_MAP = "abs abs indexof jazz_instr locate jazz_instr mod mod sqrt sqrt count count sum sum avg avg min min max max concat jazz_concat substring jazz_substr upper upper lower lower length jazz_length"; //$NON-NLS-1$
    /**
     * Parsed the same way as the other maps, so keep the pairs aligned when editing.
     */
    public static final String SQLSERVER_FUNCTION_MAP = "abs abs indexof charindex locate charindex mod null sqrt sqrt count count sum sum avg avg min min max max concate null substring substring upper upper lower lower length len"; //$NON-NLS-1$

    /** Numeric constants returned in JDBC call, this maps the SQL Function to JDBC type 
     * this is for Built in Function resolution
     */
    public static final String DB2FUNCTION_TYPE_MAP = "abs -1000 locate 4 mod -1000 sqrt 8 count -5 sum -1000 avg -1000 min -1000 max -1000 concat 12 substring 12  upper 12 lower 12 length -5"; //$NON-NLS-1$

    
    /**
	 * Mapping from JDBC type names to their numeric type codes.
     */
    public static final String JDBCTYPES = "BIT -7 TINYINT -6 SMALLINT 5 INTEGER 4 BIGINT -5 FLOAT 6 REAL 7 DOUBLE 8 NUMERIC 2 DECIMAL 3 CHAR 1 VARCHAR 12 LONGVARCHAR -1 DATE 91 TIME 92 TIMESTAMP 93 BINARY -2 VARBINARY -3 LONGVARBINARY -4 NULL 0 OTHER 1111 JAVA_OBJECT 2000 DISTINCT 2001 STRUCT 2002 ARRAY 2003 BLOB 2004 CLOB 2005 REF 2006"; //$NON-NLS-1$

	/**
	 * Mapping from ISO language codes to SQL Server collation names.
	 */
	public static final String ISO639_LANGUAGE_TO_SQL_SEVER_COLLATION_NAMES = 
		"AR Arabic_CI_AS" //$NON-NLS-1$
		+" BE Cyrillic_General_CI_AS" //$NON-NLS-1$ 
		+" BG Cyrillic_General_CI_AS" //$NON-NLS-1$ 
		+" CA Latin1_General_CI_AS" //$NON-NLS-1$ 
		+" CS Czech_CI_AS" //$NON-NLS-1$ 
		+" DA Danish_Norwegian_CI_AS" //$NON-NLS-1$ 
		+" DE Latin1_General_CI_AS" //$NON-NLS-1$ 
		+" EL Greek_CI_AS" //$NON-NLS-1$ 
		+" EN Latin1_General_CI_AS" //$NON-NLS-1$ 
		+" ES Modern_Spanish_CI_AS" //$NON-NLS-1$ 
		+" ET Estonian_CI_AS " //$NON-NLS-1$ 
		+" FA Arabic_CI_AS" //$NON-NLS-1$ 
		+" FI Finnish_Swedish_CI_AS" //$NON-NLS-1$ 
		+" FO Latin1_General_CI_AS" //$NON-NLS-1$ 
		+" FR French_CI_AS" //$NON-NLS-1$ 
		+" GU Indic_General_90_CI_AS" //$NON-NLS-1$ 
		+" HE Hebrew_CI_AS" //$NON-NLS-1$ 
		+" HI Indic_General_90_CI_AS" //$NON-NLS-1$ 
		+" HR Croatian_CI_AS" //$NON-NLS-1$ 
		+" HU Hungarian_CI_AS" //$NON-NLS-1$ 
		+" IS Icelandic_CI_AS" //$NON-NLS-1$ 
		+" IT Latin1_General_CI_AS" //$NON-NLS-1$ 
		+" JA Japanese_CI_AS" //$NON-NLS-1$ 
		+" KK Kazakh_90_CI_AS " //$NON-NLS-1$
		+" KN Indic_General_90_CI_AS" //$NON-NLS-1$ 
		+" KO Korean_Wansung_CI_AS" //$NON-NLS-1$ 
		+" LT Lithuanian_CI_AS" //$NON-NLS-1$ 
		+" LV Latvian_CI_AS" //$NON-NLS-1$ 
		+" MK Macedonian_FYROM_90_CI_AS" //$NON-NLS-1$ 
		+" MR Indic_General_90_CI_AS" //$NON-NLS-1$ 
		+" NB Danish_Norwegian_CI_AS" //$NON-NLS-1$ 
		+" NN Danish_Norwegian_CI_AS" //$NON-NLS-1$ 
		+" PA Indic_General_90_CI_AS" //$NON-NLS-1$ 
		+" PL Polish_CI_AS" //$NON-NLS-1$ 
		+" PT Latin1_General_CI_AS" //$NON-NLS-1$ 
		+" RO Romanian_CI_AS" //$NON-NLS-1$ 
		+" RU Cyrillic_General_CI_AS" //$NON-NLS-1$ 
		+" SA Indic_General_90_CI_AS" //$NON-NLS-1$ 
		+" SH Croatian_CI_AS" //$NON-NLS-1$ 
		+" SK Cyrillic_General_CI_AS" //$NON-NLS-1$ 
		+" SL Slovenian_CI_AS" //$NON-NLS-1$ 
		+" SQ Albanian_CI_AS" //$NON-NLS-1$ 
		+" SR Cyrillic_General_CI_AS" //$NON-NLS-1$ 
		+" SV Finnish_Swedish_CI_AS" //$NON-NLS-1$ 
		+" TA Indic_General_90_CI_AS" //$NON-NLS-1$ 
		+" TE Indic_General_90_CI_AS" //$NON-NLS-1$ 
		+" TH Thai_CI_AS" //$NON-NLS-1$ 
		+" TR Turkish_CI_AS" //$NON-NLS-1$ 
		+" UK Ukrainian_CI_AS" //$NON-NLS-1$ 
		+" UR Arabic_CI_AS" //$NON-NLS-1$ 
		+" UZ Uzbek_Latin_90_CI_AS" //$NON-NLS-1$
		+" VI Vietnamese_CI_AS"   //$NON-NLS-1$
		+" ZH Chinese_PRC_Stroke_CI_AS "; //$NON-NLS-1$ 
	/**
	 * Mapping from ISO language codes to Oracle NLSSORT collations.
	 */
	public static final String ISO639_LANGUAGE_TO_ORACLE_NLSSORT_NAMES = 
		"AR ARABIC" //$NON-NLS-1$
		+" AZ AZERBAIJANI" //$NON-NLS-1$ 
		+" BN BENGALI" //$NON-NLS-1$ 
		+" BG BULGARIAN" //$NON-NLS-1$ 
		+" CA CATALAN" //$NON-NLS-1$
		+" HR CROATIAN" //$NON-NLS-1$ 
		+" CS CZECH" //$NON-NLS-1$ 
		+" DA DANISH" //$NON-NLS-1$ 
		+" NL DUTCH" //$NON-NLS-1$ 
		+" ET ESTONIAN" //$NON-NLS-1$ 
		+" EN UNICODE_BINARY" //$NON-NLS-1$
		+" FI FINNISH" //$NON-NLS-1$ 
		+" FR FRENCH" //$NON-NLS-1$ 
		+" DE GERMAN" //$NON-NLS-1$ 
		+" EL GREEK" //$NON-NLS-1$ 
		+" HE HEBREW" //$NON-NLS-1$ 
		+" HU HUNGARIAN" //$NON-NLS-1$ 
		+" IS ICELANDIC" //$NON-NLS-1$ 
		+" ID INDONESIAN" //$NON-NLS-1$ 
		+" IT ITALIAN" //$NON-NLS-1$ 
		+" LA LATIN" //$NON-NLS-1$ 
		+" LV LATVIAN" //$NON-NLS-1$ 
		+" LT LITHUANIAN" //$NON-NLS-1$ 
		+" MG MALAY" //$NON-NLS-1$ 
		+" NB NORWEGIAN" //$NON-NLS-1$ 
		+" PL POLISH" //$NON-NLS-1$ 
		+" RO ROMANIAN" //$NON-NLS-1$ 
		+" RU RUSSIAN" //$NON-NLS-1$ 
		+" SK SLOVAK" //$NON-NLS-1$ 
		+" SL SLOVENIAN" //$NON-NLS-1$ 
		+" ES SPANISH" //$NON-NLS-1$ 
		+" SV SWEDISH" //$NON-NLS-1$ 
		+" TR TURKISH" //$NON-NLS-1$ 
		+" UK UKRAINIAN" //$NON-NLS-1$ 
		+" VI VIETNAMESE" //$NON-NLS-1$ 
		+" JA JAPANESE_M" //$NON-NLS-1$ 
		+" KO KOREAN_M" //$NON-NLS-1$
		+" TH THAI_M" //$NON-NLS-1$
		+" ZH SCHINESE_RADICAL_M"; //$NON-NLS-1$
	
	/**
	 * Default Oracle NLS_SORT value.
	 */
	public static final String ORACLE_NLSSORT_DEFAULT = "GENERIC_M"; //$NON-NLS-1$
}
