/*
 * Tests a stream that re-encodes bytes from one charset into another. Each test encodes a string
 * in the input charset, reads it back through the converter, decodes the result with the output
 * charset and compares it with the original. All tests go through the five-argument
 * roundTripEncode, and the shorter overloads default to zero truncated bytes and single-byte
 * reads. The failure cases expect read to throw charset exceptions: unmappable input when the
 * target charset cannot hold a character, and malformed input when the source bytes end partway
 * through a character.
 */
package com.ibm.team.repository.client.tests.internal;

import com.ibm.team.repository.client.internal.EncodingConvertingInputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.MalformedInputException;
import java.nio.charset.UnmappableCharacterException;
import java.util.Random;

import junit.framework.TestCase;

public class EncodingConvertingInputStreamTest extends TestCase {
    /**
     * Chooses which read overload the helper drives, so that read(), read(byte[]) and read(byte[],
     * int, int) are each exercised.
     */
    enum ReadStyle {
        BYTE_AT_A_TIME, BYTE_ARRAY, BYTE_ARRAY_PLUS_POSITION
    }

    public void testSimpleAsciiToUTF8() throws IOException {
        String str = "test";
        String result = roundTripEncode(str, "us-ascii", "UTF-8");
        assertEquals(str, result);
    }

    public void testSimpleUTF8ToAscii() throws IOException {
        String str = "test";
        String result = roundTripEncode(str, "UTF-8", "us-ascii");
        assertEquals(str, result);
    }

    public void testUnicodeFailureUTF8ToAscii() throws IOException {
        String str = "tes" + ((char)'\u1234') + "t";

        try {
            roundTripEncode(str, "UTF-8", "us-ascii");
            fail("Should not have been able to convert characters");
        } catch (UnmappableCharacterException e) {
            // Good, this should happen
        }
    }

    public void testUnicodeFailureTruncatedStream() throws IOException {
        String str = "test" + ((char)'\u1234');

        try {
            roundTripEncode(str, "UTF-8", "us-ascii", 1);
            fail("Should not have been able to convert characters");
        } catch (MalformedInputException e) {
            // Good, this should happen
        }
    }

    public void testByteArrayRead() throws IOException {
        String str = "test";
        String result = roundTripEncode(str, "us-ascii", "UTF-8", ReadStyle.BYTE_ARRAY);
        assertEquals(str, result);
    }

    public void testByteArrayPlusPosRead() throws IOException {
        String str = "test";
        String result = roundTripEncode(str, "us-ascii", "UTF-8", ReadStyle.BYTE_ARRAY_PLUS_POSITION);
        assertEquals(str, result);
    }

    public void testLongString() throws IOException {
        // Make a long string to make sure we fill the buffer and write multiple times
        Random r = new Random();
        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < 10000; i++) {
            // Masking with 0xfff keeps each char between 0 and 4095, below the surrogate range, so
            // every char is a whole code point that UTF-8 and UTF-16 can round-trip. Chars from
            // 0x800 up take three UTF-8 bytes, so 10000 chars far exceed one 500-byte read buffer.
            builder.append((char)(r.nextInt() & 0xfff));
        }

        String str = builder.toString();
        String result;

        result = roundTripEncode(str, "UTF-8", "UTF-16", ReadStyle.BYTE_ARRAY_PLUS_POSITION);
        assertEquals(str, result);
        result = roundTripEncode(str, "UTF-8", "UTF-16", ReadStyle.BYTE_ARRAY);
        assertEquals(str, result);
        result = roundTripEncode(str, "UTF-8", "UTF-16", ReadStyle.BYTE_AT_A_TIME);
        assertEquals(str, result);

    }

    private String roundTripEncode(String str, String inputEncoding, String outputEncoding)
            throws UnsupportedEncodingException, IOException {
        return roundTripEncode(str, inputEncoding, outputEncoding, 0, ReadStyle.BYTE_AT_A_TIME);
    }

    private String roundTripEncode(String str, String inputEncoding, String outputEncoding, int truncatedBytes)
            throws UnsupportedEncodingException, IOException {
        return roundTripEncode(str, inputEncoding, outputEncoding, truncatedBytes, ReadStyle.BYTE_AT_A_TIME);
    }

    private String roundTripEncode(String str, String inputEncoding, String outputEncoding, ReadStyle style)
            throws UnsupportedEncodingException, IOException {
        return roundTripEncode(str, inputEncoding, outputEncoding, 0, style);
    }

    private String roundTripEncode(String str, String inputEncoding, String outputEncoding, int truncatedBytes,
            ReadStyle style) throws UnsupportedEncodingException, IOException {
        byte bytes[] = str.getBytes(inputEncoding);
        // The stream length leaves off the last truncatedBytes bytes to simulate a cut-off source.
        // A value of zero passes every byte.
        ByteArrayInputStream inputStream = new ByteArrayInputStream(bytes, 0, bytes.length - truncatedBytes);
        EncodingConvertingInputStream converter = new EncodingConvertingInputStream(inputStream, inputEncoding,
                outputEncoding);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        int next;

        if (style == ReadStyle.BYTE_AT_A_TIME) {
            // A return of -1 marks end of stream. Any other value is one byte, written unchanged.
            while ((next = converter.read()) != -1) {
                output.write(next);
            }
        } else if (style == ReadStyle.BYTE_ARRAY) {
            byte tempBytes[] = new byte[500];
            int count;

            // A count can be less than 500, so only the first count bytes are copied.
            while ((count = converter.read(tempBytes)) != -1) {
                output.write(tempBytes, 0, count);
            }
        } else if (style == ReadStyle.BYTE_ARRAY_PLUS_POSITION) {
            byte tempBytes[] = new byte[500];
            int count;

            // Reading into offset 1 with length 499 checks that the converter honours the offset
            // and length. The output is copied from the same offset.
            while ((count = converter.read(tempBytes, 1, tempBytes.length - 1)) != -1) {
                output.write(tempBytes, 1, count);
            }
        }

        // This matches the original only if the converter emitted valid bytes in the output
        // charset.
        String result = new String(output.toByteArray(), outputEncoding);

        return result;
    }
}
