/*
 * Turns an SVN dump stream into import change sets, one for each revision that yields changes. As
 * revisions are read, handleRevision reorders their file nodes and maps each SVN path to a
 * component path. It emits adds, deletes, moves, expanded copies and .jazzignore changes from
 * svn:ignore, and updates the revision tree in root after every node so later lookups see the
 * current state. Finished sets go into the queue, and to the change log writer when one is
 * configured; next keeps reading until the queue holds a set. initialize must run before reading,
 * and handleClose closes the writer and disposes the tree.
 */
package com.ibm.team.scm.client.importz.svn.internal;

import com.ibm.team.filesystem.rcp.ui.internal.util.PathUtils;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.client.importz.IChangeSetFileReader;
import com.ibm.team.scm.client.importz.IFileProperties;
import com.ibm.team.scm.client.importz.IImportChange;
import com.ibm.team.scm.client.importz.IImportChangeSet;
import com.ibm.team.scm.client.importz.spi.ChangeSetFileWriter;
import com.ibm.team.scm.client.importz.spi.FileProperties;
import com.ibm.team.scm.client.importz.spi.IgnoreFileChange;
import com.ibm.team.scm.client.importz.spi.ImportChange;
import com.ibm.team.scm.client.importz.spi.ImportChangeSet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * Import SVN dump archives to SCM repositories.
 * 
 */
public class SVNDumpArchiveImporter extends SVNDumpProcessor implements IChangeSetFileReader {
	/**
	 * A folder copy that was converted into a move because its source is
	 * deleted later in the same revision. Copy-from paths of later nodes that
	 * point below the moved source are redirected to the move target.
	 */
	static class ConvertedCopyToMove {
		/**
		 * The copy node converted into a move: its path is the move target, and its copy-from path
		 * and revision identify the moved source.
		 */
		private final SVNFileNode moveNode;

		public ConvertedCopyToMove(SVNFileNode moveNode) {
			this.moveNode = moveNode;
		}
		/**
		 * Maps a copy-from path below the moved source to the corresponding
		 * path below the move target.
		 * @param copyFromPath
		 *            a (renamed) local path to an SVN resource
		 * @param copyFromRevision
		 *            an SVN revision
		 * @return the adjusted copy from path or <code>null</code> if the given
		 *         parameters refer to another SVN resource which doesn't need
		 *         to be converted.
		 */
		public String getAdjustedCopyFromPath(String copyFromPath, long copyFromRevision) {
			String moveToPath = moveNode.getPath();
			String moveFromPath = moveNode.getCopyFromPath();
			// The trailing slash keeps a sibling such as /p/older from matching the source /p/old.
			if (!moveFromPath.endsWith("/")) //$NON-NLS-1$
				moveFromPath = moveFromPath + "/"; //$NON-NLS-1$
			long revision = moveNode.getCopyFromRevision();
			// Example: move target /p/new copied from /p/old at revision 5; copy-from /p/old/a/b
			// at revision 5 gives rest "a/b" and returns /p/new/a/b, while the same path at
			// revision 6 returns null.
			if (copyFromPath != null && copyFromPath.startsWith(moveFromPath) && copyFromRevision == revision) {
				String rest = copyFromPath.substring(moveFromPath.length());
				String newFromPath = PathUtils.appendPath(moveToPath, rest);
				return newFromPath;
			}
			return null;
		}
	}
	
	/**
	 * Applies every converted copy in list order, so a path rewritten by one entry is checked
	 * again by later entries and chained folder moves compose; returns the unchanged path if none
	 * match and null if the node has no copy-from path.
	 */
	public static String getAdjustedCopyFromPath(SVNFileNode node, List<ConvertedCopyToMove> convertedCopies) {
		String copyFromPath = node.getCopyFromPath();
		if (copyFromPath != null) {
		    for (ConvertedCopyToMove convertedCopyToMove : convertedCopies) {
				String newPath = convertedCopyToMove.getAdjustedCopyFromPath(copyFromPath, node.getCopyFromRevision());
				if (newPath != null)
					copyFromPath = newPath;
			}
		    return copyFromPath;
		}
		return copyFromPath;
	}

	
	/**
	 * Tree of repository state after each processed node; it answers copy-source, property and
	 * ignore-pattern lookups and is created in initialize.
	 */
	private SVNRevisionTree root;
	/**
	 * Null when no change log file is configured; every use checks for null.
	 */
	private final ChangeSetFileWriter writer;
	/**
	 * May be null after construction; loadComponentMappings then builds it during initialize.
	 */
	private ISVN2ComponentPathMapping pathConverter;
	private final SVNDumpFileImportData importData;
	/**
	 * Completed change sets waiting to be returned by next.
	 */
	private final List<IImportChangeSet> queue = new ArrayList<IImportChangeSet>();
	/**
	 * Repository paths already converted against a baseline copy source; it is never cleared, so a
	 * later copy to the same target is converted without a baseline.
	 */
	private Set<String> handledtargets = new HashSet<String>();
	
	public static SVNDumpArchiveImporter createFor(SVNDumpFileImportData importData) {
		return new SVNDumpArchiveImporter(importData, importData.getComponentMapping(), importData.getBaseRevision());
	}

	public SVNDumpArchiveImporter(SVNDumpFileImportData importData, ISVN2ComponentPathMapping componentMapping, long baseRevision) {
		this.importData = importData;
		this.pathConverter = componentMapping;
		// The change log writer exists only when the import data names a change log file.
		if (importData.getChangeLogFile() != null) {
			writer = new ChangeSetFileWriter();
		} else {
			writer = null;
		}
	}

