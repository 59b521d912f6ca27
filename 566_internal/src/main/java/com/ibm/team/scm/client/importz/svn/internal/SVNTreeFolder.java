/*
 * Folder node holding child names and ignore patterns, with serialization for the disk-backed map
 * and cloning for revision snapshots.
 */
package com.ibm.team.scm.client.importz.svn.internal;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.Assert;

public class SVNTreeFolder extends SVNTreeNode {

	private Set<String> children;

	private String ignorePatterns;

	public SVNTreeFolder(String path) {
		super(path);
		this.children = new HashSet<String>();
	}

	public SVNTreeFolder(String path, long revision) {
		super(path, revision);
		this.children = new HashSet<String>();
	}

	/**
	 * Two nulls or the same reference count as no change; null against non-null counts as a
	 * change; otherwise the strings are compared by value.
	 */
	public boolean isIgnorePatternChange(String ignorePattern) {
		if (ignorePattern == this.ignorePatterns) {
			return false;
		} else if (ignorePattern != null && this.ignorePatterns == null) {
			return true;
		} else if (ignorePattern == null && this.ignorePatterns != null) {
			return true;
		}
		return !ignorePattern.equals(this.ignorePatterns);
	}

	public String getIgnorePatterns() {
		return this.ignorePatterns;
	}

	public void setIgnorePatterns(String updatedIgnorePatterns) {
		this.ignorePatterns = updatedIgnorePatterns;
	}

	public boolean hasChild(String segment) {
		Assert.isTrue(segment != null && segment.length() > 0);
		return children.contains(segment);
	}

	/**
	 * Returns the live set, so a caller's changes alter this folder.
	 */
	public Set<String> getChildren() {
		return children;
	}

	public void addChild(String name) {
		children.add(name);
	}

	public void removeChild(String name) {
		children.remove(name);
	}

	/**
	 * Layout: a false flag, the base node fields, the patterns, the child count, then each name.
	 * Null patterns are written as an empty string and read back as null.
	 */
	public void writeTo(DataOutputStream dos) throws IOException {
		dos.writeBoolean(false); // isFile
		super.writeTo(dos);
		if (this.ignorePatterns == null) {
			dos.writeUTF(""); //$NON-NLS-1$
		} else {
			dos.writeUTF(this.ignorePatterns);
		}
		dos.writeInt(children.size());
		for (String name : children) {
			dos.writeUTF(name);
		}
	}

	protected void initialize(DataInputStream dis) throws IOException {
		this.ignorePatterns = dis.readUTF();
		if (this.ignorePatterns.length() == 0) {
			this.ignorePatterns = null;
		}
		int childCount = dis.readInt();
		for (int i = 0; i < childCount; i++) {
			children.add(dis.readUTF());
		}
	}

	/**
	 * Copies the child set so a snapshot is unaffected by later adds and removes on the live
	 * folder.
	 */
	public SVNTreeNode makeClone() {
		SVNTreeFolder clone = new SVNTreeFolder(getPath(), getRevision());
		clone.ignorePatterns = ignorePatterns;
		clone.children.addAll(children);
		return clone;
	}

}
