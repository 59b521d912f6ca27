package com.ibm.team.repository.common.transport;

import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.utils.HashCode;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Timestamp;

/**
 * A content as it is sent to or from the content service: its bytes (as a stream), and what is
 * known of them: id, type, encoding, line delimiter, size, hash code and time of change.
 */
public class TeamContent {

	/**
	 * The disposition of a content sent with no Content-Disposition header.
	 */
	public static final String DISPOSITION_NONE = null;

	private static final int DEFAULT_BUFFER_SIZE = 8192;

	private String uri;

	private UUID contentId;

	private UUID predecessorContentId;

	private String contentType;

	private String mediaType;

	private String characterEncoding;

	private LineDelimiter lineDelimiter;

	private int size = -1;

	private HashCode contentHashCode;

	private Timestamp lastModified;

	private InputStream inputStream;

	private String contentDisposition = DISPOSITION_NONE;

	public TeamContent() {
		super();
	}

	/**
	 * @param uri the URI the content is found at
	 */
	public TeamContent(String uri) {
		this.uri = uri;
	}

	public String getURI() {
		return uri;
	}

	public UUID getContentId() {
		return contentId;
	}

	public TeamContent setContentId(UUID contentId) {
		this.contentId = contentId;
		return this;
	}

	/**
	 * @return the content this one is stored as a change of, or null
	 */
	public UUID getPredecessorContentId() {
		return predecessorContentId;
	}

	public void setPredecessorContentId(UUID predecessorContentId) {
		this.predecessorContentId = predecessorContentId;
	}

	/**
	 * @return the value of the Content-Type header the content came or goes with
	 */
	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	/**
	 * @return the MIME type of the content
	 */
	public String getMediaType() {
		return mediaType;
	}

	public TeamContent setMediaType(String mediaType) {
		this.mediaType = mediaType;
		return this;
	}

	public String getCharacterEncoding() {
		return characterEncoding;
	}

	public TeamContent setCharacterEncoding(String characterEncoding) {
		this.characterEncoding = characterEncoding;
		return this;
	}

	public LineDelimiter getLineDelimiter() {
		return lineDelimiter;
	}

	public TeamContent setLineDelimiter(LineDelimiter lineDelimiter) {
		this.lineDelimiter = lineDelimiter;
		return this;
	}

	/**
	 * @return the size in bytes, or -1 if it is not known
	 */
	public int getSize() {
		return size;
	}

	public TeamContent setSize(int size) {
		this.size = size;
		return this;
	}

	public HashCode getContentHashCode() {
		return contentHashCode;
	}

	public TeamContent setContentHashCode(HashCode contentHashCode) {
		this.contentHashCode = contentHashCode;
		return this;
	}

	public Timestamp getLastModified() {
		return lastModified;
	}

	public void setLastModified(Timestamp lastModified) {
		this.lastModified = lastModified;
	}

	/**
	 * @return the value of the Content-Disposition header the content is sent with, or
	 *         {@link #DISPOSITION_NONE}
	 */
	public String getContentDisposition() {
		return contentDisposition;
	}

	public void setContentDisposition(String contentDisposition) {
		this.contentDisposition = contentDisposition;
	}

	/**
	 * @return the stream of the bytes of the content
	 */
	public InputStream getInputStream() {
		return inputStream;
	}

	public TeamContent setInputStream(InputStream inputStream) {
		this.inputStream = inputStream;
		return this;
	}

	/**
	 * Copies the bytes of the content to the stream, and closes the content's stream.
	 *
	 * @param bufferSize the size of the buffer to copy with, or a number below 1 for the default
	 */
	public void pumpBytes(OutputStream out, int bufferSize) throws IOException {
		InputStream in = inputStream;
		if (in == null) {
			throw new IOException("The content has no stream"); //$NON-NLS-1$
		}
		byte[] buffer = new byte[bufferSize > 0 ? bufferSize : DEFAULT_BUFFER_SIZE];
		try {
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		} finally {
			in.close();
		}
	}
}
