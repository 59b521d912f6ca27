package com.ibm.team.filesystem.client;

import org.eclipse.core.runtime.IAdaptable;

/**
 * An absolute location in some storage: a path on disk, a data set, a library.
 */
public interface ILocation extends IAdaptable {

	/**
	 * @return the location of the named child of this location
	 */
	ILocation append(String name);

	/**
	 * @return the location reached by following the relative location from this one
	 */
	ILocation append(IRelativeLocation relativeLocation);

	/**
	 * @return this location in its canonical form
	 */
	ILocation getCanonicalForm();

	/**
	 * @return this location in its canonical form, with case folded when asked and the storage is
	 *         not case sensitive
	 */
	ILocation getCanonicalForm(boolean isCaseSensitive, boolean convertCase);

	/**
	 * @return the path of this location relative to the given one, or null when the given one is
	 *         no prefix of this
	 */
	IRelativeLocation getLocationRelativeTo(ILocation location);

	/**
	 * @return the last segment of this location
	 */
	String getName();

	/**
	 * @return the location that holds this one
	 */
	ILocation getParent();

	/**
	 * @return the id of the storage the location lies in
	 */
	String getStorageId();

	boolean isCaseSensitive();

	boolean isEmpty();

	boolean isPrefixOf(ILocation location);

	boolean isPrefixOf(ILocation location, boolean isCaseSensitive);

	boolean sameLocation(ILocation location, boolean isCaseSensitive);

	/**
	 * @return the location as the operating system writes it
	 */
	String toOSString();
}
