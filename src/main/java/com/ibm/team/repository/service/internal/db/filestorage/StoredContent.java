package com.ibm.team.repository.service.internal.db.filestorage;

import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.utils.HashCode;

import java.io.InputStream;
import java.sql.Timestamp;

/**
 * One row of the content storage table: the content's id, whether an item
 * has claimed it, the owning item and its item type's database id, the bytes
 * (as a stream) and what describes them. The arguments of the constructor
 * follow the table's columns.
 */
public class StoredContent implements Cloneable {

	private final UUID uuid;
	private final boolean claimed;
	private final UUID ownerItemId;
	private final int ownerItemTypeDBId;
	private final InputStream contentStream;
	private final long size;
	private final long storedSize;
	private final String mimeType;
	private final LineDelimiter lineDelimiter;
	private final Timestamp lastModified;
	private final UUID deltaParent;
	private final CompressionMethod compressionMethod;
	private final HashCode contentHashCode;
	private final String characterEncoding;

	/**
	 * @param uuid the content id
	 * @param claimed whether an item has claimed the content
	 * @param ownerItemId the item that owns the content
	 * @param ownerItemTypeDBId the database id of the owner's item type
	 * @param contentStream the stored bytes, or null when only the metadata
	 *        was read
	 * @param size the length of the content
	 * @param storedSize the length of the bytes as stored (compressed)
	 * @param mimeType the content type
	 * @param lineDelimiter the line delimiter of text content
	 * @param lastModified when the row was written, or null for content not
	 *        stored yet
	 * @param deltaParent the content this one is a delta against, or null
	 * @param compressionMethod how the bytes are stored
	 * @param contentHashCode the hash of the content
	 * @param characterEncoding the character encoding of text content, or null
	 */
	public StoredContent(UUID uuid, boolean claimed, UUID ownerItemId, int ownerItemTypeDBId,
			InputStream contentStream, long size, long storedSize, String mimeType,
			LineDelimiter lineDelimiter, Timestamp lastModified, UUID deltaParent,
			CompressionMethod compressionMethod, HashCode contentHashCode, String characterEncoding) {
		this.uuid = uuid;
		this.claimed = claimed;
		this.ownerItemId = ownerItemId;
		this.ownerItemTypeDBId = ownerItemTypeDBId;
		this.contentStream = contentStream;
		this.size = size;
		this.storedSize = storedSize;
		this.mimeType = mimeType;
		this.lineDelimiter = lineDelimiter;
		this.lastModified = lastModified;
		this.deltaParent = deltaParent;
		this.compressionMethod = compressionMethod;
		this.contentHashCode = contentHashCode;
		this.characterEncoding = characterEncoding;
	}

	public UUID uuid() {
		return uuid;
	}

	public boolean claimed() {
		return claimed;
	}

	public UUID ownerItemId() {
		return ownerItemId;
	}

	public int ownerItemTypeDBId() {
		return ownerItemTypeDBId;
	}

	public InputStream contentStream() {
		return contentStream;
	}

	public long size() {
		return size;
	}

	public long storedSize() {
		return storedSize;
	}

	public String mimeType() {
		return mimeType;
	}

	public LineDelimiter lineDelimiter() {
		return lineDelimiter;
	}

	public Timestamp lastModified() {
		return lastModified;
	}

	public UUID deltaParent() {
		return deltaParent;
	}

	public CompressionMethod compressionMethod() {
		return compressionMethod;
	}

	public HashCode contentHashCode() {
		return contentHashCode;
	}

	public String characterEncoding() {
		return characterEncoding;
	}

	/**
	 * A copy of the metadata; the copy shares the content stream.
	 */
	@Override
	public StoredContent clone() {
		try {
			return (StoredContent) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder("StoredContent("); //$NON-NLS-1$
		b.append(uuid == null ? null : uuid.getUuidValue());
		b.append(", owner=").append(ownerItemId == null ? null : ownerItemId.getUuidValue()); //$NON-NLS-1$
		b.append(", size=").append(size); //$NON-NLS-1$
		b.append(", mimeType=").append(mimeType); //$NON-NLS-1$
		b.append(')');
		return b.toString();
	}
}
