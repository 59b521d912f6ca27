/*
 * Wraps an array of GSS Oids and converts it to and from a DER SEQUENCE of OBJECT IDENTIFIERs.
 * Lists built from Oids or from dotted strings must be non-empty, while a decoded list may be
 * empty. Values pass between Oid and ObjectIdentifier through their dotted-string form. getOids
 * returns a copy of the array, so callers cannot change which Oids the list holds.
 */
package com.ibm.security.jgss.mech.spnego;

import com.ibm.security.util.DerInputStream;
import com.ibm.security.util.DerOutputStream;
import com.ibm.security.util.DerValue;
import com.ibm.security.util.ObjectIdentifier;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.ietf.jgss.GSSException;
import org.ietf.jgss.Oid;

class MechTypeList {
	private Oid[] oids;

	private static final String[] strings;

	static {
		strings = new String[] { unscramble(""), unscramble(""),
				unscramble(""), unscramble("") };
	}

	// Recovers an obfuscated string literal.
	private static String unscramble(String scrambled) {
		char[] chars = scrambled.toCharArray();
		int i = 0;
		do {
			int key;
			switch (i % 5) {
			case 0:
				key = 76;
				break;
			case 1:
				key = 89;
				break;
			case 2:
				key = 114;
				break;
			case 3:
				key = 84;
				break;
			default:
				key = 80;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}

	public MechTypeList(Oid[] oids) {
		if ((oids == null) || (oids.length == 0)) {
			throw new IllegalArgumentException(strings[3]);
		}

		this.oids = ((Oid[]) oids.clone());
	}

	/**
	 * Any failure while parsing an entry, whatever the exception type, becomes an
	 * IllegalArgumentException, and no partial list is kept.
	 */
	public MechTypeList(String[] oidStrings)
			throws IllegalArgumentException {
		if ((oidStrings == null) || (oidStrings.length == 0)) {
			throw new IllegalArgumentException(strings[2]);
		}

		this.oids = new Oid[oidStrings.length];
		for (int i = 0; i < oidStrings.length; i++) {
			try {
				this.oids[i] = new Oid(oidStrings[i]);
			} catch (Exception e) {
				throw new IllegalArgumentException(strings[1]);
			}
		}
	}

	public MechTypeList(DerInputStream in)
			throws GSSException, IOException {
		decode(in);
	}

	private void decode(DerInputStream in)
			throws GSSException, IOException {
		DerValue[] sequence = in.getSequence(3);
		this.oids = new Oid[sequence.length];
		for (int i = 0; i < sequence.length; i++) {
			// Each element is serialized again and parsed as an OBJECT IDENTIFIER, then turned
			// into an Oid through its dotted string.
			ObjectIdentifier identifier = new ObjectIdentifier(
					new DerInputStream(sequence[i].toByteArray()));
			this.oids[i] = new Oid(identifier.toString());
		}
	}

	public byte[] encode() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (int i = 0; i < this.oids.length; i++) {
			ObjectIdentifier identifier = new ObjectIdentifier(
					this.oids[i].toString());
			DerOutputStream out = new DerOutputStream();
			out.putOID(identifier);
			bytes.write(out
					.toByteArray());
		}
		// Tag 48 is 0x30, the universal constructed SEQUENCE tag, so the concatenated OID
		// encodings become its body; InitNegToken nests this result inside its tag [0].
		DerValue value = new DerValue((byte) 48,
				bytes.toByteArray());
		bytes.close();
		return value.toByteArray();
	}

	public Oid[] getOids() {
		return (Oid[]) this.oids.clone();
	}

	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(strings[0]);
		// Each Oid is printed on its own line after the leading label.
		for (int i = 0; i < this.oids.length; i++) {
			buffer.append(this.oids[i] + "\n");
		}
		buffer.append("");
		return buffer.toString();
	}
}