	public void initialize() throws IOException {
		// Mappings are loaded before the tree is built, because the anonymous tree below reads
		// pathConverter when deciding what to discard.
		super.initialize();
		loadComponentMappings();
		root = new SVNRevisionTree(new SVNRevisionMemoryTree(importData.getRepositoryStructure().getProjectRepositories()) {
			protected boolean canDiscardBranchOrTag(SVNBranchOrTag branchOrTag, long revision) {
				// A branch or tag is dropped only if the base tree allows it and its target path
				// neither maps into a component nor contains a mapped path, so branches that feed
				// a component stay available as copy sources.
				if (super.canDiscardBranchOrTag(branchOrTag, revision)
						&& SVNDumpArchiveImporter.this.pathConverter.getComponentRelativePath(branchOrTag.getTargetPath()) == null
						&& !SVNDumpArchiveImporter.this.pathConverter.hasPathContainedIn(branchOrTag.getTargetPath())) {
					return true;
				}
				return false;
			}
		});
		root.initialize(importData);
		if (writer != null) {
			writer.startWrite(importData.getChangeLogFile());
		}
		if (Activator.DEBUG_REVISIONS) {
			// Debug echo prints the raw dump bytes using the platform default charset.
			getReader().setEcho(new SVNDumpReader.EchoWriter() {
				public void customDataRead(byte[] buffer) throws IOException {
					System.out.print(new String(buffer));
				}

				public void lineRead(byte[] bs) throws IOException {
					System.out.println(new String(bs));
				}
			});
		}
	}
	
	protected void handleClose() {
		try {
			if (writer != null)
				writer.closeWrite();
		} catch (IOException e) {
			// failures while closing the change log are ignored
		}
		// Runs even when closing the writer failed; root is null if initialize never ran, hence
		// the check.
		super.handleClose();
		if (root != null)
			root.dispose();
	}
	
