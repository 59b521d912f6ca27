package com.ibm.team.filesystem.client.operations;

/**
 * A file whose line delimiters are not consistent with the line delimiter it is to be stored
 * with.
 */
public interface ILineDelimiterUploadFailure extends IUploadFailure {

	/**
	 * Chooses whether the content is converted so that all its lines end with the file's line
	 * delimiter.
	 */
	public void setForceConsistentDelimiters(boolean force);
}
