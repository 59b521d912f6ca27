package com.ibm.team.scm.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;

import com.ibm.team.internal.repository.rcp.streams.DigestComputingInputStream;
import com.ibm.team.internal.repository.rcp.streams.DigestComputingOutputStream;

/**
 * The hash of a content: the SHA-1 digest of its bytes, the key versioned content is stored under.
 * Its text form is the digest in the URL-safe base64 alphabet, unpadded. Hashes are equal when
 * their digests are.
 */
public final class ContentHash implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final String ALGORITHM = "SHA-1"; //$NON-NLS-1$

	private static final int BUFFER_SIZE = 8192;

	private final byte[] digest;

	private ContentHash(byte[] digest) {
		this.digest = digest;
	}

	/**
	 * @return a new digest of the kind content hashes are made with
	 */
	public static MessageDigest getHashDigest() {
		try {
			return MessageDigest.getInstance(ALGORITHM);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * @return a stream that reads the given one and computes the content hash digest of what it read
	 */
	public static DigestComputingInputStream getDigestComputingStream(InputStream in) {
		return new DigestComputingInputStream(in, getHashDigest());
	}

	/**
	 * @return a stream that writes to the given one and computes the content hash digest of what it
	 *         wrote
	 */
	public static DigestComputingOutputStream getDigestComputingOutputStream(OutputStream out) {
		return new DigestComputingOutputStream(out, getHashDigest());
	}

	/**
	 * @param digest a digest made with {@link #getHashDigest()}
	 */
	public static ContentHash valueOf(byte[] digest) {
		if (digest == null) {
			throw new IllegalArgumentException("null digest"); //$NON-NLS-1$
		}
		return new ContentHash(digest.clone());
	}

	/**
	 * Parses the text form of a hash, as {@link #toString()} gives it.
	 */
	public static ContentHash valueOf(String text) {
		if (text == null) {
			throw new IllegalArgumentException("null content hash"); //$NON-NLS-1$
		}
		return new ContentHash(Base64.getUrlDecoder().decode(text));
	}

	/**
	 * Reads the stream to its end (without closing it) and returns the hash of what it read.
	 */
	public static ContentHash valueOf(InputStream in) throws IOException, ContentHashAlgorithmException {
		MessageDigest md;
		try {
			md = MessageDigest.getInstance(ALGORITHM);
		} catch (NoSuchAlgorithmException e) {
			throw new ContentHashAlgorithmException(e.getMessage(), e);
		}
		byte[] buffer = new byte[BUFFER_SIZE];
		int read;
		while ((read = in.read(buffer)) != -1) {
			md.update(buffer, 0, read);
		}
		return new ContentHash(md.digest());
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof ContentHash && Arrays.equals(digest, ((ContentHash) obj).digest);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(digest);
	}

	@Override
	public String toString() {
		return Base64.getUrlEncoder().withoutPadding().encodeToString(digest);
	}
}