	protected void handleRevision(SVNRevisionNode revision) throws IOException {
		// Processes non-delete nodes in order while deferring deletes, then emits the deferred
		// deletes in a second pass so an add later in the revision can pair with a delete as a
		// move or a re-add.
		List<SVNFileNode> nodes = reorderNodes(revision);
		if (nodes != null && !nodes.isEmpty()) {
			ImportChangeSet set = new ImportChangeSet(revision.getIdString(), revision.getDate(), revision.getComment(), revision
					.getAuthor());
			// Nodes already represented by another change (consumed by a copy expansion or by a
			// move); they still update the tree but emit nothing.
			Set<SVNFileNode> ignores = new HashSet<SVNFileNode>();
			List<SVNFileNode> deletes = new ArrayList<SVNFileNode>();
			List<ConvertedCopyToMove> convertedCopies = new ArrayList<ConvertedCopyToMove>();
			for (int i = 0; i < nodes.size(); i++) {
				SVNFileNode fileNode = nodes.get(i);
				String svnRepositoryPath = fileNode.getPath();
				boolean treatAddAsChange = false;
				if (fileNode.getAction().equals("delete")) { //$NON-NLS-1$
					deletes.add(fileNode);
				} else {
					SVNRevisionTree.ICopySource copySource = null;
					String copyFromPath = fileNode.getCopyFromPath();
					if (copyFromPath != null) {
						// Every copy-from reference must resolve against the tree; an unresolved
						// source aborts the import with an IllegalStateException naming the
						// revision, copy-from revision and path.
						copySource = root.getCopySourceForRevision(svnRepositoryPath, fileNode.getCopyFromPath(), fileNode.getCopyFromRevision());					
						if (copySource == null) {
							throw new IllegalStateException(NLS.bind(SVNImportMessages.SVNDumpArchiveImporter_3, new Object[]{revision.getIdString(), Long.valueOf(fileNode.getCopyFromRevision()), fileNode.getCopyFromPath()}));
						}
					}
					if (ignores.contains(fileNode)) {
						// Ignored nodes still update the tree so later lookups in this revision
						// see their state.
						root.updateForChange(revision, fileNode, treatAddAsChange, copySource);
						continue;
					}
					String componentPath = pathConverter.getComponentRelativePath(fileNode);
					// An earlier delete of this node in the same revision; once paired with the
					// add it is removed from deletes so the second pass does not emit it again.
					SVNFileNode earlierDelete = getEarlierDelete(fileNode, deletes);
					if (componentPath == null) {
						// node is out of scope
						if (copySource != null && earlierDelete == null && fileNode.getAction().equals("add") && !isFile(fileNode)) { //$NON-NLS-1$
							// existing folder copied from modules outside project
							Collection<String> pathsToAdd = pathConverter.getPathsToAdd(svnRepositoryPath, copySource);
							// Each mapped path below the copy target is expanded into explicit
							// changes, because the copy source lies outside any component.
							for (String pathToAdd : pathsToAdd) {
								handleCopyFromOutOfScope(revision, fileNode, set, pathToAdd, pathConverter.getComponentRelativePath(pathToAdd), copySource, ignores, nodes, i);
							}
						}
						if (earlierDelete != null) {
							// node was inside project in earlier revision
							deletes.remove(earlierDelete);
							if (isFileAddFromCurrentRevision(fileNode, copySource)) {
								// A delete followed by a file add is emitted as a modification of
								// the same item instead of a removal and an addition.
								treatAddAsChange = true;
							} else if (fileNode.getAction().equals("add") && !isFile(fileNode)) { //$NON-NLS-1$
								// delete and re-added folder makes it tricky: now we might need to delete subresources that are not part of the file nodes
								Collection<String> pathsToDelete = pathConverter.getPathsToDelete(fileNode.getPath(), root);
								// A deleted and re-added folder removes every mapped path below
								// it, since the re-add may not bring those subresources back.
								for (String pathToDelete : pathsToDelete) {
									String deletePath = pathConverter.getComponentRelativePath(pathToDelete);
									if (deletePath != null) {
										IImportChange change = new ImportChange(IImportChange.FOLDER | IImportChange.REMOVED, revision.getIdString(), deletePath, null, null, null);
										set.add(change);
									}
								}
								Collection<String> pathsToAdd = pathConverter.getPathsToAdd(svnRepositoryPath, copySource);
								for (String pathToAdd : pathsToAdd) {
									handleCopyFromOutOfScope(revision, fileNode, set, pathToAdd, pathConverter.getComponentRelativePath(pathToAdd), copySource, ignores, nodes, i);
								}
								// The paired delete is applied to the tree here, because it was
								// taken out of deletes and the second pass will not see it.
								root.updateForChange(revision, earlierDelete, null);
							} else {
								root.updateForChange(revision, earlierDelete, null);
							}
						}
					} else {
						// node is inside project
						if (earlierDelete != null) {
							// node was deleted in earlier revision
							deletes.remove(earlierDelete);
							if (isFileAddFromCurrentRevision(fileNode, copySource)) {
								treatAddAsChange = true;
							} else {
								// The paired delete is emitted before the add, unless it was
								// already consumed as the source of a move.
								if (!ignores.contains(earlierDelete)) {
									IImportChange change = earlierDelete.asChange(pathConverter, false, convertedCopies, null);
									set.add(change);
								}
								root.updateForChange(revision, earlierDelete, null);
							}
						}
						// Searches the remaining nodes for a delete of this node's copy-from path,
						// after redirecting that path through folders already moved in this
						// revision.
						SVNFileNode laterDelete = getLaterDelete(fileNode, convertedCopies, nodes, i + 1);
						// A copy of the current state whose source is deleted later in the same
						// revision, inside a component, becomes a move.
						boolean isMove = copySource != null && copySource.isCurrent() && laterDelete != null && pathConverter.getComponentRelativePath(laterDelete) != null; // laterDelete is inside project
						if (isMove) {
							// Another add later in the revision copying from the same source still
							// needs that source, so the copy is kept as a copy.
							if (getLaterCopy(fileNode, nodes, i + 1, copySource.getNode(fileNode.getPath())) != null) {
								// no move allowed because of later copy
								isMove = false;
							} else {
								// The source delete is swallowed by the move; folder moves are
								// recorded so later copy-from paths below the old folder are
								// redirected to the new one.
								ignores.add(laterDelete);
								if (!isFile(fileNode)) {
									ConvertedCopyToMove copyMove = new ConvertedCopyToMove(fileNode);
									convertedCopies.add(copyMove);
								}
							}
						}
						// Tree copies and copies from an older revision are expanded into explicit
						// per-item changes, since the source cannot simply be moved or referenced.
						if (!isMove && (this.isCopyFromTree(fileNode)
								|| (copySource != null && !copySource.isCurrent()))) {
							handleCopyFromOutOfScope(revision, fileNode, set, svnRepositoryPath, componentPath, copySource, ignores, nodes, i);
						} else if (fileNode.getAction().equals("replace") && !isFile(fileNode)) { //$NON-NLS-1$
							// handle replace folder as delete
							IImportChange change = new ImportChange(IImportChange.FOLDER | IImportChange.REMOVED, revision
									.getIdString(), componentPath, null, null, null);
							set.add(change);
							// The replaced folder is removed and then added again at the same
							// component path.
							change = new ImportChange(IImportChange.FOLDER | IImportChange.ADDED, revision.getIdString(), null,
									componentPath, null, null);
							set.add(change);
						} else {
							// The tree still holds the state before this node, so it provides the
							// old file properties.
							SVNTreeNode node = root.getNode(svnRepositoryPath);
							FileProperties properties = null;
							boolean skipChange = false;
							// A separate .jazzignore file change is dropped when its parent folder
							// already has svn:ignore patterns, since the .jazzignore is generated
							// from that property.
							if (fileNode.isFile() && PathUtils.getBaseName(fileNode.getPath()).equals(".jazzignore")) { //$NON-NLS-1$
								SVNTreeNode parentNode = root.getNode(PathUtils.getParentFolderPath(svnRepositoryPath));
								skipChange = parentNode != null && ((SVNTreeFolder) parentNode).getIgnorePatterns() != null;
							}
							if (node == null) {
								// A file with no tree entry starts from default properties;
								// folders keep null properties and skip the property comparison.
								if (fileNode.isFile()) {
									properties = SVNTreeFile.getDefaultFileProperties();
								}
							} else {
								if (node.isFile()) {
									properties = (FileProperties) ((SVNTreeFile) node).getFileProperties();
								}
							}
							FileProperties newProperties = properties;
							boolean onlyLineDelimiterChange = false;
							if (properties != null) {
								// The node's property section is applied to the old properties,
								// and the result is compared to detect a change that only alters
								// line delimiters.
								newProperties = fileNode.updateProperties(properties);
								onlyLineDelimiterChange = isOnlyLineDelimiterChange(properties, newProperties);
							}
							if (!skipChange) {
								IImportChange change = fileNode.asChange(pathConverter, isMove, treatAddAsChange, onlyLineDelimiterChange, convertedCopies, newProperties);
								// A folder modification with no flags carries nothing to import
								// and is dropped; any other change is kept.
								if (change.getItemType() != IImportChange.FOLDER || change.getKind() != IImportChange.CHANGED || change.getFlags() != 0) {
									set.add(change);
								}
							}
							if (fileNode.isPropertiesModified()) {
								String ignorePattern = fileNode.get("svn:ignore"); //$NON-NLS-1$
								// An update is needed when a new folder gets an svn:ignore value,
								// or an existing folder's pattern differs; && binds tighter than
								// || here.
								boolean needsUpdate = node == null && ignorePattern != null 
										|| node != null && !node.isFile() && ((SVNTreeFolder) node).isIgnorePatternChange(ignorePattern);
								if (needsUpdate) {
									// hadIgnores decides between adding a .jazzignore and
									// modifying or removing one: it is true if the folder had
									// patterns, if a move source had them, or if a .jazzignore
									// already exists in the tree.
									boolean hadIgnores = node != null && !node.isFile() && ((SVNTreeFolder) node).getIgnorePatterns() != null;
									if (!hadIgnores && isMove) {
										SVNTreeNode source = copySource.getNode(svnRepositoryPath);
										if (source instanceof SVNTreeFolder) {
											SVNTreeFolder folder = (SVNTreeFolder) source;
											hadIgnores = folder.getIgnorePatterns() != null;
										}
									}
									if (!hadIgnores) {
										SVNTreeNode ignoreNode = root.getNode(PathUtils.appendPath(svnRepositoryPath, ".jazzignore")); //$NON-NLS-1$
										hadIgnores = ignoreNode != null;
									}
									IImportChange ignoreFileChange = createIgnoreFileChange(revision.getIdString(), pathConverter.getComponentRelativePath(svnRepositoryPath), hadIgnores, ignorePattern);
									if (ignoreFileChange != null)
										set.add(ignoreFileChange);
								}
							}
						}
					}
				// The tree is updated only after the change is built, so lookups above saw the
				// state before this node.
				root.updateForChange(revision, fileNode, treatAddAsChange, copySource);
				}
			}
			for (int i = 0; i < deletes.size(); i++) {
				SVNFileNode fileNode = deletes.get(i);
				// Skips deletes consumed by moves and deletes whose parent folder is deleted by a
				// later entry in the list, since removing the parent covers them.
				if (!ignores.contains(fileNode) && !hasDeleteOfParent(fileNode, deletes, i)) {
					String path = pathConverter.getComponentRelativePath(fileNode);
					
					// small hack: if the deleted file is .jazzignore, we might also have deleted a parent folder,
					//    in which case the deletion of the file is superfluous. Skip it.
					if (".jazzignore".equals(PathUtils.getBaseName(fileNode.getPath()))) { //$NON-NLS-1$
						String parentPath = PathUtils.getParentFolderPath(fileNode.getPath());
						SVNTreeNode parent = root.getNode(parentPath);
						if (parent instanceof SVNTreeFolder) {
							String ignorePattern = ((SVNTreeFolder) parent).getIgnorePatterns();
							// Example: with parent patterns present, even an empty pattern string
							// reaches continue, because a length is never negative.
							if (ignorePattern != null && ignorePattern.length() >= 0)
								continue;
						}
					}
					// The deleted path itself maps to no component, so every mapped path below it
					// in the tree is removed instead.
					if (path == null) {
						Collection<String> pathsToDelete = pathConverter.getPathsToDelete(fileNode.getPath(), root);
						for (String pathToDelete : pathsToDelete) {
							String componentPath = pathConverter.getComponentRelativePath(pathToDelete);
							if (componentPath != null) {
								IImportChange change = new ImportChange(IImportChange.REMOVED, revision.getIdString(), componentPath, null, null, null);
								set.add(change);
							}
						}
					} else {
						IImportChange change = fileNode.asChange(pathConverter, false, convertedCopies, null);
						set.add(change);
					}
				}
				// Every delete, emitted or skipped, is applied to the tree.
				root.updateForChange(revision, fileNode, null);
			}
			// Example with base revision 100: revision 99 is never queued; revision 100 is queued
			// only when no initial state is requested, because that state replaces it; revision
			// 101 is always queued if non-empty.
			if (!set.isEmpty() && (revision.getIntId() > importData.getBaseRevision() || revision.getIntId() == importData.getBaseRevision() && !importData.isProvideInitialState())) {
				if (writer != null) {
					writer.writeElement(set);
				}
				queue.add(set);
			}
		}
		// Runs for every revision, including ones without nodes.
		root.updateAfterRevision(revision.getIntId());
		if (revision.getIntId() != importData.getBaseRevision() || !importData.isProvideInitialState()) {
			return;
		}
		/*
		 * the initial state is requested: provide the content of the base revision as additions.
		 */
		ImportChangeSet set = new ImportChangeSet(revision.getIdString(), revision.getDate(), NLS.bind(SVNImportMessages.SVNDumpArchiveImporter_0, revision.getIdString()), revision.getAuthor());
		// The initial state walks the tree under each mapped repository path and adds everything
		// found as additions in one set.
		Collection<String> repositoryPaths = pathConverter.getRepositoryPaths();
		for (String repositoryPath : repositoryPaths) {
			createAdditionsForInitialState(repositoryPath, set);
		}
		if (!set.isEmpty()) {
			queue.add(set);
		}
	}

