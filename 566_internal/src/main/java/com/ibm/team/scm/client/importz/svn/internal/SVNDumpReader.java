package com.ibm.team.scm.client.importz.svn.internal;

import com.ibm.team.repository.rcp.core.utils.StatusUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

/**
 * Reads a dump as lines and length-prefixed blocks: a version header, an optional UUID, then
 * header blocks, property blocks and raw file content.
 */
public class SVNDumpReader {

	
	private static final String DUMP_FILE_ENCODING= "UTF8";
	/** The prefix to use on all FSFS dump file version headers */
	private static final String VERSION_PREFIX= "SVN-fs-dump-format-version"; //$NON-NLS-1$

	/** The prefix to use on all FSFS dump file UUID headers */
	private static final String UUID_PREFIX= "UUID"; //$NON-NLS-1$

	/** The token in a dump file that indicates the end of properties. Always 'PROPS-END' */
	private static final String PROPS_END= "PROPS-END"; //$NON-NLS-1$

	private static final int MAX_LINE_LENGTH;
	static {
		/**
		 * Reading long text lines it is unreliable in case of a corrupted dump file.
		 * It is possible to read dump files having huge simple lines
		 * but when the file becomes corrupted in the line size field, it results with
		 * an OOME !
		 */
		int l = 0x10000;
		// The default is 0x10000 (65536). A non-numeric value is logged and the default is kept.
		String property = System.getProperty("jazz.scm.import.svn.maxLineLength", Integer.toString(l)); //$NON-NLS-1$
		try {
			l = Integer.parseInt(property);
		} catch (NumberFormatException e) {
			StatusUtil.log(SVNDumpReader.class, e);
		}
		MAX_LINE_LENGTH = l;
	}

	private static final boolean DUMP_FILE_WITH_NO_CONTENTS;
	
	static {
		//	debug mode: file contents are replaced by a placeholder
		String debugDumpFile = System.getProperty("jazz.scm.import.svn.isDebugDumpFile", Boolean.toString(false)); //$NON-NLS-1$
		// Only "true", ignoring case, turns this mode on.
		DUMP_FILE_WITH_NO_CONTENTS = debugDumpFile != null && debugDumpFile.equalsIgnoreCase(Boolean.toString(true));
	}

	/**
	 * Limits reads to one file's content. close skips the unread rest rather than closing the
	 * shared stream, so the next header read starts right after the content.
	 */
	private class ContainedFileInputStream extends FilterInputStream {

		/** The number of bytes still to be read from the stream. */
		private long remaining;

		/**
		 * A limiting wrapper that guarantees we don't cross over
		 * into the next node.
		 * 
		 * @param in The root stream 
		 * @param len The number of bytes that are valid for the file
		 */
		protected ContainedFileInputStream(InputStream in, long len) {
			super(in);
			Assert.isTrue(len >= 0, "The provded length must be greater than or equal to zero"); //$NON-NLS-1$
			this.remaining= len;
		}

		public int read() throws IOException {
			if (remaining <= 0)
				return -1;

			int b= super.read();
			if (b != -1)
				remaining--;
			return b;
		}

		public int read(byte[] buffer) throws IOException {
			return read(buffer, 0, buffer.length);
		}
		
		public int read(byte[] buffer, int offset, int len) throws IOException {
			if (remaining <= 0)
				return -1;
			// The cast cannot overflow: len is an int larger than remaining, so remaining fits in
			// an int.
			if (len > remaining)
				len= (int) remaining;
			int read= super.read(buffer, offset, len);
			if (read != -1)
				remaining-= (read);
			return read;
		}

		public int available() throws IOException {
			if (remaining <= 0)
				return 0;
			int a= super.available();
			if (a > remaining)
				return (int) remaining;
			return a;
		}

		public long skip(long n) throws IOException {
			if (remaining <= 0)
				return -1;
			if (n > remaining)
				n= remaining;
			long skipped= super.skip(n);
			if (skipped > 0)
				remaining-= skipped;
			return skipped;
		}

		public boolean markSupported() {
			// Mark and reset are refused because a reset would leave remaining out of step with
			// the stream.
			return false;
		}

