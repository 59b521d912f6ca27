package com.ibm.team.filesystem.client.operations;

/**
 * A file whose content could not be read in the encoding it is to be stored with.
 */
public interface IEncodingUploadFailure extends IUploadFailure {

	/**
	 * @return the encoding that the content failed in
	 */
	public String getEncoding();

	/**
	 * @return the encoding of the file's previous state, or <code>null</code> if it had none
	 */
	public String getOriginalEncoding();

	/**
	 * @return <code>true</code> if the content holds bytes that are not valid in the encoding
	 */
	public boolean isMalformedContent();

	/**
	 * @return <code>true</code> if the encoding is not known to the platform
	 */
	public boolean isUnknownEncoding();

	/**
	 * @return <code>true</code> if the file is part of a check-in that succeeds or fails as a
	 *         whole, so it can't be skipped
	 */
	public boolean isAtomicCommit();

	/**
	 * @return <code>true</code> once one of the setters has said what to do with the file
	 */
	public boolean hasDirection();

	/**
	 * Chooses to store the content as it is, ignoring the encoding.
	 */
	public void setIgnoreEncoding(boolean ignore);

	/**
	 * Chooses to leave the file out of the upload.
	 */
	public void setSkipFailure(boolean skip);

	/**
	 * Chooses another encoding to store the content with.
	 */
	public void setAlternativeEncoding(String encoding);
}