	private boolean isOnlyLineDelimiterChange(FileProperties properties, FileProperties newProperties) {
		// Returns true only when the properties differ, the line delimiter changed, the executable
		// and text flags are equal, and content type and encoding are unchanged or null in the new
		// properties. Example: a text file switching from LF to CRLF with nothing else changed
		// gives true.
		if (newProperties != null && newProperties.equals(properties)) {
			return false;
		}
		if (newProperties.getLineDelimiter() == properties.getLineDelimiter()) {
			return false;
		}
		if (newProperties.isExecutable() != properties.isExecutable()) {
			return false;
		}
		if (newProperties.isText() != properties.isText()) {
			return false;
		}
		if (newProperties.getContentType() != null && !newProperties.getContentType().equals(properties.getContentType())) {
			return false;
		}
		if (newProperties.getEncoding() != null && !newProperties.getEncoding().equals(properties.getEncoding())) {
			return false;
		}
		return true;
	}
	
	private void createAdditionsForInitialState(String repositoryPath, ImportChangeSet set) {
		// Recursive walk: unmapped folders still descend so mapped children below them are found,
		// while only mapped items emit additions.
		SVNTreeNode node = root.getNode(repositoryPath);
		if (node == null) {
			return;
		}
		String componentRelativePath = pathConverter.getComponentRelativePath(repositoryPath);
		String revisionString = set.getRevision();
		if (node instanceof SVNTreeFolder) {
			SVNTreeFolder folder = (SVNTreeFolder) node;
			boolean hasIgnores = false;
			if (componentRelativePath != null) {
				ImportChange change = new ImportChange(IImportChange.FOLDER | IImportChange.ADDED, revisionString, null, componentRelativePath, null, null);
				set.add(change);
				// A folder's svn:ignore patterns become an added .jazzignore next to the folder
				// addition.
				String ignorePatterns = folder.getIgnorePatterns();
				if (ignorePatterns != null) {
					IImportChange ignoreChange = createIgnoreFileChange(revisionString, componentRelativePath, false, ignorePatterns);
					if (ignoreChange != null) {
						set.add(ignoreChange);
						hasIgnores = true;
					}
				}
			}
			Set<String> children = folder.getChildren();
			for (String childName : children) {
				// A tree child named .jazzignore would duplicate the generated ignore file, so it
				// is skipped only when one was generated.
				if (hasIgnores && childName.equals(".jazzignore")) //$NON-NLS-1$
					continue; // we just added it
				createAdditionsForInitialState(PathUtils.appendPath(node.getPath(), childName), set);
			}
		} else {
			if (componentRelativePath != null) {
				SVNTreeFile file = (SVNTreeFile) node;
				// Files are added with their archive path and stored properties so their content
				// can be read from the dump.
				ImportChange change = new ImportChange(IImportChange.FILE | IImportChange.ADDED, revisionString, null, componentRelativePath, file.getArchivePath(), file.getFileProperties());
				set.add(change);
			}
		}
	}
	
