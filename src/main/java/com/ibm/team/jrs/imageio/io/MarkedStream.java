package com.ibm.team.jrs.imageio.io;

import java.io.IOException;

/**
 * Read and reset using marking
 */
public interface MarkedStream {
	/**
	 * @return <code>true</code> if marking and resetting behavior is supported, else <code>false</code>
	 */
	boolean markSupported();
	
	/**
	 * @param readAheadLimit the maximum stream marked position forward
	 */
	void mark(int readAheadLimit);
	
	/**
	 * @throws IOException the current stream position is before the mark or the stream has been disposed
	 * @throws IllegalStateException reset has been called without a previous call to mark
	 */
	void reset() throws IOException;
}
