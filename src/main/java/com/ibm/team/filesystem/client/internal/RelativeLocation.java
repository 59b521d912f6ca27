/*
 * Holds a location as an array of segment names that no method here changes after construction, so
 * each edit returns a new RelativeLocation. Comparisons walk the segments pairwise, and the string
 * forms join them with a chosen separator.
 */
package com.ibm.team.filesystem.client.internal;

import com.ibm.team.filesystem.client.IRelativeLocation;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * A location given by the names of the folders (and file) below some other location.
 */
public class RelativeLocation implements IRelativeLocation {

	/**
	 * The location with no segments: the location it is relative to.
	 */
	public static final IRelativeLocation EMPTY_LOCATION = new RelativeLocation(new String[0]);

	/**
	 * Each constructor gives this array its own copy, and segments() hands out a copy, so callers
	 * can't change a location's segments.
	 */
	private final String[] segments;

	public RelativeLocation(String... segments) {
		this.segments = segments.clone();
	}

	public RelativeLocation(List<String> segments) {
		this.segments = segments.toArray(new String[segments.size()]);
	}

	public String getName() {
		return lastSegment();
	}

	/**
	 * @return the last segment, or null if there are none
	 */
	public String lastSegment() {
		// An empty location has no name, so getName() also returns null for it.
		return segments.length == 0 ? null : segments[segments.length - 1];
	}

	public boolean isEmpty() {
		return segments.length == 0;
	}

	public String[] segments() {
		return segments.clone();
	}

	public int segmentCount() {
		return segments.length;
	}

	public IRelativeLocation getParent() {
		// The parent of an empty or one-segment location is EMPTY_LOCATION.
		return removeLastSegments(1);
	}

	public IRelativeLocation append(String segment) {
		// Copying into an array one longer leaves the last slot free, e.g. [a, b] plus "c" gives
		// [a, b, c].
		String[] result = Arrays.copyOf(segments, segments.length + 1);
		result[segments.length] = segment;
		return new RelativeLocation(result);
	}

	public IRelativeLocation removeLastSegments(int count) {
		// Removing at least as many segments as there are gives the shared empty location, e.g.
		// removing 5 from [a, b, c] gives EMPTY_LOCATION, while removing 1 gives [a, b].
		if (count >= segments.length)
			return EMPTY_LOCATION;
		return new RelativeLocation(Arrays.copyOf(segments, segments.length - count));
	}

	public String segment(int index) {
		// An index outside 0 to segmentCount() - 1 throws ArrayIndexOutOfBoundsException.
		return segments[index];
	}

	public boolean isPrefixOf(IRelativeLocation other) {
		return isPrefixOf(other, true);
	}

	public boolean sameLocation(IRelativeLocation other, boolean isCaseSensitive) {
		// Equal counts plus a prefix match means every segment matches.
		return other.segmentCount() == segments.length && isPrefixOf(other, isCaseSensitive);
	}

	private boolean isPrefixOf(IRelativeLocation other, boolean isCaseSensitive) {
		// The empty location is a prefix of every location; "a/b" is a prefix of "a/b/c" but not
		// of "a".
		if (other.segmentCount() < segments.length)
			return false;
		for (int i = 0; i < segments.length; i++) {
			String theirs = other.segment(i);
			// Without case sensitivity, "A" matches "a"; the public isPrefixOf always compares
			// with case.
			if (isCaseSensitive ? !segments[i].equals(theirs) : !segments[i].equalsIgnoreCase(theirs))
				return false;
		}
		return true;
	}

	public IPath toPath() {
		IPath result = Path.EMPTY;
		for (String next : segments) {
			result = result.append(next);
		}
		return result;
	}

	/**
	 * @return the segments with '/' between each two
	 */
	public String toPortableString() {
		return join('/');
	}

	/**
	 * @return the segments with the platform's separator between each two
	 */
	public String toOSString() {
		return join(File.separatorChar);
	}

	private String join(char separator) {
		StringBuilder result = new StringBuilder();
		// The separator goes only between segments, so [a, b] gives "a/b" and an empty location
		// gives "".
		for (int i = 0; i < segments.length; i++) {
			if (i > 0)
				result.append(separator);
			result.append(segments[i]);
		}
		return result.toString();
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof RelativeLocation))
			return false;
		// Matching is exact and case-sensitive, and hashCode hashes the same array, so equal
		// locations hash alike.
		return Arrays.equals(segments, ((RelativeLocation) obj).segments);
	}

	public int hashCode() {
		return Arrays.hashCode(segments);
	}

	public String toString() {
		return toPortableString();
	}
}
