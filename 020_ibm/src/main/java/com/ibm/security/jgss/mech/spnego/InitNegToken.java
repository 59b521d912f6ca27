/*
 * Holds the four optional fields of an initiator negotiation token and converts them to and from
 * DER: the mechanism list, the context flags, the mechanism token and the MIC over the mechanism
 * list. The field constructor copies the byte arrays. The stream constructor fills the fields from
 * a SEQUENCE of context-tagged elements and leaves absent ones null. encode writes only the
 * non-null fields, each inside a context-specific constructed tag numbered 0 to 3, in that fixed
 * order.
 */
package com.ibm.security.jgss.mech.spnego;

import com.ibm.security.util.DerInputStream;
import com.ibm.security.util.DerOutputStream;
import com.ibm.security.util.DerValue;

import java.io.IOException;
import java.util.ArrayList;

import org.ietf.jgss.GSSException;

class InitNegToken {
	private MechTypeList mechTypes;
	private ContextFlags contextFlags;
	/**
	 * Null means the field is absent, and both encode and toString skip null fields.
	 */
	private byte[] mechToken;
	private byte[] mechListMIC;

	private static final String[] strings;

	static {
		strings = new String[] { unscramble(""), unscramble(""),
				unscramble(""), unscramble(""), unscramble(""),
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
				key = 118;
				break;
			case 1:
				key = 87;
				break;
			case 2:
				key = 23;
				break;
			case 3:
				key = 59;
				break;
			default:
				key = 71;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}

	/**
	 * Byte arrays are cloned when non-null, so later changes by the caller do not reach the token;
	 * mechTypes and contextFlags are stored as given.
	 */
	public InitNegToken(MechTypeList mechTypes,
			ContextFlags contextFlags, byte[] mechToken,
			byte[] mechListMIC) {
		this.mechTypes = mechTypes;
		this.contextFlags = contextFlags;
		if (mechToken != null)
			this.mechToken = ((byte[]) mechToken.clone());
		if (mechListMIC != null)
			this.mechListMIC = ((byte[]) mechListMIC.clone());
	}

	public InitNegToken(DerInputStream in)
			throws IOException, GSSException {
		decode(in);
	}

	private void decode(DerInputStream in)
			throws IOException, GSSException {
		DerValue[] sequence = in.getSequence(3);
		if (sequence.length > 0)
			for (int i = 0; i < sequence.length; i++) {
				// Masking keeps the low five bits of the tag byte as the field number, dropping
				// the class and constructed bits; for example, tag byte 0xA2 gives 2, the
				// mechanism token.
				int tagNumber = sequence[i].getTag() & 0x1F;
				switch (tagNumber) {
				case 0:
					this.mechTypes = new MechTypeList(
							sequence[i].getData());
					break;
				case 1:
					this.contextFlags = new ContextFlags(
							sequence[i].getData());
					break;
				case 2:
					this.mechToken = sequence[i].getData()
							.getOctetString();
					break;
				case 3:
					this.mechListMIC = sequence[i].getData()
							.getOctetString();
					break;
				// Any field number above 3 makes the constructor throw, so no partly decoded token
				// is returned.
				default:
					throw new IOException(strings[0]);
				}
			}
	}

	public byte[] encode() throws IOException {
		DerOutputStream out = new DerOutputStream();
		ArrayList<DerValue> values = new ArrayList<DerValue>();
		byte[] encoded;
		// mechTypes.encode already yields a complete SEQUENCE, which is copied into a fresh stream
		// and nested inside explicit tag [0].
		if (this.mechTypes != null) {
			encoded = this.mechTypes.encode();
			out = new DerOutputStream();
			out.write(encoded);
			// Tag byte -128 is 0x80, the context-specific class; with constructed set, the
			// resulting tag for field 0 is 0xA0.
			values.add(new DerValue(
					DerValue.createTag((byte) -128, true, (byte) 0),
					out.toByteArray()));
			out.reset();
		}
		if (this.contextFlags != null) {
			encoded = this.contextFlags.encode();
			out = new DerOutputStream();
			out.write(encoded);
			values.add(new DerValue(
					DerValue.createTag((byte) -128, true, (byte) 1),
					out.toByteArray()));
			out.reset();
		}
		// Unlike the first two fields, the raw bytes are wrapped as an OCTET STRING before
		// tagging; reset empties the shared stream so the next field starts clean.
		if (this.mechToken != null) {
			out.putOctetString(this.mechToken);
			values.add(new DerValue(
					DerValue.createTag((byte) -128, true, (byte) 2),
					out.toByteArray()));
			out.reset();
		}
		if (this.mechListMIC != null) {
			out.putOctetString(this.mechListMIC);
			values.add(new DerValue(
					DerValue.createTag((byte) -128, true, (byte) 3),
					out.toByteArray()));
		}
		// The collected tagged values become the body of one outer SEQUENCE, and its bytes are the
		// result.
		DerValue[] sequence = new DerValue[values.size()];
		values.toArray(sequence);
		out = new DerOutputStream();
		out.putSequence(sequence);
		return out.toByteArray();
	}

	public MechTypeList getMechTypes() {
		return this.mechTypes;
	}

	public ContextFlags getContextFlags() {
		return this.contextFlags;
	}

	public byte[] getMechListMIC() {
		return this.mechListMIC;
	}

	public byte[] getMechToken() {
		return this.mechToken;
	}

	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(strings[5]);
		if (this.mechTypes != null) {
			buffer.append(strings[4] + this.mechTypes.toString());
		}
		if (this.contextFlags != null) {
			buffer
					.append(strings[2] + this.contextFlags.toString());
		}
		if (this.mechToken != null) {
			buffer.append(strings[3] + toHexString(this.mechToken));
		}
		if (this.mechListMIC != null) {
			buffer
					.append(strings[1] + toHexString(this.mechListMIC));
		}
		buffer.append(strings[6]);
		return buffer.toString();
	}

	/**
	 * Each byte is written as a signed decimal followed by a space, so the bytes 0x0A and 0xFF
	 * print as "10 -1 ".
	 */
	private String toHexString(byte[] bytes) {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			buffer.append(Byte.toString(bytes[i]) + " ");
		}
		return buffer.toString();
	}
}
