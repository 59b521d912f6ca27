/*
 * Pairs a JDBC type code with a query type code and turns each into a name through two shared
 * lookup tables that are built on first use. The static factories fix the pair for each supported
 * kind of value. getType picks a factory from a Java type name, and uses the class only when the
 * name does not match.
 */
package com.ibm.team.repository.service.internal.query.sqlgen;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.query.crud.util.LegacyCollectionUtilities;

import java.sql.Types;
import java.util.Map;

import org.eclipse.emf.common.util.Enumerator;

public class DataType implements IDataType {

    /**
     * Static caches shared by every instance. They stay null until jdbcTypes() or queryTypes() is
     * first called, and are reused after that.
     */
    private static Map<Integer, String> fJdbcTypes;
    private static Map<Integer, String> fQueryTypes;
    
    private int fJdbcValue;
    private int fQueryValue;
    
    /**
     * Only the JDBC code is set here, so the query value keeps its int default of 0 and
     * queryName() looks up entry 0 of the query table.
     */
    public DataType(int jdbcValue) {
        jdbcValue(jdbcValue);
    }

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
     * Each name is looked up in the shared table by the stored code. The table is built on this
     * call if nothing has built it yet.
     */
    public String jdbcName() {
        return jdbcTypes().get(jdbcValue());
    }

    public String queryName() {
        return queryTypes().get(queryValue());
    }

    public String toString() {
        StringBuffer b = new StringBuffer();
        b.append(getClass().getSimpleName()).append(")").
          append(jdbcName()).append(")");
        return b.toString();
     }
    
    public static Map<Integer, String> jdbcTypes() {
        // The string alternates a name and a number, and the resulting map is keyed by the number
        // so that a JDBC code can be turned back into its name.
        if (fJdbcTypes == null) {
            fJdbcTypes = LegacyCollectionUtilities.getSymbolTableValueToNameMap(
                    "BIT -7 TINYINT -6 SMALLINT 5 INTEGER 4 BIGINT -5 " +
                    "FLOAT 6 REAL 7 DOUBLE 8 NUMERIC 2 DECIMAL 3 " +
                    "CHAR 1 VARCHAR 12 LONGVARCHAR -1 DATE 91 TIME 92 TIMESTAMP 93 " +
                    "BINARY -2 VARBINARY -3 LONGVARBINARY -4 NULL 0 OTHER 1111 " +
                    "JAVA_OBJECT 2000 DISTINCT 2001 STRUCT 2002 ARRAY 2003 BLOB 2004 CLOB 2005 REF 2006");
        }
        return fJdbcTypes;
    }
    
    public static Map<Integer, String> queryTypes() {
        if (fQueryTypes == null) {
            // Same layout as the JDBC table, but keyed by query type codes. The factory methods
            // below use these codes.
            fQueryTypes = LegacyCollectionUtilities.getSymbolTableValueToNameMap(
                    "INTEGER 0 " +
                    "BOOLEAN 1 " +
                    "STRING 2 " +
                    "TIMESTAMP 3 " +
                    "UUID 4 " +
                    "DECIMAL 5 " +
                    "LONG 6 " +
                    "ITEM_TYPE 7 " +
                    "FLOAT 8 " +
                    "DOUBLE  9 " +
                    "DATE 10;");
        }
        return fQueryTypes;
    }
    
    /**
     * UUIDs, strings and item types all share VARCHAR on the JDBC side, so only their query codes
     * (4, 2 and 7) tell them apart.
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

    /**
     * Enums are stored as INTEGER like newInteger, but carry their own query code 11 so they stay
     * distinct from plain integers.
     */
    public static DataType newEnum() {
        return new DataType(Types.INTEGER, 11);
    }

    public static DataType newItemType() {
        return new DataType(Types.VARCHAR, 7);
    }

    /**
     * Compares aJavaType against exact qualified or primitive names in a fixed order; "int" yields
     * (INTEGER, 0) and "java.util.Date" yields (DATE, 10). typeClass is consulted only after every
     * name test fails, so for all listed names it is ignored. An unlisted name whose class is not
     * an Enumerator ends in an InternalRepositoryException naming that type.
     */
    public static DataType getType(String aJavaType, Class typeClass) throws InternalRepositoryException {
        DataType result = null;
        if (aJavaType.equals("java.lang.String")) {
            result = DataType.newString();
        }
        else if (aJavaType.equals("java.lang.Integer") || (aJavaType.equals("int"))) {
            result = DataType.newInteger();
        }
        else if (aJavaType.equals("java.sql.Timestamp")) {
            result = DataType.newTimeStamp();
        }
        else if (aJavaType.equals("java.sql.Date") || aJavaType.equals("java.util.Date")) {
            result = DataType.newDate();
        }
        else if (aJavaType.equals("java.lang.Long") || aJavaType.equals("long")) {
            result = DataType.newLong();
        }
        else if (aJavaType.equals("java.lang.Float") || aJavaType.equals("float")) {
            result = DataType.newFloat();
        }
        else if (aJavaType.equals("java.lang.Double") || aJavaType.equals("double")) {
            result = DataType.newDouble();
        }
        else if (aJavaType.equals("java.math.BigDecimal") || aJavaType.equals("com.ibm.BigDecimal")) {
            result = DataType.newDecimal();
        }
        else if (aJavaType.equals("com.ibm.team.repository.common.UUID")) {
            result = DataType.newUUID();
        }
        else if (aJavaType.equals("java.lang.Boolean") || aJavaType.equals("boolean")) {
            result = DataType.newBoolean();
        }
        else if (isEnum(typeClass)){ 
            result = DataType.newEnum();
        }
        else {
            throw new InternalRepositoryException(NLS.bind("Unknown type \"{0}\"", aJavaType));
        }
        return result;
    }

    /**
     * Class.isAssignableFrom is true for Enumerator itself and for any class implementing it. It
     * throws NullPointerException if typeClass is null.
     */
    private static boolean isEnum(Class typeClass) {
        return Enumerator.class.isAssignableFrom(typeClass) ;
    }
    
}
