package com.ibm.team.jrs.imageio.io;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * An extended buffer of bytes with the ability to read from and write to a stream.
 */
public class ByteBuffer implements ByteOrdered, MarkedStream, SeekableStream, DataInputStream, DataOutputStream, ByteSlice {
	
	/**
	 * The buffer contents
	 */
	private byte[] wrapped;
	
	/**
	 * Pointer to the current stream position
	 */
	private int pointer = 0;
	
	/**
	 * Pointer to the previous mark
	 */
	private int mark = -1;
	
	/**
	 * Little or Big Endian storage for reading multi-byte values
	 */
	private ByteOrder byteOrder = ByteOrder.BigEndian;
	
	/**
	 * Map for simple values and their byte lengths
	 */
	private static Map<Class<?>, Integer> typeLengths = new HashMap<Class<?>, Integer>();
	
	/**
	 * Initialization block to define type lengths
	 */
	static {
		typeLengths.put(byte.class, 1);
		// A char counts as one byte, matching readChar and writeChar, which move the position by
		// one.
		typeLengths.put(char.class, 1);
		typeLengths.put(short.class, 2);
		typeLengths.put(int.class, 4);
		typeLengths.put(long.class, 8);
	}
	
	/**
	 * Create a new buffer with the given capacity
	 * @param capacity the buffer capacity
	 */
	public ByteBuffer(int capacity) {
		// Zero-filled, with the position at 0.
		this.wrapped = new byte[capacity];
	}
	
	/**
	 * Create a new buffer with the given existing contents
	 * @param wrapped the given contents
	 */
	public ByteBuffer(byte[] wrapped) {
		// The array is kept, not copied, so writes through this buffer and through the caller's
		// reference show in each other.
		this.wrapped = wrapped;
	}
	
	/**
	 * Create a new buffer by reading the stream
	 * @param inputStream the input stream
	 * @throws IOException 
	 */
	public ByteBuffer(InputStream inputStream) throws IOException{
		this.readStream(inputStream);
	}
	
	/**
	 * Create a new buffer by reading the file
	 * @param file the  file
	 * @throws IOException 
	 */
	public ByteBuffer(File file) throws IOException {
		// The stream is closed in the finally block even when reading throws.
		FileInputStream inputStream = new FileInputStream(file);
		try {
			this.readStream(inputStream);
		} finally {
			inputStream.close();
		}
	}
	
	/**
	 * Get the buffers wrapped contents
	 * @return the buffer array
	 */
	public byte[] array() {
		// Returns the live array, not a copy, so changes to it change the buffer.
		return this.wrapped;
	}
	
	/**
	 * <p>
	 * Get the byte at the given index.
	 * </p>
	 * <p>
	 * This does not move the pointer.
	 * </p>
	 * @param index the index to get
	 */
	public byte get(int index) {
		validatePointer(index, "index", false);
		return this.wrapped[index];
	}
	
