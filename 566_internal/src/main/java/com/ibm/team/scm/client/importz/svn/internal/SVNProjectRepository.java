/*
 * Tracks one Subversion-style project, identified by the folder above its trunk, branches and tags
 * folders, together with the branches and tags created under it while revision history is
 * replayed. Static helpers split a path at the first trunk, branches or tags segment to get the
 * project root, the label name and path, and the path relative to the project.
 * handleBranchOrTagChange runs once per changed node and sorts each plain add or copy by where its
 * source and target lie. New labels go into a map keyed by normalized label path, copies are
 * attached to existing labels, and copied folders are mirrored into the repository tree under
 * their trunk location. write and load persist the root and the labels in the same line order.
 */
package com.ibm.team.scm.client.importz.svn.internal;

import com.ibm.team.filesystem.rcp.ui.internal.util.PathUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.Assert;
import org.eclipse.osgi.util.NLS;

public class SVNProjectRepository {

	/**
	 * Folder names come from system properties read once at class load, so changing a property
	 * later has no effect here.
	 */
	public final static String TRUNK_SEGMENT = System.getProperty("jazz.svn.import.folder.trunk", "trunk");
	public final static String BRANCHES_SEGMENT = System.getProperty("jazz.svn.import.folder.branches", "branches");
	public final static String TAGS_SEGMENT = System.getProperty("jazz.svn.import.folder.tags", "tags");
	/**
	 * Depth to which addSubtree mirrors the children of a copied folder. A non-numeric property
	 * value falls back to 1, while zero or negative values are kept and act like 1, since the
	 * first level of children is added regardless of depth.
	 */
	public static final int BRANCH_LEVELS;
	
	static {
		String num = System.getProperty("jazz.svn.import.branch.levels", "1");
		int value = 1;
		try {
			value = Integer.parseInt(num);
		} catch (NumberFormatException e) {
			// leave as default
		}
		BRANCH_LEVELS = value;
	}

	/**
	 * The three names enter the pattern unquoted, so any regular expression syntax in the property
	 * values is read as such. The pattern is not anchored to slashes: find() returns the leftmost
	 * occurrence of any of the three texts anywhere in a path.
	 */
	private final static String SEGMENT_PATTERN_STRING = "("+TRUNK_SEGMENT+"|"+BRANCHES_SEGMENT+"|"+TAGS_SEGMENT+")";
	private final static Pattern SEGMENT_PATTERN = Pattern.compile(SEGMENT_PATTERN_STRING);

	/**
	 * Only the last path segment is compared, and it must equal the trunk name exactly.
	 */
	public static boolean isTrunkFolder(String path) {
		return (PathUtils.getBaseName(path).equals(TRUNK_SEGMENT));
	}
	
	public static boolean isBranchesOrTagsFolder(String path) {
		return isTagOrBranchSegment(PathUtils.getBaseName(path));
	}

	/**
	 * The Eclipse Assert throws unless the path ends in the trunk segment. The project root is the
	 * text before the first segment match, e.g. 'proj/trunk' gives 'proj'.
	 */
	public static SVNProjectRepository createForTrunkPath(String path) {
		Assert.isTrue(isTrunkFolder(path));
		String parentFolderPath = getRootPath(path);
		return new SVNProjectRepository(parentFolderPath);
	}
	
	/**
	 * Returns whichever of the three names appears first in the path, e.g. 'proj/tags/v1' gives
	 * 'tags', or null when none appears.
	 */
	public static String getTypeIdentifier(String path) {
		Matcher matcher = SEGMENT_PATTERN.matcher(path);
		if (matcher.find()) {
			return matcher.group(1);
		}
		return null;
	}
	