	private boolean hasDeleteOfParent(SVNFileNode fileNode, List<SVNFileNode> deletes, int index) {
		// Only entries after index are examined. Example: for deletes [/a/b, /a], /a/b finds /a
		// later and is skipped; for [/a, /a/b], neither is skipped.
		for (int i = index+1; i < deletes.size(); i++) {
			SVNFileNode parent = deletes.get(i);
			if (PathUtils.isParentFolder(parent.getPath(), fileNode.getPath()))
				return true;
		}
		return false;
	}

	private void handleCopyFromOutOfScope(SVNRevisionNode revision, SVNFileNode fileNode, ImportChangeSet set, String svnRepositoryPath,
			String componentPath, SVNRevisionTree.ICopySource copySource, Set<SVNFileNode> ignores, List<SVNFileNode> nodes, int i) {
		// Chooses how to expand a copy: skip it if the associated branch or tag already covers it
		// in its baseline, or convert it with or without a baseline copy source.
		SVNBranchOrTag associatedBranchOrTag = importData.getAssociatedBranchOrTag(fileNode);
		if (associatedBranchOrTag != null) {
			if (associatedBranchOrTag.isChangeIncludedInBaseline(fileNode)) {
				// this change is already handled by the associated branch.
				ignores.add(fileNode);
			} else if (associatedBranchOrTag.isFullCopy()) {
				// it's a full copy, copied from outside of the project set.
				// there is no baseline source
				convertCopyToImportChange(revision, set, svnRepositoryPath, componentPath, copySource, null, ignores, nodes, i);
			} else {
				// The baseline source is the same copy-from path at the branch's baseline
				// revision; it is used only once per target and only if the copy-from path lies
				// below the baselined path.
				SVNRevisionTree.ICopySource baselineCopySource = root.getCopySourceForRevision(fileNode.getPath(), fileNode.getCopyFromPath(), associatedBranchOrTag.getBaselineRevision());
				if (baselineCopySource != null && !handledtargets.contains(svnRepositoryPath) && associatedBranchOrTag.isDescendantOfBaselinedPath(fileNode.getCopyFromPath())) {
					convertCopyToImportChange(revision, set, svnRepositoryPath, componentPath, copySource, baselineCopySource, ignores, nodes, i);
					handledtargets.add(svnRepositoryPath);
				} else {
					// no usable baseline: convert the copy without one
					convertCopyToImportChange(revision, set, svnRepositoryPath, componentPath, copySource, null, ignores, nodes, i);
				}
			}
		} else {
			// no baseline, get all changes to create this copy node
			convertCopyToImportChange(revision, set, svnRepositoryPath, componentPath, copySource, null, ignores, nodes, i);
		}
	}


	private void convertCopyToImportChange(SVNRevisionNode revision, ImportChangeSet set, String svnRepositoryPath, String componentPath, SVNRevisionTree.ICopySource copySource, SVNRevisionTree.ICopySource baselineCopySource, Set<SVNFileNode> ignores,
			List<SVNFileNode> nodes, int i) {
		// Collects the nodes from the current index onward that lie below the copy target, keyed
		// by component path, with the first occurrence kept.
		Map<String, SVNFileNode> fileChanges = getChildChanges(svnRepositoryPath, nodes, i);
		Set<SVNFileNode> handledFileChanges = new HashSet<SVNFileNode>();
		createImportChangesForCopy(revision, svnRepositoryPath, componentPath, copySource, baselineCopySource, set, fileChanges, handledFileChanges);
		// Nodes consumed by the expansion join ignores, so the main loop only updates the tree for
		// them.
		ignores.addAll(handledFileChanges);
	}

	private IImportChange createIgnoreFileChange(String revisionString, String componentPath, boolean hadIgnores, String pattern) {
		// No ignore file is produced for an empty component path.
		if (PathUtils.isEmptyPath(componentPath)) {
			return null;
		}
		int flags = IImportChange.FILE;
		String filePath = PathUtils.appendPath(componentPath, ".jazzignore"); //$NON-NLS-1$
		String beforePath;
		String afterPath;
		// Without earlier ignores the file is added; with them, a null pattern removes it and any
		// other pattern keeps both before and after paths.
		if (hadIgnores) {
			beforePath = filePath;
			if (pattern == null) {
				flags |= IImportChange.REMOVED;
				afterPath = null;
			} else {
				flags |= 0x140;
				afterPath = filePath;
			}
		} else {
			flags |= IImportChange.ADDED;
			beforePath = null;
			afterPath = filePath;
		}
		// The pattern travels with the change so the .jazzignore content can be built from it.
		IImportChange ignoreFileChange = new IgnoreFileChange(flags, revisionString, beforePath, afterPath, pattern, null);
		return ignoreFileChange;
	}

	private boolean isFile(SVNFileNode childChange) {
		// The node kind comes from the node itself; failing that, a Node-kind header marks a
		// non-file, and otherwise the kind of the copy source in the tree decides, with false as
		// the default.
		if (childChange.isFile())
			return true;
		if (childChange.get("Node-kind") != null) { //$NON-NLS-1$
			// no files with embedded kind property
			return false;
		}
		if (childChange.getCopyFromPath() != null) {
			SVNTreeNode copyFromNode = root.getNode(childChange.getCopyFromPath());
			if (copyFromNode != null)
				return copyFromNode.isFile();
		}
		return false;
	}

