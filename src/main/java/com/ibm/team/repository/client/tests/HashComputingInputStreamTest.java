/*
 * Checks that HashComputingInputStream reports the same hash and content size whichever read
 * method drains it: single-byte reads, whole-array reads, and offset-and-length reads.
 * test_consistency runs the three helpers in turn on one stream over a fixed byte array, calling
 * reset between them and comparing each hash with the single-byte result.
 */
package com.ibm.team.repository.client.tests;

import com.ibm.team.repository.common.utils.HashComputingInputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import junit.framework.TestCase;

public class HashComputingInputStreamTest extends TestCase {

    private static final byte[] bytes01 = new byte[] { 5, 10, 100, 29, 127, 0, -1, -10, -23, -99, 50 };
    
    public HashComputingInputStreamTest(String name) {
        super(name);
    }

    private long read(HashComputingInputStream in) throws IOException {
        while (-1 != in.read());
        return in.getHash();
    }
    
    private long readArray(HashComputingInputStream in, int size)
    throws IOException
    {
	// The first buffer size's hash becomes the reference that every later buffer size must match.
	boolean set = false;
	long hash = 0;
	for (int i = 1; i < size; i++) {
	    byte[] scratch = new byte[i];
	    while (-1 != in.read(scratch));
	    if (set)
		assertEquals(hash, in.getHash());
	    else {
		hash = in.getHash();
		set = true;
	    }
	}
	return hash;
    }

    private long readArrayIntInt(HashComputingInputStream in, int size)
    throws IOException
    {
	boolean set = false;
	long hash = 0;
	// Covers buffer size i, start offset and length with len < i - offset; for i = 3 that gives
	// (offset 0, len 1), (0, 2) and (1, 1), so i = 1 does no reads and i = 2 is the first pass
	// that reads.
	for (int i = 1; i < size; i++)
	    for (int offset = 0; offset < i; offset++)
		for (int len = 1; len < i - offset; len++) {
		    byte[] scratch = new byte[i];
		    while (-1 != in.read(scratch, offset, len));
		    if (set)
			assertEquals(hash, in.getHash());
		    else {
			hash = in.getHash();
			set = true;
		    }
		}
	return hash;
    }

    public void test_consistency() throws IOException {
        HashComputingInputStream in = new HashComputingInputStream(new ByteArrayInputStream(bytes01));
        try {
	    long readResult = read(in);
	    // Content size must equal the 11 bytes of bytes01 after each way of reading.
	    assertEquals(bytes01.length, in.getContentSize());
	    in.reset();

	    long readArrayResult = readArray(in, bytes01.length);
	    assertEquals(readResult, readArrayResult);
	    assertEquals(bytes01.length, in.getContentSize());
	    in.reset();

	    long readArrayIntIntResult = readArrayIntInt(in, bytes01.length);
	    assertEquals(readResult, readArrayIntIntResult);
	    assertEquals(bytes01.length, in.getContentSize());
	} finally {
	    in.close();
	}
    }

}
