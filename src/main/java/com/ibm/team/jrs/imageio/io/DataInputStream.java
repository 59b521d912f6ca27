package com.ibm.team.jrs.imageio.io;

/**
 * Read various data types from a data input stream
 */
public interface DataInputStream {
	/**
	 * Read the buffer length or to the end of the stream into the given buffer.
	 * @param buffer the buffer to read into
	 * @return the amount read
	 * @throws IllegalArgumentException buffer is bigger than remaining stream amount
	 * @throws IndexOutOfBoundsException buffer cannot be placed into option
	 */
	public int read(byte[] buffer);
	
	/**
	 * Read a single byte
	 * @return the next byte
	 * @throws IllegalArgumentException buffer is bigger than remaining stream amount
	 * @throws IndexOutOfBoundsException buffer cannot be placed into option
	 */
	public byte readByte();
	
	/**
	 * Read a byte and return the value as an unsigned quantity
	 * @return the unsigned byte value
	 * @throws IllegalArgumentException buffer is bigger than remaining stream amount
	 * @throws IndexOutOfBoundsException buffer cannot be placed into option
	 */
	public short readUnsignedByte();
	
	/**
	 * Read a character value
	 * @return the character value
	 * @throws IllegalArgumentException buffer is bigger than remaining stream amount
	 * @throws IndexOutOfBoundsException buffer cannot be placed into option
	 */
	public char readChar();
	
	/**
	 * Read a short value
	 * @return the short value
	 * @throws IllegalArgumentException buffer is bigger than remaining stream amount
	 * @throws IndexOutOfBoundsException buffer cannot be placed into option
	 */
	public short readShort();
	
	/**
	 * Read a two byte value and return the value as an unsigned quantity
	 * @return the unsigned short value
	 * @throws IllegalArgumentException buffer is bigger than remaining stream amount
	 * @throws IndexOutOfBoundsException buffer cannot be placed into option
	 */
	public int readUnsignedShort();
	
	/**
	 * Read an integer value
	 * @return the integer value
	 * @throws IllegalArgumentException buffer is bigger than remaining stream amount
	 * @throws IndexOutOfBoundsException buffer cannot be placed into option
	 */
	public int readInteger();
	
	
	/**
	 * Read a four byte value and return the value as an unsigned quantity
	 * @return the unsigned integer value
	 * @throws IllegalArgumentException buffer is bigger than remaining stream amount
	 * @throws IndexOutOfBoundsException buffer cannot be placed into option 
	 */
	public long readUnsignedInteger();
	
	/**
	 * Read a long value
	 * @return the long value
	 * @throws IllegalArgumentException buffer is bigger than remaining stream amount
	 * @throws IndexOutOfBoundsException buffer cannot be placed into option
	 */
	public long readLong();
	
	/**
	 * Read a string of the given length from the stream
	 * @throws IllegalArgumentException the length is invalid
	 * @throws IndexOutOfBoundsException buffer cannot be placed into option
	 * @param length the length of the string
	 * @return A string of length
	 */
	public String readString(int length);

}
