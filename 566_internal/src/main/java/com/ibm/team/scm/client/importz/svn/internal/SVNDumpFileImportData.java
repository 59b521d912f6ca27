/*
 * Holds the settings and derived state for importing an SVN dump archive: the dump file name,
 * component mapping, starting baseline, revision bounds and flags, plus the repository structure
 * rebuilt from the archive. The repository structure arrives through setRepositoryFolders, either
 * directly or via ensureRepositoryStructureAvailable. When a non-approximate starting baseline is
 * set, setRepositoryFolders collects into targetTags the branches or tags that match it, and
 * getAssociatedBranchOrTag and getUnbaselinedCopies search only those. Setting either the baseline
 * or the component mapping moves the mapping from the trunk segment to the baseline's tag path
 * once both are present, so those two setters work in either order.
 */
package com.ibm.team.scm.client.importz.svn.internal;

import com.ibm.team.scm.client.importz.internal.utils.DebugUtils;
import com.ibm.team.scm.client.importz.spi.ImportData;
import com.ibm.team.scm.common.IBaseline;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * Data needed to import an SVNDumpFile into a workspace.
 */
public class SVNDumpFileImportData extends ImportData {

	private String dumpFileName;
	private SVNRepositoryStructure repositoryFolders;
	private ISVN2ComponentPathMapping componentMapping;
	private File changeLogFile;
	private IBaseline baseline;
	/**
	 * Filled only by setRepositoryFolders and never cleared, so each further call can add more
	 * matches; adding the same object twice keeps one entry.
	 */
	private Collection<SVNBranchOrTag> targetTags = new HashSet<SVNBranchOrTag>();
	/**
	 * Stays -1 unless set, and getBaseRevision returns it only when no baseline is set.
	 */
	private long startAtRevision = -1;
	private boolean trackAllFolders;
	private boolean provideInitialState;
	private long endAfterRevision;
	private boolean createIncrementalBaselines;

	/**
	 * Leaves the dump file name null, so SVNDumpFileImporter skips converting a dump for this
	 * data.
	 */
	public SVNDumpFileImportData(ISVN2ComponentPathMapping componentMapping) {
		this(null, componentMapping);
	}

	public SVNDumpFileImportData(String dumpFileName, ISVN2ComponentPathMapping componentMapping) {
		this.dumpFileName = dumpFileName;
		this.componentMapping = componentMapping;
	}

	public String getDumpFileName() {
		return dumpFileName;
	}

	public void setRepositoryFolders(SVNRepositoryStructure repositoryFolders) {
		this.repositoryFolders = repositoryFolders;
		// The check goes through getStartingBaseline, so an approximate baseline selects no target
		// tags even though the baseline field is set.
		if (getStartingBaseline() != null) {
			String tagName = SVNBranchOrTag.getTagName(baseline.getName());
			Collection<SVNProjectRepository> projectRepositories = repositoryFolders.getProjectRepositories();
			for (SVNProjectRepository projectRepository : projectRepositories) {
				List<SVNBranchOrTag> bots = projectRepository.getBranchesAndTags();
				for (SVNBranchOrTag branchOrTag : bots) {
					// Both the tag name and the baseline revision must agree; the revision is
					// parsed from the baseline name by getBaseRevision, not taken from
					// startAtRevision.
					if (branchOrTag.getTagName().equals(tagName) && branchOrTag.getBaselineRevision() == getBaseRevision()) {
						this.targetTags.add(branchOrTag);
					}
				}
			}
		}
	}

	public SVNRepositoryStructure getRepositoryStructure() {
		return this.repositoryFolders;
	}

	public ISVN2ComponentPathMapping getComponentMapping() {
		return this.componentMapping;
	}

	public void setChangeLogFile(File changeLogFile) {
		this.changeLogFile = changeLogFile;
	}

	public File getChangeLogFile() {
		return this.changeLogFile;
	}

	public void setComponentMapping(ISVN2ComponentPathMapping componentMapping) {
		this.componentMapping = componentMapping;
		adjustPaths();
	}

	/**
	 * Does nothing until both a mapping and a baseline are present.
	 */
	private void adjustPaths() {
		if (this.componentMapping != null && this.baseline != null) {
			this.componentMapping.moveToBranchOrTag(SVNProjectRepository.TRUNK_SEGMENT, SVNBranchOrTag.getTagPathSubsequence(this.baseline.getName()));
		}
	}

	public void setStartingBaseline(IBaseline baseline) {
		this.baseline = baseline;
		adjustPaths();
	}

	public IBaseline getStartingBaseline() {
		// Returns null both when no baseline is set and when its name marks it as approximate.
		if (this.baseline != null && !SVNBranchOrTag.isApproximateBaseline(this.baseline.getName())) {
			return this.baseline;
		}
		return null;
	}

	public long getBaseRevision() {
		// Reads the raw field, so even an approximate baseline wins over startAtRevision; for
		// example, with a baseline set and startAtRevision 100, the result comes from the baseline
		// name and 100 is ignored.
		if (this.baseline != null) {
			return SVNBranchOrTag.getBaseRevision(this.baseline.getName());
		}
		return this.startAtRevision;
	}

