package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.repository.common.util.NLS;

import java.math.BigDecimal;

/**
 * Range checks for numeric values. Every failure is thrown as an IllegalStateException with the
 * offending value in its message.
 */
public class DbDataValidityUtil {
	// error messages
	protected final static String FLOAT_NULL = "float is null"; //$NON-NLS-1$
	protected final static String DOUBLE_NULL = "double is null"; //$NON-NLS-1$
	protected final static String BIG_DECIMAL_NULL = "big decimal is null"; //$NON-NLS-1$
	protected final static String FLOAT_NAN = "float is NaN: {0}"; //$NON-NLS-1$
	protected final static String DOUBLE_NAN = "double is NaN: {0}"; //$NON-NLS-1$
	protected final static String FLOAT_INFINITE = "float is infinite: {0}"; //$NON-NLS-1$
	protected final static String DOUBLE_INFINITE = "double is infinite: {0}"; //$NON-NLS-1$
	protected final static String FLOAT_TOO_SMALL = "float too small: {0} < {1}"; //$NON-NLS-1$
	protected final static String DOUBLE_TOO_SMALL = "double too small: {0} <  {1}"; //$NON-NLS-1$
	protected final static String FLOAT_TOO_BIG = "float too big: {0} < {1}"; //$NON-NLS-1$
	protected final static String DOUBLE_TOO_BIG = "double too big: {0} <  {1}"; //$NON-NLS-1$
	protected final static String BIG_DECIMAL_TOO_BIG = "big decimal too big: {0} <  {1}"; //$NON-NLS-1$

	// maximum file size for LOB fields (1 GB)
	public static long MAX_LOB_FILE_SIZE = 1024 * 1024 * 1024;

	// defaults values for float fields. 
	public static float MIN_DB_REAL = 1.175e-37f;  
	/**
	 * Values between this bound and Float.MAX_VALUE (about 3.4028235e38) are rejected even though
	 * Java can hold them.
	 */
	public static float MAX_DB_REAL = 3.402E38f;  
	public static double MIN_DB_DOUBLE = 2.225e-307d; 
	/**
	 * This bound is slightly below Double.MAX_VALUE (about 1.7976931e308), so values between the
	 * two are rejected.
	 */
	public static double MAX_DB_DOUBLE = 1.79769e308d;

	// defaults values for big decimal fields.
	public static int PRECISION = 10;	// total length of the number
	public static int SCALE = 2;		// number of digits after the decimal point
	public static double MAX_BIG_DECIMAL = 1E24;

	/**
	 *  Check that the value is not null, not-a-number, not infinite and
	 *  fits in the range of a sql type REAL.
	 *  Throws an IllegalStateException otherwise.
	 *
	 * @param v  a Float value
	 */
	public static void checkFloat(final Float v) {
		if (v == null) {
			throw new IllegalStateException(FLOAT_NULL);
		}
		if (v.isNaN()) {
			throw new IllegalStateException(NLS.bind(FLOAT_NAN, v));
		}
		if (v.isInfinite()) {
			throw new IllegalStateException(NLS.bind(FLOAT_INFINITE, v));
		}

		float abs_v = Math.abs(v);
		// Zero, including -0.0, passes even though its magnitude is below the minimum.
		if (abs_v == 0) {
			return;
		}
		// For example, 1e-38f is nonzero but below 1.175e-37, so it is rejected instead of being
		// stored.
		if (abs_v < MIN_DB_REAL) {
			throw new IllegalStateException(NLS.bind(FLOAT_TOO_SMALL,v,MIN_DB_REAL));
		}
		if (abs_v > MAX_DB_REAL) {
			throw new IllegalStateException(NLS.bind(FLOAT_TOO_BIG,v, MAX_DB_REAL));
		}
	}

	/**
	 *  Check that the value is not null, not-a-number, not infinite and
	 *  fits in the range of a sql type DOUBLE.
	 *  Throws an IllegalStateException otherwise.
	 *
	 * @param v  a Double value
	 */
	public static void checkDouble(final Double v) {
		if (v == null) {
			throw new IllegalStateException(DOUBLE_NULL);
		}
		if (v.isNaN()) {
			throw new IllegalStateException(NLS.bind(DOUBLE_NAN, v));
		}
		if (v.isInfinite()) {
			throw new IllegalStateException(NLS.bind(DOUBLE_INFINITE, v));
		}

		// Zero and -0.0 pass here for the same reason as in checkFloat.
		double abs_v = Math.abs(v.doubleValue());
		if (abs_v == 0) {
			return;
		}
		if (abs_v < MIN_DB_DOUBLE) {
			throw new IllegalStateException(NLS.bind(DOUBLE_TOO_SMALL,v, MIN_DB_DOUBLE));
		}
		if (abs_v > MAX_DB_DOUBLE) {
			throw new IllegalStateException(NLS.bind(DOUBLE_TOO_BIG,v, MAX_DB_DOUBLE));
		}
	}
	/**
	 * check that the value is not null and its magnitude is below
	 * MAX_BIG_DECIMAL
	 * @param bd
	 */
	public static void checkBigDecimal(BigDecimal bd) {
		if (bd == null) {
			throw new IllegalStateException(BIG_DECIMAL_NULL);
		}
		// The comparison goes through doubleValue, so digits beyond double precision are ignored.
		// The bound is exclusive: 1E24 itself is rejected, while 9.99E23 passes.
		if (Math.abs(bd.doubleValue()) >= MAX_BIG_DECIMAL) {
			throw new IllegalStateException(NLS.bind(BIG_DECIMAL_TOO_BIG,bd, Double.valueOf(MAX_BIG_DECIMAL)));
		}
	}

}