	private Map<String, SVNFileNode> getChildChanges(String path, List<SVNFileNode> nodes, int offset) {
		Map<String, SVNFileNode> result = new HashMap<String, SVNFileNode>();
		for (int i = offset; i < nodes.size(); i++) {
			SVNFileNode other = nodes.get(i);
			// Unmapped paths all map to the null key, so only the first of them is kept.
			if (PathUtils.isParentFolder(path, other.getPath())) {
				String otherPath = pathConverter.getComponentRelativePath(other.getPath());
				if (!result.containsKey(otherPath))
					result.put(otherPath, other);
			}
		}
		return result;
	}

	private void createImportChangesForCopy(SVNRevisionNode revision, String svnRepositoryPath, String componentPath, SVNRevisionTree.ICopySource copySource, SVNRevisionTree.ICopySource baselineCopySource, ImportChangeSet set, Map<String, SVNFileNode> fileChanges, Set<SVNFileNode> handledNodes) {
		// The node change for this item (if any) decides how the copy is converted; the returned
		// flag decides whether to recurse into children.
		SVNFileNode fileChange = fileChanges.get(componentPath);
		boolean traverse = false;
		if (!copyConflictsWithSVNIgnore(copySource, svnRepositoryPath)) {
			traverse = createChange(revision, copySource, baselineCopySource, svnRepositoryPath, componentPath, fileChange, set, handledNodes);
		}
		if (traverse) {
			// Children are the union of both sources' folder children, so items present in only
			// one of them are still visited.
			Set<String> children = new HashSet<String>();
			if (copySource != null) {
				SVNTreeNode node = copySource.getNode(svnRepositoryPath);
				if (node != null && !node.isFile()) {
					children.addAll(((SVNTreeFolder) node).getChildren());
				}
			}
			if (baselineCopySource != null) {
				SVNTreeNode node = baselineCopySource.getNode(svnRepositoryPath);
				if (node != null && !node.isFile()) {
					children.addAll(((SVNTreeFolder) node).getChildren());
				}
			}
			if (copySource.isCurrent()) {
				// this copy comes from a current resource, so there might have 
				// been valid changes on the original resource and now we have
				// additional changes from the copy operation
				for (String path : fileChanges.keySet()) {
					if (PathUtils.isParentFolder(componentPath, path)) {
						SVNFileNode node = fileChanges.get(path);
						if (node.getAction().equals("add") && node.getCopyFromPath() != null && copySource.containsNodeMatching(node.getCopyFromPath(), node.getCopyFromRevision())) { //$NON-NLS-1$
							String relativePath = PathUtils.getRelativePath(componentPath, path);
							// Example: componentPath c/x and path c/x/y give the single segment y,
							// which is added as a child; c/x/y/z has two segments and is not added
							// here.
							String[] segments = PathUtils.getSegments(relativePath);
							if (segments.length == 1 && segments[0].length() > 0)
								children.add(segments[0]);
						}
					}
				}
			}
			for (String name : children) {
				// Recursion reuses the same change map and handled set, so each node change is
				// consumed at most once per expansion.
				createImportChangesForCopy(revision, PathUtils.appendPath(svnRepositoryPath, name), PathUtils.appendPath(componentPath, name), copySource, baselineCopySource, set, fileChanges, handledNodes);
			}
		}
	}

	private boolean copyConflictsWithSVNIgnore(SVNRevisionTree.ICopySource copySource, String svnRepositoryPath) {
		// if there is a separate change for a copied .jazzignore, we skip it, because the .jazzignore is part
		// of the svn:ignore property of the copy source.
		SVNTreeNode change = copySource.getNode(svnRepositoryPath);
		// Returns true only for a .jazzignore file whose parent in the copy source has svn:ignore
		// patterns; the caller then emits nothing and does not descend.
		if (change != null && change.isFile() && PathUtils.getBaseName(change.getPath()).equals(".jazzignore")) { //$NON-NLS-1$
			SVNTreeNode parentNode = copySource.getNode(PathUtils.getParentFolderPath(svnRepositoryPath));
			if (parentNode != null && ((SVNTreeFolder) parentNode).getIgnorePatterns() != null) {
				return true;
			}
		}
		return false;
	}
	
