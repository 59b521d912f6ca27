package com.ibm.team.jrs.imageio.io;

import java.io.IOException;

/**
 * Seekable and position methods
 */
public interface SeekableStream {
	/**
	 * @return the total max length for the data in the stream after the beginning of the stream
	 */
	int length();
	
	/**
	 * @return the remaining bytes to be read during stream traversal
	 */
	int available();
	
	/**
	 * @return the current position from the beginning of the stream >= 0
	 */
    int tell();
	
    /**
     * <p>
     * The current stream position will be reset to given position.
     * </p>
     * <p>
     * The new stream position must be positive or zero and must not be beyond the max length
     * </p>
     * @param pos the position to seek to
     * @throws IOException the seek position is beyond the max stream length
     * @throws IllegalArgumentException the seek position is negative
     * @throws IndexOutOfBoundsException the seek position is past the max stream length
     */
	void seek(int pos) throws IOException, IllegalArgumentException, IndexOutOfBoundsException;
	
	/**
	 * <p>
	 * The current stream position will have forward added to it.
	 * </p>
	 * <p>
	 * The new stream position must be positive or zero and must not be beyond the max length
	 * </p>
	 * @param forward the amount to advance the stream
	 * @throws IOException the seek position is beyond the max stream length
	 * @throws IllegalArgumentException forward is negative
	 * @throws IndexOutOfBoundsException the seek position is past the max stream length
	 */
	void skip(int forward) throws IOException, IllegalArgumentException, IndexOutOfBoundsException;
}
