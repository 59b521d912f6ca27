/*
 * Wraps another input stream and counts the bytes read through it. Both read methods and readAll
 * pull bytes one at a time through the single-byte read, which is the only place the counter
 * grows.
 */
package com.ibm.team.repository.service.tests.util.randomdata;

import java.io.IOException;
import java.io.InputStream;

public class CountingInputStream extends InputStream {
	private long fNumBytes = 0;
	private InputStream fIn;
public CountingInputStream(InputStream i) {
	super();
	in(i);
}
private InputStream in() {
	return fIn;
}
private void in(InputStream i) {
	fIn = i;
}
public long numBytes() {
	return fNumBytes;
}
public int read() throws IOException {
		int b = in().read();
		if (b != -1) fNumBytes++;
		return b;
		
}
public long readAll() {
	try {
		// Drains the stream; an IOException ends the loop silently and the count reached so far is
		// returned.
		for (int c=read(); c != -1; c = read()) {}
	} catch (IOException e) {
	}
	return numBytes();
}
/**
 * Reads up to len bytes into b. A null buffer only counts the bytes read.
 */
public int read(byte[] b, int off, int len) throws IOException {
	boolean justCount = false;
	if (b == null){
		justCount = true;
	} else if (off < 0 || off > b.length || len < 0 || off + len > b.length || off + len < 0) {
	    // The off + len < 0 test catches int overflow of the sum.
	    throw new IndexOutOfBoundsException();
	} else if (len == 0) {
		return 0;
	}
	// End of stream on the first byte is reported as -1; a later end or IOException ends the loop
	// and returns the bytes read so far, so with len 4 and 2 bytes left the call returns 2 and the
	// next call returns -1.
	int c = read();
	if (c == -1) {
		return -1;
	} else {
		int i = 1;
		if (justCount) {
			try {
				for (; i < len ; i++) {
					c = read();
					if (c == -1) {
						break;
					}	
				}
			} catch (IOException e) {
			}
			return i;
		} else {
			b[off] = (byte)c;
			try {
				while ( i < len ) {
					c = read();
					if (c == -1) {
						break;
					}
					b[off + i] = (byte)c;
					i++;
				}
			} catch (IOException e) {
			}
			return i;
		}
	}
}
}
