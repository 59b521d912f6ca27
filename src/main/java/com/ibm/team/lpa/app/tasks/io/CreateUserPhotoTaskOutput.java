package com.ibm.team.lpa.app.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

public class CreateUserPhotoTaskOutput extends AbstractTaskIO {

	public CreateUserPhotoTaskOutput(IExecutionContext context) {
		super(context);
	}

	/**
	 * Every key is prefixed with the canonical class name and a dot, for example
	 * "com.ibm.team.lpa.app.tasks.io.CreateUserPhotoTaskOutput.PHOTO_SIZE". Renaming or moving the
	 * class changes every key.
	 */
	private static final String NS = CreateUserPhotoTaskOutput.class.getCanonicalName() + ".";

	/*=======================================================
	 * Attribute names
	 *=======================================================
	 */

	/**
	 * The location of the new image
	 */
	private static final String PHOTO_LOCATION = NS + "PHOTO_LOCATION";

	/**
	 * The size is kept as a String, not a number, so readers must parse it themselves.
	 */
	private static final String PHOTO_SIZE = NS + "PHOTO_SIZE";

	private static final String PHOTO_CHECKSUM = NS + "PHOTO_CHECKSUM";

	private static final String PHOTO_CONTENT_TYPE = NS + "PHOTO_CONTENT_TYPE";

	@Override
	public void clear() {
		// This must list every key declared above, or a newly added key survives clear().
		removeAttribute(PHOTO_LOCATION);
		removeAttribute(PHOTO_SIZE);
		removeAttribute(PHOTO_CHECKSUM);
		removeAttribute(PHOTO_CONTENT_TYPE);
	}

	/**
	 * @param photoLocation The location of the new image
	 */
	public void setPhotoLocation(String photoLocation) {
		setAttribute(PHOTO_LOCATION, photoLocation);
	}

	/**
	 * @return The location of the new image
	 */
	public String getPhotoLocation() {
		// Only setPhotoLocation writes this private key, and it takes a String, so the cast
		// matches what this class stores.
		return (String) getAttribute(PHOTO_LOCATION);
	}

	/**
	 * @param size The size of the new image
	 */
	public void setPhotoSize(String size) {
		setAttribute(PHOTO_SIZE, size);
	}

	/**
	 * @return The size of the new image
	 */
	public String getPhotoSize() {
		return (String) getAttribute(PHOTO_SIZE);
	}

	/**
	 * @param checksum The checksum of the new image
	 */
	public void setPhotoChecksum(String checksum) {
		setAttribute(PHOTO_CHECKSUM, checksum);
	}

	/**
	 * @return The checksum of the new image
	 */
	public String getPhotoChecksum() {
		return (String) getAttribute(PHOTO_CHECKSUM);
	}

	/**
	 * @param contentType The contentType of the new image
	 */
	public void setPhotoContentType(String contentType) {
		setAttribute(PHOTO_CONTENT_TYPE, contentType);
	}

	/**
	 * @return The contentType of the new image
	 */
	public String getPhotoContentType() {
		return (String) getAttribute(PHOTO_CONTENT_TYPE);
	}
}
