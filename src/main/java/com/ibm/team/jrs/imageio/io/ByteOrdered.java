package com.ibm.team.jrs.imageio.io;

/**
 * Byte order to use when reading multi-byte values for little and big endian architectures.
 */
public interface ByteOrdered {
	/**
	 * Intel ByteOrder.LittleEndian
	 */
	public final static ByteOrder Intel = ByteOrder.LittleEndian;
	
	/**
	 * Motorola ByteOrder.BigEndian
	 */
	public final static ByteOrder Motorola = ByteOrder.BigEndian;
	
	/**
	 * The possible ByteOrder strategies
	 */
	public static enum ByteOrder { BigEndian, LittleEndian };
	
	/**
	 * Get the current byte order
	 * @return the byte order
	 */
	public abstract ByteOrder getOrder();
	
	/**
	 * Set the current byte order to use
	 * @param byteOrder the byte order
	 */
	public abstract void setOrder(ByteOrder byteOrder);
}
