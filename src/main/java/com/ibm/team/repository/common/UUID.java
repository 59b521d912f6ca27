package com.ibm.team.repository.common;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.Base64;

/**
 * The identifier of items and item states: 128 bits, written as an underscore followed by 22
 * characters of the URL-safe base64 alphabet (23 characters in all). UUIDs are equal when their
 * text forms are, and they sort as their text forms do.
 */
public final class UUID implements Comparable<UUID>, Serializable {

	private static final long serialVersionUID = 1L;

	private static final int TEXT_LENGTH = 23;

	private static final char PREFIX = '_';

	private final String value;

	private UUID(String value) {
		this.value = value;
	}

	/**
	 * @return a new UUID, different from every other one generated
	 */
	public static UUID generate() {
		java.util.UUID random = java.util.UUID.randomUUID();
		ByteBuffer bytes = ByteBuffer.allocate(16);
		bytes.putLong(random.getMostSignificantBits());
		bytes.putLong(random.getLeastSignificantBits());
		return new UUID(PREFIX + Base64.getUrlEncoder().withoutPadding().encodeToString(bytes.array()));
	}

	/**
	 * Parses the text form of a UUID.
	 *
	 * @param uuidValue an underscore followed by 22 characters of the URL-safe base64 alphabet
	 * @return the UUID
	 * @throws IllegalArgumentException if the text is no UUID
	 */
	public static UUID valueOf(String uuidValue) {
		if (uuidValue == null) {
			throw new IllegalArgumentException("null UUID value"); //$NON-NLS-1$
		}
		if (uuidValue.length() != TEXT_LENGTH || uuidValue.charAt(0) != PREFIX) {
			throw new IllegalArgumentException("Invalid UUID value: " + uuidValue); //$NON-NLS-1$
		}
		for (int i = 1; i < TEXT_LENGTH; i++) {
			char c = uuidValue.charAt(i);
			boolean valid = (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '-' || c == '_';
			if (!valid) {
				throw new IllegalArgumentException("Invalid UUID value: " + uuidValue); //$NON-NLS-1$
			}
		}
		return new UUID(uuidValue);
	}

	/**
	 * @return the text form of this UUID
	 */
	public String getUuidValue() {
		return value;
	}

	public int compareTo(UUID other) {
		return value.compareTo(other.value);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		return obj instanceof UUID && value.equals(((UUID) obj).value);
	}

	@Override
	public int hashCode() {
		return value.hashCode();
	}

	@Override
	public String toString() {
		return value;
	}
}
