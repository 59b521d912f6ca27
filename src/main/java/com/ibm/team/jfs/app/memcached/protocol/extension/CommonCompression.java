package com.ibm.team.jfs.app.memcached.protocol.extension;

import com.ibm.team.jfs.app.memcached.extension.IConnectionCompression;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Provides compression/decompression services using the Gzip compression
 * algorithm provided by Java.
 */
public class CommonCompression implements IConnectionCompression {
	/**
	 * This mask is bitwise-and'ed with the flags-field in a command/reply to
	 * indicate that the value payload in the command/reply has been compressed
	 * using the Gzip algorithm.
	 */
	public static final int FLAG_IS_COMPRESSED = 0x0001;

	public boolean compression = true;
	public int minimum = 1024;

	@Override
	public int getCompressionMinimumSize() {

		return minimum;
	}

	@Override
	public boolean isCompressed() {

		return compression;
	}

	@Override
	public void setCompressed(boolean compressed) {

		compression = compressed;
	}

	@Override
	public void setCompressionMinimumSize(int size) {

		minimum = size;
	}

	/**
	 * Gzip-compresses the data if compression is enabled and the data is
	 * larger than the minimum size; otherwise returns it unchanged.
	 */
	@Override
	public byte[] compress(byte[] data) {

		if ((data.length <= minimum) || !compression) {
			return data;
		}
		GZIPOutputStream gzip;
		ByteArrayOutputStream bos;

		bos = new ByteArrayOutputStream();
		try {
			gzip = new GZIPOutputStream(bos);
			gzip.write(data);
			gzip.finish();
		} catch (IOException e) {
			// return uncompressed
			return data;
		}
		return bos.toByteArray();
	}

	/**
	 * Gzip-decompresses the data if compression is enabled; data that cannot
	 * be decompressed is returned unchanged.
	 */
	@Override
	public byte[] decompress(byte[] data) {
		// if we're not compressed, return the data
		if (!compression) {
			return data;
		}

		ByteArrayInputStream bis;
		GZIPInputStream gzip;
		ByteArrayOutputStream bos;
		byte[] buffer = new byte[2048];
		int read = 0;

		bis = new ByteArrayInputStream(data);
		bos = new ByteArrayOutputStream();
		try {
			gzip = new GZIPInputStream(bis);
			do {
				read = gzip.read(buffer);
				if (read > -1) {
					bos.write(buffer, 0, read);
				}
			} while (read != -1);
		} catch (IOException e) {
			// return undecompressed
			return data;
		}

		return bos.toByteArray();
	}

}
