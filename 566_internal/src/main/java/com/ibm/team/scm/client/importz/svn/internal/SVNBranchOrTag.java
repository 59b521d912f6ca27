package com.ibm.team.scm.client.importz.svn.internal;

import com.ibm.team.filesystem.rcp.ui.internal.util.PathUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Assert;

public class SVNBranchOrTag {

	public static class CopyRecord {
		private final String sourcePath;
		private final long sourceRevision;
		private final String targetPath;
		private final long targetRevision;
		
		public CopyRecord(String sourcePath, long sourceRevision, String targetPath, long targetRevision) {
			this.sourcePath = sourcePath;
			this.sourceRevision = sourceRevision;
			this.targetPath = targetPath;
			this.targetRevision = targetRevision;
		}
		public String getSourcePath() {
			return sourcePath;
		}
		public long getSourceRevision() {
			return sourceRevision;
		}
		public String getTargetPath() {
			return targetPath;
		}
		public void write(PrintStream out) {
			out.println(sourcePath);
			out.println(sourceRevision);
			out.println(targetPath);
			out.println(targetRevision);
		}
		/**
		 * Hashes only the target path, which equals also compares, so equal records always hash
		 * alike.
		 */
		@Override
		public int hashCode() {
			return targetPath.hashCode();
		}
		@Override
		public boolean equals(Object o) {
			if (o == this) {
				return true;
			}
			if (o instanceof CopyRecord) {
				CopyRecord other = (CopyRecord) o;
				return other.sourcePath.equals(sourcePath) && other.sourceRevision == sourceRevision && other.targetPath.equals(targetPath) && other.targetRevision == targetRevision;
			}
			return false;
		}
		@Override
		public String toString() {
			return "Copy from revision " + sourceRevision + " of '" + sourcePath + "' to '" + targetPath + "'";
		}
		public long getTargetRevision() {
			return targetRevision;
		}
	}
	
	private final String tagPath;
	private List<CopyRecord> copies = new ArrayList<CopyRecord>(1);
	private final SVNProjectRepository projectRepository;
	/**
	 * Encodes three states: -1 means no baseline yet, a value below -1 is the negated revision of
	 * an approximate baseline, and a non-negative value is an exact baseline revision.
	 */
	private long baselineRevision = -1;
	private long lastAccessRevision = -1;

	private final static String PARTIAL_TAG_SUFFIX = " (partial)";
	private final static String APPROXIMATE_TAG_SUFFIX = " (approximate)";
	private final static String  BRANCH_BASELINE_PREFIX = "Base of ";
	
	public SVNBranchOrTag(SVNProjectRepository projectRepository, String tagPath, String sourcePath, long sourceRevision, String targetPath, long targetRevision) {
		this(projectRepository, tagPath);
		copies.add(new CopyRecord(sourcePath, sourceRevision, targetPath, targetRevision));
		lastAccessRevision = targetRevision;
	}

	private SVNBranchOrTag(SVNProjectRepository projectRepository, String tagPath, List<CopyRecord> copies, long baselineRevision, long lastAccessRevision) {
		this(projectRepository, tagPath);
		this.copies = copies;
		this.baselineRevision = baselineRevision;
		this.lastAccessRevision = lastAccessRevision;
	}
	
	public SVNBranchOrTag(SVNProjectRepository projectRepository, String tagPath) {
		Assert.isNotNull(tagPath);
		this.projectRepository = projectRepository;
		this.tagPath = tagPath;
	}
	
	@Override
	public int hashCode() {
		return projectRepository.hashCode() ^ tagPath.hashCode();
	}
	
	/**
	 * Identity is the repository plus the tag path; copies and revisions are ignored.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if (o instanceof SVNBranchOrTag) {
			SVNBranchOrTag other = (SVNBranchOrTag) o;
			return other.projectRepository.equals(projectRepository) && PathUtils.isPathsEquals(other.getTargetPath(), tagPath);
		}
		return false;
	}

	public String getTagName() {
		return SVNProjectRepository.getBranchOrTagName(tagPath);
	}

	public String getTagOrBranchSegment() {
		return SVNProjectRepository.getTypeIdentifier(tagPath);
	}

	/**
	 * Converts the given path in this branch or tag to the matching path
	 * in the trunk of the project (relative to the root of the repository).
	 * @param path a path expected to be within this branch or tag
	 * @return the matching path or <code>null</code> if the path is not in this branch or tag
	 */
	public String getTrunkPath(String path) {
		// The result is the project root, then the trunk segment, then the path relative to this
		// tag.
		String targetPath = getTargetPath();
		if (PathUtils.isParentFolder(targetPath, path)) {
			String relativePath = PathUtils.getRelativePath(targetPath, path);
			return PathUtils.appendPath(PathUtils.appendPath(getRootPath(), SVNProjectRepository.TRUNK_SEGMENT), relativePath);
		}
		return null;
	}
	
