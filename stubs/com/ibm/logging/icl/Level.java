// Stand-in for the IBM common logging API com.ibm.logging.icl (no registry serves it).
package com.ibm.logging.icl;

/**
 * The level of a log or trace record, from the finest trace to errors. Levels are ordered by
 * {@link #intValue()}; each is a single instance, so they may be compared with ==.
 */
public final class Level implements Comparable<Level> {

	public static final Level FINER = new Level("FINER", 400); //$NON-NLS-1$
	public static final Level FINE = new Level("FINE", 500); //$NON-NLS-1$
	public static final Level INFO = new Level("INFO", 800); //$NON-NLS-1$
	public static final Level WARNING = new Level("WARNING", 900); //$NON-NLS-1$
	public static final Level ERROR = new Level("ERROR", 1000); //$NON-NLS-1$

	private final String name;
	private final int value;

	private Level(String name, int value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public int intValue() {
		return value;
	}

	public int compareTo(Level other) {
		return Integer.compare(value, other.value);
	}

	@Override
	public String toString() {
		return name;
	}
}
