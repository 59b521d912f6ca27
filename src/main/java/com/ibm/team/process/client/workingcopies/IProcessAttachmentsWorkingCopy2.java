package com.ibm.team.process.client.workingcopies;

import java.io.File;

/**
 * Cover interface to enhance the abilities of the IProcessAttachmentsWorkingCopy
 * to allow for attaching files
 * 
 * @see {@link IProcessAttachmentsWorkingCopy}
 */
public interface IProcessAttachmentsWorkingCopy2 extends IProcessAttachmentsWorkingCopy
{

	/**
	 * Declared abstract explicitly; in an interface this is implied and changes nothing.
	 */
	public abstract void createAttachment( String name, File file, String contentType, String description );

}
