package com.ibm.team.scm.client.importz;

import com.ibm.team.filesystem.common.FileLineDelimiter;

/**
 * An interface holding the metadata informations about a file.
 * 
 */
public interface IFileProperties {



	/**
	 * Retrieve the content-type associated with the file. The other way around
	 * the content-type can determine the {@link #getEncoding() encoding} of the
	 * file and its {@link #isText() textuality}.
	 * 
	 * @return the content-type associated with the file. Might return
	 *         <code>null</code> if it was not set.
	 * @see #getEncoding()
	 * @see #isText()
	 */
	public String getContentType();

	/**
	 * Retrieve the encoding associated with this file.
	 * 
	 * @return the encoding associated with the file, or <code>null</code> if
	 *         none was set.
	 */
	public String getEncoding();

	/**
	 * Get the line delimiter associated with this file.
	 * 
	 * @return the line delimiter associated with the file, or <code>null</code>
	 *         if this file isn't textual.
	 * @see #isText()
	 */
	public FileLineDelimiter getLineDelimiter();

	/**
	 * Whether this file is executable.
	 * 
	 * @return whether this file is executable
	 */
	public boolean isExecutable();

	/**
	 * Whether this file is textual, as opposed to binary.
	 * 
	 * @return whether this file is textual, as opposed to binary.
	 */
	public boolean isText();

}
