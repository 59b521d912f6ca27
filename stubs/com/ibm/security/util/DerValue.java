// Stand-in for the IBM JDK's security provider internals com.ibm.security (no registry serves them).
package com.ibm.security.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

/**
 * One ASN.1 value in DER: its tag byte and its content.
 */
public class DerValue {

	static final byte TAG_INTEGER = 0x02, TAG_OCTET_STRING = 0x04, TAG_OID = 0x06, TAG_ENUMERATED = 0x0A, TAG_UTF8 = 0x0C,
			TAG_PRINTABLE = 0x13, TAG_T61 = 0x14, TAG_IA5 = 0x16, TAG_GENERAL = 0x1B, TAG_UNIVERSAL = 0x1C, TAG_BMP = 0x1E,
			TAG_SEQUENCE = 0x30, TAG_SET = 0x31;

	private final byte tag;
	private final byte[] content;

	public DerValue(byte tag, byte[] content) {
		this.tag = tag;
		this.content = content.clone();
	}

	/** The value whose whole encoding the bytes are. */
	public DerValue(byte[] encoding) throws IOException {
		ByteArrayInputStream in = new ByteArrayInputStream(encoding);
		DerValue v = new DerValue(in);
		if (in.available() != 0)
			throw new IOException("Extra bytes after a DER value");
		this.tag = v.tag;
		this.content = v.content;
	}

	/** Reads one value from the stream. */
	public DerValue(InputStream in) throws IOException {
		int t = in.read();
		if (t < 0)
			throw new IOException("No DER value to read");
		this.tag = (byte)t;
		int len = readLength(in);
		byte[] c = new byte[len];
		int off = 0;
		while (off < len) {
			int n = in.read(c, off, len - off);
			if (n < 0)
				throw new IOException("DER value shorter than its length");
			off += n;
		}
		this.content = c;
	}

	static int readLength(InputStream in) throws IOException {
		int b = in.read();
		if (b < 0)
			throw new IOException("No DER length to read");
		if (b < 0x80)
			return b;
		int n = b & 0x7f;
		if (n == 0 || n > 4)
			throw new IOException("Unsupported DER length form");
		int len = 0;
		for (int i = 0; i < n; i++) {
			int x = in.read();
			if (x < 0)
				throw new IOException("DER length cut short");
			len = (len << 8) | x;
		}
		if (len < 0)
			throw new IOException("DER length too large");
		return len;
	}

	static void writeLength(ByteArrayOutputStream out, int len) {
		if (len < 0x80) {
			out.write(len);
			return;
		}
		int n = len > 0xffffff ? 4 : len > 0xffff ? 3 : len > 0xff ? 2 : 1;
		out.write(0x80 | n);
		for (int i = n - 1; i >= 0; i--)
			out.write((len >>> (8 * i)) & 0xff);
	}

	/** The tag byte of a class (0x00, 0x40, 0x80 or 0xC0), constructed or primitive form, and a number. */
	public static byte createTag(byte tagClass, boolean constructed, byte value) {
		return (byte)(tagClass | (constructed ? 0x20 : 0) | value);
	}

	public byte getTag() {
		return tag;
	}

	/** The content as a stream of the values it holds. */
	public DerInputStream getData() {
		return new DerInputStream(content);
	}

	/** The whole encoding: tag, length and content. */
	public byte[] toByteArray() {
		ByteArrayOutputStream out = new ByteArrayOutputStream(content.length + 6);
		out.write(tag);
		writeLength(out, content.length);
		out.write(content, 0, content.length);
		return out.toByteArray();
	}

	byte[] content() {
		return content;
	}

	public BigInteger getBigInteger() throws IOException {
		if (tag != TAG_INTEGER && tag != TAG_ENUMERATED)
			throw new IOException("Not an INTEGER: tag " + tag);
		if (content.length == 0)
			throw new IOException("Empty INTEGER");
		return new BigInteger(content);
	}

	public int getInteger() throws IOException {
		BigInteger b = getBigInteger();
		if (b.bitLength() > 31)
			throw new IOException("INTEGER too large for an int");
		return b.intValue();
	}

	/** The bits of a BIT STRING (or of a value with the BIT STRING content layout under another tag). */
	public BitArray getUnalignedBitString() throws IOException {
		if (content.length == 0)
			throw new IOException("Empty BIT STRING");
		int unused = content[0] & 0xff;
		if (unused > 7 || content.length == 1 && unused != 0)
			throw new IOException("Bad BIT STRING");
		byte[] bits = java.util.Arrays.copyOfRange(content, 1, content.length);
		return new BitArray((bits.length * 8) - unused, bits);
	}

	/** The text of a string value (UTF8String, PrintableString, IA5String, T61String, GeneralString, UniversalString, BMPString). */
	public String getAsString() throws IOException {
		switch (tag) {
			case TAG_UTF8:
				return new String(content, StandardCharsets.UTF_8);
			case TAG_PRINTABLE:
			case TAG_IA5:
			case TAG_GENERAL:
				return new String(content, StandardCharsets.US_ASCII);
			case TAG_T61:
				return new String(content, StandardCharsets.ISO_8859_1);
			case TAG_BMP:
				return new String(content, StandardCharsets.UTF_16BE);
			case TAG_UNIVERSAL:
				return new String(content, "UTF-32BE");
			default:
				throw new IOException("Not a string value: tag " + tag);
		}
	}
}
