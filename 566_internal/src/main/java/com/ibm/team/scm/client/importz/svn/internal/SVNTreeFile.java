/*
 * Adds an archive path and file properties to a tree node, keeps the archive path in step with
 * content changes, and serializes both for the disk-backed tree map. Revision snapshots are made
 * by cloning.
 */
package com.ibm.team.scm.client.importz.svn.internal;

import com.ibm.team.filesystem.common.FileLineDelimiter;
import com.ibm.team.scm.client.importz.IFileProperties;
import com.ibm.team.scm.client.importz.spi.FileProperties;
import com.ibm.team.scm.client.importz.spi.LogCache;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 *
 * Represents a file at a point in time. Corresponds to an SVNFileNode.
 *
 */
public class SVNTreeFile extends SVNTreeNode {

	/**
	 * Created on first use and shared: every new file starts with this same instance until its
	 * properties are replaced.
	 */
	private static FileProperties defaultProperties;

	public static FileProperties getDefaultFileProperties() {
		if (defaultProperties == null) {
			defaultProperties = new FileProperties(FileLineDelimiter.LINE_DELIMITER_NONE, "text/plain", null, false); //$NON-NLS-1$
		}
		return defaultProperties;
	}

	private FileProperties fileProperties;

	private String archivePath;

	/**
	 * The archive path is derived from this path and revision when the file is built.
	 */
	public SVNTreeFile(String name, long revision) {
		super(name, revision);
		fileProperties = getDefaultFileProperties();
		cacheArchivePath();
	}

	public String getArchivePath() {
		return archivePath;
	}

	protected void change(long revision, boolean contentChange) {
		super.change(revision, contentChange);
		// If content has changed, the current archive path is no longer valid.
		if (contentChange) {
			cacheArchivePath();
		}
	}

	private void cacheArchivePath() {
		archivePath = LogCache.getCachedFileName(getPath(), Long.toString(getRevision()));
	}

	protected void setArchivePath(String archivePath) {
		this.archivePath = archivePath;
	}

	public IFileProperties getFileProperties() {
		return fileProperties;
	}

	public void updateFileProperties(SVNFileNode fileNode) {
		fileProperties = fileNode.updateProperties(fileProperties);
	}

	/**
	 * Layout: a true flag, the base node fields, the archive path, then the properties. initialize
	 * reads only the last two, so the flag and base fields must already have been consumed.
	 */
	public void writeTo(DataOutputStream dos) throws IOException {
		dos.writeBoolean(true); // isFile
		super.writeTo(dos);
		dos.writeUTF(archivePath);
		fileProperties.writeTo(dos);
	}

	protected void initialize(DataInputStream dis) throws IOException {
		archivePath = dis.readUTF();
		fileProperties = FileProperties.loadFrom(dis);
	}

	public boolean isFile() {
		return true;
	}

	/**
	 * The clone shares the properties object with the original.
	 */
	public SVNTreeNode makeClone() {
		SVNTreeFile clone = new SVNTreeFile(getPath(), getRevision());
		clone.fileProperties = fileProperties;
		clone.archivePath = archivePath;
		return clone;
	}

	public void setProperties(IFileProperties properties) {
		this.fileProperties = (FileProperties) properties;
	}
}