	/**
	 * Return the repository path for this tag
	 * @return the repository path for this tag
	 */
	public String getTargetPath() {
		return tagPath;
	}

	/**
	 * Return whether the given path is contained in this tag
	 * @param path the path
	 * @return whether the given path is contained in this tag
	 */
	public boolean containsPath(String path) {
		return PathUtils.isParentFolder(getTargetPath(), path);
	}
	
	/**
	 * Return the location of the root of the project
	 * @return the location of the root of the project
	 */
	public String getRootPath() {
		return projectRepository.getRootPath();
	}

	/**
	 * Return the path of this tag relative to the root of the project
	 * @return the path of this tag relative to the root of the project
	 */
	public String getRootRelativePath() {
		return PathUtils.getRelativePath(getRootPath(), getTargetPath());
	}
	
	/**
	 * Line order must match load: tag path, baseline, last access revision, copy count, then four
	 * lines per copy. The baseline goes through getBaselineRevision, so an approximate baseline is
	 * saved as -1 and a full copy saves its derived source revision.
	 */
	public void write(PrintStream out) {
		out.println(tagPath);
		out.println(getBaselineRevision());
		out.println(lastAccessRevision);
		out.println(copies.size());
		for (CopyRecord copy : copies) {
			copy.write(out);
		}
	}
	
	public static SVNBranchOrTag load(SVNProjectRepository projectRepository, BufferedReader reader) throws IOException {
		String tagPath = reader.readLine();
		// A missing or blank first line means there are no more entries and yields null.
		if (tagPath == null || tagPath.trim().length() == 0)
			return null;
		String baselineString = reader.readLine();
		// A missing or non-numeric line throws NumberFormatException.
		long baselineRevision = Long.parseLong(baselineString);
		String accessString = reader.readLine();
		long accessRevision = Long.parseLong(accessString);
		String countString = reader.readLine();
		int copyCount = Integer.parseInt(countString);
		List<CopyRecord> copies = new ArrayList<CopyRecord>(copyCount);
		for (int i = 0; i < copyCount; i++) {
			CopyRecord record = loadCopyRecord(reader);
			copies.add(record);
		}
		// Tag paths are normalized here on load, but not in the public constructors.
		return new SVNBranchOrTag(projectRepository, SVNProjectRepository.normalizePath(tagPath), copies, baselineRevision, accessRevision);
	}
	
	private static CopyRecord loadCopyRecord(BufferedReader reader) throws IOException {
		String sourcePath = reader.readLine();
		String sourceRevisionString = reader.readLine();
		String targetPath = reader.readLine();
		String targetRevisionString = reader.readLine();
		long sourceRevision = Long.parseLong(sourceRevisionString);
		long targetRevision = Long.parseLong(targetRevisionString);
		return new CopyRecord(sourcePath, sourceRevision, targetPath, targetRevision);
	}

	public void addChildCopy(String sourcePath, long sourceRevision, String targetPath, long targetRevision) {
		copies.add(new CopyRecord(sourcePath, sourceRevision, targetPath, targetRevision));
		// The last access revision follows the most recently added copy.
		setLastAccessRevision(targetRevision);
	}
	
	public List<CopyRecord> getCopies() {
		return copies;
	}

	public SVNProjectRepository getProjectRepository() {
		return projectRepository;
	}

	/**
	 * Checks only copies made at or before this revision. A missing source or target node, or a
	 * target changed since its copy, leaves the baseline unchanged. A source changed since its
	 * copy also records an approximate baseline, once. When every such copy still matches, this
	 * revision becomes the exact baseline, so later revisions may move it forward. Full copies are
	 * skipped because their baseline comes from the copy's source revision.
	 */
	public void updateForRevision(long revision, SVNRevisionTree tree) {
		if (!isFullCopy()) {
			boolean canBaseline = false;
			for (CopyRecord cr : copies) {
				if (cr.getTargetRevision() <= revision) {
					String sourcePath = cr.getSourcePath();
					SVNTreeNode sourceNode = tree.getNode(sourcePath);
					if (sourceNode == null)
						return;
					if (sourceNode.getRevision() > cr.getSourceRevision()) {
						if (baselineRevision == -1) {
							// mark the fact that there is an approximate baseline
							// around this revision plus the baseline marker
							baselineRevision = -1 * revision;
						}
						return;
					}
					SVNTreeNode targetNode = tree.getNode(cr.getTargetPath());
					if (targetNode == null || targetNode.getRevision() > cr.getTargetRevision())
						return;
					canBaseline = true;
				}
			}
			if (canBaseline) {
				baselineRevision = revision;
			}
		}
	}

