/*
 * Maps a file name and MIME type to a descriptor naming the archive type and the ArchiveFile class
 * to instantiate, or returns null when the file is not treated as an archive.
 */
package com.ibm.es.nuvo.crawler.util.archive;

public class ArchiveFileRegistory {
	private static final String COPYRIGHT =
		"Exemplar Confidential OCO Source Materials "
		+ "5724-R21 © Copyright Exemplar Inc. "
		+ " 2006, 2007. "
		+ "  All Rights Reserved."
		+ " The source code for this program is not published or otherwise "
		+ "divested of its trade secrets, irrespective of what has been "
		+ "deposited with the U.S. Copyright Office.";
	
	public ArchiveFileDescriptor getArchiveFileDescriptor(String filename, String mimetype) {
		// Any text MIME type, such as text/plain, is rejected before the name is looked at.
		if (mimetype != null && mimetype.startsWith("text")) {
			return null;
		}
		if (filename == null) {
			return null;
		}
		// Suffix matching ignores case, so Backup.TGZ yields a tgz descriptor; each call builds a
		// new descriptor.
		filename= filename.toLowerCase();
		if (filename.endsWith(".tar")) {
			return new ArchiveFileDescriptor("tar", TarFile.class);
		}
		if (filename.endsWith(".tar.gz") || filename.endsWith(".tgz")) {
			return new ArchiveFileDescriptor("tgz", TgzFile.class);
		}
		if (filename.endsWith(".zip")) {
			return new ArchiveFileDescriptor("zip", ZipFile.class);
		}
		return null;
	}
}
