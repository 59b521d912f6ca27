package com.ibm.team.repository.service.internal;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class AbstractContentLocator implements IContentLocator
{
	/**
	 * The maximum number of bytes that will be read from input stream at one go.
	 */
	private long MAX_INPUT_SIZE= 1024*256; // 256KB
	
	protected long MAXIMUM_INMEMORY_SIZE= 100000;
	
	protected void pump(InputStream in, OutputStream out, long inputSize) throws IOException {
		byte[] buffer= null;

		// if input size is greater than zero but smaller than max size, we read
		// bytes of the exact length of the input
		if (inputSize<MAX_INPUT_SIZE) {
			// A zero or negative size means the size is unknown, so a 1 KB buffer is used.
			if (inputSize<=0) {
				buffer= new byte[1024];
			}
			else {
				buffer= new byte[(int)inputSize];
			}
		}
		else {
			buffer= new byte[(int)MAX_INPUT_SIZE];
		}
		
		// Reads to the end of the stream regardless of inputSize. Neither stream is flushed or
		// closed here.
		int numbytes= in.read(buffer);
		while (numbytes != -1) {
			out.write(buffer, 0, numbytes);
			numbytes= in.read(buffer);
		}
	}
}