	/**
	 * Trace for 'proj/branches/b1/src': the match ends at index 13, start skips the slash to 14
	 * and the next slash is at 16, so the name is 'b1'. A trunk match, or a path that ends right
	 * after the segment, gives null.
	 */
	public static String getBranchOrTagName(String path) {
		Matcher matcher = SEGMENT_PATTERN.matcher(path);
		if (matcher.find()) {
			String id = matcher.group(1);
			if (id != null && (id.equals(TAGS_SEGMENT) || id.equals(BRANCHES_SEGMENT))) {
				int start = matcher.end(1)+1; // need to have a slash after the type identifier
				if (start < path.length()) {
					int slashIndex = path.indexOf("/", start+1);
					String name;
					// With no later slash the name runs to the end of the path.
					if (slashIndex == -1) {
						name = path.substring(start);
					} else {
						name = path.substring(start, slashIndex);	
					}
					if (name.length() > 0) {
						return name;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Same scan as getBranchOrTagName, but returns the path up to the end of the label name, e.g.
	 * 'proj/branches/b1/src' gives 'proj/branches/b1'. A path that ends inside the name is
	 * returned whole. This is the key form that getBranchOrTag looks up.
	 */
	public static String getBranchOrTagPath(String path) {
		Matcher matcher = SEGMENT_PATTERN.matcher(path);
		if (matcher.find()) {
			String id = matcher.group(1);
			if (id != null && (id.equals(TAGS_SEGMENT) || id.equals(BRANCHES_SEGMENT))) {
				// found type identifier (tags or branches)
				int start = matcher.end(1)+1; // need to have a slash after the type identifier
				if (start < path.length()) {
					// find proceeding slash
					int slashIndex = path.indexOf("/", start+1);
					if (slashIndex == -1) {
						return path;
					} else {
						return path.substring(0, slashIndex);	
					}
				}
			}
		}
		return null;
	}

	/**
	 * Strips everything up to the label or trunk folder. 'proj/branches/b1/src' gives 'src' and
	 * 'proj/trunk/src/a' gives 'src/a', while 'proj/branches/b1' and 'proj/trunk' give the empty
	 * string. Null means no segment matched, or a branches or tags segment had nothing after it.
	 */
	public static String getProjectRelativePath(String path) {
		Matcher matcher = SEGMENT_PATTERN.matcher(path);
		if (matcher.find()) {
			String id = matcher.group(1);
			if (id != null) {
				if (id.equals(TAGS_SEGMENT) || id.equals(BRANCHES_SEGMENT)) {
					// label type found
					int start = matcher.end(1)+1; // need to have a slash after the type identifier
					if (start < path.length()) {
						// find proceeding slash
						int slashIndex = path.indexOf("/", start+1);
						if (slashIndex == -1 || slashIndex == path.length()-1) {
							return "";
						}
						return path.substring(slashIndex+1);
					}
				} else if (id.equals(TRUNK_SEGMENT)) {
					// trunk found
					int start = matcher.end(1)+1; // need to have a slash after the trunk identifier
					// Trace for 'proj/trunk/': start is 11 and the length is 11, so the empty
					// string is returned rather than calling substring(11).
					if (start >= path.length()-1) {
						return "";
					}
					return path.substring(start);
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns the text before the first segment match, without its trailing slash.
	 * 'proj/trunk/src' gives 'proj', a path that starts with a segment gives the empty string, and
	 * null means no segment is present.
	 */
	public static String getRootPath(String path) {
		Matcher matcher = SEGMENT_PATTERN.matcher(path);
		if (matcher.find()) {
			int end = matcher.start(1);
			if (end == 0) {
				return "";
			}
			if (end > 1) {
				if (path.charAt(end-1) == '/') {
					end = end-1;
				}
			}
			return path.substring(0, end);
		} 
		return null;
	}
	
	public static String getNormalizedRootPath(String path) {
		String rootPath = getRootPath(path);
		if (rootPath != null) {
			return normalizePath(rootPath);
		}
		return null;
	}
	
	/**
	 * Root and label paths are stored in this normalized form so that string comparisons and map
	 * keys line up.
	 */
	public static String normalizePath(String rootPath) {
		return PathUtils.normalizePath(rootPath, false, false);
	}

	/**
	 * Reads the layout written by write: the root path line, a line with the label count, then
	 * that many label records read by SVNBranchOrTag.load. A missing or non-numeric count line
	 * makes Integer.parseInt throw NumberFormatException.
	 */
	public static SVNProjectRepository load(BufferedReader reader) throws IOException {
		String rootPath = reader.readLine();
		String countString = reader.readLine();
		int count = Integer.parseInt(countString);
		SVNProjectRepository projectRepository = new SVNProjectRepository(rootPath);
		for (int i = 0; i < count; i++) {
			SVNBranchOrTag bot = SVNBranchOrTag.load(projectRepository, reader);
			projectRepository.recordTag(bot);
		}
		return projectRepository;
	}

	private final String rootPath;
	/**
	 * Labels keyed by their target path; a second label recorded under the same key replaces the
	 * first. Because it is a HashMap, write and the list getters return labels in no set order.
	 */
	private final Map<String, SVNBranchOrTag> branchesAndTags = new HashMap<String, SVNBranchOrTag>();

	/**
	 * The root is normalized here, and equals and hashCode rely on that form.
	 */
	public SVNProjectRepository(String rootPath) {
		this.rootPath = normalizePath(rootPath);
	}
	
	public String getRootPath() {
		return rootPath;
	}
	
	/**
	 * True only for paths below the root whose first segment after it is the branches or tags
	 * name. For example, root 'proj' and path 'proj/tags/v1' give the relative path 'tags/v1',
	 * whose first segment is 'tags'. The root itself gives an empty relative path and false.
	 */
	public boolean isInTagsOrBranches(String path) {
		if (!containsPath(path)) {
			return false;
		}
		String relativePath = PathUtils.getRelativePath(rootPath, path);
		if (relativePath.equals("")) {
			return false;
		}
		String firstSegment = PathUtils.getFirstSegment(relativePath);
		if (firstSegment == null) {
			return false;
		}
		return isTagOrBranchSegment(firstSegment);
	}
	
	/**
	 * Same steps as isInTagsOrBranches, but the first segment after the root must be the trunk
	 * name.
	 */
	public boolean isInTrunk(String path) {
		if (!containsPath(path)) {
			return false;
		}
		String relativePath = PathUtils.getRelativePath(rootPath, path);
		if (relativePath.equals("")) {
			return false;
		}
		String firstSegment = PathUtils.getFirstSegment(relativePath);
		if (firstSegment == null) {
			return false;
		}
		return firstSegment.equals(TRUNK_SEGMENT);
	}
	
	public boolean containsPath(String path) {
		return PathUtils.isParentFolder(rootPath, path);
	}

	/*
	 * Check if this repository cares about a change to the given path and revision.
	 * @return true if the change was accessing this project, false otherwise
	 */
	public boolean handleBranchOrTagChange(final SVNRevisionNode revision, SVNFileNode fileNode, SVNRepositoryTree repositoryTree) {
		boolean handled = false;
		String path = fileNode.getPath();
		String copyFromPath = fileNode.getCopyFromPath();
		// Without copy information the node is a plain add. Either it starts a new label folder
		// directly under a branches or tags folder of this root, or it falls inside a label
		// already tracked.
		if (copyFromPath == null) {
			// Check if this is an add at the trunk of a branch or tag
			SVNBranchOrTag branchOrTag = getBranchOrTag(path);
			if (branchOrTag == null) {
				String parentFolderPath = PathUtils.getParentFolderPath(path);
				// E.g. adding 'proj/branches/b2' has the parent 'proj/branches', whose base name
				// is the branches segment, so tracking starts with no copy source.
				if (isBranchesOrTagsFolder(parentFolderPath) && containsPath(path)) {
					// we have a new branch or tag, start tracking it
					createBranchOrTag(path);
					handled = true;
				}
			} else {
				// We have an add back to the trunk so update the repository
				branchOrTag.setLastAccessRevision(revision.getIntId());
				// The label path is mapped back to its trunk location. Only folders are mirrored
				// into the tree, and only when their parent folder is already there, so parents
				// must have been added in an earlier step.
				String trunkPath = branchOrTag.getTrunkPath(path);
				if (trunkPath != null && !fileNode.isFile()) {
					String parentPath = PathUtils.getParentFolderPath(trunkPath);
					SVNRepositoryFolder parent = repositoryTree.getFolder(parentPath);
					if (parent != null) {
						repositoryTree.addFolder(trunkPath, revision.getAuthor(), null);
						
					} else {
						if (Activator.DEBUG_BRANCHES) {
							System.out.println(NLS.bind("Revision {0}: Could not place add of folder ''{1}'' back to the trunk as indicated by tag at ''{2}''", new Object[] {revision.getIdString(), path, branchOrTag.getTargetPath()}));
						}
					}
				} else {
					if (trunkPath == null && Activator.DEBUG_BRANCHES) {
						System.out.println(NLS.bind("Revision {0}: Could not place add of folder ''{1}'' back to the trunk as indicated by tag at ''{2}''", new Object[] {revision.getIdString(), path, branchOrTag.getTargetPath()}));
					}
				}
				// Any path inside a tracked label counts as handled, even when it could not be
				// placed under the trunk.
				handled = true;
			}
		} else {
			// There is copy information for this node
			handled = handleCopy(revision, fileNode, repositoryTree, path, copyFromPath, fileNode.getCopyFromRevision(), revision.getIntId());
		}
		return handled;
	}
	
	/*
	 * Handle a copy that refers to a path in this repository.
	 * @return true if the copy should be added to the repository, false otherwise.
	 */
	private boolean handleCopy(SVNRevisionNode revisionNode, SVNFileNode fileNode, SVNRepositoryTree repositoryTree,
			String targetPath, String sourcePath, long copyFromRevision, long revision) {
		// With both ends inside this root the copy is sorted by its source. Otherwise only the
		// last access revisions of labels touched at either end are refreshed.
		if (containsPath(targetPath) && containsPath(sourcePath)) {
			// The whole trunk folder was copied. If the target's parent is a branches or tags
			// folder, e.g. 'proj/trunk' copied to 'proj/tags/v1', the target itself becomes the
			// label path.
			if (isTrunkFolder(sourcePath)) {
				// We have a copy from trunk. We need to verify that we have a label
				// and that the label is not the trunk.
				String tagsOrBranchesFolder = PathUtils.getParentFolderPath(targetPath);
				String tagOrBranchSegment = PathUtils.getBaseName(tagsOrBranchesFolder);
				if (isTagOrBranchSegment(tagOrBranchSegment)) {
					SVNBranchOrTag bot = createBranchOrTag(targetPath, sourcePath, copyFromRevision, targetPath, revision);
					
					if (Activator.DEBUG_BRANCHES) {
						System.out.println(NLS.bind("Revision {0}: Label ''{1}'' created in ''{2}'' from revision {4} of ''{3}''.", new Object[] {Long.valueOf(revision), bot.getTagName(), bot.getTagOrBranchSegment(), sourcePath, Long.valueOf(copyFromRevision)}));
					}
					if (bot != null) return true;
					// Cannot find branch or tag, so ignore
					return false;
				} else {
					// What do I do here? We have a tag or branch segment that is not in the root
					if (Activator.DEBUG_BRANCHES) {
						System.out.println(NLS.bind("Revision {2}: Root path of tags or branches ''{1}'' does not match root of trunk path ''{0}''.", new Object[] {sourcePath, targetPath, Long.toString(revision)}));
					}
					// A trunk copied deeper than directly under branches or tags is attached as a
					// child copy of the label holding the target, if one is tracked. Otherwise
					// control falls through to return false.
					SVNBranchOrTag bot = getBranchOrTag(targetPath);
					if (bot != null) {
						addCopy(bot, sourcePath, copyFromRevision, targetPath, revision);
						handleCopyToBranch(repositoryTree, revisionNode, fileNode, bot, sourcePath, targetPath);
						return true;
					}
				}
			} else if (isInTrunk(sourcePath)) {
				// We have a copy from somewhere in the trunk
				SVNBranchOrTag bot = getParentBranch(sourcePath, targetPath);
				if (bot == null) {
					bot = createBranchOrTag(targetPath, sourcePath, copyFromRevision, revision);
				} else {
					addCopy(bot, sourcePath, copyFromRevision, targetPath, revision);
				}
				if (bot != null) {
					handleCopyToBranch(repositoryTree, revisionNode, fileNode, bot, sourcePath, targetPath);
					return true;
				} 
			} else {
				// We have a copy that is not from trunk, so if the source path is in a label, we add it to the label
				// if the source path is not in a label, then it was replaced by a branch or tag
				SVNBranchOrTag bot = getBranchOrTag(sourcePath);
				if (bot != null) {
					// copying from a branch or tag
					bot.setLastAccessRevision(revision);
					// Copy within one label: the source is first mapped to its trunk location, so
					// handleCopyToBranch reads child folders from the trunk tree.
					if (bot.containsPath(targetPath)) {
						addCopy(bot, sourcePath, copyFromRevision, targetPath, revision);
						handleCopyToBranch(repositoryTree, revisionNode, fileNode, bot, bot.getTrunkPath(sourcePath), targetPath);	
						return true;
					} else if (isInTrunk(targetPath)) {
						// log unhandled case (during integration)
						if (Activator.DEBUG_BRANCHES) {
							System.out.println(NLS.bind("Revision {0}: Copy from branch or tag ''{1}'' to ''{2}'' is not tracked.", new Object[] {Long.toString(revision), sourcePath, targetPath}));
						}
					} else {
						// copying between branches and tags
						SVNBranchOrTag targetBot = getBranchOrTag(targetPath);
						if (targetBot == null) {
							targetBot = createBranchOrTag(targetPath, sourcePath, copyFromRevision, revision);
							if (targetBot != null) return true;
							return false;
						}
						addCopy(targetBot, sourcePath, copyFromRevision, targetPath, revision);
						handleCopyToBranch(repositoryTree, revisionNode, fileNode, targetBot, bot.getTrunkPath(sourcePath), targetPath);
					}
					return true;
				} else {
					// The source is in no tracked label, so mirroring reads from the source path
					// as given.
					SVNBranchOrTag targetBot = getBranchOrTag(targetPath);
					if (targetBot == null) {
						targetBot = createBranchOrTag(targetPath, sourcePath, copyFromRevision, revision);
						if (targetBot != null) return true;
						return false;
					}
					addCopy(targetBot, sourcePath, copyFromRevision, targetPath, revision);
					handleCopyToBranch(repositoryTree, revisionNode, fileNode, targetBot, sourcePath, targetPath);
				}
			}   
			// Reached by cases that did not return earlier, among them a copy recorded on an
			// existing target label whose source is in no tracked label, and a failed label
			// creation from inside the trunk.
			return false;
		} else {
			// check the source and the target to see if a scan is now needed.
			if (containsPath(targetPath)) {
				SVNBranchOrTag bot = getBranchOrTag(targetPath);
				if (bot != null) bot.setLastAccessRevision(revision);
			}
			if (containsPath(sourcePath)) {
				SVNBranchOrTag bot = getBranchOrTag(sourcePath);
				if (bot != null) bot.setLastAccessRevision(revision);
			} 
			// The trunk has been copied over or the trunk has over written
			// something else. Until it is cleared up, we need to ignore this.
			if (Activator.DEBUG_BRANCHES) {
				System.out.println(NLS.bind("Revision {2}: The root path of the copy to ''{1}'' does not match root path of the source folder ''{0}''.", new Object[] {sourcePath, targetPath, Long.toString(revision)}));
			}
			return false;
		}
	}

	/**
	 * For folders only, the target is mapped to its trunk path and created there if its parent
	 * folder exists in the tree. The source folder's children are then copied BRANCH_LEVELS deep.
	 * Files and targets with no trunk path are skipped, with a debug message when no trunk path
	 * was found.
	 */
	private void handleCopyToBranch(SVNRepositoryTree repositoryTree, SVNRevisionNode revisionNode, SVNFileNode fileNode, SVNBranchOrTag bot, String sourcePath, String targetPath) {
		String trunkPath = bot.getTrunkPath(targetPath);
		if (trunkPath != null && ! fileNode.isFile()) {
			String parentPath = PathUtils.getParentFolderPath(trunkPath);
			SVNRepositoryFolder parent = repositoryTree.getFolder(parentPath);
			if (parent != null) {
				repositoryTree.addFolder(trunkPath, revisionNode.getAuthor(), null);
				addSubtree(repositoryTree, BRANCH_LEVELS, sourcePath, trunkPath, revisionNode.getAuthor());
				
			} else {
				if (Activator.DEBUG_BRANCHES) {
					System.out.println(NLS.bind("Revision {0}: Could not place add of folder ''{1}'' back to the trunk as indicated by tag at ''{2}''", new Object[] {revisionNode.getIdString(), targetPath, bot.getTargetPath()}));
				}
			}
		} else {
			if (trunkPath == null && Activator.DEBUG_BRANCHES) {
				System.out.println(NLS.bind("Revision {0}: Could not place add of folder ''{1}'' back to the trunk as indicated by tag at ''{2}''", new Object[] {revisionNode.getIdString(), targetPath, bot.getTargetPath()}));
			}
		}
	}

	/**
	 * Walks the source folder in the repository tree and adds a folder under trunkPath for each
	 * child name, levels deep: levels 1 adds only direct children, levels 2 adds their children as
	 * well. Existing folders are not added again, but the walk still descends into them, and an
	 * unknown source adds nothing.
	 */
	private void addSubtree(SVNRepositoryTree repositoryTree, int levels, String sourcePath, String trunkPath, String author) {
		SVNRepositoryFolder source = repositoryTree.getFolder(sourcePath);
		if (source != null) {
			Collection<String> childNames = source.getChildNames();
			for (String childName : childNames) {
				String newPath = PathUtils.appendPath(trunkPath, childName);
				if (repositoryTree.getFolder(newPath) == null) {
					// the folder didn't already exist, so add it.
					repositoryTree.addFolder(newPath, author, null);
				}
				if (levels > 1) {
					addSubtree(repositoryTree, levels - 1, PathUtils.appendPath(sourcePath, childName), newPath, author);
				}
			}
		}
	}

	/**
	 * Records the copy on the label, which decides what a child copy means.
	 */
	private void addCopy(SVNBranchOrTag bot, String sourcePath, long copyFromRevision, String targetPath, long revision) {
		bot.addChildCopy(sourcePath, copyFromRevision, targetPath, revision);
		if (Activator.DEBUG_BRANCHES) {
			System.out.println(NLS.bind("Revision {0}: Label ''{1}'' in ''{2}'' has added copy from revision {4} of ''{3}''.", new Object[] {Long.valueOf(revision), bot.getTagName(), bot.getTagOrBranchSegment(), sourcePath, Long.valueOf(copyFromRevision)}));
		}
	}
	
	/**
	 * Derives the label path root/segment/name from the target. Root 'proj' and target
	 * 'proj/tags/v1/src' give the relative path 'tags/v1/src' and the segment 'tags', then
	 * 'v1/src' and the name 'v1'. The label is therefore 'proj/tags/v1', and the full target is
	 * kept as the copy target. Targets outside tags or branches, or with no name segment, create
	 * nothing and return null.
	 */
	private SVNBranchOrTag createBranchOrTag(String targetPath, String sourcePath, long copyFromRevision, long revision) {
		if (isInTagsOrBranches(targetPath)) {
			String relativePath = PathUtils.getRelativePath(rootPath, targetPath);
			String tagOrBranchSegment = PathUtils.getFirstSegment(relativePath);
			relativePath = PathUtils.getRelativePath(tagOrBranchSegment, relativePath);
			String tagName = PathUtils.getFirstSegment(relativePath);
			if (tagName != null) {
				SVNBranchOrTag bot = createBranchOrTag(PathUtils.appendPath(PathUtils.appendPath(rootPath, tagOrBranchSegment), tagName), sourcePath, copyFromRevision, targetPath, revision);
				
				if (Activator.DEBUG_BRANCHES) {
					System.out.println(NLS.bind("Revision {0}: Label ''{1}'' created in ''{2}''.", new Object[] {Long.valueOf(revision), bot.getTagName(), PathUtils.appendPath(rootPath, bot.getTagOrBranchSegment())}));
				}
				return bot;
			} 
		}
		
		if (Activator.DEBUG_BRANCHES) {
			System.out.println(NLS.bind("Revision {0}: Copy from revision {1} of ''{2}'' to ''{3}'' is not being tracked as a branch or tag.", new Object[] {Long.toString(revision), Long.toString(copyFromRevision), sourcePath, targetPath}));
		}
		return null;
	}

	/**
	 * Stores the label under its target path, so a label path given here has to match the
	 * normalized key that getBranchOrTag builds for its lookups.
	 */
	private SVNBranchOrTag createBranchOrTag(String tagPath, String sourcePath, long sourceRevision, String targetPath, long targetRevision) {
		SVNBranchOrTag branchOrTag = new SVNBranchOrTag(this, normalizePath(tagPath), sourcePath, sourceRevision, targetPath, targetRevision);
		recordTag(branchOrTag);
		return branchOrTag;
	}
	
	/**
	 * Label started by a plain add, with no copy source.
	 */
	private SVNBranchOrTag createBranchOrTag(String tagPath) {
		SVNBranchOrTag branchOrTag = new SVNBranchOrTag(this, normalizePath(tagPath));
		recordTag(branchOrTag);
		return branchOrTag;
	}

	private static boolean isTagOrBranchSegment(String tagOrBranchSegment) {
		if (tagOrBranchSegment.equals(TAGS_SEGMENT) || tagOrBranchSegment.equals(BRANCHES_SEGMENT)) {
			return true;
		}
		return false;
	}

	private void recordTag(SVNBranchOrTag branchOrTag) {
		branchesAndTags.put(branchOrTag.getTargetPath(), branchOrTag);
	}

	/**
	 * The lookup key is the normalized path up to the label name, so any path inside a label finds
	 * it. Paths without a branches or tags segment give null.
	 */
	public SVNBranchOrTag getBranchOrTag(String path) {
		String tagPath = getBranchOrTagPath(path);
		if (tagPath != null) {
			return branchesAndTags.get(normalizePath(tagPath));
		}
		return null;
	}

	/*
	 * If the source and target paths share this repository's root,
	 * return the branch or tag containing the target path.
	 * Return null otherwise.
	 */
	private SVNBranchOrTag getParentBranch(String sourcePath, String targetPath) {
		// Compares the normalized text before the first segment in each path; the target's label
		// is returned only when both equal this repository's root.
		String sourceRoot = normalizePath(getRootPath(sourcePath));
		String targetRoot = normalizePath(getRootPath(targetPath));
		
		if (sourceRoot != null && targetRoot != null && sourceRoot.equals(targetRoot) && getRootPath().equals(sourceRoot)) {
			return getBranchOrTag(targetPath);
		}
		
		return null;
	}
	
	/**
	 * Output order matches what load reads back: the root line, the count line, then one record
	 * per label.
	 */
	public void write(PrintStream out) {
		out.println(rootPath);
		writeBranchesAndTags(out);
	}

	private void writeBranchesAndTags(PrintStream out) {
		out.println(branchesAndTags.size());
		for (SVNBranchOrTag bot : branchesAndTags.values()) {
			bot.write(out);
		}
		
	}

	/**
	 * Returns a new list, so callers may change it without touching the map; the labels themselves
	 * are shared.
	 */
	public List<SVNBranchOrTag> getBranchesAndTags() {
		List<SVNBranchOrTag> result = new ArrayList<SVNBranchOrTag>();
		for (SVNBranchOrTag bot : branchesAndTags.values()) {
			result.add(bot);
		}
		return result;
	}

	/**
	 * True only when the copy source lies under this root's branches or tags folder and a tracked
	 * label contains it.
	 */
	public boolean isCopyFromBranchOrTag(String path, String copyFromPath) {
		if (isInTagsOrBranches(copyFromPath) && getBranchOrTag(copyFromPath) != null) {
			return true;
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		// Uses the normalized root, matching equals, so repositories with the same root collapse
		// together in hash-based collections.
		return this.rootPath.hashCode();
	}
	
	@Override
	public boolean equals(Object o) {
		if (o == this) return true;
		if (o instanceof SVNProjectRepository) {
			SVNProjectRepository other = (SVNProjectRepository)o;
			return other.rootPath.equals(rootPath);
		}
		return false;
	}

	/**
	 * Splits labels by their segment: true returns those under the branches folder, false returns
	 * every label whose segment is not the branches name.
	 */
	public SVNBranchOrTag[] getBranchesOrTags(boolean isBranches) {
		List<SVNBranchOrTag> result = new ArrayList<SVNBranchOrTag>();
		for (SVNBranchOrTag bot : branchesAndTags.values()) {
			if (bot.getTagOrBranchSegment().equals(BRANCHES_SEGMENT) == isBranches) {
				result.add(bot);
			}
		}
		return result.toArray(new SVNBranchOrTag[result.size()]);
	}

	/**
	 * Touches one label when the path is inside a tracked label. It touches every label when the
	 * path is in an untracked label, lies elsewhere below the root outside the trunk, or is a
	 * parent of the root. Changes inside the trunk touch none.
	 */
	public void updateLastAccessRevision(long revision, String path) {
		if (isInTagsOrBranches(path)) {
			SVNBranchOrTag bot = getBranchOrTag(path);
			if (bot == null) {
				// no tracked branch or tag for this path, so touch them all
				updateLastAccessRevisionForAllBranchesAndTags(revision);
			} else {
				bot.setLastAccessRevision(revision);
			}
		} else if (containsPath(path) && !isInTrunk(path)) {
			updateLastAccessRevisionForAllBranchesAndTags(revision);
		} else if (PathUtils.isParentFolder(path, getRootPath())) {
			updateLastAccessRevisionForAllBranchesAndTags(revision);
		}
	}

	private void updateLastAccessRevisionForAllBranchesAndTags(long revision) {
		for (SVNBranchOrTag bot : branchesAndTags.values()) {
			bot.setLastAccessRevision(revision);
		}
	}

	/**
	 * Re-roots a label or trunk path onto the project root. With root 'proj',
	 * 'proj/branches/b1/src' gives 'src', which is joined to 'proj'. Returns null when no segment
	 * is found.
	 */
	public String getTrunkPath(String folderPath) {
		String projectRelativePath = getProjectRelativePath(folderPath);
		if (projectRelativePath == null) {
			return null;
		}
		return PathUtils.appendPath(getRootPath(), projectRelativePath);
	}
}
