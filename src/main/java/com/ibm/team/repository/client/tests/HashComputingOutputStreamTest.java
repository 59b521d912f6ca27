/*
 * Checks that HashComputingOutputStream passes bytes through to its target unchanged and gives the
 * same HashCode whether data is written one byte at a time or in chunks of any length. testTwoPart
 * also checks hash continuity across streams. A stream started from another stream's checksum must
 * end with the same hash as writing both halves to one stream.
 */
package com.ibm.team.repository.client.tests;

import com.ibm.team.repository.common.utils.HashCode;
import com.ibm.team.repository.common.utils.HashComputingOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

import junit.framework.TestCase;

public class HashComputingOutputStreamTest extends TestCase {
    
    private static final byte[] bytes01 = new byte[] { 5, 100, -2, 0, -127, 127, 59, 3, 38, 12 };

    public HashComputingOutputStreamTest(String name) {
	super(name);
    }

    /**
     * Writes each byte through write(int), confirms the target received exactly the input bytes,
     * and returns the hash. The finally block closes the byte stream and then the hashing stream,
     * even if the first close throws.
     */
    private HashCode write(byte[] bytes)
    throws IOException
    {
	ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
	HashComputingOutputStream out = new HashComputingOutputStream(byteStream);
	try {
	    for (int i = 0; i < bytes.length; i++)
		out.write((int) bytes[i]);
	    out.flush();
	    assertTrue(Arrays.equals(byteStream.toByteArray(), bytes));
	    return out.getHash();
	} finally {
	    try {
		byteStream.close();
	    } finally {
		out.close();
	    }
	}
    }

    private HashCode writeArrayIntInt(byte[] bytes)
    throws IOException
    {
	HashCode hash = null;
	for (int len = 1; len < bytes.length; len++) {
	    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
	    HashComputingOutputStream out = new HashComputingOutputStream(byteStream);
	    try {
		// Splits the array into chunks of len bytes, with Math.min trimming the last one; with 10
		// bytes and len 3 the writes are 3, 3, 3 and 1 bytes.
		for (int offset = 0; offset < bytes.length; offset += len)
		    out.write(bytes, offset, Math.min(len, bytes.length - offset));
		out.flush();
		assertTrue(Arrays.equals(byteStream.toByteArray(), bytes));
		// The first chunk size's hash becomes the reference that every later chunk size must
		// equal.
		if (hash == null)
		    hash = out.getHash();
		else
		    assertEquals(hash, out.getHash());
	    } finally {
		try {
		    byteStream.close();
		} finally {
		    out.close();
		}
	    }
	}

	return hash;
    }
    
    public void test_consistency()
    throws Exception
    {
	HashCode hashWrite = write(bytes01);
	HashCode hashWriteArrayIntInt = writeArrayIntInt(bytes01);
	assertEquals(hashWrite, hashWriteArrayIntInt);
    }

    /** Verify that an array of length 2N is the same.
     */
    public void testTwoPart()
    throws Exception
    {
	// lots holds bytes01 twice in a row, 20 bytes in all.
	byte[] lots = new byte[2 * bytes01.length];
	for (int i = 0; i < 2 * bytes01.length; i++)
	    lots[i] = bytes01[i%bytes01.length];
	HashCode lotsHash = write(lots);
	HashComputingOutputStream out;

	out = new HashComputingOutputStream(new ByteArrayOutputStream());
	out.write(bytes01);
	out.close();

	// Seeding the second stream with the first stream's checksum means its hash after the second
	// 10 bytes is compared with the hash of all 20 bytes.
	out = new HashComputingOutputStream(out.getChecksum(), new ByteArrayOutputStream());
	out.write(bytes01);
	out.close();

	assertEquals(lotsHash, out.getHash());
    }
}
