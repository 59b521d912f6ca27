package com.ibm.es.nuvo.crawler.util.archive;

import com.ibm.es.nuvo.crawler.adapter.AdapterException;
import com.ibm.es.nuvo.util.uri.FSURIUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.zip.GZIPInputStream;

public class ArchiveEntryContent {
	private static final String COPYRIGHT =
		"Exemplar Confidential OCO Source Materials "
			+ "5724-R21 © Copyright Exemplar Inc. "
			+ " 2006, 2007. "
			+ "  All Rights Reserved."
			+ " The source code for this program is not published or otherwise "
			+ "divested of its trade secrets, irrespective of what has been "
			+ "deposited with the U.S. Copyright Office.";

	/**
	 * Splits a URI into archive and entry; "file:/d/a.zip?ArchiveEntry=dir%2Fb.txt" gives archive
	 * "file:/d/a.zip" and entry "dir/b.txt".
	 */
	private static final String ARCHIVE_TAG = "?ArchiveEntry=";
	private final String archiveEntryName;
	private final String archiveFileURI;
	private final String archiveCharset;

	/**
	 * Return true if and only if there is an archiveEntryName in the URI.
	 * 
	 * @param originalUri
	 */
	public static boolean isArchiveFile(String originalUri) {
		// Matches the tag anywhere in the URI, whatever its extension; a null URI throws
		// NullPointerException.
		if (originalUri.contains(ARCHIVE_TAG)) {
			return true;
		} else {
			return false;
		}
	}

	public ArchiveEntryContent(String originalUri, String archiveCharset) throws AdapterException {
		if (originalUri.contains(ARCHIVE_TAG)) {
			// indexOf finds the first tag, so any later tag text stays inside the entry name.
			int startIndex = originalUri.indexOf(ARCHIVE_TAG);
			int endIndex = startIndex + ARCHIVE_TAG.length();

			archiveFileURI = originalUri.substring(0, startIndex);
			// Only the entry name is URL-decoded; the archive URI is kept as given.
			archiveEntryName = decode(originalUri.substring(endIndex));
			this.archiveCharset = archiveCharset;
		} else {
			throw new AdapterException("This uri " + originalUri + " was not an archive file.");
		}
	}

	private String decode(String encoded) {
		String retstr = encoded;
		try {
			// UTF-8 is always supported, so the catch never runs; a malformed % escape throws
			// IllegalArgumentException out of the constructor, and '+' becomes a space.
			retstr = URLDecoder.decode(encoded, "UTF-8");
		} catch (UnsupportedEncodingException ignore) {
			;
		}
		return retstr;
	}

	/**
	 * @return the content of the archive entry. If the archive type is not
	 *         supported, the content is an empty one.
	 * @throws AdapterException
	 */
	public com.ibm.es.nuvo.crawler.adapter.Content getArchiveContent() throws AdapterException {
		// create main content
		com.ibm.es.nuvo.crawler.adapter.SimpleContent parentContent = com.ibm.es.nuvo.crawler.adapter.SimpleBuilder
				.newContent();
		com.ibm.es.nuvo.crawler.adapter.SimpleContent entryContent = com.ibm.es.nuvo.crawler.adapter.SimpleBuilder
				.newContent();

		InputStream is = null;
		try {
			// init with main body
			parentContent.createBody(FSURIUtil.getFileObject(archiveFileURI));
			is = parentContent.getBody().getStream();

			// create a new archive
			ArchiveFile af = null;

			// Case-insensitive suffix test with no dot, so both "a.ZIP" and "a.tar.gz" are
			// recognised.
			String lcArchiveFileName = archiveFileURI.toLowerCase();

			if (lcArchiveFileName.endsWith("zip")) {
				af = new ZipFile(archiveFileURI, is);
			} else if (lcArchiveFileName.endsWith("tar")) {
				af = new TarFile(archiveFileURI, is);
			} else if (lcArchiveFileName.endsWith("tgz") || lcArchiveFileName.endsWith("tar.gz")) {
				// Gzip is unwrapped here and the result read as a plain tar.
				af = new TarFile(archiveFileURI, new GZIPInputStream(is));
			}

			// For an unrecognised suffix af stays null and the returned content has no body.
			if (af != null) {
				// Building the stream reads forward through the archive to the named entry.
				ArchiveEntryStream aes = new ArchiveEntryStream(af, archiveEntryName, archiveCharset);
				entryContent.createBody(aes, this.archiveEntryName);
			}
		} catch (IOException e) {
			// Every I/O failure reaches the caller as an AdapterException.
			throw new AdapterException(e);
		} finally {
			try {
				if (is != null)
					is.close();
			} catch (IOException ignore) {
			}
		}

		return entryContent;
	}

	// a stream that openes the archive and seeks the specified entry
	private static class ArchiveEntryStream extends InputStream {
		/**
		 * Owns the archive: close() releases both the entry stream and the whole archive.
		 */
		private final ArchiveFile archiveFile;
		private final InputStream stream;

		/**
		 * Creates a new instance positioned at the data of the named entry, whose name is read with the given
		 * charset. If the entry is not found, a read returns -1.
		 * 
		 * @param archiveFile
		 * @param entryName
		 * @param charset
		 * @throws IOException
		 */
		private ArchiveEntryStream(ArchiveFile archiveFile, String entryName, String charset) throws IOException {
			this.archiveFile = archiveFile;

			// search the entry by his name
			ArchiveEntry entry = null;

			// Linear scan that consumes entries; the first entry whose name equals entryName
			// exactly wins.
			while ((entry = archiveFile.getNextEntry(charset)) != null && !entryName.equals(entry.getName()))
				;

			// When no entry matches, stream is null and every read returns -1, so a missing entry
			// reads as empty.
			if (entry != null)
				stream = this.archiveFile.getInputStream();
			else
				stream = null;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.io.InputStream#read()
		 */
		public int read() throws IOException {
			// Single-byte read goes through the bulk read so both share one end-of-data path.
			byte[] b = new byte[1];
			int len;
			if ((len = read(b, 0, 1)) > 0) {
				// Masked to 0..255 so a 0xFF byte is not mistaken for end of stream (-1).
				return b[0] & 0xff;
			} else {
				return -1;
			}
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.io.InputStream#read(byte[], int, int)
		 */
		public int read(byte[] b, int off, int len) throws IOException {
			if (b == null) {
				throw new NullPointerException();
			} else if (off < 0 || len < 0 || off + len > b.length) {
				throw new IndexOutOfBoundsException();
			} else {
				if (stream != null)
					return stream.read(b, off, len);
				else
					return -1;
			}
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.io.InputStream#close()
		 */
		public void close() throws IOException {
			// Close errors are swallowed so the archive is still closed after the entry stream
			// fails to close.
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException ignore) {
				}
			}
			if (archiveFile != null) {
				try {
					archiveFile.close();
				} catch (IOException ignore) {
				}
			}
		}
	}

}
