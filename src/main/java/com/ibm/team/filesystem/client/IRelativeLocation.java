package com.ibm.team.filesystem.client;

import org.eclipse.core.runtime.IPath;

/**
 * A location relative to another one: a list of segments.
 */
public interface IRelativeLocation {

	/**
	 * @return the last segment, or null when there is none
	 */
	String getName();

	/**
	 * @return the last segment, or null when there is none
	 */
	String lastSegment();

	boolean isEmpty();

	String[] segments();

	int segmentCount();

	/**
	 * @return this location without its last segment
	 */
	IRelativeLocation getParent();

	/**
	 * @return this location with the given segment appended
	 */
	IRelativeLocation append(String segment);

	/**
	 * @return this location without its last count segments
	 */
	IRelativeLocation removeLastSegments(int count);

	/**
	 * @return the segment at the index
	 */
	String segment(int index);

	/**
	 * @return whether this location is a prefix of the other one
	 */
	boolean isPrefixOf(IRelativeLocation other);

	boolean sameLocation(IRelativeLocation other, boolean isCaseSensitive);

	/**
	 * @return the location as a path
	 */
	IPath toPath();

	/**
	 * @return the segments joined by '/'
	 */
	String toPortableString();

	/**
	 * @return the segments joined by the separator of the operating system
	 */
	String toOSString();
}
