/*
 * Holds four immutable properties of an imported file: a line delimiter, a MIME content type, an
 * optional character encoding and an executable flag. writeTo and loadFrom move them through a
 * binary data stream in a fixed order: content type, encoding, delimiter code, then flag. The two
 * private converters map each delimiter to an int code from 0 to 4 and back, with NONE as the
 * fallback.
 */
package com.ibm.team.scm.client.importz.spi;

import com.ibm.team.filesystem.common.FileLineDelimiter;
import com.ibm.team.scm.client.importz.IFileProperties;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.eclipse.core.runtime.Assert;

public class FileProperties implements IFileProperties {

	/**
	 * Marks a null encoding in the stream, because writeUTF cannot write null; loadFrom turns this
	 * text back into null.
	 */
	private static final String NULL_ENCODING = "null"; //$NON-NLS-1$

	private final FileLineDelimiter lineDelimiter;
	private final String contentType;
	private final boolean executable;
	private final String encoding;

	/**
	 * Creates a <code>FileProperties</code> with the given values.
	 * 
	 * @param lineDelimiter a non-<code>null</code> line delimiter
	 * @param contentType a non-<code>null</code> MIME type value
	 * @param encoding a possibly <code>null</code> character encoding
	 * @param executable whether the file is executable
	 */
	public FileProperties(FileLineDelimiter lineDelimiter, String contentType, String encoding, boolean executable) {
		// Only the delimiter and content type are required; encoding may be null.
		Assert.isNotNull(lineDelimiter);
		Assert.isNotNull(contentType);
		this.lineDelimiter = lineDelimiter;
		this.contentType = contentType;
		this.encoding = encoding;
		this.executable = executable;
	}
	
	public FileLineDelimiter getLineDelimiter() {
		return lineDelimiter;
	}

	public String getContentType() {
		return contentType;
	}
	
	public boolean isExecutable() {
		return executable;
	}

	public String getEncoding() {
		return encoding;
	}

	public void writeTo(DataOutputStream dataOutputStream) throws IOException {
		dataOutputStream.writeUTF(contentType);
		if (encoding == null) {
			dataOutputStream.writeUTF(NULL_ENCODING);
		} else {
			dataOutputStream.writeUTF(encoding);
		}
		// The delimiter goes out as an int code, for example CRLF is written as 3 and read back as
		// CRLF.
		dataOutputStream.writeInt(getValue(lineDelimiter));
		dataOutputStream.writeBoolean(executable);
	}

	private int getValue(FileLineDelimiter lineDelimiter) {
		// Matches by identity against the shared constants, so NONE or any other instance gets
		// code 0.
		if (lineDelimiter == FileLineDelimiter.LINE_DELIMITER_LF) {
			return 1;
		} else if (lineDelimiter == FileLineDelimiter.LINE_DELIMITER_CR) {
			return 2;
		} else if (lineDelimiter == FileLineDelimiter.LINE_DELIMITER_CRLF) {
			return 3;
		} else if (lineDelimiter == FileLineDelimiter.LINE_DELIMITER_PLATFORM) {
			return 4;
		} else {
			return 0;
		}
	}

	private static FileLineDelimiter getLineDelimiter(int value) {
		switch (value) {
		case 1:
			return FileLineDelimiter.LINE_DELIMITER_LF;
		case 2:
			return FileLineDelimiter.LINE_DELIMITER_CR;
		case 3:
			return FileLineDelimiter.LINE_DELIMITER_CRLF;
		case 4:
			return FileLineDelimiter.LINE_DELIMITER_PLATFORM;
		default: 
			// Code 0 and any unknown code both load as NONE.
			return FileLineDelimiter.LINE_DELIMITER_NONE;
		}
	}

	/**
	 * The fields must be read in exactly the order writeTo wrote them; a truncated stream throws
	 * an IOException.
	 */
	public static FileProperties loadFrom(DataInputStream dataInputStream) throws IOException {
		String contentType = dataInputStream.readUTF();
		String encoding = dataInputStream.readUTF();
		int lineDelimiterValue = dataInputStream.readInt();
		boolean executable = dataInputStream.readBoolean();
		return new FileProperties(getLineDelimiter(lineDelimiterValue), contentType, encoding.equals(NULL_ENCODING) ? null : encoding, executable);
	}

	public boolean isText() {
		// For example "text/plain" gives true and "application/octet-stream" gives false.
		return getContentType().startsWith("text"); //$NON-NLS-1$
	}
	
	/**
	 * Compares all four fields, with the delimiter compared by identity; encoding and content type
	 * are compared only when the other object's value is non-null.
	 */
	public boolean equals(Object o) {
		if (o == null)
			return false;
		if (!(o instanceof FileProperties))
			return false;
		if (o == this)
			return true;
		FileProperties fp = (FileProperties) o;
		if (fp.executable != this.executable)
			return false;
		if (fp.lineDelimiter != this.lineDelimiter)
			return false;
		if (fp.encoding != null && !fp.encoding.equals(this.encoding))
			return false;
		if (fp.contentType != null && !fp.contentType.equals(this.contentType))
			return false;
		return true;
	}
	
}
