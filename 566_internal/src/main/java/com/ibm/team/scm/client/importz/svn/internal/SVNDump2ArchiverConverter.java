package com.ibm.team.scm.client.importz.svn.internal;

import com.ibm.team.filesystem.rcp.ui.internal.util.PathUtils;
import com.ibm.team.internal.repository.rcp.tar.TarEntry;
import com.ibm.team.internal.repository.rcp.tar.TarOutputStream;
import com.ibm.team.scm.client.importz.internal.utils.DebugUtils;
import com.ibm.team.scm.client.importz.spi.LogCache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Reads the SVN 'svndump' format and creates compressed..
 * <ul>
 * <li>An archive containing contents for last revision of interesting files and folders.</li>
 * <li>A log file (SVN_REVISIONS_LOG_FILENAME), gzipped and stored in archive.</li>
 * <li>A compressed tree file (SVN_RESPOSITORY_TREE_FILENAME), stored in archive.</li>
 * <li>A list of branches and tags with their seems-to-be baseline revision (SVN_RESPOSITORY_BRANCHES_AND_TAGS_FILENAME), stored in
 * archive.</li>
 * <li>A list of subtrees of the original source that were copied from another revision (and therefore must have been baselined),
 * stored in archive.</li>
 * </ul>
 * The data is stored in a TAR archive.
 */
public class SVNDump2ArchiverConverter extends SVNDumpProcessor implements SVNDumpReader.EchoWriter {

	/** File name used for archiving the log */
	public static final String SVN_REVISIONS_LOG_FILENAME = "revisions.txt.gz"; //$NON-NLS-1$
	/** File name used for archiving the tree */
	public static final String SVN_RESPOSITORY_TREE_FILENAME = "tree.gz"; //$NON-NLS-1$
	/** File name used for archiving the list of branches/tags */
	public static final String SVN_RESPOSITORY_BRANCHES_AND_TAGS_FILENAME = "branches.txt.gz"; //$NON-NLS-1$
	/** File name used for archiving the list of 'interesting' subtrees */
	public static final String SVN_SUBTREES_OF_INTEREST_FILENAME = "subtrees.txt.gz"; //$NON-NLS-1$
	private static final String FILE_NAME = "svnRevisions"; //$NON-NLS-1$

	/** Buffered echo stream */
	private BufferedOutputStream echoStream;
	/** Temp file used to store the log */
	private File tempLogFile;

	/** Record of subtrees of interest */
	private CopyFromPreviousSubtrees subtreesOfInterest = new CopyFromPreviousSubtrees();

	/** Record of SVN repository structure */
	private SVNRepositoryStructure repositoryFolders;
	private final File archiveFile;
	private TarOutputStream tarStream;
	private final boolean trackAllFolders;

	/**
	 * The archive file is not created here; the first call to addTarEntry creates it, so a run
	 * that adds no entry leaves no archive file.
	 */
	public SVNDump2ArchiverConverter(File archiveFile, boolean trackAllFolders) {
		this.archiveFile = archiveFile;
		this.trackAllFolders = trackAllFolders;
	}

