package com.ibm.team.repository.common.internal.content.util.tar;

import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;

/**
 * One entry of a tar archive: the values of its 512-byte header, and where its data lies in the
 * archive.
 */
public class TarEntry implements Serializable {

	private static final long serialVersionUID = 1L;

	/** the size of a tar header and of the blocks data is padded to */
	static final int BLOCK_SIZE = 512;

	/** the type flag of a GNU long-name entry, whose data is the name of the next entry */
	static final byte LONG_NAME_FLAG = (byte) 'L';

	static final String LONG_NAME_ENTRY = "././@LongLink"; //$NON-NLS-1$

	private static final String ENCODING = "UTF-8"; //$NON-NLS-1$

	private static final int NAME_LENGTH = 100;
	private static final int NAME_OFFSET = 0;
	private static final int MODE_OFFSET = 100;
	private static final int UID_OFFSET = 108;
	private static final int GID_OFFSET = 116;
	private static final int SIZE_OFFSET = 124;
	private static final int MTIME_OFFSET = 136;
	private static final int CHECKSUM_OFFSET = 148;
	private static final int FLAG_OFFSET = 156;
	private static final int LINK_NAME_OFFSET = 157;
	private static final int MAGIC_OFFSET = 257;
	private static final int MAGIC_LENGTH = 8;
	private static final int USER_NAME_OFFSET = 265;
	private static final int USER_NAME_LENGTH = 32;
	private static final int DEV_MAJOR_OFFSET = 329;
	private static final int DEV_MINOR_OFFSET = 337;
	private static final int PREFIX_OFFSET = 345;
	private static final int PREFIX_LENGTH = 155;
	private static final String USTAR = "ustar"; //$NON-NLS-1$

	private String name;
	private final int mode;
	private final long userId;
	private final long groupId;
	private long size;
	private final long lastModTimeInSeconds;
	private final byte linkFlag;
	private final String linkName;
	private final String magic;
	private final String userName;
	private final long devMajor;
	private final long devMinor;
	private long headerOffset;

	/**
	 * @param name the path of the entry in the archive
	 * @param mode the file mode (such as 0644)
	 * @param userId the owner's numeric id
	 * @param groupId the group's numeric id
	 * @param size the size of the entry's data in bytes
	 * @param lastModTimeInSeconds the time of last change, in seconds since 1970
	 * @param linkFlag the type of the entry ('0' for a regular file)
	 * @param linkName the target of a link entry
	 * @param magic the format mark of the header ("" for the plain old format)
	 * @param userName the owner's name
	 * @param devMajor the major device number
	 * @param devMinor the minor device number
	 * @param realSize the size of the data in the archive; the same as <code>size</code> for
	 *            all entries this code writes, and so not kept apart
	 * @param headerOffset the offset of the entry's header in the archive
	 */
	public TarEntry(String name, int mode, long userId, long groupId, long size, long lastModTimeInSeconds,
			byte linkFlag, String linkName, String magic, String userName, long devMajor, long devMinor,
			long realSize, long headerOffset) {
		this.name = name;
		this.mode = mode;
		this.userId = userId;
		this.groupId = groupId;
		this.size = size;
		this.lastModTimeInSeconds = lastModTimeInSeconds;
		this.linkFlag = linkFlag;
		this.linkName = linkName == null ? "" : linkName; //$NON-NLS-1$
		this.magic = magic == null ? "" : magic; //$NON-NLS-1$
		this.userName = userName == null ? "" : userName; //$NON-NLS-1$
		this.devMajor = devMajor;
		this.devMinor = devMinor;
		this.headerOffset = headerOffset;
	}

	/**
	 * Creates an entry with the values of another.
	 */
	protected TarEntry(TarEntry other) {
		this(other.name, other.mode, other.userId, other.groupId, other.size, other.lastModTimeInSeconds,
				other.linkFlag, other.linkName, other.magic, other.userName, other.devMajor, other.devMinor,
				other.size, other.headerOffset);
	}

	/**
	 * @return the path of the entry in the archive
	 */
	public String getName() {
		return name;
	}

	void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the size of the entry's data in bytes
	 */
	public long getSize() {
		return size;
	}

	void setSize(long size) {
		this.size = size;
	}

	/**
	 * @return the offset of the entry's data in the archive
	 */
	public long getOffset() {
		return headerOffset + BLOCK_SIZE;
	}

	void setHeaderOffset(long headerOffset) {
		this.headerOffset = headerOffset;
	}

	byte getLinkFlag() {
		return linkFlag;
	}

	/**
	 * @return the number of bytes the entry's data takes in the archive, padded to whole blocks
	 */
	static long paddedSize(long size) {
		return (size + BLOCK_SIZE - 1) / BLOCK_SIZE * BLOCK_SIZE;
	}

	/**
	 * @return whether the name fits the header's name field (longer names are written as a long
	 *         name entry before the header)
	 */
	boolean nameFits() throws UnsupportedEncodingException {
		return name.getBytes(ENCODING).length <= NAME_LENGTH;
	}

	byte[] nameBytes() throws UnsupportedEncodingException {
		return name.getBytes(ENCODING);
	}

