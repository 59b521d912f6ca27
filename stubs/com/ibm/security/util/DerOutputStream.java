// Stand-in for the IBM JDK's security provider internals com.ibm.security (no registry serves them).
package com.ibm.security.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

/**
 * Writes DER values one after the other.
 */
public class DerOutputStream extends ByteArrayOutputStream {

	public DerOutputStream() {
	}

	public DerOutputStream(int size) {
		super(size);
	}

	private void put(byte tag, byte[] content) {
		write(tag);
		DerValue.writeLength(this, content.length);
		write(content, 0, content.length);
	}

	/** A value with the given tag whose content is what the other stream holds. */
	public void write(byte tag, DerOutputStream content) throws IOException {
		put(tag, content.toByteArray());
	}

	public void putOctetString(byte[] octets) throws IOException {
		put(DerValue.TAG_OCTET_STRING, octets);
	}

	public void putInteger(BigInteger i) throws IOException {
		put(DerValue.TAG_INTEGER, i.toByteArray());
	}

	public void putEnumerated(BigInteger i) throws IOException {
		put(DerValue.TAG_ENUMERATED, i.toByteArray());
	}

	/** A PrintableString; a character outside its set is an error. */
	public void putPrintableString(String s) throws IOException {
		for (char c : s.toCharArray())
			if (!(Character.isLetterOrDigit(c) && c < 0x80 || " '()+,-./:=?".indexOf(c) >= 0))
				throw new IOException("Not a PrintableString character: " + c);
		put(DerValue.TAG_PRINTABLE, s.getBytes(StandardCharsets.US_ASCII));
	}

	public void putOID(ObjectIdentifier oid) throws IOException {
		put(DerValue.TAG_OID, oid.content());
	}

	public void putSequence(DerValue[] values) throws IOException {
		ByteArrayOutputStream c = new ByteArrayOutputStream();
		for (DerValue v : values) {
			byte[] b = v.toByteArray();
			c.write(b, 0, b.length);
		}
		put(DerValue.TAG_SEQUENCE, c.toByteArray());
	}
}
