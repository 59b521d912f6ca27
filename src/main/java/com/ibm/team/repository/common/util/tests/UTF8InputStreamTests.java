/*
 * Exercises UTF8InputStream, which these tests expect to drop a leading three-byte UTF-8 byte
 * order mark. Paired tests read the same byte arrays through UTF8InputStream, through its
 * getUTF8BufferedReader helper, and through plain streams or readers. They compare byte or
 * character counts against array lengths minus BOM_BYTE_COUNT and NEW_LINE_COUNT. Small arrays
 * cover input shorter than a mark, input of exactly three ordinary bytes, input that is only a
 * mark, and empty input.
 */
package com.ibm.team.repository.common.util.tests;

import com.ibm.team.repository.common.utils.UTF8InputStream;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import junit.framework.TestCase;

public class UTF8InputStreamTests extends TestCase {
    /**
     * BOM_BYTE_COUNT is the length of a UTF-8 byte order mark; NEW_LINE_COUNT is subtracted in the
     * reader tests because readLine strips line terminators from what it returns.
     */
    private int BOM_BYTE_COUNT = 3;
	private int NEW_LINE_COUNT = 2;
	/**
	 * The assertions hold only if this array is inputStreamNoBOM preceded by the three mark bytes,
	 * and every byte other than the two terminators decodes to one character.
	 */
	private byte[] inputStreamBOM = {}; 
	private byte[] inputStreamNoBOM = {};
	
	/**
	 * Two bytes is fewer than a mark's length, so the wrapper must still return both even though
	 * it cannot read three bytes to compare.
	 */
	private byte[] twoBytesNoBOM = { 'a', 'b' };
	/**
	 * Expected to hold only a mark, so reading it through UTF8InputStream must report end of
	 * stream at once.
	 */
	private byte[] threeBytesBOM = {}; 
	private byte[] threeBytesNoBOM = { 'a', 'b', 'c' };
	private byte[] noBytes = new byte[0];