	private boolean createChange(SVNRevisionNode revision, SVNRevisionTree.ICopySource copySource, SVNRevisionTree.ICopySource baselineCopySource, String svnRepositoryPath, String componentPath, SVNFileNode fileChange, ImportChangeSet set, Set<SVNFileNode> handledNodes) {
		// A delete inside the copy emits a removal only when a baseline exists, since otherwise
		// the item was never added; deleted items are not descended into.
		if (fileChange != null && fileChange.getAction().equals("delete")) { //$NON-NLS-1$
			if (baselineCopySource != null) {
				set.add(new ImportChange(IImportChange.REMOVED, revision.getIdString(), componentPath, null, null, null));
			}
			handledNodes.add(fileChange);
			return false;
		} else if (baselineCopySource == null) {
			// Without a baseline every item is a plain addition from the copy source, and a folder
			// also gets a .jazzignore from its pattern, which a svn:ignore value on the node
			// change overrides.
			ImportChange importChange = createAdd(revision, copySource, svnRepositoryPath, componentPath, fileChange);
			set.add(importChange);
			if (fileChange != null)
				handledNodes.add(fileChange);
			if (importChange.getItemType() == IImportChange.FOLDER && copySource != null) {
				SVNTreeNode node = copySource.getNode(svnRepositoryPath);
				if (node instanceof SVNTreeFolder) {
					SVNTreeFolder folder = (SVNTreeFolder) node;
					String fileChangeIgnore = fileChange != null ? fileChange.get("svn:ignore") : null; //$NON-NLS-1$
					String ignorePattern = folder.getIgnorePatterns();
					if (fileChangeIgnore != null)
						ignorePattern = fileChangeIgnore;
					if (ignorePattern != null && ignorePattern.length() >= 0) {
						IImportChange ignoreFileChange = createIgnoreFileChange(revision.getIdString(), componentPath, false, ignorePattern);
						if (ignoreFileChange != null)
							set.add(ignoreFileChange);
					}
				}
			}
			return true;
		} else if (copySource == null) {
			// With a baseline but no copy source, an item without a node change is removed; with
			// one, a kind change removes it, a folder only updates ignores and is descended, and a
			// file becomes a modification using the baseline properties updated by the node
			// change.
			if (fileChange == null) {
				set.add(new ImportChange(IImportChange.REMOVED, revision.getIdString(), componentPath, null, null, null));
			} else {
				SVNTreeNode baselineNode = baselineCopySource.getNode(fileChange.getPath());
				if (fileChange.isFile() != baselineNode.isFile()) {
					set.add(new ImportChange(IImportChange.REMOVED, revision.getIdString(), componentPath, null, null, null));
				} else if (!baselineNode.isFile()) {
					String ignorePattern = fileChange.get("svn:ignore"); //$NON-NLS-1$
					if (((SVNTreeFolder) baselineNode).isIgnorePatternChange(ignorePattern)) {
						boolean hadIgnores = ((SVNTreeFolder) baselineNode).getIgnorePatterns() != null;
						IImportChange ignoreFileChange = createIgnoreFileChange(revision.getIdString(), componentPath, hadIgnores, ignorePattern);
						if (ignoreFileChange != null)
							set.add(ignoreFileChange);
					}
					if (fileChange != null) {
						handledNodes.add(fileChange);
					}
					return true;
				} else {
					IFileProperties fileProperties = fileChange.updateProperties((FileProperties) ((SVNTreeFile) baselineNode).getFileProperties());
					String archivePath = fileChange.getArchivePath();
					set.add(new ImportChange(321, revision
							.getIdString(), componentPath, componentPath, archivePath, fileProperties));
					if (fileChange != null) {
						handledNodes.add(fileChange);
					}
				}
			}
			return false;
		} else if (fileChange == null && copySource.getRevision() == baselineCopySource.getRevision()) {
			// node not affected by copy
			return true;
		} else {
			SVNTreeNode copyNode = copySource.getNode(svnRepositoryPath);
			String bcp = svnRepositoryPath;
			if (fileChange != null) {
				bcp = fileChange.getPath();
			}
			// The baseline lookup uses the node change's own path when there is one, otherwise the
			// target path.
			SVNTreeNode baselineNode = baselineCopySource.getNode(bcp);
			if (copyNode == null && baselineNode != null) {
				set.add(new ImportChange(IImportChange.REMOVED, revision.getIdString(), componentPath, null, null, null));
				return false;
			} else if (copyNode.isFile() && (baselineNode == null || baselineNode.isFile())) {
				// Both files: emitted as a modification that starts from the copy source's content
				// and properties, replaced by the node change's archive path and updated
				// properties when present.
				IFileProperties fileProperties = ((SVNTreeFile) copyNode).getFileProperties();
				String archivePath = ((SVNTreeFile) copyNode).getArchivePath();
				if (fileChange != null) {
					archivePath = fileChange.getArchivePath();
					fileProperties = fileChange.updateProperties((FileProperties) fileProperties);
				}
				set.add(new ImportChange(321, revision
						.getIdString(), componentPath, componentPath, archivePath, fileProperties));
				if (fileChange != null) {
					handledNodes.add(fileChange);
				}
				return false;
			} else if (copyNode.isFile() || baselineNode != null && baselineNode.isFile()) {
				// copy and baseline differ in their node kind: replace the item by removing and re-adding it
				StatusUtil.log(this, NLS.bind(SVNImportMessages.SVNDumpArchiveImporter_5, copyNode.getPath()));
				set.add(new ImportChange(IImportChange.REMOVED, revision.getIdString(), componentPath, null, null, null));
				ImportChange importChange = createAdd(revision, copySource, svnRepositoryPath, componentPath, fileChange);
				set.add(importChange);
				if (fileChange != null)
					handledNodes.add(fileChange);
				return true;
			} else {
				// Both folders: a svn:ignore value on a property-modifying node change wins over
				// the copied folder's pattern, and only a difference from the baseline yields a
				// .jazzignore change.
				String ignorePattern = ((SVNTreeFolder) copyNode).getIgnorePatterns();
				if (fileChange != null && fileChange.isPropertiesModified()) {
					ignorePattern = fileChange.get("svn:ignore"); //$NON-NLS-1$
				}
				if (baselineNode != null && ((SVNTreeFolder) baselineNode).isIgnorePatternChange(ignorePattern)) {
					boolean hadIgnores = ((SVNTreeFolder) baselineNode).getIgnorePatterns() != null;
					IImportChange ignoreFileChange = createIgnoreFileChange(revision.getIdString(), componentPath, hadIgnores, ignorePattern);
					if (ignoreFileChange != null)
						set.add(ignoreFileChange);
				}
				if (fileChange != null) {
					handledNodes.add(fileChange);
				}
				return true;
			}
		}
	}

