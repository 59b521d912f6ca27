package com.ibm.team.jfs.app.memcached.extension;

/**
 * The compression of the data a memcached connection stores.
 */
public interface IConnectionCompression {

	boolean isCompressed();

	void setCompressed(boolean compressed);

	/** @return the size from which data is compressed */
	int getCompressionMinimumSize();

	void setCompressionMinimumSize(int size);

	byte[] compress(byte[] data);

	byte[] decompress(byte[] data);
}