	public long getBaselineRevision() {
		// A full copy with no recorded baseline takes the source revision of its first copy.
		if (baselineRevision == -1L && isFullCopy()) {
			return copies.get(0).getSourceRevision();
		} else if (baselineRevision < 0) {
			return -1;
		} else {
			return baselineRevision;
		}
	}
	
	public long getApproximateBaseline() {
		// Only values below -1 are approximate markers; -1 and exact baselines give 0.
		if (baselineRevision < -1) {
			return -1 * baselineRevision;
		}
		return 0;
	}

	/**
	 * Applies when any copy source maps into the component or contains a mapped path.
	 */
	public boolean shouldBeAppliedTo(ISVN2ComponentPathMapping componentMapping) {
		if (isFullCopy()) {
			if (componentMapping.getComponentRelativePath(copies.get(0).getSourcePath()) != null) {
				return true;
			}
		}
		for (CopyRecord copy : copies) {
			if (componentMapping.getComponentRelativePath(copy.getSourcePath()) != null) {
				return true;
			}
			if (componentMapping.hasPathContainedIn(copy.getSourcePath())) {
				return true;
			}
		}
		return false;
	}

	public String getBaselineName(ISVN2ComponentPathMapping componentMapping) {
		long br = getBaselineRevision();
		boolean approximate;
		// With no baseline at all, getApproximateBaseline gives 0, so the name ends in ": 0
		// (approximate)".
		if (br > 0) {
			approximate = false;
		} else {
			br = getApproximateBaseline();
			approximate = true;
		}
		// For example, a branch named b1 with baseline 120 becomes "Base of b1: 120", plus "
		// (partial)" if the tag is not clean. getTagName(String) and getBaseRevision parse this
		// format back.
		String baselineName = getTagName() + ": " + br;
		if (getTagOrBranchSegment().equals(SVNProjectRepository.BRANCHES_SEGMENT)) {
			baselineName = BRANCH_BASELINE_PREFIX + baselineName;
		}
		if (approximate) {
			baselineName += APPROXIMATE_TAG_SUFFIX;
		} else if  (!isCleanTag(componentMapping)) {
			baselineName += PARTIAL_TAG_SUFFIX;
		}
		return baselineName;
	}

	public String getTypeName() {
		String tagOrBranchSegment = getTagOrBranchSegment();
		if (tagOrBranchSegment.equals(SVNProjectRepository.BRANCHES_SEGMENT)) {
			return SVNImportMessages.SVNBranchOrTag_5;
		} else if (tagOrBranchSegment.equals(SVNProjectRepository.TAGS_SEGMENT)) {
			return SVNImportMessages.SVNBranchOrTag_6;
		} else {
			return SVNImportMessages.SVNBranchOrTag_7;
		}
	}

	/**
	 * A copy taken from a revision later than the baseline makes the tag partial if it touches the
	 * component. With no baseline, getBaselineRevision is -1, so every such copy counts.
	 */
	public boolean isCleanTag(ISVN2ComponentPathMapping componentMapping) {
		for (CopyRecord copy : copies) {
			if (copy.getSourceRevision() > getBaselineRevision()) {
				if (componentMapping.getComponentRelativePath(copy.getSourcePath()) != null || componentMapping.hasPathContainedIn(copy.getSourcePath())) {
					return false;
				}
			}
		}
		return true;
	}

	public boolean isFullCopy() {
		if (copies.isEmpty())
			return false;
		// A full copy is one whose first copy targets the tag path itself rather than a subfolder.
		if (PathUtils.getRelativePath(getTargetPath(), copies.get(0).getTargetPath()).length() == 0) {
			return true;
		}
		return false;
	}
	
	public static String getTagName(String name) {
		if (name == null || name.length() <= 0)
			return null;
		if (name.startsWith(BRANCH_BASELINE_PREFIX)) {
			name = name.substring(BRANCH_BASELINE_PREFIX.length());
		}
		// The revision follows the last colon, so a tag name that contains colons still parses.
		int index = name.lastIndexOf(':');
		if (index != -1) {
			return name.substring(0, index);
		}
		return null;
	}
	
