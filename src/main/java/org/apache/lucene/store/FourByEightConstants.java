package org.apache.lucene.store;

/**
 * Limits for the hit counter shared by both FourByEight streams, which must agree.
 */
public interface FourByEightConstants {
	/** Starting taken value */
	public static final int TAKEN_START = 0;
	/** Use nybble when this many taken */
	public static final int TAKEN_USE = 6;
	/** Max taken */
	public static final int TAKEN_MAX = 11;
	/** Min taken */
	public static final int TAKEN_MIN = -10;
}
