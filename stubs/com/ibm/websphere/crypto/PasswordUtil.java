// Stand-in for the application server's password encoding API com.ibm.websphere.crypto (no registry serves it).
package com.ibm.websphere.crypto;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encodes passwords for server configuration files as "{algorithm}data", and decodes them.
 * <ul>
 * <li>{@code {xor}}: the UTF-8 bytes each XOR-ed with '_', in Base64.</li>
 * <li>{@code {aes}}: in Base64, a random 16-byte IV followed by the AES/CBC/PKCS5 encryption of the UTF-8
 * bytes, under the first 16 bytes of the SHA-256 of the key phrase that the system property
 * {@code wlp.password.encryption.key} gives (a built-in phrase when it is not set). This layout is this
 * stand-in's own.</li>
 * </ul>
 */
public final class PasswordUtil {

	private static final String DEFAULT_KEY_PHRASE = "team-server-configuration";

	private PasswordUtil() {
	}

	/** The password encoded with the algorithm ("xor" or "aes"). */
	public static String encode(String password, String algorithm) {
		if (password == null)
			throw new IllegalArgumentException("No password to encode");
		byte[] b = password.getBytes(StandardCharsets.UTF_8);
		switch (algorithm == null ? "xor" : algorithm.toLowerCase()) {
			case "xor":
				return "{xor}" + Base64.getEncoder().encodeToString(xor(b));
			case "aes":
				try {
					byte[] iv = new byte[16];
					new SecureRandom().nextBytes(iv);
					Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
					c.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
					byte[] enc = c.doFinal(b);
					byte[] out = new byte[iv.length + enc.length];
					System.arraycopy(iv, 0, out, 0, iv.length);
					System.arraycopy(enc, 0, out, iv.length, enc.length);
					return "{aes}" + Base64.getEncoder().encodeToString(out);
				} catch (GeneralSecurityException e) {
					throw new IllegalStateException(e);
				}
			default:
				throw new IllegalArgumentException("Unsupported password encoding algorithm: " + algorithm);
		}
	}

	/** The password that an encoded string stands for. */
	public static String decode(String encoded) throws InvalidPasswordDecodingException {
		if (encoded == null || !encoded.startsWith("{") || encoded.indexOf('}') < 0)
			throw new InvalidPasswordDecodingException("Not an encoded password");
		int i = encoded.indexOf('}');
		String alg = encoded.substring(1, i).toLowerCase();
		byte[] data;
		try {
			data = Base64.getDecoder().decode(encoded.substring(i + 1));
		} catch (IllegalArgumentException e) {
			throw new InvalidPasswordDecodingException("The encoded password is not Base64");
		}
		switch (alg) {
			case "xor":
				return new String(xor(data), StandardCharsets.UTF_8);
			case "aes":
				if (data.length < 17)
					throw new InvalidPasswordDecodingException("The encoded password is too short");
				try {
					Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
					c.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(data, 0, 16));
					return new String(c.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
				} catch (GeneralSecurityException e) {
					throw new InvalidPasswordDecodingException("The encoded password cannot be decrypted");
				}
			default:
				throw new InvalidPasswordDecodingException("Unsupported password encoding algorithm: " + alg);
		}
	}

	private static byte[] xor(byte[] b) {
		byte[] r = new byte[b.length];
		for (int i = 0; i < b.length; i++)
			r[i] = (byte)(b[i] ^ '_');
		return r;
	}

	private static SecretKeySpec key() throws GeneralSecurityException {
		String phrase = System.getProperty("wlp.password.encryption.key", DEFAULT_KEY_PHRASE);
		byte[] h = MessageDigest.getInstance("SHA-256").digest(phrase.getBytes(StandardCharsets.UTF_8));
		return new SecretKeySpec(java.util.Arrays.copyOf(h, 16), "AES");
	}
}