	public SVNBranchOrTag getAssociatedBranchOrTag(SVNFileNode fileNode) {
		// Returns the first match in HashSet order, which is unspecified if several branches or
		// tags match the same node.
		for (SVNBranchOrTag bot : this.targetTags) {
			if (bot.hasCopyMatching(fileNode.getCopyFromPath(), fileNode.getCopyFromRevision(), fileNode.getPath())) {
				return bot;
			}
		}
		return null;
	}

	public Set<String> getUnbaselinedCopies() {
		Set<String> result = new HashSet<String>();
		long rev = getBaseRevision();
		for (SVNBranchOrTag bot : this.targetTags) {
			List<SVNBranchOrTag.CopyRecord> copies = bot.getCopies();
			for (SVNBranchOrTag.CopyRecord copyRecord : copies) {
				// Only copies from revisions later than the base revision count; with base 50, a
				// copy from revision 60 adds its source path, while one from revision 50 does not.
				if (copyRecord.getSourceRevision() > rev) {
					result.add(copyRecord.getSourcePath());
				}
			}
		}
		return result;
	}
	
	public SVNRepositoryTree getRepositoryTree() {
		if (this.repositoryFolders != null) {
			return this.repositoryFolders.getTree();
		}
		return null;
	}

	public void ensureRepositoryStructureAvailable(IProgressMonitor monitor) throws IOException {
		// Does nothing once a structure is present, so the archive is read at most once per
		// structure.
		if (this.repositoryFolders == null) {
			boolean closeArchive = false;
			try {
				if (monitor != null) {
					monitor.subTask(SVNImportMessages.SVNImportData_0);
				}
				// The archive is closed afterwards only when this call reports that it opened it,
				// leaving an already-open archive open for its owner.
				closeArchive = internalOpenArchive(null);
				// May be null when the archive has no branches-and-tags entry; a missing tree, by
				// contrast, is an error.
				List<SVNProjectRepository> bots = extractBranchesAnTags();
				SVNRepositoryTree tree = extractRepositoryTree();
				if (tree == null) {
					throw new IOException(NLS.bind(SVNImportMessages.SVNImportData_1, getArchiveFile().getAbsolutePath()));
				}
				// Going through the setter also selects the target tags for the starting baseline.
				setRepositoryFolders(new SVNRepositoryStructure(tree, bots, this.trackAllFolders));
			} finally {
				if (closeArchive) {
					closeArchive();
				}
			}
		}
	}

	private SVNRepositoryTree extractRepositoryTree() throws IOException {
		// The tree entry's stream is copied to a temp file because SVNRepositoryTree is built from
		// a file.
		InputStream inputStream = getArchiveInputStream(SVNDump2ArchiverConverter.SVN_RESPOSITORY_TREE_FILENAME);
		File tempFile = DebugUtils.createTempFile("tree"); //$NON-NLS-1$
		try {
			writeToFile(inputStream, tempFile);
			return new SVNRepositoryTree(tempFile);
		} finally {
			try {
				inputStream.close();
			} catch (IOException e) {
				// Ignore
			}
		}
	}

	/**
	 * Copies in 1024-byte chunks until end of stream, then closes the output and, even if that
	 * close fails, the input; close errors are ignored.
	 */
	private void writeToFile(InputStream in, File tempFile) throws IOException {
		OutputStream out = new BufferedOutputStream(new FileOutputStream(tempFile));
		try {
			byte [] buffer = new byte[1024];
			int length;
			while ((length = in.read(buffer)) != -1) {
				if (length > 0) {
					out.write(buffer, 0, length);
				}
			}
		} finally {
			try {
				out.close();
			} catch (IOException e) {
				// Ignore
			} finally {
				try {
					in.close();
				} catch (IOException e) {
					// Ignore
				}
			}
		}
	}

	private List<SVNProjectRepository> extractBranchesAnTags() throws IOException {
		// Returns null when the archive has no such entry.
		if (hasArchivedContentFor(SVNDump2ArchiverConverter.SVN_RESPOSITORY_BRANCHES_AND_TAGS_FILENAME)) {
			InputStream inputStream = getArchiveInputStream(SVNDump2ArchiverConverter.SVN_RESPOSITORY_BRANCHES_AND_TAGS_FILENAME);
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
				return SVNRepositoryStructure.loadProjectRepositories(reader);
			} finally {
				try {
					inputStream.close();
				} catch (IOException e) {
					// Ignore
				}
			}
		}
		return null;
	}

	public void setStartAtRevision(long startAtRevision) {
		this.startAtRevision = startAtRevision;
	}

	public boolean isTrackAllFolders() {
		return this.trackAllFolders;
	}

	public void setTrackAllFolders(boolean trackAllFolders) {
		this.trackAllFolders = trackAllFolders;
	}

	public Collection<SVNBranchOrTag> getTargetTags() {
		return this.targetTags;
	}

	public boolean isProvideInitialState() {
		return this.provideInitialState;
	}

	public void setProvideInitialState(boolean provideInitialState) {
		this.provideInitialState = provideInitialState;
	}

	public void setEndAfterRevision(long endAfterRevision) {
		this.endAfterRevision = endAfterRevision;
	}

	public long getEndAfterRevision() {
		return this.endAfterRevision;
	}

	public void setCreateIncrementalBaselines(boolean createIncrementalBaselines) {
		this.createIncrementalBaselines = createIncrementalBaselines;
	}

	public boolean isCreateIncrementalBaselines() {
		return this.createIncrementalBaselines;
	}

}
