/*
 * Static guards that reject numeric values a database column cannot hold. Each check method throws
 * IllegalStateException for null, NaN, infinite or out-of-range input and returns silently
 * otherwise; its untranslated message is filled in with NLS.bind. The limit fields are public and
 * non-final, so changing one changes every later check.
 */
package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.repository.common.util.NLS;

import java.math.BigDecimal;

public class DbDataValidityUtil {
    protected final static String FLOAT_NULL = "float is null"; // Not translated
    protected final static String DOUBLE_NULL = "double is null"; // Not translated
    protected final static String BIG_DECIMAL_NULL = "big decimal is null"; // Not translated
    protected final static String FLOAT_NAN = "float is NaN: {0}"; // Not translated
    protected final static String DOUBLE_NAN = "double is NaN: {0}"; // Not translated
    protected final static String FLOAT_INFINITE = "float is infinite: {0}"; // Not translated
    protected final static String DOUBLE_INFINITE = "double is infinite: {0}"; // Not translated
    protected final static String FLOAT_TOO_SMALL = "float too small: {0} < {1}"; // Not translated
    protected final static String DOUBLE_TOO_SMALL = "double too small: {0} <  {1}"; // Not translated
    protected final static String FLOAT_TOO_BIG = "float too big: {0} < {1}"; // Not translated
    protected final static String DOUBLE_TOO_BIG = "double too big: {0} <  {1}"; // Not translated
    protected final static String BIG_DECIMAL_TOO_BIG = "big decimal too big: {0} <  {1}"; // Not translated
    
    /**
     * 1024 * 1024 * 1024 = 1073741824, computed in long arithmetic so the product cannot overflow
     * int.
     */
    public static long MAX_LOB_FILE_SIZE = 1024L * 1024L * 1024L; // Maximum size of lob file
    
    public static long MAX_MEDIUM_STRING_SIZE = 4000L; // Maximum number of characters for a medium string
    public static long MAX_LARGE_STRING_SIZE = 32768L; // Maximum number of characters for a large string
    
    public static float MIN_DB_REAL = 1.175e-37f;
    public static float MAX_DB_REAL = 3.402E38f;
    public static double MIN_DB_DOUBLE = 2.225e-307;
    public static double MAX_DB_DOUBLE = 1.79769E308;
    
    public static int PRECISION = 10;
    public static int SCALE = 2;
	public static long MAX_BIG_DECIMAL = 100000000L;

    /**
     * Checks run in the order null, NaN, infinite, then range, so the first rule that fails names
     * the error; for example 1e-38f passes the first three and then fails as too small, because
     * 1e-38 < 1.175e-37.
     */
    public static void checkFloat(Float value) {
        if (value == null) {
            throw new IllegalStateException(FLOAT_NULL);
        }
        
        if (Double.isNaN(value)) {
            throw new IllegalStateException(NLS.bind(FLOAT_NAN, value));
        }
        
        if (Float.isInfinite(value)) {
            throw new IllegalStateException(NLS.bind(FLOAT_INFINITE, value));
        }
        
        // Zero is always allowed
        if (value + 0.0f != 0.0f) {
            // Reached only for non-zero values: 0.0f and -0.0f both compare equal to 0.0f above
            // and skip both range checks, which would otherwise reject them as below MIN_DB_REAL.
            if (Math.abs(value) < MIN_DB_REAL) {
                throw new IllegalStateException(NLS.bind(FLOAT_TOO_SMALL, value, MIN_DB_REAL));
            }
            
            if (Math.abs(value) > MAX_DB_REAL) {
                throw new IllegalStateException(NLS.bind(FLOAT_TOO_BIG, value, MAX_DB_REAL));
            }
        }
    }
    
    /**
     * Same order of checks as checkFloat but with the double limits; for example 1e308 passes,
     * while 1.7977e308 is finite but above MAX_DB_DOUBLE and throws.
     */
    public static void checkDouble(Double value) {
        if (value == null) {
            throw new IllegalStateException(DOUBLE_NULL);
        }
        
        if (Double.isNaN(value)) {
            throw new IllegalStateException(NLS.bind(DOUBLE_NAN, value));
        }
        
        if (Double.isInfinite(value)) {
            throw new IllegalStateException(NLS.bind(DOUBLE_INFINITE, value));
        }
        
        // Zero is always allowed
        if (value + 0.0d != 0.0d) {
            if (Math.abs(value) < MIN_DB_DOUBLE) {
                throw new IllegalStateException(NLS.bind(DOUBLE_TOO_SMALL, value, MIN_DB_DOUBLE));
            }
            
            if (Math.abs(value) > MAX_DB_DOUBLE) {
                throw new IllegalStateException(NLS.bind(DOUBLE_TOO_BIG, value, MAX_DB_DOUBLE));
            }
        }
    }
    public static void checkBigDecimal(java.math.BigDecimal value) {
        if (value == null) {
            throw new IllegalStateException(BIG_DECIMAL_NULL);
        }
        
        // longValue drops the fraction before the comparison, so 99999999.99 passes while
        // 100000000.5 and -100000000 both fail.
        if (value.abs().longValue() >= MAX_BIG_DECIMAL) {
            throw new IllegalStateException(NLS.bind(BIG_DECIMAL_TOO_BIG, value, MAX_BIG_DECIMAL));
        }
    }
}
