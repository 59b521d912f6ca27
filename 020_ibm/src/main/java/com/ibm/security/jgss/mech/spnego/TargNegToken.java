/*
 * Holds the optional fields of a target negotiation reply and converts them to and from a DER
 * SEQUENCE using context tags [0] to [3]: the negotiation result, the chosen mechanism, the
 * response token and the mechanism-list MIC. The layout matches the initiator token, but both
 * directions consult GSSUtil.useMSInterop. When that is set, a received MIC is ignored. On
 * encoding in that mode, a missing MIC is replaced by a copy of the response token. A shared Debug
 * instance and hex dumper report the MIC and the replacement at level 4.
 */
package com.ibm.security.jgss.mech.spnego;

import com.ibm.misc.HexDumpEncoder;
import com.ibm.security.jgss.Debug;
import com.ibm.security.jgss.GSSUtil;
import com.ibm.security.util.DerInputStream;
import com.ibm.security.util.DerOutputStream;
import com.ibm.security.util.DerValue;
import com.ibm.security.util.ObjectIdentifier;

import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;

import org.ietf.jgss.GSSException;
import org.ietf.jgss.Oid;

class TargNegToken {
	/**
	 * These are the values carried in negResult, which is encoded as a DER ENUMERATED.
	 */
	public static final int ACCEPT_COMPLETED = 0;
	public static final int ACCEPT_INCOMPLETE = 1;
	public static final int REJECT = 2;
	private static Debug debug;
	/**
	 * This is evaluated for each instance after the static block has created debug, so the level-4
	 * setting is read when each token is built.
	 */
	private boolean debugOn = debug.on(4);

	private static HexDumpEncoder hexDumper;
	private Integer negResult;
	private Oid supportedMech;
	private byte[] responseToken;
	private byte[] mechListMIC;

	private static final String[] strings;

	static {
		strings = new String[] { unscramble(""), unscramble(""),
				unscramble(""), unscramble(""), unscramble(""),
				unscramble(""), unscramble(""), unscramble(""),
				unscramble("") };
		debug = new Debug();
		hexDumper = new HexDumpEncoder();
	}

	// Recovers an obfuscated string literal.
	private static String unscramble(String scrambled) {
		char[] chars = scrambled.toCharArray();
		int i = 0;
		do {
			int key;
			switch (i % 5) {
			case 0:
				key = 35;
				break;
			case 1:
				key = 123;
				break;
			case 2:
				key = 41;
				break;
			case 3:
				key = 82;
				break;
			default:
				key = 94;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}

	/**
	 * negResult and supportedMech are stored as given; the byte arrays are copied when non-null.
	 */
	public TargNegToken(Integer negResult, Oid supportedMech,
			byte[] responseToken, byte[] mechListMIC) {
		this.negResult = negResult;
		this.supportedMech = supportedMech;
		if (responseToken != null)
			this.responseToken = ((byte[]) responseToken.clone());
		if (mechListMIC != null)
			this.mechListMIC = ((byte[]) mechListMIC.clone());
	}

	public TargNegToken(DerInputStream in)
			throws IOException, GSSException {
		decode(in);
	}

	private void decode(DerInputStream in)
			throws IOException, GSSException {
		DerValue[] sequence = in.getSequence(3);
		if (sequence.length > 0)
			for (int i = 0; i < sequence.length; i++) {
				// The low five bits of the tag byte give the field number; for example, 0xA0 gives
				// 0, the negotiation result.
				int tagNumber = sequence[i].getTag() & 0x1F;
				switch (tagNumber) {
				case 0:
					// The ENUMERATED is read as a BigInteger and stored as a boxed Integer.
					this.negResult = new Integer(sequence[i]
							.getData().getEnumerated().intValue());
					break;
				case 1:
					this.supportedMech = new Oid(sequence[i]
							.getData().getOID().toString());
					break;
				case 2:
					this.responseToken = sequence[i].getData()
							.getOctetString();
					break;
				case 3:
					// In interop mode field [3] is skipped, leaving mechListMIC null.
					if (GSSUtil.useMSInterop()) {
						break;
					}
					this.mechListMIC = sequence[i].getData()
							.getOctetString();

					if (this.debugOn) {
						debug.out(4,
								strings[7] + toHexString(this.mechListMIC));
					}
					break;
				default:
					throw new IOException(strings[8]);
				}
			}
	}

	public byte[] encode() throws IOException {
		DerOutputStream out = new DerOutputStream();
		ArrayList<DerValue> values = new ArrayList<DerValue>();
		byte[] encoded;
		if (this.negResult != null) {
			// negResult goes through its decimal string into a BigInteger, so ACCEPT_INCOMPLETE is
			// written as ENUMERATED 1 inside tag [0].
			out.putEnumerated(new BigInteger(this.negResult
					.toString()));
			encoded = out.toByteArray();
			values.add(new DerValue(
					DerValue.createTag((byte) -128, true, (byte) 0), encoded));
			// reset clears the shared stream so that each tagged value holds only its own element.
			out.reset();
		}
		if (this.supportedMech != null) {
			out.putOID(new ObjectIdentifier(this.supportedMech
					.toString()));
			encoded = out.toByteArray();
			values.add(new DerValue(
					DerValue.createTag((byte) -128, true, (byte) 1), encoded));
			out.reset();
		}
		if (this.responseToken != null) {
			out.putOctetString(this.responseToken);
			encoded = out.toByteArray();
			values.add(new DerValue(
					DerValue.createTag((byte) -128, true, (byte) 2), encoded));
			out.reset();
		}
		// A stored MIC always takes precedence; the interop copy of the response token is used
		// only when the MIC is null and a response token exists.
		if (this.mechListMIC != null) {
			out.putOctetString(this.mechListMIC);
			encoded = out.toByteArray();
			values.add(new DerValue(
					DerValue.createTag((byte) -128, true, (byte) 3), encoded));
		} else {
			// In MS interop mode the response token is repeated as the mechListMIC
			if (GSSUtil.useMSInterop())
				if (this.responseToken != null) {
					if (this.debugOn) {
						debug.out(4, strings[0]);
					}

					out.putOctetString(this.responseToken);
					encoded = out.toByteArray();
					values
							.add(new DerValue(
									DerValue.createTag((byte) -128, true,
											(byte) 3), encoded));
				}
		}
		// Elements enter the outer SEQUENCE in tag order 0 to 3, with absent ones left out.
		DerValue[] sequence = new DerValue[values.size()];
		values.toArray(sequence);
		out = new DerOutputStream();
		out.putSequence(sequence);
		return out.toByteArray();
	}

	public Integer getNegResult() {
		return this.negResult;
	}

	public Oid getSupportedMech() {
		return this.supportedMech;
	}

	public byte[] getResponseToken() {
		return this.responseToken;
	}

	public byte[] getMechListMIC() {
		return this.mechListMIC;
	}

	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(strings[3]);
		if (this.negResult != null) {
			buffer.append(strings[5] + this.negResult.toString());
		}

		if (this.supportedMech != null) {
			buffer.append(strings[2] + this.supportedMech.toString());
		}

		if (this.responseToken != null) {
			buffer.append(strings[1]
					+ toHexString(this.responseToken));
		}

		if (this.mechListMIC != null) {
			buffer
					.append(strings[6] + toHexString(this.mechListMIC));
		}

		buffer.append(strings[4]);
		return buffer.toString();
	}

	/**
	 * Renders the bytes through the shared HexDumpEncoder for both toString and debug output.
	 */
	private String toHexString(byte[] bytes) {
		return hexDumper.encode(bytes).toString();
	}
}
