package com.ibm.team.jrs.imageio.io;

/**
 * Extra utility functions for byte buffer manipulation.
 */
public class ByteBufferOperations {
	/**
	 * Determine if the buffer has the given string at offset 0
	 * @param buffer the byte buffer to check
	 * @param string the string to use
	 * @return true if the buffer starts with the string
	 */
	public static boolean startsWith(ByteBuffer buffer, String string) {
		// getBytes uses the platform default charset, so non-ASCII text matches only bytes in that
		// encoding.
		return startsWith(buffer, string.getBytes());
	}
	
	/**
	 * Determine if the buffer has the given bytes at offset 0
	 * @param buffer the byte buffer to check
	 * @param bytes the bytes to look for
	 * @return true if the buffer starts with the bytes
	 */
	public static boolean startsWith(ByteBuffer buffer, byte[] bytes) {
		// Compares from index 0 whatever the buffer's position, and the position does not move.
		byte[] bufferBytes = buffer.array();
		// A pattern longer than the buffer never matches. An empty pattern always matches.
		if(bytes.length > bufferBytes.length)
			return false;
		
		for(int i = 0; i < bytes.length; i++) {
			if(bufferBytes[i] != bytes[i]) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Determine if the buffer ends with the given string
	 * @param buffer the byte buffer to check
	 * @param string the string to use
	 * @return true if the buffer ends with the given string
	 */
	public static boolean endsWith(ByteBuffer buffer, String string) {
		return endsWith(buffer, string.getBytes());
	}
	
	/**
	 * Determine if the buffer ends with the given bytes
	 * @param buffer the byte buffer to check
	 * @param bytes the bytes to look for
	 * @return true if the buffer ends with the bytes
	 */
	public static boolean endsWith(ByteBuffer buffer, byte[] bytes) {
		byte[] bufferBytes = buffer.array();
		if(bytes.length > bufferBytes.length)
			return false;
		
		// bufferBytes.length - bytes.length index through the end of the buffer
		int offset = bufferBytes.length - bytes.length;
		// For a 10-byte buffer and a 3-byte pattern, indices 7, 8 and 9 are compared with pattern
		// indices 0, 1 and 2.
		for(int i = offset; i < bufferBytes.length; i++) {
			if(bufferBytes[i] != bytes[i - offset]) {
				return false;
			}
		}
		
		return true;
	}
}