	/**
	 * Writes the header block of this entry.
	 */
	byte[] toHeader() throws IOException {
		byte[] header = new byte[BLOCK_SIZE];
		byte[] nameBytes = name.getBytes(ENCODING);
		System.arraycopy(nameBytes, 0, header, NAME_OFFSET, Math.min(nameBytes.length, NAME_LENGTH));
		putOctal(header, MODE_OFFSET, 8, mode);
		putOctal(header, UID_OFFSET, 8, userId);
		putOctal(header, GID_OFFSET, 8, groupId);
		putOctal(header, SIZE_OFFSET, 12, size);
		putOctal(header, MTIME_OFFSET, 12, lastModTimeInSeconds);
		header[FLAG_OFFSET] = linkFlag;
		putString(header, LINK_NAME_OFFSET, NAME_LENGTH, linkName);
		putString(header, MAGIC_OFFSET, MAGIC_LENGTH, magic);
		putString(header, USER_NAME_OFFSET, USER_NAME_LENGTH, userName);
		putOctal(header, DEV_MAJOR_OFFSET, 8, devMajor);
		putOctal(header, DEV_MINOR_OFFSET, 8, devMinor);
		// the checksum is computed with its own field taken as blanks
		for (int i = 0; i < 8; i++) {
			header[CHECKSUM_OFFSET + i] = ' ';
		}
		long sum = 0;
		for (byte b : header) {
			sum += b & 0xff;
		}
		String octal = Long.toOctalString(sum);
		int pos = CHECKSUM_OFFSET;
		for (int i = octal.length(); i < 6; i++) {
			header[pos++] = '0';
		}
		for (int i = 0; i < octal.length(); i++) {
			header[pos++] = (byte) octal.charAt(i);
		}
		header[pos++] = 0;
		header[pos] = ' ';
		return header;
	}

	/**
	 * Reads an entry from a header block.
	 *
	 * @return the entry, or <code>null</code> if the block is all zeros (the end of the archive)
	 * @throws IOException if the block is not a tar header
	 */
	static TarEntry fromHeader(byte[] header, long headerOffset) throws IOException {
		boolean empty = true;
		long sum = 0;
		for (int i = 0; i < BLOCK_SIZE; i++) {
			if (header[i] != 0) {
				empty = false;
			}
			sum += (i >= CHECKSUM_OFFSET && i < CHECKSUM_OFFSET + 8) ? ' ' : (header[i] & 0xff);
		}
		if (empty) {
			return null;
		}
		long checksum = getOctal(header, CHECKSUM_OFFSET, 8);
		if (checksum != sum) {
			throw new IOException("Not a tar header at offset " + headerOffset); //$NON-NLS-1$
		}
		String magic = getString(header, MAGIC_OFFSET, MAGIC_LENGTH);
		String name = getString(header, NAME_OFFSET, NAME_LENGTH);
		if (magic.startsWith(USTAR)) {
			String prefix = getString(header, PREFIX_OFFSET, PREFIX_LENGTH);
			if (prefix.length() > 0) {
				name = prefix + '/' + name;
			}
		}
		return new TarEntry(name, (int) getOctal(header, MODE_OFFSET, 8), getOctal(header, UID_OFFSET, 8),
				getOctal(header, GID_OFFSET, 8), getOctal(header, SIZE_OFFSET, 12),
				getOctal(header, MTIME_OFFSET, 12), header[FLAG_OFFSET],
				getString(header, LINK_NAME_OFFSET, NAME_LENGTH), magic,
				getString(header, USER_NAME_OFFSET, USER_NAME_LENGTH), getOctal(header, DEV_MAJOR_OFFSET, 8),
				getOctal(header, DEV_MINOR_OFFSET, 8), getOctal(header, SIZE_OFFSET, 12), headerOffset);
	}

	private static void putOctal(byte[] header, int offset, int length, long value) {
		String octal = Long.toOctalString(value);
		int digits = length - 1;
		if (octal.length() > digits) {
			throw new IllegalArgumentException("Value too large for a tar header field: " + value); //$NON-NLS-1$
		}
		int pos = offset;
		for (int i = octal.length(); i < digits; i++) {
			header[pos++] = '0';
		}
		for (int i = 0; i < octal.length(); i++) {
			header[pos++] = (byte) octal.charAt(i);
		}
		header[pos] = 0;
	}

	private static void putString(byte[] header, int offset, int length, String value) throws UnsupportedEncodingException {
		byte[] bytes = value.getBytes(ENCODING);
		System.arraycopy(bytes, 0, header, offset, Math.min(bytes.length, length));
	}

	private static long getOctal(byte[] header, int offset, int length) {
		long value = 0;
		int end = offset + length;
		int pos = offset;
		while (pos < end && header[pos] == ' ') {
			pos++;
		}
		for (; pos < end; pos++) {
			byte b = header[pos];
			if (b == 0 || b == ' ') {
				break;
			}
			if (b < '0' || b > '7') {
				break;
			}
			value = (value << 3) + (b - '0');
		}
		return value;
	}

	private static String getString(byte[] header, int offset, int length) throws UnsupportedEncodingException {
		int end = offset;
		while (end < offset + length && header[end] != 0) {
			end++;
		}
		return new String(header, offset, end - offset, ENCODING);
	}
}
