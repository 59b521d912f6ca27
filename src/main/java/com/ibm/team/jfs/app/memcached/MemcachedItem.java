package com.ibm.team.jfs.app.memcached;

/**
 * An item stored in or read from memcached: its key, the client's flags, its data and, as read
 * with "gets", the unique value a check-and-set compares.
 */
public class MemcachedItem {

	private String key;
	private int flags;
	private int length;
	private Long casUnique;
	private byte[] data;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public int getFlags() {
		return flags;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	/** @return the number of bytes of data */
	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public void setCasUnique(Long casUnique) {
		this.casUnique = casUnique;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}
}
