package com.ibm.es.nuvo.crawler.util.archive;

import java.io.IOException;
import java.io.InputStream;

public class ArchiveFileDescriptor {
	private static final String COPYRIGHT =
		"Exemplar Confidential OCO Source Materials "
			+ "5724-R21 © Copyright Exemplar Inc. "
			+ " 2006, 2007. "
			+ "  All Rights Reserved."
			+ " The source code for this program is not published or otherwise "
			+ "divested of its trade secrets, irrespective of what has been "
			+ "deposited with the U.S. Copyright Office.";

	private final String type;
	/**
	 * Must have a no-argument constructor reachable from this package, because newInstance relies
	 * on it.
	 */
	private final Class<? extends ArchiveFile> clazz;
	
	public ArchiveFileDescriptor(String type, Class<? extends ArchiveFile> clazz) {
		this.type= type;
		this.clazz= clazz;
	}

	public String getType() {
		return type;
	}
	
	/**
	 * Creates a new instance containing an opened stream. See {@link ArchiveFile}.
	 * @param input an opened input stream.
	 * @throws IOException if the archive file cannot be created or opened.
	 */
	public ArchiveFile createArchiveFile(String filename, String mimetype, InputStream input) throws IOException {
		try {
			// Reflection failures become IOException with only the message, so callers handle a
			// single exception type.
			ArchiveFile file= clazz.newInstance();
			// init runs before open so type, name and mime type are set when the stream is
			// attached.
			file.init(type, filename, mimetype);
			file.open(input);
			return file;
		} catch (IOException e) {
			throw e;
		} catch (IllegalAccessException e) {
			throw new IOException(e.getMessage());
		} catch (InstantiationException e) {
			throw new IOException(e.getMessage());
		}
	}
}