	public static boolean isBaseOfBranchOrTag(String baselineName) {
		if (getTagName(baselineName) != null)
			return true;
		return false;
	}
	
	public static boolean isApproximateBaseline(String baselineName) {
		if (baselineName.indexOf(APPROXIMATE_TAG_SUFFIX) != -1)
			return true;
		return false;
	}

	public static String getTagPathSubsequence(String name) {
		String firstSegment;
		if (name.startsWith(BRANCH_BASELINE_PREFIX)) {
			firstSegment = SVNProjectRepository.BRANCHES_SEGMENT; 
		} else {
			// Any name without the branch prefix is taken to be a tag.
			firstSegment = SVNProjectRepository.TAGS_SEGMENT;
		}
		return firstSegment + "/" + getTagName(name);
	}
	
	public static long getBaseRevision(String name) {
		// Reads the number after the last colon, up to the first space. For example, "Base of b1:
		// 120 (partial)" gives 120. Text that is not a number gives -1.
		int index = name.lastIndexOf(':');
		if (index != -1) {
			name = name.substring(index + 1).trim();
			index = name.indexOf(' ');
			if (index != -1) {
				name = name.substring(0, index).trim();
			}
			try {
				return Long.parseLong(name);
			} catch (NumberFormatException e) {
				return -1;
			}
		}
		return -1;
	}

	/**
	 * Return whether this tag contains a copy that matches the
	 * given source and target arguments.
	 * @param copyFromPath the copy from path
	 * @param copyFromRevision the copy from revision
	 * @param path the target path of the copy
	 * @return whether this tag contains a matching copy
	 */
	public boolean hasCopyMatching(String copyFromPath, long copyFromRevision, String path) {
		for (CopyRecord copy : copies) {
			if (copy.getSourcePath().equals(copyFromPath) && copy.getSourceRevision() == copyFromRevision) {
				if (copy.getTargetPath().equals(path)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Return whether the change represented by the given node is contained in the baseline
	 * @param fileNode the file node
	 * @return whether the change represented by the given node is contained in the baseline
	 */
	public boolean isChangeIncludedInBaseline(SVNFileNode fileNode) {
		// Requires a copy included in the baseline whose source path, source revision, target path
		// and target revision all match the node.
		if (fileNode.getCopyFromRevision() <= getBaselineRevision()) {
			for (CopyRecord cr : copies) {
				if (isIncludedInBaseline(cr)) {
					if (cr.getSourcePath().equals(fileNode.getCopyFromPath()) && cr.getSourceRevision() == fileNode.getCopyFromRevision()) {
						if (cr.getTargetPath().equals(fileNode.getPath()) && cr.getTargetRevision() == fileNode.getRevision().getIntId()) {
							return true;
						}
					}
				}
 			}
		}
		return false;
	}
	
	/**
	 * Return <code>true</code> when this tag has a copy record whose source path
	 * is a parent of the given path and is included in this branch's baseline.
	 * @param path a path
	 * @return <code>true</code> when this tag has a copy record whose source path
	 * is a parent of the given path and is included in this branch's baseline.
	 */
	public boolean isDescendantOfBaselinedPath(String path) {
		for (CopyRecord cr : copies) {
			if (isIncludedInBaseline(cr)) {
				if (PathUtils.isParentFolder(cr.getSourcePath(), path)) {
					return true;
				}
			}
		}
		return false;
	}

	private boolean isIncludedInBaseline(CopyRecord cr) {
		// The first copy of a full copy defines the baseline, so it is always included.
		if (isFullCopy() && copies.get(0) == cr) {
			return true;
		}
		if (cr.getTargetRevision() <= getBaselineRevision()) {
			return true;
		}
		return false;
	}

	public void setLastAccessRevision(long lastAccessRevision) {
		this.lastAccessRevision = lastAccessRevision;
	}
	
	public long getLastAccessRevision() {
		return lastAccessRevision;
	}

	public String getFullBranchOrTagPath(String trunkPath) {
		String rootPath = SVNProjectRepository.getRootPath(trunkPath);
		String relativePath = PathUtils.getRelativePath(rootPath, trunkPath);
		// The path must lie under the trunk folder of its root; what follows trunk is appended to
		// the tag path.
		Assert.isTrue(PathUtils.getFirstSegment(relativePath).equals(SVNProjectRepository.TRUNK_SEGMENT));
		return PathUtils.appendPath(getTargetPath(), PathUtils.getRelativePath(SVNProjectRepository.TRUNK_SEGMENT, relativePath));
	}
	
}
