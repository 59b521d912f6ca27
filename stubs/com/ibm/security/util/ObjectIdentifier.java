// Stand-in for the IBM JDK's security provider internals com.ibm.security (no registry serves them).
package com.ibm.security.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.util.Arrays;

/**
 * An ASN.1 object identifier, such as 1.2.840.113554.1.2.2.
 */
public final class ObjectIdentifier {

	private final BigInteger[] components;

	/** The identifier in dotted form. */
	public ObjectIdentifier(String dotted) throws IOException {
		String[] p = dotted.trim().split("\\.");
		if (p.length < 2)
			throw new IOException("An object identifier has at least two components: " + dotted);
		components = new BigInteger[p.length];
		try {
			for (int i = 0; i < p.length; i++) {
				components[i] = new BigInteger(p[i]);
				if (components[i].signum() < 0)
					throw new IOException("Negative component in object identifier " + dotted);
			}
		} catch (NumberFormatException e) {
			throw new IOException("Not an object identifier: " + dotted, e);
		}
		if (components[0].intValue() > 2 || components[0].intValue() < 2 && components[1].compareTo(BigInteger.valueOf(39)) > 0)
			throw new IOException("Not an object identifier: " + dotted);
	}

	/** The identifier whose DER content octets these are. */
	ObjectIdentifier(byte[] content) throws IOException {
		java.util.List<BigInteger> l = new java.util.ArrayList<BigInteger>();
		BigInteger v = BigInteger.ZERO;
		boolean pending = false;
		for (byte b : content) {
			v = v.shiftLeft(7).or(BigInteger.valueOf(b & 0x7f));
			pending = true;
			if ((b & 0x80) == 0) {
				l.add(v);
				v = BigInteger.ZERO;
				pending = false;
			}
		}
		if (pending || l.isEmpty())
			throw new IOException("Bad object identifier encoding");
		BigInteger first = l.get(0);
		BigInteger forty = BigInteger.valueOf(40), eighty = BigInteger.valueOf(80);
		components = new BigInteger[l.size() + 1];
		if (first.compareTo(eighty) >= 0) {
			components[0] = BigInteger.valueOf(2);
			components[1] = first.subtract(eighty);
		} else {
			components[0] = first.divide(forty);
			components[1] = first.mod(forty);
		}
		for (int i = 1; i < l.size(); i++)
			components[i + 1] = l.get(i);
	}

	/** The content octets of the identifier's DER encoding. */
	byte[] content() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		writeBase128(out, components[0].multiply(BigInteger.valueOf(40)).add(components[1]));
		for (int i = 2; i < components.length; i++)
			writeBase128(out, components[i]);
		return out.toByteArray();
	}

	private static void writeBase128(ByteArrayOutputStream out, BigInteger v) {
		int groups = Math.max(1, (v.bitLength() + 6) / 7);
		for (int g = groups - 1; g >= 0; g--) {
			int b = v.shiftRight(7 * g).intValue() & 0x7f;
			out.write(g > 0 ? b | 0x80 : b);
		}
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ObjectIdentifier && Arrays.equals(components, ((ObjectIdentifier)o).components);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(components);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < components.length; i++)
			sb.append(i == 0 ? "" : ".").append(components[i]);
		return sb.toString();
	}
}
