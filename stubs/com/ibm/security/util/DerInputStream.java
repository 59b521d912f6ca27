// Stand-in for the IBM JDK's security provider internals com.ibm.security (no registry serves them).
package com.ibm.security.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads DER values one after the other from bytes.
 */
public class DerInputStream {

	private final ByteArrayInputStream in;

	public DerInputStream(byte[] data) {
		this(data, 0, data.length);
	}

	public DerInputStream(byte[] data, int offset, int len) {
		this.in = new ByteArrayInputStream(data, offset, len);
	}

	/** The last argument asks for lenient reading of encodings that are not strictly DER; definite lengths are read either way. */
	public DerInputStream(byte[] data, int offset, int len, boolean allowBER) {
		this(data, offset, len);
	}

	public int available() {
		return in.available();
	}

	public DerValue getDerValue() throws IOException {
		return new DerValue(in);
	}

	/** The values held by the next value, a SEQUENCE. The argument is a guess at their number. */
	public DerValue[] getSequence(int startLen) throws IOException {
		DerValue v = getDerValue();
		if (v.getTag() != DerValue.TAG_SEQUENCE)
			throw new IOException("Not a SEQUENCE: tag " + v.getTag());
		List<DerValue> l = new ArrayList<DerValue>(Math.max(startLen, 1));
		DerInputStream s = v.getData();
		while (s.available() > 0)
			l.add(s.getDerValue());
		return l.toArray(new DerValue[l.size()]);
	}

	public byte[] getOctetString() throws IOException {
		DerValue v = getDerValue();
		if (v.getTag() != DerValue.TAG_OCTET_STRING)
			throw new IOException("Not an OCTET STRING: tag " + v.getTag());
		return v.content().clone();
	}

	public java.math.BigInteger getEnumerated() throws IOException {
		DerValue v = getDerValue();
		if (v.getTag() != DerValue.TAG_ENUMERATED)
			throw new IOException("Not an ENUMERATED: tag " + v.getTag());
		return v.getBigInteger();
	}

	public ObjectIdentifier getOID() throws IOException {
		DerValue v = getDerValue();
		if (v.getTag() != DerValue.TAG_OID)
			throw new IOException("Not an OBJECT IDENTIFIER: tag " + v.getTag());
		return new ObjectIdentifier(v.content());
	}

	public int getInteger() throws IOException {
		return getDerValue().getInteger();
	}
}