		public void close() throws IOException {
			while (remaining > 0)
				skip(remaining);
		}
	}

	/** stream the input stream through this interface for echo and other by-line processing */
	public interface EchoWriter {

		void customDataRead(byte[] b) throws IOException;
		
		void lineRead(byte[] b) throws IOException;

	}

	/** 입력 스트림 */
	private InputStream stream;

	/** 문서의 끝이 왔는가? */
	private boolean endReached= false;

	/** 버전 */
	private int version;

	/** 출력 스트림	 */
	private EchoWriter echo;
	
	/** 다음 라인		 */
	private String nextLine;

	/**
	 * Reads the version, this must be called before anything else.
	 * @return the version as a number
	 * @throws IOException if the version format is invalid or the version number is missing
	 */
	private int readVersion()
		throws IOException
	{
		String s= readLine();
		if (s != null && s.startsWith(VERSION_PREFIX)) {
			// The + 2 skips ": ", so "SVN-fs-dump-format-version: 2" yields "2".
			s= s.substring(VERSION_PREFIX.length() + 2);
			try {
				return Integer.parseInt(s.trim());
			} catch (NumberFormatException nfe) {
				// Blank line causes this.
				signalError(NLS.bind(SVNImportMessages.SVNDumpReader_4, s));
			}
		}
		// Reached when the first line is missing or has another prefix. signalError always throws,
		// so the return is never reached.
		signalError(NLS.bind(SVNImportMessages.SVNDumpReader_5, s));
		return 0;
	}

	/**
	 * Reads the UUID of the repository,
	 * This must be called immediately after readVersion for version 2 dump files
	 */
	private void readUUID()
		throws IOException
	{
		String s;
		// Blank lines before the UUID line are skipped.
		while ((s= readLine()).length() == 0)
			;
		if (!s.startsWith(UUID_PREFIX)) {
			if (s.startsWith("Revision-number")) { //$NON-NLS-1$
				// A version 2 dump without a UUID line: the revision header is pushed back so that
				// the next readLine returns it.
				nextLine= s;
			}
			else {
				signalError(SVNImportMessages.SVNDumpReader_6);
			}
		}
	}

	/**
	 * Read next set of header properties (terminated with a blank line)
	 * <pre>
	 *    Revision-number: 0
	 *    Prop-content-length: 56
	 *    Content-length: 56
	 *
	 *	   K 8
	 *	   svn:date
	 *	   V 27
	 *	   2003-02-06T10:46:28.000000Z
	 *	   PROPS-END
	 * </pre>
	 * @return Map a map of key-value properties
	 * @throws java.io.IOException
	 */
	Map<String, String> readProperties() throws IOException {
		Map<String, String> properties= new HashMap<String, String>();
		// This is false only when input ended before any header line. With endReached set, that is
		// the normal end of the dump.
		if (!readPrimitiveProperties(properties)) {
			if (endReached) {
				return null;
			}
			signalError(SVNImportMessages.SVNDumpReader_7);
		}
		if(hasCustomProperties(properties)) {
			readCustomProperties(properties);
		}
		return properties;
	}

	private boolean hasCustomProperties(Map<String, String> properties) {
		// Only the presence of Prop-content-length matters. Its value is not used, and the block
		// is read up to PROPS-END.
		if(properties.get("Prop-content-length") != null) { //$NON-NLS-1$
			return true;
		}
		return false;
	}

	private boolean readPrimitiveProperties(Map<String, String> properties) throws IOException {
		boolean prop = false;
		String s;
		while((s = readLine()) != null && s.length() == 0)
			;
		if(s == null) {
			return prop;
		}
		do {
			int ix= s.indexOf(':');
			if (ix == -1) {
				signalError(NLS.bind(SVNImportMessages.SVNDumpReader_8, s));
			}
			String key= s.substring(0, ix);
			// ix + 2 skips the colon and the following space, so "Node-path: a/b" gives "a/b".
			String value= s.substring(ix + 2);
			properties.put(key, value);
			prop = true;
		} while((s = readLine()).length() > 0);
		return prop;
	}

