package com.ibm.es.nuvo.crawler.util.archive.tar;

/**
 * The header of an entry of a tar archive.
 */
public class TarEntry {

	private final String name;

	private final byte type;

	private final long time;

	private final long size;

	TarEntry(String name, byte type, long time, long size) {
		this.name = name;
		this.type = type;
		this.time = time;
		this.size = size;
	}

	public String getName() {
		return name;
	}

	/**
	 * The tar type flag: 0 or '0' for a regular file, '5' for a directory, and so on.
	 */
	public byte getType() {
		return type;
	}

	/**
	 * The time the entry was last modified, in milliseconds since 1970.
	 */
	public long getTime() {
		return time;
	}

	/**
	 * The size of the entry's data in bytes.
	 */
	public long getSize() {
		return size;
	}
}
