/*
 * Describes a value's type in two ways: as a java.sql.Types code for JDBC and as a small
 * query-type code, each turned back into a name through a SymbolTable. Static factories pair the
 * two codes for each supported kind. getType picks a factory from a Java type name, so "long" or
 * "java.lang.Long" both yield BIGINT with query code 6. The name methods and toString read tables
 * that are built lazily, held statically and shared by all instances.
 */
package com.ibm.team.repository.service.internal.query.sqlgen;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.query.crud.util.SymbolTable;

import java.sql.Types;

public class DataType implements IDataType {

    /**
     * Both tables are built from the IDataType strings on the first call to jdbcTypes() or
     * queryTypes() and reused afterwards.
     */
    private static SymbolTable fJdbcTypes;
    private static SymbolTable fQueryTypes;
    private int fJdbcValue;
    private int fQueryValue;

    static final String UNKNOWN_TYPE_MSG = Messages.getServerString("DataType.UnknownType"); //$NON-NLS-1$

    /**
     * Only the JDBC code is set here, so the query code keeps its default of 0, which QUERYTYPES
     * names INTEGER.
     */
    public DataType(int jdbcValue) {
        jdbcValue(jdbcValue);
    }

    /**
     * The queryValue passed in must be one of the codes listed in QUERYTYPES for queryName to find
     * a name.
     */
    private DataType(int jdbcValue, int queryValue) {
        jdbcValue(jdbcValue);
        queryValue(queryValue);
    }

    private void jdbcValue(int value) {
        fJdbcValue = value;
    }

    public int jdbcValue() {
        return fJdbcValue;
    }

    private void queryValue(int value) {
        fQueryValue = value;
    }

    public int queryValue() {
        return fQueryValue;
    }
    
    /**
     * Maps the stored java.sql.Types code back to its name through the JDBCTYPES table, e.g. 12 to
     * VARCHAR.
     */
    public String jdbcName() {
        return jdbcTypes().getSymbol(jdbcValue());
    }
    
    public String queryName() {
        return queryTypes().getSymbol(queryValue());
    }
    
    @Override
    public String toString() {
        // Gives e.g. "DataType(VARCHAR)"; the simple class name means a subclass shows its own
        // name.
        StringBuffer b = new StringBuffer();
        
        b.append(getClass().getSimpleName())
            .append(OPEN_PAREN)
            .append(jdbcName())
            .append(CLOSE_PAREN);
            
        return b.toString();
    }

    public static SymbolTable jdbcTypes() {
        if (fJdbcTypes == null) {
            fJdbcTypes = new SymbolTable(JDBCTYPES);
        }
        return fJdbcTypes;
    }
    
    public static SymbolTable queryTypes() {
        if (fQueryTypes == null) {
            fQueryTypes = new SymbolTable(QUERYTYPES);
        }
        return fQueryTypes;
    }

    /**
     * UUIDs, strings and item types all share Types.VARCHAR and differ only in their query codes:
     * 4, 2 and 7.
     */
    public static DataType newUUID() {
        return new DataType(Types.VARCHAR, 4);
    }
    
    public static DataType newDecimal() {
        return new DataType(Types.DECIMAL, 5);
    }
    
    public static DataType newBoolean() {
        return new DataType(Types.BOOLEAN, 1);
    }

    public static DataType newInteger() {
        return new DataType(Types.INTEGER, 0);
    }

    public static DataType newFloat() {
        return new DataType(Types.REAL, 8);
    }
    
    public static DataType newDouble() {
        return new DataType(Types.DOUBLE, 9);
    }

    public static DataType newTimeStamp() {
        return new DataType(Types.TIMESTAMP, 3);
    }

    public static DataType newDate() {
        return new DataType(Types.DATE, 10);
    }

    public static DataType newLong() {
        return new DataType(Types.BIGINT, 6);
    }
    
    public static DataType newString() {
        return new DataType(Types.VARCHAR, 2);
    }

    public static DataType newItemType() {
        return new DataType(Types.VARCHAR, 7);
    }

    /**
     * Matches exact spellings only, either the boxed class name or the primitive keyword, so "int"
     * and "java.lang.Integer" both give newInteger(). A null name throws NullPointerException from
     * equals. No branch yields newItemType().
     */
    public static DataType getType(String aJavaType) throws InternalRepositoryException {
        
        if (aJavaType.equals(STRING_TYPE)) return newString();
        if (aJavaType.equals(INTEGER_TYPE) || aJavaType.equals(INT)) return newInteger();
        if (aJavaType.equals(TIMESTAMP_TYPE)) return newTimeStamp();
        if (aJavaType.equals(DATE_TYPE) || aJavaType.equals(UTIL_DATE_TYPE)) return newDate();
        if (aJavaType.equals(LONG_TYPE) || aJavaType.equals(LONG)) return newLong();
        if (aJavaType.equals(FLOAT_TYPE) || aJavaType.equals(FLOAT)) return newFloat();
        if (aJavaType.equals(DOUBLE_TYPE) || aJavaType.equals(DOUBLE)) return newDouble();
        if (aJavaType.equals(BIG_DECIMAL_TYPE) || aJavaType.equals(IBM_BIG_DECIMAL_TYPE)) return newDecimal();
        if (aJavaType.equals(UUID)) return newUUID();
        if (aJavaType.equals(BOOLEAN_TYPE) || aJavaType.equals(BOOLEAN)) return newBoolean();
        // Any other name, such as "java.lang.Short", ends here with that name bound into the
        // localized message.
        throw new InternalRepositoryException(NLS.bind(UNKNOWN_TYPE_MSG, new Object[] {aJavaType}));
    
    }
}