	private void readCustomProperties(Map<String, String> properties) throws IOException {
		String key;
		// Each entry is "K n", n key bytes and a newline, then "V m", m value bytes and a newline.
		// For example, "K 8" is followed by "svn:date".
		while(!(key = readLine()).equals(PROPS_END)) {
			int keyLength = getKeyLength(key);
			String keyName = readCustomData(keyLength);
			String value = readLine();
			int valueLength = getValueLength(value);
			String valueValue = readCustomData(valueLength);
			properties.put(keyName, valueValue);
		}
	}

	private int getKeyLength(String line) throws IOException {
		// The length must be over 2 to hold "K " and at least one digit. substring(2) skips the
		// letter and the space, and negative lengths are rejected.
		if(line.length() > 2 && line.charAt(0) == 'K') {
			String length = line.substring(2);
			try {
				int len = Integer.parseInt(length);
				if(len >= 0) {
					return len;
				}
			} catch (NumberFormatException e) {
				//	generate an exception below...
			}
		}
		signalError(NLS.bind(SVNImportMessages.SVNDumpReader_9, line));
		return 0;
	}

	private int getValueLength(String line) throws IOException {
		if(line.length() > 2 && line.charAt(0) == 'V') {
			String length = line.substring(2);
			try {
				int len = Integer.parseInt(length);
				if(len >= 0) {
					return len;
				}
			} catch (NumberFormatException e) {
				//	generate an exception below...
			}
		}
		signalError(NLS.bind(SVNImportMessages.SVNDumpReader_10, line));
		return 0;
	}

	private String readCustomData(int length) throws IOException {
		int count = length; 
		// A zero-length key or value still has its terminating newline, which must be consumed.
		if(count <= 0) {
			//	empty line... deal...
			readEmptyLine(""); //$NON-NLS-1$
			return ""; //$NON-NLS-1$
		}
		//	read in chunks so that memory grows only with the data actually present
		byte[] buffer = new byte[Math.min(count, 8192)];
		ByteArrayOutputStream out = new ByteArrayOutputStream(buffer.length);
		int read = 0;
		do {
			read = stream.read(buffer, 0, Math.min(count, buffer.length));
			if(read == -1) {
				signalError(SVNImportMessages.SVNDumpReader_13);
				return null;
			}
			out.write(buffer, 0, read);
			count -= read;
		} while(count != 0);
		byte[] bytes = out.toByteArray();
		if(echo != null) {
			echo.customDataRead(bytes);
		}
		// The length counts bytes, so the full byte count is read before decoding as UTF-8, and
		// multi-byte characters are never split.
		String s = new String(bytes, DUMP_FILE_ENCODING);
		readEmptyLine(s);
		return s;
	}

	private void readEmptyLine(String s) throws IOException {
		int c = stream.read();
		if((char)c != '\n') {
			signalError(NLS.bind(SVNImportMessages.SVNDumpReader_14, s));
		}
		if(echo != null) {
			// The echo is told about the newline that ends custom data, as an empty line.
			echo.lineRead(new byte[0]);
		}
	}

	private void signalError(String s) throws IOException {
		throw new IOException(s);
	}

	/**
	 * Get a stream to read the contents of a file node. The returned stream is
	 * clean and read-only with the correct length.
	 * <p>
	 * For convenience, this will return null if the selected node has no contents.
	 * </p>
	 * @param node The id for the node to receive the contents of
	 * @return A clean, read-only stream to read a file node, or null
	 */
	public InputStream getContents(SVNFileNode node) {
		if (!node.hasFileContents())
			return null;
		
		// In this mode every file reads as the four bytes "temp", and the real content bytes are
		// left in the stream.
		if (DUMP_FILE_WITH_NO_CONTENTS)
			return new ByteArrayInputStream("temp".getBytes()); //$NON-NLS-1$

		final long length= node.getFileContentLength();
		Assert.isTrue(length >= 0, NLS.bind("The length for file {0} was {1}", node.getPath(), new Long(node.getFileContentLength()))); //$NON-NLS-1$
		// The returned stream shares the reader's stream. It must be read or closed before the
		// next readProperties call.
		return new ContainedFileInputStream(stream, length);
	}

