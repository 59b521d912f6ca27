/*
 * Holds the name tables and Java type spellings that DataType uses; since DataType implements this
 * interface, it refers to them unqualified. JDBCTYPES and QUERYTYPES are space-separated name and
 * number pairs from which DataType builds its SymbolTables. The remaining constants are the exact
 * strings getType compares a Java type name against.
 */
package com.ibm.team.repository.service.internal.query.sqlgen;

public interface IDataType {

    /**
     * The numbers are the java.sql.Types constant values for each name, e.g. VARCHAR 12 and
     * TIMESTAMP 93, which jdbcName maps back to names.
     */
    static final String JDBCTYPES = 
        "BIT -7 TINYINT -6 SMALLINT 5 INTEGER 4 BIGINT -5 FLOAT 6 REAL 7 DOUBLE 8 "      +//$NON-NLS-1$
        "NUMERIC 2 DECIMAL 3 CHAR 1 VARCHAR 12 LONGVARCHAR -1 DATE 91 TIME 92 "          +//$NON-NLS-1$
        "TIMESTAMP 93 BINARY -2 VARBINARY -3 LONGVARBINARY -4 NULL 0 OTHER 1111 "       +//$NON-NLS-1$
        "JAVA_OBJECT 2000 DISTINCT 2001 STRUCT 2002 ARRAY 2003 BLOB 2004 CLOB 2005 "    +//$NON-NLS-1$
        "REF 2006"; //$NON-NLS-1$
    
    /**
     * Pairs each query-type name with the code that DataType's factories store, e.g. DECIMAL with
     * the 5 passed by newDecimal. A new query type needs an entry here for queryName to find its
     * name.
     */
    static final String QUERYTYPES = 
        "INTEGER 0 "               + //$NON-NLS-1$
        "BOOLEAN 1 "               + //$NON-NLS-1$
        "STRING 2 "                + //$NON-NLS-1$
        "TIMESTAMP 3 "             + //$NON-NLS-1$
        "UUID 4 "                  + //$NON-NLS-1$
        "DECIMAL 5 "               + //$NON-NLS-1$
        "LONG 6 "                  + //$NON-NLS-1$
        "ITEM_TYPE 7 "             + //$NON-NLS-1$
        "FLOAT 8 "                 + //$NON-NLS-1$
        "DOUBLE  9 "               + //$NON-NLS-1$
        "DATE 10;"                 ; //$NON-NLS-1$

    /**
     * Boxed and library types are matched by fully qualified class name, so a simple name such as
     * "String" is not recognized.
     */
    static final String STRING_TYPE = "java.lang.String";                                                                      //$NON-NLS-1$
    static final String INTEGER_TYPE = "java.lang.Integer";                                                                    //$NON-NLS-1$
    /**
     * Primitive keywords are matched too and map to the same DataType as their boxed class.
     */
    static final String INT = "int";                                                                                           //$NON-NLS-1$
    static final String TIMESTAMP_TYPE = "java.sql.Timestamp";                                                                 //$NON-NLS-1$
    static final String LONG_TYPE = "java.lang.Long";                                                                          //$NON-NLS-1$
    static final String LONG = "long";                                                                                         //$NON-NLS-1$
    static final String BIG_DECIMAL_TYPE = "java.math.BigDecimal";                                                             //$NON-NLS-1$
    static final String IBM_BIG_DECIMAL_TYPE = "com.ibm.BigDecimal";                                                           //$NON-NLS-1$
    static final String BOOLEAN_TYPE = "java.lang.Boolean";                                                                    //$NON-NLS-1$
    static final String BOOLEAN = "boolean";                                                                                   //$NON-NLS-1$
    static final String FLOAT = "float";                                                                                       //$NON-NLS-1$
    static final String FLOAT_TYPE = "java.lang.Float";                                                                        //$NON-NLS-1$
    static final String DOUBLE = "double";                                                                                     //$NON-NLS-1$
    static final String DOUBLE_TYPE = "java.lang.Double";                                                                      //$NON-NLS-1$
    static final String DATE_TYPE = "java.sql.Date";                                                                           //$NON-NLS-1$
    /**
     * Both this and java.sql.Date map to newDate(), so a java.util.Date value gets JDBC type DATE
     * rather than TIMESTAMP.
     */
    static final String UTIL_DATE_TYPE = "java.util.Date";                                                                     //$NON-NLS-1$
    static final String UUID = "com.ibm.team.repository.common.UUID";                                                          //$NON-NLS-1$
    /**
     * DataType.toString uses these to wrap the JDBC type name.
     */
    static final String OPEN_PAREN = "(";                                                                                      //$NON-NLS-1$
    static final String CLOSE_PAREN = ")";                                                                                     //$NON-NLS-1$
}
