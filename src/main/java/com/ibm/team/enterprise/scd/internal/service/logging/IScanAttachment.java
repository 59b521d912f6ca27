package com.ibm.team.enterprise.scd.internal.service.logging;

import java.io.IOException;

/**
 * Supplies a log's accumulated content as bytes for storing as an attachment.
 */
public interface IScanAttachment {

	/**
	 * Retrieve content byte stream object
	 * 
	 * @return content byte stream object.
	 * @throws IOException 
	 */
	public byte[] getContent() throws IOException;
	
}