	/**
	 * Read a single line from the underlying stream.
	 * <p>
	 * A line is a string of characters terminated by a LF (ascii 10) character.
	 * LF is not included as part of the string.
	 * </p>
	 * <p>
	 * If the underlying stream reaches EOF prior to finding the terminating LF then
	 * what ever lead in text has been found is considered to be a line. If EOF is found
	 * without any preceding text then end-of-file is true and <code>null</code> is returned.
	 * </p>
	 * @return The line of text, <code>null</code> if eof has been reached
	 * @exception IOException If any errors are detected
	 */
	private String readLine() throws IOException {
		if (endReached) {
			return null;
		}
		if (nextLine != null) {
			try {
				// Returns the pushed-back line once and clears it, whatever the caller does next.
				return nextLine;
			} finally {
				nextLine= null;
			}
		}
		
		ByteArrayOutputStream out= new ByteArrayOutputStream(256);

		int ch= -1;
		while ((ch = stream.read()) != 10 && ch != -1) {
			out.write(ch);
			// An overlong line is logged with its first 100 characters. Reading then stops as if
			// at end of input, so all later reads return null.
			if(out.size() > MAX_LINE_LENGTH) {
				IOException e= new IOException(NLS.bind(SVNImportMessages.SVNDumpReader_0, new Integer(MAX_LINE_LENGTH), out.toString().substring(0,100)));
				e.fillInStackTrace();
				StatusUtil.log(this, e);
				//	try to break out as fast as possible
				endReached= true;
				return null;
			}
		}

		//	eof reached?
		if(ch == -1) {
			// Also set when a last unterminated line is returned, so the following call returns
			// null.
			endReached = true;
			//	eof reached before reading any characters?
			if(out.size() == 0) {
				return null;
			}
		}
		final String s = new String(out.toByteArray(), DUMP_FILE_ENCODING);
		if(echo != null) {
			// The echo receives the line re-encoded, without its line feed.
			echo.lineRead(s.getBytes(DUMP_FILE_ENCODING));
		}
		return s;
	}

	/**
	 * Start reading this SVNDumpReader
	 * @param in The input stream, a buffer may be appropriate
	 * @throws java.io.IOException
	 */
	public void startRead(InputStream in) throws IOException {
		this.stream= in;
		this.version = readVersion();
		// Only versions 1 and 2 are accepted, and only version 2 carries a UUID line.
		if(version < 1 || version > 2) {
			throw new IOException(NLS.bind(SVNImportMessages.SVNDumpReader_15, new Integer(version)));			
		}
		if(version > 1) {
			readUUID();
		}
	}

	/**
	 * @return Returns the endReached.
	 */
	public boolean atEnd() {
		return endReached;
	}	

	/**
	 * Sets the writer that receives the data read.
	 * @param os
	 */
	public void setEcho(EchoWriter os) {
		echo = os;
	}

	/**
	 * Makes a quick dump file verification
	 * @param dumpFileName the path to the dump file
	 * @return the dump file status
	 */
	public static IStatus verifyDumpFile(String dumpFileName) {
		InputStream in= null;
		try {
			in= new BufferedInputStream(new FileInputStream(dumpFileName));
			SVNDumpReader r= new SVNDumpReader();
			// Only the version and UUID headers are checked, not the rest of the dump.
			r.startRead(in);
		}
		catch (FileNotFoundException e) {
			return new Status(IStatus.ERROR, "com.ibm.team.scm.client.importz.svn", 0, NLS.bind(SVNImportMessages.SVNDumpReader_16, dumpFileName), e); //$NON-NLS-1$
		} catch (IOException e) {
			return new Status(IStatus.ERROR, "com.ibm.team.scm.client.importz.svn", 0, e.getMessage(), e); //$NON-NLS-1$
		}
		finally {
			try {
				if (in != null)
					in.close();
			}
			catch (IOException e) {
				// Ignore
			}
		}
		return Status.OK_STATUS;
	}

}