	/**
	 * <p>
	 * Set the byte at the given index.
	 * </p>
	 * <p>
	 * This does not move the pointer.
	 * </p>
	 * @param index the index to set
	 * @param value the value to store
	 */
	public void set(int index, byte value) {
		validatePointer(index, "index", false);
		this.wrapped[index] = value;
	}
	
	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(ByteBuffer other) {
		// Equal only when position, mark and byte order also match, so a clone of a buffer that
		// has been read from or marked is not equal to it.
		if(this.pointer == other.pointer && this.mark == other.mark && this.byteOrder == other.byteOrder)
			return this.equals(other.wrapped);
		
		return false;
	}
	
	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(byte[] other) {
		if(this.wrapped.length != other.length)
			return false;
		
		for(int i = 0; i < this.wrapped.length; i++) {
			if(this.wrapped[i] != other[i])
				return false;
		}
		
		return true;
	}
	
	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return this.wrapped.toString();
	}
	
	/**
	 * @see java.lang.Object#clone()
	 */
	public ByteOrdered clone() {
		// The copy shares no array with this buffer, but starts at position 0 with no mark and
		// big-endian order, whatever this buffer's state.
		return new ByteBuffer((byte[])this.wrapped.clone());
	}
	
	/**
	 * @see com.ibm.team.jrs.imageio.io.ByteOrdered#getOrder()
	 */
	public ByteOrder getOrder() {
		return this.byteOrder;
	}
	
	/**
	 * @see com.ibm.team.jrs.imageio.io.ByteOrdered#setOrder(com.ibm.team.jrs.imageio.io.ByteOrdered.ByteOrder)
	 */
	public void setOrder(ByteOrder byteOrder) {
		this.byteOrder = byteOrder;
	}
	
	/**
	 * @see com.ibm.team.jrs.imageio.io.SeekableStream#length()
	 */
	public int length() {
		return this.wrapped.length;
	}
	
	/**
	 * @see com.ibm.team.jrs.imageio.io.SeekableStream#available()
	 */
	public int available() {
		return this.wrapped.length - pointer;
    }
	
	/**
     * @see com.ibm.team.jrs.imageio.io.SeekableStream#tell()
     */
    public int tell() {
    	return this.pointer;
    }
	
	/**
     * @see com.ibm.team.jrs.imageio.io.SeekableStream#seek(int)
     */
	public void seek(int pos) throws IOException, IllegalArgumentException, IndexOutOfBoundsException {
		// A position equal to length() is allowed, and it leaves available() at 0.
		validatePointer(pos, "offset", false);
		this.pointer = pos;
	}
	
	/**
	 * @see com.ibm.team.jrs.imageio.io.SeekableStream#skip(int)
	 */
	public void skip(int forward) throws IOException, IllegalArgumentException, IndexOutOfBoundsException {
		validatePointer(forward, "forward", true);
		this.pointer += forward;
	}
	
	/**
	 * @see com.ibm.team.jrs.imageio.io.MarkedStream#markSupported()
	 */
	public boolean markSupported() {
		return true;
	}
	
	/**
	 * @see com.ibm.team.jrs.imageio.io.MarkedStream#mark(int)
	 */
	public void mark(int readAheadLimit) {
		// The limit is ignored. The mark holds until the next call to mark, which replaces it.
		this.mark = this.pointer;
	}
	
	/**
	 * @see com.ibm.team.jrs.imageio.io.MarkedStream#reset()
	 */
	public void reset() throws IOException {
		// -1 means mark has never been called.
		if(this.mark == -1)
			throw new IllegalStateException("No previous call to mark.");
		this.pointer = mark;
	}
	
	/**
	 * <p>
	 * Read into the given buffer from the given offset the given amount into the wrapped buffer.
	 * </p>
	 * <p>
	 * This will move the pointer.
	 * </p>
	 * @param buffer the destination buffer
	 * @param offset the destination offset
	 * @param length the amount to read
	 * @return the number of bytes read
	 * @throws IllegalArgumentException invalid length and/or offset
	 */
	public int read(byte[] buffer, int offset, int length) {
		validatePointer(length, "length", false);
		
		if(offset + length > buffer.length)
			throw new IllegalArgumentException("offset plus length may not be bigger than the buffer length");
		
		int start = pointer;
		// Stops early at the end of the contents, so the count returned can be less than length.
		// With 6 bytes left and length 10, it returns 6.
		for(int i = offset; i < (offset + length); i++) {
			buffer[i] = this.wrapped[this.pointer];
			this.pointer++;
			
			if(this.pointer == this.wrapped.length)
				break;
		}
		
		return this.pointer - start; // amount read
	}
	
	/**
	 * <p>
	 * Read the buffer length or to the end of the buffer into the given buffer.
	 * </p>
	 * <p>
	 * This will move the pointer.
	 * </p>
	 * @param bytes the buffer to read into
	 * @return the amount read
	 */
	public int read(byte[] bytes) {
		// Throws when fewer than bytes.length bytes remain, so a successful call always fills the
		// whole array. The multi-byte readers depend on this.
		validatePointer(bytes.length, "buffer", true);
		
		int max = this.wrapped.length <= bytes.length + this.pointer ? this.wrapped.length - this.pointer : bytes.length;
		
		for(int i = 0; i < max; i++) {
			bytes[i] = this.wrapped[i + this.pointer];
		}
		
		this.pointer += max;
		
		return max;
	}
	
	/**
	 * <p>
	 * Get a byte at the pointer and advance the pointer one byte.
	 * </p>
	 * <p>
	 * This will move the pointer.
	 * </p>
	 * @return the next byte
	 */
	public byte readByte() {
		validatePointer(1, "pointer", true);
		
		byte value = this.wrapped[this.pointer];
		this.pointer += 1;
		return value;
	}
	
	/**
	 * Read a byte and return the value as an unsigned quantity
	 * @return the unsigned byte value
	 */
	public short readUnsignedByte() {
		// 0xFF read as a byte is -1; masking gives 255.
		return (short)(this.readByte() & 0xFF);
	}
	
	/**
	 * <p>
	 * Read a character value at the pointer and advance the pointer one byte
	 * </p>
	 * <p>
	 * This will move the pointer.
	 * </p>
	 * @return the character value
	 */
	public char readChar() {
		// The byte is widened with its sign, so only 0x00 to 0x7F give the same char code.
		return (char)this.readByte();
	}
	
	/**
	 * <p>
	 * Read a two byte signed short value at the pointer and advance the pointer two bytes.
	 * </p>
	 * <p>
	 * This will move the pointer
	 * </p>
	 * @return the short value
	 */
	public short readShort() {
		int bytes = typeLengths.get(short.class);
		validatePointer(bytes, "offset", true);
		
		byte[] buffer = new byte[bytes];
		this.read(buffer);
		
		short result = 0;
		// Little endian puts the first byte lowest: 0x34 0x12 reads as 0x1234, while big endian
		// gives 0x3412.
		if(this.byteOrder == ByteOrder.LittleEndian) {
			long y = 0;
			for(int i = 0; i < buffer.length; i++) {
				int ubyte = (int)(buffer[i] & 0xFF);
				result |= ubyte << y;
				y += 8;
			}
		}
		else {
			for(int i = 0; i < buffer.length; i++) {
				int ubyte = (int)(buffer[i] & 0xFF);
				
				// The compound assignment narrows back to short, so 0xFF 0xFE read big endian
				// gives -2.
				result <<= 8;
				result |= ubyte;
			}
		}
		
		return result;
	}
	
	/**
	 * Read a two byte value and return the value as an unsigned quantity
	 * @return the unsigned short value
	 */
	public int readUnsignedShort() {
		short shortValue = this.readShort();
		// Masking undoes the sign: -2 becomes 65534.
		return shortValue & 0xFFFF;
	}
	
	/**
	 * <p>
	 * Read a four byte signed integer value at the pointer and advance the pointer four bytes
	 * </p>
	 * <p>
	 * This will move the pointer
	 * </p>
	 * @return the integer value
	 */
	public int readInteger() {
		int bytes = typeLengths.get(int.class);
		validatePointer(bytes, "offset", true);
		
		byte[] buffer = new byte[bytes];
		this.read(buffer);
		
		int result = 0;
		if(this.byteOrder == ByteOrder.LittleEndian) {
			long y = 0;
			for(int i = 0; i < buffer.length; i++) {
				int ubyte = (int)(buffer[i] & 0xFF);
				result |= ubyte << y;
				y += 8;
			}
		}
		else {
			for(int i = 0; i < buffer.length; i++) {
				int ubyte = (int)(buffer[i] & 0xFF);
				
				result <<= 8;
				result |= ubyte;
			}
		}
		
		return result;
	}
	
	/**
	 * Read a four byte value and return the value as an unsigned quantity
	 * @return the unsigned integer value
	 */
	public long readUnsignedInteger() {
		int intValue = this.readInteger();
		// The long literal matters: masking with the int 0xFFFFFFFF would keep the sign, while
		// this turns -1 into 4294967295.
		return intValue & 0xFFFFFFFFL;
	}
	
	/**
	 * <p>
	 * Read an eight byte signed long value at the pointer and advance the pointer eight bytes
	 * </p>
	 * <p>
	 * This will move the pointer
	 * </p>
	 * @return the long value
	 */
	public long readLong() {
		int bytes = typeLengths.get(long.class);
		validatePointer(bytes, "offset", true);
		
		byte[] buffer = new byte[bytes];
		this.read(buffer);
		
		long result = 0;
		if(this.byteOrder == ByteOrder.LittleEndian) {
			long y = 0;
			for(int i = 0; i < buffer.length; i++) {
				int ubyte = (int)(buffer[i] & 0xFF);
				// Cast to long before shifting: an int shift uses only the low five bits of the
				// distance, so at y = 32 the byte would land at bit 0.
				result |= (long)ubyte << y;
				y += 8;
			}
		}
		else {
			for(int i = 0; i < buffer.length; i++) {
				int ubyte = (int)(buffer[i] & 0xFF);
				
				result <<= 8;
				result |= ubyte;
			}
		}
		
		return result;
	}
	
	/**
	 * <p>
	 * Read a string of the given length at the pointer and return it, advancing the pointer by length.
	 * </p>
	 * <p>
	 * This will move the pointer
	 * </p>
	 * @param length the length of the string
	 * @return A string of length
	 */
	public String readString(int length) {
		// The read fails unless length bytes remain. The String(byte[]) constructor decodes with
		// the platform default charset.
		byte[] bytes = new byte[length];
		this.read(bytes);
		String string = new String(bytes);
		return string;
	}
	
	/**
	 * Slice out the given slice of the wrapped content
	 * @throws IllegalArgumentException start or end are invalid
	 * @throws IndexOutOfBoundsException start or end are outside buffer bounds
	 * @param start the starting index to slice
	 * @param end the ending index to slice
	 * @return a new byte slice
	 */
	public byte[] slice(int start, int end) {
		// End is exclusive and may equal length(): slice(2, 5) returns the bytes at 2, 3 and 4.
		// The position does not move.
		validatePointer(start, "start", false);
		validatePointer(end, "end", false);
		byte[] bytes = new byte[end - start];
		for(int i = 0; i < end - start; i++) {
			bytes[i] = this.wrapped[start + i];
		}
		
		return bytes;
	}
	
	/**
	 * <p>
	 * Write the specified buffer to the stream.
	 * </p>
	 * @param bytes the bytes to write
	 */
	public void write(byte[] bytes) {
		// The whole array must fit in the remaining space, or nothing is written.
		validatePointer(bytes.length, "buffer", true);
		
		for(int i = 0; i < bytes.length; i++) {
			this.wrapped[this.pointer + i] = bytes[i];
		}
		
		this.pointer += bytes.length;
	}
	
	/**
	 * Write the given byte at the current pointer position
	 * @param value the value to write
	 */
	public void writeByte(byte value) {
		validatePointer(0, "pointer", true);
		this.wrapped[this.pointer] = value;
		this.pointer++;
	}
	
	/**
	 * Write the given unsigned byte at the current pointer position
	 * @param value the value to write
	 */
	public void writeUnsignedByte(short value) {
		validatePointer(0, "pointer", true);
		// Only the low 8 bits are stored: 200 is written as 0xC8, and it reads back as -56 through
		// readByte and as 200 through readUnsignedByte.
		this.wrapped[this.pointer] = (byte)value;
		this.pointer++;
	}
	
	/**
	 * Write the given character at the current pointer position
	 * @param value the character to write
	 */
	public void writeChar(char value) {
		validatePointer(0, "pointer", true);
		// Only the low 8 bits of the char are stored.
		this.wrapped[this.pointer] = (byte)value;
		this.pointer++;
	}
	
	/**
	 * Write the given short at the current pointer position
	 * @param value the value to write
	 */
	public void writeShort(short value) {
		throw new UnsupportedOperationException();
	}
	
	/**
	 * Write the given unsigned short at the current pointer position
	 * @param value the value to write
	 */
	public void writeUnsignedShort(int value) {
		throw new UnsupportedOperationException();
	}
	
	/**
	 * Write the given integer at the current pointer position
	 * @param value the value to write
	 */
	public void writeInteger(int value) {
		throw new UnsupportedOperationException();
	}
	
	/**
	 * Write the given unsigned integer at the current pointer position
	 * @param value the value to write
	 */
	public void writeUnsignedInteger(long value) {
		throw new UnsupportedOperationException();
	}
	
	/**
	 * Write the given long at the current pointer position
	 * @param value the value to write
	 */
	public void writeLong(long value) {
		throw new UnsupportedOperationException();
	}
	
	/**
	 * Write the given string at the current pointer position
	 * @param value the string to write
	 */
	public void writeString(String value) {
		throw new UnsupportedOperationException();
		
	}
	
	/**
	 * Throw exceptions for invalid offsets and lengths and common errors related to resetting the pointer
	 * @param pointer the pointer to validate
	 * @param name the pointer name
	 * @param relative is this a relative pointer
	 * @throws IllegalArgumentException 
	 */
	private void validatePointer(int pointer, String name, boolean relative) throws IllegalArgumentException,IndexOutOfBoundsException {
		// A relative value is an amount added to the current position. Both kinds may reach
		// exactly length(), the position just past the last byte.
		if(pointer < 0)
			throw new IllegalArgumentException(name + " may not be less than zero");
		else if(relative && this.pointer + pointer > this.length())
			throw new IndexOutOfBoundsException(name + " would be outside the buffer bounds");
		else if(pointer > this.length())
			throw new IndexOutOfBoundsException(name + " would be outside the buffer bounds");
	}
	
	/**
	 * Read the entire contents of the stream into the wrapped byte buffer.
	 * @param inputStream the stream to read
	 * @throws IOException
	 */
	private void readStream(InputStream inputStream) throws IOException {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		
		int available = inputStream.available();
		// Stops as soon as available() reports 0, so a stream that reports nothing yields an empty
		// buffer.
		while(available > 0) {
			byte[] read = new byte[available];
			inputStream.read(read);
			os.write(read);
			available = inputStream.available();
		}
		
		this.wrapped = os.toByteArray();
	}
}