	/**
	 * Reads the whole dump with 100 progress units; the dump stream is always closed, and a
	 * failing close is ignored so it cannot hide an error from reading.
	 */
	public void createArchive(String dumpFileName, IProgressMonitor monitor) throws FileNotFoundException, IOException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		progress.setTaskName(SVNImportMessages.SVNDump2ArchiverConverter_0);
		InputStream stream = new BufferedInputStream(new FileInputStream(new File(dumpFileName)));
		try {
			read(stream, progress);
		} finally {
			try {
				stream.close();
			} catch (IOException e) {
				// Ignore
			}
		}
	}

	@Override
	public void initialize() throws IOException {
		super.initialize();
		// Every line and data block the reader consumes is echoed into the temp log file, which is
		// archived and read a second time by calculateBranchAndTagBaselines.
		getReader().setEcho(this);
		tempLogFile = DebugUtils.createTempFile(FILE_NAME);
		this.echoStream = new BufferedOutputStream(new FileOutputStream(tempLogFile));
		File treeFile = DebugUtils.createTempFile("tree"); //$NON-NLS-1$
		// The tree is backed by a temp file that archiveRepositoryTree later stores in the archive
		// as-is.
		this.repositoryFolders = new SVNRepositoryStructure(new SVNRepositoryTree(treeFile), null, trackAllFolders);
	}

	@Override
	protected void endRead(SubMonitor monitor) throws IOException {
		super.endRead(monitor);

		// Without an echo stream, initialize did not run, so there is no log or tree to archive.
		if (echoStream == null) {
			return;
		}

		try {
			// The log must be closed, and so flushed, before it is copied into the archive and
			// reread by the validator; buffered bytes would otherwise be lost.
			echoStream.close();
		} catch (IOException e) {
			// Ignore
		}
		// Mode 420 is octal 0644 and type flag 48 is '0', a regular file in tar; the other entries
		// use the same header values.
		TarEntry entry = new TarEntry(SVN_REVISIONS_LOG_FILENAME, 420L, 0L, 0L, 0L, 0L, (byte) 48, "", "", "", 0L, 0L, 0L, 0L); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		addTarEntry(entry, new BufferedInputStream(new FileInputStream(this.tempLogFile)));

		// Write out the SVN Tree with branch and tags identified
		if (DebugUtils.DEBUG_LOG_FILES) {
			File tempFile = DebugUtils.createTempFile("branches"); //$NON-NLS-1$
			PrintStream stream = new PrintStream(new BufferedOutputStream(new FileOutputStream(tempFile)));
			try {
				this.repositoryFolders.writeProjectRepositories(stream);
			} finally {
				stream.close();
			}
		}

		// Must run before archiveBranchesAndTags, which writes the baselines computed here, and
		// before the temp log is deleted.
		calculateBranchAndTagBaselines(monitor);

		//Archive the list of branches and tags
		archiveBranchesAndTags();
		archiveRepositoryTree();
		archiveSubtreesOfInterest();

		// The log is deleted last because the baseline calculation rereads it.
		DebugUtils.deleteTempFile(this.tempLogFile);
	}

	@Override
	protected void handleClose() {
		// The tar stream is closed here, not in endRead, so it stays open for all entries; the
		// tree is closed again after archiveRepositoryTree.
		closeTarStream();
		this.repositoryFolders.getTree().close();
	}

	/**
	 * Locate the parent SVN path from which the branch or tag was copied.
	 * @param monitor
	 *
	 * @throws IOException
	 */
	private void calculateBranchAndTagBaselines(SubMonitor monitor) throws IOException {
		/* Identify branches and tags and their seem-to-be baseline revisions, and record them  */
		Collection<SVNProjectRepository> projectRepositories = this.repositoryFolders.getProjectRepositories();
		// With no project repositories the validator is skipped, but an empty branches entry is
		// still archived.
		if (projectRepositories.isEmpty()) {
			if (Activator.DEBUG_BRANCHES) {
				// We didn't see any of the top level repository paths created, do nothing
				System.out.println("No branches were recorded"); //$NON-NLS-1$
			}
			return;
		}
		monitor.setTaskName(SVNImportMessages.SVNDump2ArchiverConverter_1);
		SVNBranchValidator validator = new SVNBranchValidator(this.subtreesOfInterest, projectRepositories);
		InputStream stream = null;
		try {
			stream = new BufferedInputStream(new FileInputStream(this.tempLogFile));
			validator.read(stream, monitor);
		} finally {
			try {
				stream.close();
			} catch (IOException e) {
				// Ignore
			}
		}

		if (Activator.DEBUG_BRANCHES) {
			this.repositoryFolders.writeProjectRepositories(System.out);
		}
	}

	private void archiveBranchesAndTags() throws IOException {
		File tempFile = DebugUtils.createTempFile("branches"); //$NON-NLS-1$
		try {
			PrintStream stream = new PrintStream(new BufferedOutputStream(new FileOutputStream(tempFile)));
			try {
				this.repositoryFolders.writeProjectRepositories(stream);
			} finally {
				stream.close();
			}
			TarEntry entry = new TarEntry(SVN_RESPOSITORY_BRANCHES_AND_TAGS_FILENAME, 420L, 0L, 0L, 0L, 0L, (byte) 48, "", "", "", 0L, 0L, 0L, 0L); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			addTarEntry(entry, new BufferedInputStream(new FileInputStream(tempFile)));
		} finally {
			DebugUtils.deleteTempFile(tempFile);
		}
	}

	private void archiveRepositoryTree() throws IOException {
		// The tree is closed first so its file is complete before it is copied into the archive.
		this.repositoryFolders.getTree().close();
		File file = this.repositoryFolders.getTree().getFile();
		TarEntry entry = new TarEntry(SVN_RESPOSITORY_TREE_FILENAME, 420L, 0L, 0L, 0L, 0L, (byte) 48, "", "", "", 0L, 0L, 0L, 0L); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		addTarEntry(entry, new BufferedInputStream(new FileInputStream(file)));
	}

	private void archiveSubtreesOfInterest() throws IOException {
		// With no recorded subtrees no entry is written, so readers must accept an archive without
		// this entry.
		if (this.subtreesOfInterest.isEmpty())
			return;
		File tempFile = DebugUtils.createTempFile("trees"); //$NON-NLS-1$
		try {
			PrintStream stream = new PrintStream(new BufferedOutputStream(new FileOutputStream(tempFile)));
			try {
				this.subtreesOfInterest.write(stream);
			} finally {
				stream.close();
			}
			TarEntry entry = new TarEntry(SVN_SUBTREES_OF_INTEREST_FILENAME, 420L, 0L, 0L, 0L, 0L, (byte) 48, "", "", "", 0L, 0L, 0L, 0L); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			addTarEntry(entry, new BufferedInputStream(new FileInputStream(tempFile)));
		} finally {
			DebugUtils.deleteTempFile(tempFile);
		}
	}

	@Override
	protected void handleRevision(SVNRevisionNode revision) throws IOException {
		// Record the tree structure of last revision
		List<SVNFileNode> nodes = revision.getNodes();
		if (nodes == null) {
			return;
		}

		// All nodes are handled before the structure is updated with the revision.
		for (int i = 0; i < nodes.size(); i++) {
			SVNFileNode fileNode = nodes.get(i);
			handleNode(revision, fileNode);
		}

		this.repositoryFolders.update(revision);
	}

	/**
	 * Access the content for the node and process it
	 *
	 * @param revision
	 *            the revision node
	 * @param fileNode
	 *            a non-delete node in the revision
	 */
	private void handleNode(SVNRevisionNode revision, SVNFileNode fileNode) {
		String copyFromPath = fileNode.getCopyFromPath();
		if (copyFromPath != null) {
			long fromRev = fileNode.getCopyFromRevision();
			long id = revision.getIntId();
			// A copy from the immediately preceding revision is recorded only when
			// isParentFolder(copyFromPath, path) holds. A copy from any older revision is always
			// recorded. For example, in revision 12 a copy from 11 is checked, while a copy from 7
			// is recorded directly.
			if (id - 1 == fromRev) {
				/* The node was copied from the previous revision.
				 * Only copies from a parent folder of the node's path are recorded.*/
				String path = fileNode.getPath();
				if (PathUtils.isParentFolder(copyFromPath, path)) {
					recordCopyFromOldRevision(id, copyFromPath, fromRev);
				}
			} else {
				recordCopyFromOldRevision(id, copyFromPath, fromRev);
			}
		}
	}

	private void recordCopyFromOldRevision(long revision, String copyFromPath, long copyFromRevision) {
		this.subtreesOfInterest.recordCopy(revision, copyFromPath, copyFromRevision);
	}

	@Override
	public void customDataRead(byte[] bytes) throws IOException {
		if (this.echoStream != null) {
			this.echoStream.write(bytes);
		}
	}

	@Override
	public void lineRead(byte[] bytes) throws IOException {
		if (this.echoStream != null) {
			// The '\n' is always written, so an empty line still becomes one line in the log.
			if (bytes.length > 0) {
				this.echoStream.write(bytes);
			}
			this.echoStream.write('\n');
		}
	}

	@Override
	protected void readContent(SVNFileNode node) throws IOException {
		// Only nodes with file contents and a non-null stream become archive entries.
		if (node.hasFileContents()) {
			InputStream contents = getReader().getContents(node);
			if (contents != null) {
				setContents(node, contents);
			}
		}
	}

	private void setContents(SVNFileNode node, InputStream contents) throws IOException {
		String revision = node.getRevision().getIdString();
		String path = node.getPath();
		if (path != null) {
			long timestamp = node.getRevision().getTimestamp();
			// The entry name comes from the path and revision id, so readers can find it with the
			// same LogCache call.
			String filename = LogCache.getCachedFileName(path, revision);
			TarEntry entry = getTarEntry(filename, timestamp, node.getFileContentLength());
			addTarEntry(entry, contents);
		} else {
			// A node without a path is not archived, but its stream is still closed.
			contents.close();
		}
	}

	protected void addTarEntry(TarEntry entry, InputStream contents) throws IOException {
		if (this.tarStream == null) {
			/* We don't open the tar stream until we absolutely know we need it.
			 * An example is the 'revisions' arciving..*/
			createTarStream(this.archiveFile);
		}
		// Every entry is gzip-filtered, which is why the fixed entry names end in .gz.
		this.tarStream.putNextEntry(entry, contents, TarOutputStream.gzipFilter);
	}

	private void createTarStream(File file) throws IOException {
		try {
			// If the tar stream cannot be opened, the file is deleted so no empty archive remains.
			file.createNewFile();
			this.tarStream = new TarOutputStream(file);
		} finally {
			if (this.tarStream == null) {
				file.delete();
			}
		}
	}

	private void closeTarStream() {
		try {
			if (this.tarStream != null) {
				this.tarStream.close();
			}
		} catch (IOException e) {
			// Ignore
		}
	}

	/**
	 * Null until initialize has run.
	 */
	public SVNRepositoryStructure getRepositoryFolders() {
		return repositoryFolders;
	}

	@Override
	protected boolean isCurrentRevision(String path, long revision) {
		// This converter never answers this question; any call throws.
		throw new UnsupportedOperationException();
	}

}
