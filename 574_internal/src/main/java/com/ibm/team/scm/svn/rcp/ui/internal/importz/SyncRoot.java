/*
 * Holds the working state for syncing one SVN root path. Every editor and reporter it creates
 * works on one shared RevisionTree, and the path mapping turns root-relative paths into
 * component-relative ones. isContentChange compares a newly received file with the tree's current
 * copy to decide whether its bytes changed. dispose releases the tree.
 */
package com.ibm.team.scm.svn.rcp.ui.internal.importz;

import com.ibm.team.filesystem.rcp.ui.internal.util.PathUtils;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.importz.svn.internal.ISVN2ComponentPathMapping;
import com.ibm.team.scm.svn.rcp.ui.internal.Activator;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.eclipse.core.runtime.SubMonitor;
import org.tmatesoft.svn.core.io.ISVNEditor;
import org.tmatesoft.svn.core.io.ISVNReporterBaton;

public class SyncRoot {

	public static final boolean DEBUG = Activator.DEBUG_IMPORT;
	private final ISVN2ComponentPathMapping mapping;
	/**
	 * Package-visible and shared by every Editor and Reporter this root creates.
	 */
	final RevisionTree tree = new RevisionTree();
	private final String rootPath;

	public String getRootPath() {
		return rootPath;
	}

	public SyncRoot(ISVN2ComponentPathMapping mapping, String rootPath) {
		this.mapping = mapping;
		this.rootPath = rootPath;
	}

	public ISVNEditor createEditor(SubMonitor progress) {
		return new Editor(tree, progress);
	}

	public ISVNReporterBaton createReporter(long revision, SubMonitor progress) {
		return new Reporter(tree, revision, progress);
	}

	/**
	 * The editor must be one returned by createEditor; any other ISVNEditor fails the cast with
	 * ClassCastException.
	 */
	public List<SVNChange> getChanges(ISVNEditor editor) {
		return ((Editor)editor).getChanges();
	}

	public RevisionTree getTree() {
		return tree;
	}

	/**
	 * path is relative to rootPath and is joined onto it before the mapping is consulted.
	 */
	public String getComponentRelativePath(String path) {
		return mapping.getComponentRelativePath(PathUtils.appendPath(rootPath, path));
	}

	public void dispose() {
		tree.dispose();
	}

	public boolean isContentChange(String path, File newFile) throws TeamRepositoryException {
		File currentFile = tree.getCurrentFileFor(path);
		// A missing current copy, a missing new file, or differing lengths all count as a change
		// without any content being read. Only equal-length pairs that both exist are compared
		// byte by byte.
		if (currentFile == null || !currentFile.exists() || !newFile.exists() || currentFile.length() != newFile.length()) {
			return true;
		}
		return !filesEqual(currentFile, newFile);
	}

	private boolean filesEqual(File file1, File file2) throws TeamRepositoryException {
		InputStream in1 = null;
		InputStream in2 = null;
		try {
			in1 = new BufferedInputStream(new FileInputStream(file1));
			in2 = new BufferedInputStream(new FileInputStream(file2));
			return streamsEqual(in1, in2);
		} catch (IOException e) {
			throw new TeamRepositoryException(e);
		} finally {
			if (in1 != null) {
				try {
					in1.close();
				} catch (IOException e) {
					// ignore
				}
			}
			if (in2 != null) {
				try {
					in2.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
	}

	private boolean streamsEqual(InputStream in1, InputStream in2) throws IOException {
		int b1 = in1.read();
		int b2 = in2.read();
		// Stops at the first differing byte or when either stream ends. The files are equal only
		// if both streams reach -1 together. For example, "ab" against "abc" ends with -1 against
		// 'c', which gives false.
		while (b1 != -1 && b2 != -1 && b1 == b2) {
			b1 = in1.read();
			b2 = in2.read();
		}
		if (b1 == b2) {
			return true;
		} else {
			return false;
		}
	}

	public String getFullPath(SVNChange change) {
		return PathUtils.appendPath(getRootPath(), change.getPath());
	}
}
