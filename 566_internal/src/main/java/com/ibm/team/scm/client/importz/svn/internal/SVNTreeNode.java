/*
 * Records the revision each node of a path-keyed file and folder tree was last set to, starting at
 * -1. Subclasses supply cloning and whatever else they store in a stream. loadFrom reads a file
 * flag, the path and the revision, builds an SVNTreeFile or SVNTreeFolder from the flag, and then
 * hands the same stream to that node's initialize for its own data.
 */
package com.ibm.team.scm.client.importz.svn.internal;

import com.ibm.team.filesystem.rcp.ui.internal.util.PathUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.eclipse.core.runtime.Assert;

public abstract class SVNTreeNode {

	/**
	 * -1 marks a revision that was never set; setRevision rejects it and any other negative value
	 * through Assert.
	 */
	private long revision = -1L;
	private final String path;

	public SVNTreeNode(String path) {
		this.path = path;
	}

	public SVNTreeNode(String path, long revision) {
		this(path);
		this.revision = revision;
	}

	public String getPath() {
		return path;
	}

	public void setRevision(long id) {
		Assert.isTrue(id >= 0);
		this.revision = id;
	}

	public abstract SVNTreeNode makeClone();

	/**
	 * The base version only stores the revision; contentChange has no effect at this level.
	 */
	protected void change(long revision, boolean contentChange) {
		setRevision(revision);
	}

	/**
	 * The root, given as either "" or "/", has an empty name instead of a base name.
	 */
	public String getName() {
		if (path.length() == 0 || path.equals("/"))
			return "";

		return PathUtils.getBaseName(path);
	}

	public long getRevision() {
		return revision;
	}

	@Override
	public String toString() {
		return new StringBuilder("Node: ").append(getPath()).append(" ").append(getRevision()).toString(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public void writeTo(final DataOutputStream dos) throws IOException {

		// Writes the UTF path and then the revision, the same order loadFrom reads them in after
		// its leading boolean.
		dos.writeUTF(path);
		dos.writeLong(revision);
	}

	public static SVNTreeNode loadFrom(final DataInputStream dis) throws IOException {

		final boolean isFile = dis.readBoolean();
		String path = dis.readUTF();
		long revision = dis.readLong();
		SVNTreeNode node;
		if (isFile) {
			node = new SVNTreeFile(path, revision);
		} else {
			node = new SVNTreeFolder(path, revision);
		}
		node.initialize(dis);
		return node;
	}

	protected abstract void initialize(DataInputStream dis) throws IOException;

	@Override
	public boolean equals(Object o) {
		if (o == this)
			return true;

		if (o instanceof SVNTreeNode) {
			SVNTreeNode other = (SVNTreeNode) o;
			if (!other.getPath().equals(getPath()))
				return false;

			if (other.getRevision() != getRevision())
				return false;

			return true;
		}

		return false;
	}

	@Override
	public int hashCode() {
		// Hashes the path alone, so nodes that equals accepts always share a hash; one path at two
		// revisions collides but compares unequal.
		return getPath().hashCode();
	}

	public boolean isFile() {
		return false;
	}

}