	private ImportChange createAdd(SVNRevisionNode revision, SVNRevisionTree.ICopySource copySource, String svnRepositoryPath, String componentPath, SVNFileNode fileChange) {
		int flags = IImportChange.ADDED;
		String archivePath = null;
		IFileProperties fileProperties = null;
		SVNTreeNode node = copySource.getNode(svnRepositoryPath);
		// When the target path is not in the copy source, the node's own copy-from path and
		// revision are tried; if neither resolves, the import aborts with an
		// IllegalStateException.
		if (node == null && fileChange.getCopyFromPath() != null && copySource.containsNodeMatching(fileChange.getCopyFromPath(), fileChange.getCopyFromRevision())) {
			node = copySource.getNodeMatching(fileChange.getCopyFromPath(), fileChange.getCopyFromRevision());
		} else if (node == null) {
			throw new IllegalStateException(NLS.bind(SVNImportMessages.SVNDumpArchiveImporter_6, new String[]{revision.getIdString(), copySource.getSourcePath(svnRepositoryPath), svnRepositoryPath, Long.toString(copySource.getRevision())}));
		}
		if (node.isFile()) {
			archivePath = ((SVNTreeFile) node).getArchivePath();
			fileProperties = ((SVNTreeFile) node).getFileProperties();
			flags |= IImportChange.FILE;
			// A file's content and properties come from the copy source, overridden by the node
			// change's archive path when set and updated by its properties.
			if (fileChange != null) {
				String updatedArchivePath = fileChange.getArchivePath();
				if (updatedArchivePath != null)
					archivePath = updatedArchivePath;
				fileProperties = fileChange.updateProperties((FileProperties) fileProperties);
			}
		} else {
			flags |= IImportChange.FOLDER;
			archivePath = null;
		}
		ImportChange importChange = new ImportChange(flags, revision.getIdString(), null, componentPath, archivePath, fileProperties);
		return importChange;
	}

	/**
	 * @param fileNode
	 * @return <code>true</code> if the node was copied from somewhere else and is a folder or doesn't contain file contents
	 */
	private boolean isCopyFromTree(SVNFileNode fileNode) {
		// A file copy that carries its own contents is handled as an ordinary change; only folder
		// copies or content-less file copies are expanded item by item.
		if (fileNode.getCopyFromPath() != null && (!isFile(fileNode) || !fileNode.hasFileContents())) {
			return true;
		}
		return false;
	}
	
	private SVNFileNode getLaterDelete(SVNFileNode fileNode, List<ConvertedCopyToMove> convertedCopies, List<SVNFileNode> nodes,
			int offset) {
		// With no nodes after offset there is nothing to search.
		if (nodes.size() <= offset) {
			// last file node of change set
			return null;
		}
		String fromPath = getAdjustedCopyFromPath(fileNode, convertedCopies);
		if (fromPath == null) {
			return null;
		}
		// Example: a node copied from /p/old (no move redirects it) matches a later delete whose
		// path is exactly /p/old; a delete of /p/old/a does not match.
		for (int i = offset; i < nodes.size(); i++) {
			SVNFileNode other = nodes.get(i);
			if (other.getAction().equals("delete")) { //$NON-NLS-1$
				String path = other.getPath();
				if (path.equals(fromPath))
					return other;
			}
		}
		return null;
	}

	private SVNFileNode getLaterCopy(SVNFileNode fileNode, List<SVNFileNode> nodes, int offset, SVNTreeNode svnTreeNode) {
		if (nodes.size() <= offset) {
			// last file node of change set
			return null;
		}
		String fromPath = fileNode.getCopyFromPath();
		if (fromPath == null) {
			return null;
		}
		for (int i = offset; i < nodes.size(); i++) {
			SVNFileNode other = nodes.get(i);
			if (other.getAction().equals("add")) { //$NON-NLS-1$
				String otherFromPath = other.getCopyFromPath();
				// A later add counts as copying the same source if its copy-from path is equal and
				// it has the same copy-from revision, the revision of the source tree node, or the
				// same Text-copy-source-md5 value.
				if (otherFromPath != null && PathUtils.isPathsEquals(fromPath, otherFromPath)) {
					if (fileNode.getCopyFromRevision() == other.getCopyFromRevision()) {
						return other;
					}
					if (svnTreeNode != null && svnTreeNode.getRevision() == other.getCopyFromRevision()) {
						return other;
					}
					String md5 = fileNode.get("Text-copy-source-md5"); //$NON-NLS-1$
					if (md5 != null && md5.equals(other.get("Text-copy-source-md5"))) { //$NON-NLS-1$
						return other;
					}
				}
			}
		}
		return null;
	}

	private void loadComponentMappings() throws IOException {
		// A mapping passed to the constructor wins; otherwise the repository structure is made
		// available and a simple mapping is built from the repository tree.
		if (pathConverter != null) {
			return;
		}
		importData.ensureRepositoryStructureAvailable(null);
		pathConverter = SimpleSVN2ComponentPathMapping.from(importData.getRepositoryTree());
	}

	public boolean getDirectoriesSignificant() {
		// directories are significant in SVN
		return true;
	}

	public IImportChangeSet next(IProgressMonitor monitor) throws IOException {
		SVNNode node;
		// Reads nodes until the queue holds a set or the stream ends, reporting each revision node
		// to the monitor.
		while ((node = readNode()) != null && queue.isEmpty()) {
			if (node instanceof SVNRevisionNode) {
				SVNRevisionNode rn = (SVNRevisionNode) node;
				if (monitor != null) {
					monitor.subTask(NLS.bind(SVNImportMessages.SVNDumpArchiveImporter_2, rn.getIdString()));
				}
			}
		}
		if (!queue.isEmpty()) {
			// Takes the most recently queued set.
			IImportChangeSet next = queue.remove(queue.size() - 1);
			long endAfterRevision = importData.getEndAfterRevision();
			// An endAfterRevision above zero enables a cutoff. Example: with 50, a set for
			// revision 51 returns null and ends the import, while 50 is returned.
			if (endAfterRevision > 0 && isLaterRevision(endAfterRevision, next)) {
				return null;
			}
			return next;
		} else {
			return null;
		}
	}

	private boolean isLaterRevision(long endAfterRevision, IImportChangeSet next) {
		String revisionText = next.getRevision();
		try {
			// Revision strings that are not numbers never trigger the cutoff.
			long revision = Long.parseLong(revisionText);
			if (revision > endAfterRevision)
				return true;
		} catch (NumberFormatException e) {
			// ignore
		}
		return false;
	}

	@Override
	protected boolean isCurrentRevision(String path, long revision) {
		// True when the tree has the path and its recorded revision is not newer than the given
		// one. Example: a node at revision 7 is current for 10 but not for 5, and an unknown path
		// is never current.
		SVNTreeNode node = root.getNode(path);
		if (node != null) {
			if (node.getRevision() <= revision) {
				return true;
			}
		} 
		return false;
	}
	
}