	public void testBufferedReader_BOM() throws IOException {
		ByteArrayInputStream byteStream = new ByteArrayInputStream(inputStreamBOM);
		BufferedReader reader = UTF8InputStream.getUTF8BufferedReader(byteStream);
		int charCount = 0;
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				charCount = charCount + line.length();
			}
		} finally {
			reader.close();
		}
		// Example: a 13-byte array of mark, eight letters and two line breaks gives 13 - 3 - 2 = 8
		// characters.
		assertEquals(inputStreamBOM.length - BOM_BYTE_COUNT - NEW_LINE_COUNT, charCount);
	}
	
	public void testBufferedReader_noBOM() throws IOException {
		ByteArrayInputStream byteStream = new ByteArrayInputStream(inputStreamNoBOM);
		BufferedReader reader = UTF8InputStream.getUTF8BufferedReader(byteStream);
		int charCount = 0;
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				charCount = charCount + line.length();
			}
		} finally {
			reader.close();
		}
		assertEquals(inputStreamNoBOM.length - NEW_LINE_COUNT, charCount);
	}

	public void testBufferedReader_wrongBOM() throws IOException {
		int charCount = 0;
		ByteArrayInputStream byteStream = new ByteArrayInputStream(inputStreamBOM);
		// A plain UTF-8 InputStreamReader does not strip a byte order mark; it decodes the three
		// bytes into the single character U+FEFF, which readLine returns as part of the first
		// line.
		BufferedReader reader = new BufferedReader(new InputStreamReader(byteStream, Charset.forName("UTF-8")));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				charCount = charCount + line.length();
			}
		} finally {
			reader.close();
		}
 // Since it reads one character differently , charCount will be inputStreamNoBOM.length - NEW_LINE_COUNT + 1.
		assertEquals(inputStreamNoBOM.length - NEW_LINE_COUNT + 1, charCount);
	}

	public void testInputStream_BOM_read1() throws IOException {
		ByteArrayInputStream byteStream = new ByteArrayInputStream(inputStreamBOM);
		InputStream inputStream = new UTF8InputStream(byteStream);
		// markSupported must be false, so callers may not rely on mark and reset around the
		// wrapper.
		assertEquals(false, inputStream.markSupported());
		byte[] buffer = new byte[inputStreamBOM.length];
		int totalBytes = 0;
		try {
			int n;
			// read(byte[]) may return fewer bytes than requested, so the loop sums counts until
			// -1; the total must leave out exactly the three mark bytes.
			while ((n = inputStream.read(buffer)) != -1) {
				totalBytes += n;
			}
		} finally {
			inputStream.close();
		}

		assertEquals(inputStreamBOM.length - BOM_BYTE_COUNT, totalBytes);
	}

	public void testInputStream_noBOM_read1() throws IOException {
		ByteArrayInputStream byteStream = new ByteArrayInputStream(inputStreamNoBOM);
		InputStream inputStream = new UTF8InputStream(byteStream);
		assertEquals(false, inputStream.markSupported());
		byte[] buffer = new byte[inputStreamNoBOM.length];
		int totalBytes = 0;
		try {
			int n;
			while ((n = inputStream.read(buffer)) != -1) {
				totalBytes += n;
			}
		} finally {
			inputStream.close();
		}
		assertEquals(inputStreamNoBOM.length, totalBytes);
	}

	/**
	 * Baseline without the wrapper: the raw stream returns every byte, mark included.
	 */
	public void testInputStream_wrongBOM_read1() throws IOException {
		ByteArrayInputStream byteStream = new ByteArrayInputStream(inputStreamBOM);
		byte[] buffer = new byte[inputStreamBOM.length];
		int totalBytes = 0;
		try {
			int n;
			while ((n = byteStream.read(buffer)) != -1) {
				totalBytes += n;
			}
		} finally {
			byteStream.close();
		}
		assertEquals(inputStreamBOM.length, totalBytes);
	}

	public void testInputStream_BOM_read2() throws IOException {
		ByteArrayInputStream byteStream = new ByteArrayInputStream(inputStreamBOM);
		InputStream inputStream = new UTF8InputStream(byteStream);
		assertEquals(false, inputStream.markSupported());
		byte[] buffer = new byte[inputStreamBOM.length];
		int n = 0;
		try {
			// A single call requesting the whole array must already return length minus three, so
			// the mark is dropped within the first read.
			n = inputStream.read(buffer,0,inputStreamBOM.length);
		} finally {
			inputStream.close();
		}

		assertEquals(inputStreamBOM.length - BOM_BYTE_COUNT, n);
	}

	public void testInputStream_noBOM_read2() throws IOException {
		ByteArrayInputStream byteStream = new ByteArrayInputStream(inputStreamNoBOM);
		InputStream inputStream = new UTF8InputStream(byteStream);
		assertEquals(false, inputStream.markSupported());
		byte[] buffer = new byte[inputStreamNoBOM.length];
		int n = 0;
		try {
			n = inputStream.read(buffer,0,inputStreamNoBOM.length);
		} finally {
			inputStream.close();
		}
		assertEquals(inputStreamNoBOM.length, n);
	}

	public void testInputStream_wrongBOM_read2() throws IOException {
		ByteArrayInputStream byteStream = new ByteArrayInputStream(inputStreamBOM);
		byte[] buffer = new byte[inputStreamBOM.length];
		int n = 0;
		try {
			n = byteStream.read(buffer,0,inputStreamBOM.length);
		} finally {
			byteStream.close();
		}
		assertEquals(inputStreamBOM.length, n);
	}
	
	public void testInputStream_noBOM_readTwoBytes() throws IOException {
		ByteArrayInputStream byteStream = new ByteArrayInputStream(twoBytesNoBOM);
		InputStream inputStream = new UTF8InputStream(byteStream);
		assertEquals(false, inputStream.markSupported());
		byte[] buffer = new byte[twoBytesNoBOM.length];
		int n = 0;
		try {
			n = inputStream.read(buffer,0,twoBytesNoBOM.length);
		} finally {
			inputStream.close();
		}
		assertEquals(2, n);
	}
	
	public void testInputStream_BOM_readThreeBytes() throws IOException {
		ByteArrayInputStream byteStream = new ByteArrayInputStream(threeBytesBOM);
		InputStream inputStream = new UTF8InputStream(byteStream);
		assertEquals(false, inputStream.markSupported());
		byte[] buffer = new byte[threeBytesBOM.length];
		int n = 0;
		try {
			n = inputStream.read(buffer,0,threeBytesBOM.length);
		} finally {
			inputStream.close();
		}
		// Once the mark is removed nothing remains, and read must signal end of stream with -1
		// rather than return 0.
		assertEquals(-1, n);
	}
	public void testInputStream_noBOM_readThreeBytes() throws IOException {
		ByteArrayInputStream byteStream = new ByteArrayInputStream(threeBytesNoBOM);
		InputStream inputStream = new UTF8InputStream(byteStream);
		assertEquals(false, inputStream.markSupported());
		byte[] buffer = new byte[threeBytesNoBOM.length];
		int n = 0;
		try {
			n = inputStream.read(buffer,0,threeBytesNoBOM.length);
		} finally {
			inputStream.close();
		}
		assertEquals(3, n);
	}
	
	public void testInputStream_readNoBytes() throws IOException {
		ByteArrayInputStream byteStream = new ByteArrayInputStream(noBytes);
		InputStream inputStream = new UTF8InputStream(byteStream);
		assertEquals(false, inputStream.markSupported());
		byte[] buffer = new byte[3];
		int n = 0;
		try {
			// Empty input must give -1 on the first read; the wrapper must not fail when fewer
			// than three bytes exist to check for a mark.
			n = inputStream.read(buffer,0,3);
		} finally {
			inputStream.close();
		}
		assertEquals(-1, n);
	}
}
