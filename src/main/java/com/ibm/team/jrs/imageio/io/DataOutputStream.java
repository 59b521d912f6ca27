package com.ibm.team.jrs.imageio.io;

/**
 * Write various data types to an output stream
 */
public interface DataOutputStream {
	/**
	 * <p>
	 * Write the specified buffer to the stream.
	 * </p>
	 * @param bytes the bytes to write
	 */
	public void write(byte[] bytes);

	/**
	 * Write the given byte at the current stream position
	 * @throws IndexOutOfBoundsException writing would put stream past max length
	 * @param value the value to write
	 */
	public void writeByte(byte value);
	
	/**
	 * Write the given unsigned byte at the current stream position
	 * @throws IndexOutOfBoundsException writing would put stream past max length
	 * @param value the value to write
	 */
	public void writeUnsignedByte(short value);
	
	/**
	 * Write the given char at the current stream position
	 * @throws IndexOutOfBoundsException writing would put stream past max length
	 * @param value the value to write
	 */
	public void writeChar(char value);
	
	/**
	 * Write the given short at the current stream position
	 * @throws IndexOutOfBoundsException writing would put stream past max length
	 * @param value the value to write
	 */
	public void writeShort(short value);
	
	/**
	 * Write the given unsigned short at the current stream position
	 * @throws IndexOutOfBoundsException writing would put stream past max length
	 * @param value the value to write
	 */
	public void writeUnsignedShort(int value);
	
	/**
	 * Write the given integer at the current stream position
	 * @throws IndexOutOfBoundsException writing would put stream past max length
	 * @param value the value to write
	 */
	public void writeInteger(int value);
	
	/**
	 * Write the given unsigned integer at the current stream position
	 * @throws IndexOutOfBoundsException writing would put stream past max length
	 * @param value the value to write
	 */
	public void writeUnsignedInteger(long value);
	
	/**
	 * Write the given long at the current stream position
	 * @throws IndexOutOfBoundsException writing would put stream past max length
	 * @param value the value to write
	 */
	public void writeLong(long value);
	
	/**
	 * Write the given string to the stream
	 * @throws IndexOutOfBoundsException writing would put stream past max length
	 * @param value the value to write
	 */
	public void writeString(String value);
}
