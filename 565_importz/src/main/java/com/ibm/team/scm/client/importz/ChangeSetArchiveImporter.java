/*
 * Replays a stream of change sets read from an archive onto one component of a repository
 * workspace, committing one repository change set per archived change set; in preflight mode it
 * only reads them and notifies participants. For each change set it first resolves every touched
 * path into beforePathMap by fetching items and their children from the workspace. It then builds
 * afterPathMap, the tree as it will be once the change set is applied, and turns each create,
 * modify or delete into a save or delete configuration operation keyed by item id. Those
 * operations are committed either through the interop adapter or by creating, committing and
 * closing a change set. beforePathMap, afterPathMap, childMap and emptyFolders carry the tree from
 * one change set to the next, so the passes must run in this order, and afterPathMap becomes the
 * next beforePathMap. Encoding preferences found in project .settings folders are tracked per
 * project and used to pick the charset for text contents.
 */
package com.ibm.team.scm.client.importz;

import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.transport.ServiceMethodInvocationError;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.client.importz.internal.ChangeArchiveStatistics;
import com.ibm.team.scm.client.importz.internal.ImportException;
import com.ibm.team.scm.client.importz.internal.PreFlightChangeArchiveStatistics;
import com.ibm.team.scm.client.importz.internal.SCMImportMessages;
import com.ibm.team.scm.client.importz.spi.ImportChangeSet;
import com.ibm.team.scm.client.importz.utils.DebugUtils;
import com.ibm.team.scm.client.importz.utils.FileTree;
import com.ibm.team.scm.client.importz.utils.PathUtils;
import com.ibm.team.scm.client.interop.IImportChangeSetResult;
import com.ibm.team.scm.client.interop.IWorkspaceConnectionInteropAdapter;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.IUpdateReport;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.core.runtime.content.IContentTypeManager;
import org.eclipse.osgi.util.NLS;

/**
 * Imports change set archives into a workspace component.
 *
 */
public class ChangeSetArchiveImporter {
	public static final String LOG_FILENAME = "LOG.txt.gz";

	/**
	 * The folder containing the CVS Sync State file.
	 */
	public static final String SYNC_STATE_FOLDER = ".CVS/";
	
	/**
	 * Filename of the CVS sync state file.
	 */
	public static final String SYNC_STATE_FILENAME = SYNC_STATE_FOLDER + ".Sync_State";

	// Eclipse project encoding stuff
	private static final String ENCODING_PREFERENCES_FILE = "org.eclipse.core.resources.prefs"; //$NON-NLS-1$
	/**
	 * A preferences file counts for encodings only when its parent folder has this name; the
	 * folder above that is taken as the project folder.
	 */
	private static final String SETTINGS_FOLDER_NAME = ".settings"; //$NON-NLS-1$
	/**
	 * Property keys with this prefix set an encoding; the rest of the key is the project-relative
	 * path the encoding applies to.
	 */
	private static final String ENCODING_PROPERTY_PREFIX = "encoding/"; //$NON-NLS-1$
	/**
	 * Key suffix for the project-wide default encoding, which is stored under the empty subpath
	 * rather than under this name.
	 */
	private static final String PROJECT_ENCODING_PROPERTY = "<project>"; //$NON-NLS-1$

	public static final int TIMING_INTERVAL = 100;

	/**
	 * Set only outside preflight; used to store file contents and as the repository named in
	 * wrapped errors.
	 */
	private ITeamRepository repository;
	private IWorkspaceConnection workspace;
	private IComponent component;
	/**
	 * When true, change sets are only read, counted and passed to participants; nothing is fetched
	 * or committed.
	 */
	private boolean preflight;
	/**
	 * Read from the log reader. When false, folder changes in the archive are rejected, missing
	 * parent folders are created on demand and folders left empty are deleted before each commit.
	 */
	private boolean directoriesSignificant;

	/**
	 * Absolute path to working copy of each item, as it stands before the current change set is
	 * applied. It is filled lazily by resolvePath, starts with only the root at "/", and is
	 * replaced by afterPathMap after every commit.
	 */
	private Map<String, IVersionable> beforePathMap;
	/**
	 * Path to item as it stands after the current change set; built by updateAfterMap and extended
	 * by createFolder when folders are created on demand.
	 */
	private Map<String, IVersionable> afterPathMap;
	/**
	 * Folder item id to that folder's children by name. It is kept up to date as changes are
	 * applied and carries over between change sets, so it always reflects the latest applied tree.
	 */
	private Map<UUID, Map<String, IVersionableHandle>> childMap;
	/**
	 * Paths of folders currently without children; deleteEmptyFolders drains it when directories
	 * are not significant.
	 */
	private Set<String> emptyFolders;

	private final IImportData importData;
	private final IMigrationFactory factory;
	
	/**
	 * Participants are called through SafeRunner, so an exception from one participant does not
	 * stop the others or the import.
	 */
	private ListenerList importParticipants = new ListenerList();
	/**
	 * Recreated at the start of each import and closed in its finally block; timings of each phase
	 * and commit are reported to it.
	 */
	private IChangeArchiveStatistics stats;

	/**
	 * Normalized project path to a map of normalized project-relative path to encoding name,
	 * rebuilt whenever that project's encoding preferences file is added, changed or deleted.
	 */
	private Map<String, Map<String, String>> projectEncodings = new HashMap<String, Map<String, String>>();
	
	/**
	 * Maps paths within one change set back to the paths they had before the change set, so a
	 * change under a folder renamed earlier in the same set still finds its item in beforePathMap.
	 * Each pass over the changes makes its own instance and fills it as it goes.
	 */
	private static class PrechangePathMap {
		
		/**
		 * After path of a renamed item to its pre-change-set path.
		 */
		Map<String, String> pathBackMap = new HashMap<String, String>();
				
		/**
		 * Returns the change's before path translated through earlier renames; when this change is
		 * itself a rename, its new path is recorded so later changes below it translate too.
		 */
		public String getBeforePath(IImportChange change) {
			final String beforePath = findPrechangePath(change.getBeforePath());
			
			if (beforePath != null) {
				// renamed
				if ((change.getFlags() & 0x200) > 0) {
					// The translated path is stored, so a rename of an already renamed subtree
					// still points back to the original location.
					recordPathChange(change, beforePath);
				}
			}
			return beforePath;
		}
		
		private void recordPathChange(final IImportChange change, final String beforePath) {
			pathBackMap.put(change.getAfterPath(), beforePath);
		}
		
		/**
		 * Example: after a rename of /a to /b the map holds /b to /a, and a later before path of
		 * /b/x.txt gives the relative path x.txt, which is appended to /a to give /a/x.txt.
		 */
		private String findPrechangePath(String beforePath) {
			if (beforePath == null)
				return null;
			for (Iterator<Map.Entry<String,String>> iActual = pathBackMap.entrySet().iterator(); iActual.hasNext(); ) {
				final Map.Entry<String,String> entry = iActual.next();
				// The first matching entry in hash order wins.
				if (PathUtils.isParentFolder(entry.getKey(), beforePath)) {
					final String rest = PathUtils.getRelativePath(entry.getKey(), beforePath);
					return PathUtils.appendPath(entry.getValue(), rest);
				}
			}
			// No renamed ancestor: the path is already valid in beforePathMap.
			return beforePath;
		}
	}

	/**
	 * Both arguments are required; the same importer can run several imports, since per-import
	 * state is reset in importChangeSetArchive.
	 */
	public ChangeSetArchiveImporter(IMigrationFactory factory, IImportData importData) {
		Assert.isNotNull(importData);
		Assert.isNotNull(factory);
		this.factory = factory;
		this.importData = importData;
	}

	/**
	 * Reads change sets one at a time and, unless preflight, commits each before reading the next.
	 * Any failure stops the whole import; change sets already committed stay committed.
	 */
	public void importChangeSetArchive(IWorkspaceConnection workspace, IComponent component,
			boolean preflight, IProgressMonitor monitor) throws TeamRepositoryException {
		checkAndInitArgs(workspace, component, factory, preflight);

		// Statistics type depends only on whether a workspace was passed, not on the preflight
		// flag.
		if (workspace == null) {
			stats = new PreFlightChangeArchiveStatistics();
		} else {
			stats = new ChangeArchiveStatistics(workspace);
		}

		// 1000 units: 10 for loading the root folder, 990 shared by all change sets.
		SubMonitor importimentalMonitor = SubMonitor.convert(monitor, SCMImportMessages.ChangeSetArchiveImporter_0, 1000);
		// Reset per import; afterPathMap is built later by each commit.
		beforePathMap = new HashMap<String, IVersionable>();
		childMap = new HashMap<UUID, Map<String, IVersionableHandle>>();
		emptyFolders = new HashSet<String>();

		// Must run before any change is processed, since every path resolution walks down from the
		// "/" entry this puts in beforePathMap.
		initRootFolder(importimentalMonitor.newChild(10));

		SubMonitor childImportimentalMonitor = importimentalMonitor.newChild(990);
		childImportimentalMonitor.beginTask(SCMImportMessages.ChangeSetArchiveImporter_1,
				importData.getArchiveSize() - 1);

		IChangeSetFileReader reader = null;
		try {
			reader = factory.createLogFileReader(importData);
			// Must be read before the first commit, as every later pass branches on it.
			directoriesSignificant = reader.getDirectoriesSignificant();

			IImportChangeSet importChangeSet;
			// A null from the reader ends the archive.
			while ((importChangeSet = readChangeSet(reader, importimentalMonitor)) != null) {
				notifyPrecommit(importChangeSet, childImportimentalMonitor.newChild(1));

				childImportimentalMonitor.subTask(NLS.bind(SCMImportMessages.ChangeSetArchiveImporter_2,
						getCommentForDisplay(importChangeSet)));

				// Cancellation is checked both before and after each commit, so a cancel never
				// interrupts a change set halfway through collecting its operations.
				if (monitor.isCanceled()) {
					throw new OperationCanceledException();
				}

				// In preflight only notification and statistics happen for each change set.
				if (!preflight) {
					try {
						List<IImportChange> changes = importChangeSet.getChanges();
						// Encodings are updated before the commit, so a preferences file and the
						// files it describes can arrive in the same change set.
						updateEncodings(changes);
						commitChanges(importChangeSet, changes,
								childImportimentalMonitor
										.newChild(changes.size()));
						// Reached only when the commit succeeded.
						stats.endCommit(importChangeSet);
					} catch (ImportException i) {
						// Each failure branch first dumps the failing change set, which does
						// nothing unless import debugging is on.
						debug(importChangeSet);
						throw i;
					} catch (TeamRepositoryException tre) {
						debug(importChangeSet);
						String comment = getCommentForDisplay(importChangeSet);
						String errorMessage = NLS.bind(SCMImportMessages.ChangeSetArchiveImporter_4, comment);
						throw new TeamRepositoryException(this.repository, errorMessage, tre);
					} catch (ServiceMethodInvocationError smie) {
						debug(importChangeSet);
						String comment = getCommentForDisplay(importChangeSet);
						String errorMessage = NLS.bind(SCMImportMessages.ChangeSetArchiveImporter_6, comment);
						throw new RuntimeException(errorMessage, smie);
					} catch (OperationCanceledException oce) {
						// OperationCanceledException is a RuntimeException; rethrowing it here
						// keeps the next clause from reporting a cancel as a failed change set.
						throw oce;
					} catch (RuntimeException re) {
						debug(importChangeSet);
						String comment = getCommentForDisplay(importChangeSet);
						String errorMessage = NLS.bind(SCMImportMessages.ChangeSetArchiveImporter_40, comment);
						throw new TeamRepositoryException(this.repository, errorMessage, re);
					}
				}
				if (monitor.isCanceled()) {
					throw new OperationCanceledException();
				}
			}
			// Notify participants that the import is complete
			notifyImportComplete(childImportimentalMonitor.newChild(1));
		} catch (IOException ioe) {
			throw new TeamRepositoryException(SCMImportMessages.ChangeSetArchiveImporter_8, ioe);
		} finally {
			// Statistics and reader are closed even after failure or cancel, and the caller's
			// monitor is completed.
			if (stats != null) {
				stats.close();
			}
			if (reader != null) {
				reader.close();
			}
			monitor.done();
		}
	}

	/**
	 * Only changes to encoding preferences files are looked at; all other changes are ignored
	 * here.
	 */
	private void updateEncodings(List<IImportChange> changes) {
		for (IImportChange change : changes) {
			if (isEncodingPropertiesFileChange(change)) {
				updateEncodings(change);
			}
		}
	}

	/**
	 * Deleting the preferences file drops all encodings of its project; any other change replaces
	 * them with the file's new contents.
	 */
	private void updateEncodings(IImportChange change) {
		String path = change.getAfterPath();
		if (path == null) {
			path = change.getBeforePath();
		}
		// The preferences file sits in project/.settings/, so going up two folders gives the
		// project path.
		String projectPath = PathUtils.getParentFolderPath(PathUtils.getParentFolderPath(path));
		// deleted
		if (change.getKind() == 32) {
			clearEncodings(projectPath);
		} else {
			try {
				// If the change has no contents the empty properties still replace the project's
				// encodings, clearing them.
				Properties properties = new Properties();
				InputStream contents = change.getContents(importData);
				if (contents != null) {
					try {
						properties.load(contents);
					} finally {
						try {
							contents.close();
						} catch (IOException e) {
							// ignore
						}
					}
				}
				// Only reached after a successful load, so on a read error the project's earlier
				// encodings stay in place.
				updateEncodings(projectPath, properties);
			} catch (IOException e) {
				// A broken preferences file is logged, not thrown, so it never stops the import.
				StatusUtil.log(this, NLS.bind("An error occurred reading properties file {0}", path), e); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Replaces rather than merges: entries removed from the file are removed here.
	 */
	private void updateEncodings(String projectPath, Properties properties) {
		clearEncodings(projectPath);
		Set<Map.Entry<Object, Object>> entries = properties.entrySet();
		for (Map.Entry<Object, Object> entry : entries) {
			String key = (String)entry.getKey();
			if (key.startsWith(ENCODING_PROPERTY_PREFIX)) {
				String path = key.substring(ENCODING_PROPERTY_PREFIX.length());
				if (path.equals(PROJECT_ENCODING_PROPERTY)) {
					// The project default is stored under the empty subpath.
					setEncoding(projectPath, "", (String)entry.getValue()); //$NON-NLS-1$
				} else {
					setEncoding(projectPath, path, (String)entry.getValue());
				}
			}
		}
	}

	/**
	 * Finds the project folder containing the path, then the most specific encoding entry for it:
	 * an exact entry for the file wins, otherwise the longest entry that is a parent folder.
	 * Returns null when no project matches, no entry matches, or the chosen encoding is not
	 * supported by this Java runtime.
	 */
	private String getEncoding(String path) {
		path = PathUtils.normalizePath(path, false, false);
		// find the project with all the encodings
		for (String projectPath : projectEncodings.keySet()) {
			if (PathUtils.isParentFolder(projectPath, path)) {
				// found the project
				String relativePath = PathUtils.getRelativePath(projectPath, path);
				Map<String, String> encodings = projectEncodings.get(projectPath);
				String match = null;
				for (String projectRelativePath : encodings.keySet()) {
					// An exact match ends the search at once.
					if (projectRelativePath.equals(relativePath)) {
						match = projectRelativePath;
						break;
					}
					// For example, with entries for src and src/a, a file under src/a picks src/a
					// because it is the longer parent.
					if (PathUtils.isParentFolder(projectRelativePath, relativePath)) {
						if (match == null || projectRelativePath.length() > match.length())
							match = projectRelativePath;
					}
				}
				if (match != null) {
					String encoding = encodings.get(match);
					// An unsupported best match gives null; shorter parent entries are not tried
					// instead.
					if (encoding != null && Charset.isSupported(encoding))
						return encoding;
					else
						return null;
				}
			}
		}
		return null;
	}

	/**
	 * Creates the project's map on first use; both the project path and the subpath are normalized
	 * so lookups in getEncoding match.
	 */
	private void setEncoding(String projectPath, String subpath, String encoding) {
		projectPath = PathUtils.normalizePath(projectPath, false, false);
		Map<String, String> encodings = projectEncodings.get(projectPath);
		if (encodings == null) {
			encodings = new HashMap<String, String>();
			projectEncodings.put(projectPath, encodings);
		}
		encodings.put(PathUtils.normalizePath(subpath, false, false), encoding);
	}

	/**
	 * Removes every encoding of the project, including its default.
	 */
	private void clearEncodings(String projectPath) {
		projectPath = PathUtils.normalizePath(projectPath, false, false);
		projectEncodings.remove(projectPath);
	}

	/**
	 * Uses the after path, or the before path for a delete. Example:
	 * /proj/.settings/org.eclipse.core.resources.prefs passes, while the same file name elsewhere
	 * or directly under the root does not.
	 */
	private boolean isEncodingPropertiesFileChange(IImportChange change) {
		String path = change.getAfterPath();
		if (path == null) {
			path = change.getBeforePath();
		}
		String name = PathUtils.getBaseName(path);
		if (name.equals(ENCODING_PREFERENCES_FILE)) {
			// We found an encoding file
			// Check it's parent
			String parentPath = PathUtils.getParentFolderPath(path);
			// A preferences file whose parent is the root has no project above its settings
			// folder, so it is skipped.
			if (!parentPath.equals("/")) { //$NON-NLS-1$
				String settingsFolder = PathUtils.getBaseName(parentPath);
				if (settingsFolder.equals(SETTINGS_FOLDER_NAME)) {
					return true;
				}
			}
		}
		return false;
	}


	/**
	 * Comments over 128 characters are cut to 125 and given "...", so the result is at most 128
	 * long; a 200-character comment becomes 128.
	 */
	private String getCommentForDisplay(IImportChangeSet importChangeSet) {
		String comment = importChangeSet.asCommentMessage(true, true);
		if (comment.length() > 128) {
			comment = new StringBuilder(comment.substring(0, 125)).append("...").toString();
		}
		return comment;
	}

	/**
	 * Times how long the reader took to produce each change set and reports it to the statistics
	 * before the change set is processed.
	 */
	private IImportChangeSet readChangeSet(IChangeSetFileReader reader, IProgressMonitor monitor) throws TeamRepositoryException {
		try {
			long start = System.currentTimeMillis();
			IImportChangeSet changeSet = reader.next(monitor);
			if (changeSet != null) {
				stats.startCommit(changeSet, System.currentTimeMillis() - start, preflight);
			}
			return changeSet;
		} catch (IOException ioe) {
			throw new TeamRepositoryException(SCMImportMessages.ChangeSetArchiveImporter_9, ioe);
		}
	}

	/**
	 * Writes the change set in log format to standard output for diagnosis; write errors are
	 * swallowed so the original failure is still the one thrown.
	 */
	private void debug(IImportChangeSet changeSet) {
		if (!DebugUtils.DEBUG_IMPORT)
			return;
		IChangeSetFileWriter writer = factory.createLogFileWriter(null);
		try {
			System.out.println("Dumping Change set for import failure"); //$NON-NLS-1$
			writer.startWrite(System.out);
			writer.writeElement(changeSet);
			writer.closeWrite();
			System.out.println("Change set dump finished"); //$NON-NLS-1$
		} catch (IOException e) {
			// ignore for debugging
		}
	}

	/**
	 * Loads the component's root folder and its direct children as the starting point of every
	 * path lookup. Skipped entirely in preflight, where nothing is resolved.
	 */
	private void initRootFolder(IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor importimentalMonitor = SubMonitor.convert(monitor, 100);
		if (!preflight) {
			IFolder root = (IFolder)workspace.configuration(component).fetchCompleteItem(
					component.getRootFolder(), importimentalMonitor.newChild(50));
			if (root == null) {
				throw new TeamRepositoryException(NLS.bind(SCMImportMessages.ChangeSetArchiveImporter_10, new Object[] { workspace.getName(), component.getName() }));
			}
			// The working copy is stored so changes made to it later can be saved.
			beforePathMap.put("/", (IFolder)root.getWorkingCopy()); //$NON-NLS-1$

			Map<String, IVersionableHandle> children = workspace.configuration(component).childEntries(
					component.getRootFolder(), importimentalMonitor.newChild(50));
			// Copied so later edits to this cache do not alter the map returned by the workspace.
			childMap.put(component.getRootFolder().getItemId(), new HashMap<String, IVersionableHandle>(children));
		}
		importimentalMonitor.done();
	}

	/**
	 * In preflight the workspace and component are not required or stored.
	 */
	private void checkAndInitArgs(IWorkspaceConnection workspace, IComponent component, IMigrationFactory factory,
			boolean preflight) throws TeamRepositoryException {
		Assert.isNotNull(factory);
		this.preflight = preflight;
		if (!preflight) {
			Assert.isNotNull(workspace);
			Assert.isNotNull(component);
			this.component = component;
			this.workspace = workspace;
			this.repository = workspace.teamRepository();
		}
	}

	/**
	 * Applies one change set. Reads and writes the shared path maps, childMap and emptyFolders,
	 * and must be called once per change set in archive order.
	 */
	private void commitChanges(IImportChangeSet importChangeSet, List<IImportChange> changes,
			IProgressMonitor monitor) throws TeamRepositoryException {
		// monitor usage
		// 10% - Updating before and after path maps
		// 45% - Actual computations of changes to apply in the change set
		// 45% - committing the collected changes.

		SubMonitor importimentalMonitor = SubMonitor.convert(monitor, 100);
		importimentalMonitor.subTask(NLS.bind(SCMImportMessages.ChangeSetArchiveImporter_11,
				getCommentForDisplay(importChangeSet)));
		updateBeforeMap(changes, importimentalMonitor.newChild(10));
		// Runs after updateBeforeMap because it looks up existing items in beforePathMap by their
		// before paths.
		updateAfterMap(changes);
		Map<UUID, ItemsMapEntry> itemsMap = collectChanges(importChangeSet, changes, importimentalMonitor.newChild(45));
		// Empty folders are pruned before committing, so their delete operations go into the same
		// change set.
		if (!directoriesSignificant) {
			deleteEmptyFolders(itemsMap, importimentalMonitor.newChild(0));
		}
		commitChangesFromMap(importChangeSet, changes, itemsMap, importimentalMonitor.newChild(45));
		// Done only after notifyPostCommit, which still needs both maps; the next change set then
		// starts from this one's result.
		beforePathMap = afterPathMap;
		monitor.done();
	}

	/**
	 * Fetches every item a change set touches into beforePathMap before any change is applied.
	 */
	private void updateBeforeMap(List<IImportChange> changes, IProgressMonitor monitor) throws TeamRepositoryException {
		try {
			// Two units per change: one for its before path, one for its after path.
			SubMonitor importimentalMonitor = SubMonitor.convert(monitor, changes.size()*2);
			// A fresh rename map per pass, filled in change order as the changes are walked.
			final PrechangePathMap prechangeMap = new PrechangePathMap();
			for (IImportChange change : changes) {
					updateBeforeMap(change, prechangeMap, importimentalMonitor.newChild(2));
			}
		} finally {
			monitor.done();
		}
	}

	/**
	 * Before paths must already exist, so they resolve with errors enabled; after paths may not
	 * exist yet, so a missing item there just yields null.
	 */
	private void updateBeforeMap(IImportChange change, final PrechangePathMap prechangeMap, SubMonitor importimentalMonitor)
		throws TeamRepositoryException {
		String beforePath = prechangeMap.getBeforePath(change);
		String afterPath = change.getAfterPath();
		// folder
		if (change.getItemType() == 2) {
			// Folder changes are only allowed when the archive says directories are significant.
			if (!directoriesSignificant) {
				String path = afterPath;
				if (path == null) {
					path = change.getBeforePath();
				}
				throw new TeamRepositoryException(NLS.bind(SCMImportMessages.ChangeSetArchiveImporter_12,
						path));
			}

			// Resolving a folder also loads its whole subtree, so later changes below it find
			// their items in beforePathMap.
			if (beforePath != null) {
				resolveFolder(beforePath, true, importimentalMonitor.newChild(1));
			}
			if (afterPath != null) {
				resolveFolder(afterPath, false, importimentalMonitor.newChild(1));
			}
		// file
		} else if (change.getItemType() == 1) {
			if (beforePath != null) {
				resolveFile(beforePath, true, importimentalMonitor.newChild(1));
			}
			if (afterPath != null) {
				resolveFile(afterPath, false, importimentalMonitor.newChild(1));
			}
		// file or folder
		} else if (change.getItemType() == 0) {
			if (beforePath != null) {
				resolvePath(beforePath, true, importimentalMonitor.newChild(1));
			}
			if (afterPath != null) {
				resolvePath(afterPath, false, importimentalMonitor.newChild(1));
			}
		}
	}

	/**
	 * Builds the path map for the state after this change set: changed items go to their after
	 * paths, deleted ids are collected, and the before tree is then merged in together with the
	 * deleted ids.
	 */
	private void updateAfterMap(List<IImportChange> changes) throws TeamRepositoryException {
		FileTree afterTree = new FileTree(Collections.EMPTY_MAP);
		Set<UUID> deletedUuids = new HashSet<UUID>();
		final PrechangePathMap prechangeMap = new PrechangePathMap();
		for (IImportChange change : changes) {
			updateAfterMap(change, afterTree, deletedUuids, prechangeMap);
		}

		// The before state is merged in after all changes are placed.
		FileTree beforeTree = new FileTree(beforePathMap);
		afterTree.addFromTree(beforeTree, deletedUuids);
		// Replaces the previous change set's after map.
		afterPathMap = afterTree.getPathMap();
	}

	/**
	 * Fills the after tree for one change; created items get new ids here, which later passes find
	 * again through afterPathMap.
	 */
	private void updateAfterMap(IImportChange change, FileTree afterTree, Set<UUID> deletedUuids, PrechangePathMap prechangeMap)
		throws TeamRepositoryException {
		// folder
		if (change.getItemType() == 2) {
			if (!directoriesSignificant) {
				String path = change.getAfterPath();
				if (path == null) {
					path = change.getBeforePath();
				}
				throw new TeamRepositoryException(NLS.bind(SCMImportMessages.ChangeSetArchiveImporter_14, path));
			}

			IFolder folder;
			if (change.getBeforePath() != null) {
				// The translated before path is needed because beforePathMap holds paths from
				// before the whole change set.
				folder = (IFolder)beforePathMap.get(prechangeMap.getBeforePath(change));
			} else {
				// A new folder gets an empty child cache and counts as empty until something is
				// added to it.
				folder = (IFolder)IFolder.ITEM_TYPE.createItem();
				childMap.put(folder.getItemId(), new HashMap<String, IVersionableHandle>());
				emptyFolders.add(change.getAfterPath());
			}
			if (change.getAfterPath() != null) {
				afterTree.add(change.getAfterPath(), folder);
			} else {
				deletedUuids.add(folder.getItemId());
			}
		// file
		} else if (change.getItemType() == 1) {
			IFileItem file;
			if (change.getBeforePath() != null) {
				file = (IFileItem)beforePathMap.get(prechangeMap.getBeforePath(change));
			} else {
				file = (IFileItem)IFileItem.ITEM_TYPE.createItem();
			}
			if (change.getAfterPath() != null) {
				afterTree.add(change.getAfterPath(), file);
			} else {
				deletedUuids.add(file.getItemId());
			}
		// file or folder: the item must already exist
		} else if (change.getItemType() == 0) {
			// Changes of unknown item type cannot create anything, so they must name an existing
			// before path.
			if (change.getBeforePath() == null) {
				throw new TeamRepositoryException(NLS.bind(SCMImportMessages.ChangeSetArchiveImporter_15,
						change.getAfterPath()));
			}
			IVersionable item = beforePathMap.get(prechangeMap.getBeforePath(change));
			if (change.getAfterPath() != null) {
				afterTree.add(change.getAfterPath(), item);
			} else {
				deletedUuids.add(item.getItemId());
			}
		}
	}

	/**
	 * Turns each change into a configuration operation, keyed by item id so that the last
	 * operation recorded for an item is the one committed.
	 */
	private Map<UUID, ItemsMapEntry> collectChanges(IImportChangeSet importChangeSet, List<IImportChange> changes,
			IProgressMonitor monitor) throws TeamRepositoryException {
		long startTime = System.currentTimeMillis();
		try {
			SubMonitor importimentalMonitor = SubMonitor.convert(monitor, changes.size());

			// Also gets save operations for parent folders whose children change and delete
			// operations for every descendant of a deleted folder.
			Map<UUID, ItemsMapEntry> itemsMap = new HashMap<UUID, ItemsMapEntry>();
			Date date = importChangeSet.getDate();

			final PrechangePathMap prechangeMap = new PrechangePathMap();
			for (IImportChange change : changes) {
				collectChange(change, date, itemsMap, prechangeMap, importimentalMonitor.newChild(1));
			}

			return itemsMap;
		}
		finally {
			// Collection time is reported even when a change fails.
			stats.changesCollected(System.currentTimeMillis() - startTime);
			monitor.done();
		}
	}

	/**
	 * Dispatches on the change kind; a delete uses the translated before path because it removes
	 * an item from the before state.
	 */
	private void collectChange(IImportChange change, Date date, Map<UUID, ItemsMapEntry> itemsMap,
			final PrechangePathMap prechangeMap, IProgressMonitor monitor) throws TeamRepositoryException {
		// kinds: 32 delete, 16 create, 64 modify
		if (change.getKind() == 32) {
			deleteVersionable(prechangeMap.getBeforePath(change), itemsMap, monitor);
		} else if (change.getKind() == 16) {
			performCreate(change, date, itemsMap, monitor);
		} else if (change.getKind() == 64) {
			performModification(change, date, itemsMap, prechangeMap, monitor);
		} else {
			// Any other kind aborts the change set.
			throw new IllegalArgumentException(NLS.bind(SCMImportMessages.ChangeSetArchiveImporter_16,
					change.getItemType()));
		}
	}

	/**
	 * Creates of any item type other than file or folder record no operation.
	 */
	private void performCreate(IImportChange change, Date date, Map<UUID, ItemsMapEntry> itemsMap,
			IProgressMonitor monitor) throws TeamRepositoryException {
		// 1 file, 2 folder
		if (change.getItemType() == 1) {
			createFile(change, date, itemsMap, monitor);
		} else if (change.getItemType() == 2) {
			createFolder(change.getAfterPath(), itemsMap, monitor);
		}
	}

	/**
	 * Commits the collected operations as one repository change set dated and attributed from the
	 * archive, then notifies participants. 5 units: contributor, then three for create, commit and
	 * close, or three for the single interop call, then notification.
	 */
	private void commitChangesFromMap(IImportChangeSet importChangeSet, List<IImportChange> changes,
			Map<UUID, ItemsMapEntry> itemsMap, IProgressMonitor monitor) throws TeamRepositoryException {

		// monitor usage
		// 20% - contributor
		// 20% - creating change set
		// 20% - committing change set
		// 20% - closing change set
		// 20% - notifying that it was committed
		SubMonitor importimentalMonitor = SubMonitor.convert(monitor, 5);
		importimentalMonitor.subTask(NLS.bind(SCMImportMessages.ChangeSetArchiveImporter_38, getCommentForDisplay(importChangeSet)));
		IChangeSetHandle changeSet = null;
		IUpdateReport report = null;
		boolean committed = false;
		long startTime = System.currentTimeMillis();
		try {
			// May be null when the archive author has no repository contributor.
			IContributorHandle contributor = getContributor(workspace.teamRepository(), importChangeSet.getAuthor(),
					importimentalMonitor.newChild(1));
			// The first flag is set only when no contributor was resolved.
			String comment = ImportChangeSet.truncateComment(importChangeSet.asCommentMessage(contributor == null, false));

			// With an interop adapter the change set is created, committed and dated in one call;
			// otherwise the three steps are done separately.
			IWorkspaceConnectionInteropAdapter op = (IWorkspaceConnectionInteropAdapter)workspace
			.getAdapter(IWorkspaceConnectionInteropAdapter.class);
			
			// On this path the logged-in user becomes the change set's owner, and the archive date
			// and author are not applied to the repository change set.
			if (op == null) {
				changeSet = createActiveChangeSet(comment,
						workspace, component, importimentalMonitor.newChild(1));
				report = commit(itemsMap, changeSet, importimentalMonitor.newChild(1));
				closeChangeSet(workspace, changeSet, contributor, importChangeSet.getDate(),
						importimentalMonitor.newChild(1));
				committed = true;
			} else {
				// The interop call always gets a contributor, falling back to the logged-in user.
				if (contributor == null) {
					contributor = workspace.teamRepository().loggedInContributor(); 
				}
				// The archive date is passed as epoch milliseconds.
				IImportChangeSetResult result = op.importChangeSet(component, comment, asConfigOps(itemsMap), importChangeSet.getDate().getTime(), contributor,
						importimentalMonitor.newChild(3));
				changeSet = (IChangeSetHandle) result.getChangeSet();
				report = result.getUpdateReport();
				committed = true;
			}
		} finally {
			// A change set created but not fully committed and closed is discarded, so a failed
			// commit leaves no half-filled change set in the workspace.
			if (!committed && changeSet != null) {
				workspace.discardChangeSets(false, Collections.singletonList(changeSet), importimentalMonitor.newChild(0));
			}
		}
		// Timing and notification happen only after a successful commit.
		stats.changesCommited(System.currentTimeMillis() - startTime);
		notifyPostCommit(importChangeSet, report, changeSet, changes, itemsMap.values(),
				importimentalMonitor.newChild(1));
		monitor.done();
	}

	/**
	 * The import data maps archive author names to repository contributors.
	 */
	private IContributorHandle getContributor(ITeamRepository teamRepository, String author, SubMonitor monitor)
			throws TeamRepositoryException {
		if (importData == null) {
			return null;
		}
		return importData.getContributor(teamRepository, author, monitor);
	}

	/**
	 * Closes the change set so it can no longer receive changes; the phase is timed in the
	 * statistics.
	 */
	private void closeChangeSet(IWorkspaceConnection connection, IChangeSetHandle changeSet,
			IContributorHandle contributor, Date creationDate, SubMonitor monitor) throws TeamRepositoryException {
		stats.startPhase("Close Change Set"); //$NON-NLS-1$
		if (contributor == null) {
			contributor = connection.teamRepository().loggedInContributor();
		}
		connection.closeChangeSets(Collections.singletonList(changeSet), monitor);
		stats.endPhase("Close Change Set"); //$NON-NLS-1$
	}

	/**
	 * Commits all collected operations into the given open change set; the phase end is recorded
	 * even when the commit fails.
	 */
	private IUpdateReport commit(Map<UUID, ItemsMapEntry> itemsMap, IChangeSetHandle changeset,
			IProgressMonitor monitor) throws TeamRepositoryException {
		try {
			stats.startPhase("Commit Change Set"); //$NON-NLS-1$
			ArrayList configOps = asConfigOps(itemsMap);
			IUpdateReport report = workspace.commit(changeset, configOps, monitor);
			return report;
		} finally {
			stats.endPhase("Commit Change Set"); //$NON-NLS-1$
		}
	}

	/**
	 * The operations come out in the hash order of the map, not in the order of the archive's
	 * changes.
	 */
	private ArrayList asConfigOps(Map<UUID, ItemsMapEntry> itemsMap) {
		ArrayList configOps = new ArrayList(itemsMap.size());
		for (Iterator i = itemsMap.values().iterator(); i.hasNext();) {
			ItemsMapEntry entry = (ItemsMapEntry)i.next();
			configOps.add(entry.configOp);
		}
		return configOps;
	}

	/**
	 * Tells each participant a change set was read, before any commit; runs in preflight too. One
	 * unit per participant.
	 */
	private void notifyPrecommit(final IImportChangeSet importChangeSet, SubMonitor monitor) {
		if (importParticipants == null || importParticipants.isEmpty()) {
			return;
		}

		Object[] participants = importParticipants.getListeners();
		final SubMonitor importimentalMonitor = SubMonitor.convert(monitor, SCMImportMessages.ChangeSetArchiveImporter_17,
				participants.length);
		for (int i = 0; i < participants.length; i++) {
			final IImportParticipant participant = (IImportParticipant)participants[i];
			// Each participant runs inside SafeRunner so its failure is contained.
			SafeRunner.run(new ISafeRunnable() {
				public void run() {
					participant.changeSetRead(workspace, component, importChangeSet, importimentalMonitor.newChild(1));
				}

				public void handleException(Throwable exception) {
				}
			});
		}
	}

	/**
	 * Called once after the last change set is read, and only if no change set failed.
	 */
	private void notifyImportComplete(SubMonitor monitor) {
		if (importParticipants == null || importParticipants.isEmpty()) {
			return;
		}

		Object[] participants = importParticipants.getListeners();
		final SubMonitor importimentalMonitor = SubMonitor.convert(monitor, SCMImportMessages.ChangeSetArchiveImporter_18,
				participants.length);
		for (int i = 0; i < participants.length; i++) {
			final IImportParticipant participant = (IImportParticipant)participants[i];
			SafeRunner.run(new ISafeRunnable() {
				public void run() {
					participant.postImport(workspace, component, importimentalMonitor.newChild(1));
				}

				public void handleException(Throwable exception) {
				}
			});
		}
	}

	/**
	 * Gives participants the committed change set, the update report, every item with a recorded
	 * operation, the archive's changes and, in the same order, the item each change touched.
	 */
	private void notifyPostCommit(final IImportChangeSet importChangeSet, IUpdateReport report,
			final IChangeSetHandle committedChangeSet, final List<IImportChange> changesCollection,
			Collection items, IProgressMonitor monitor) {
		if (importParticipants == null || importParticipants.isEmpty()) {
			return;
		}

		// Includes parent folders saved because their children changed, and deleted items.
		final List fsItemsList = new ArrayList(items.size());
		for (Iterator itemIterator = items.iterator(); itemIterator.hasNext();) {
			ItemsMapEntry entry = (ItemsMapEntry)itemIterator.next();
			fsItemsList.add(entry.versionable);
		}

		// Entries line up one to one with the changes list.
		final List changeLeafsList = new ArrayList(changesCollection.size());
		final List changesList = new ArrayList(changesCollection);
		
		final PrechangePathMap prechangeMap = new PrechangePathMap();
		
		for (Iterator changeIterator = changesList.iterator(); changeIterator.hasNext();) {
			final IImportChange change = (IImportChange)changeIterator.next();
			IVersionableHandle item = null;
			// An item is looked up in its pre-change location first, then in its new location for
			// items that are only created.
			if (change.getBeforePath() != null) {
				item = (IVersionableHandle)beforePathMap.get(prechangeMap.getBeforePath(change));
			}
			if (item == null && change.getAfterPath() != null) {
				item = (IVersionableHandle)afterPathMap.get(change.getAfterPath());
			}
			// Thrown outside SafeRunner, so it aborts the import; importChangeSetArchive reports
			// it as a failed change set.
			if (item == null) {
				throw new IllegalStateException(SCMImportMessages.ChangeSetArchiveImporter_19);
			}
			changeLeafsList.add(item);
		}

		Object[] participants = importParticipants.getListeners();
		final SubMonitor importimentalMonitor = SubMonitor.convert(monitor, SCMImportMessages.ChangeSetArchiveImporter_20,
				participants.length);
		for (int i = 0; i < participants.length; i++) {
			final IImportParticipant participant = (IImportParticipant)participants[i];

			SafeRunner.run(new ISafeRunnable() {
				public void run() {
					// The arrays are rebuilt for each participant, so one participant changing its
					// arrays does not affect the next.
					IImportChange[] changes = new IImportChange[changesList.size()];
					changesList.toArray(changes);
					IVersionable[] fsItems = new IVersionable[fsItemsList.size()];
					fsItemsList.toArray(fsItems);
					IVersionableHandle[] changeLeafs = new IVersionableHandle[changeLeafsList.size()];
					changeLeafsList.toArray(changeLeafs);
					participant.postCommit(workspace, component, importChangeSet, committedChangeSet, report,
							fsItems, changes, changeLeafs, importimentalMonitor.newChild(1));
				}

				public void handleException(Throwable exception) {
					exception.printStackTrace();
				}
			});
		}
	}

	/**
	 * Resolve a file path in the parent tree. Null is returned if the
	 * object can not be resolved and errorOnFailure is false.
	 * 
	 * @param path
	 * @return FileItem
	 * @throws TeamRepositoryException
	 */
	private IFileItem resolveFile(String path, boolean errorOnFailure, IProgressMonitor monitor)
			throws TeamRepositoryException {
		// Type check on top of resolvePath: a path that resolves to a folder counts as failure
		// here.
		IVersionable versionable = resolvePath(path, errorOnFailure, monitor);
		if (versionable instanceof IFileItem) {
			return (IFileItem)versionable;
		}
		// Reached with errorOnFailure only when the path exists but is not a file.
		if (errorOnFailure) {
			throw new IllegalStateException(NLS.bind(SCMImportMessages.ChangeSetArchiveImporter_21, path));
		} else {
			return null;
		}
	}

	/**
	 * Resolve a folder path in the parent tree. Null is returned if the
	 * object can not be resolved and errorOnFailure is false.
	 * 
	 * @param path
	 * @return Folder
	 * @throws TeamRepositoryException
	 */
	private IFolder resolveFolder(String path, boolean errorOnFailure, IProgressMonitor monitor)
			throws TeamRepositoryException {
		// Same as resolveFile but requires a folder.
		IVersionable versionable = resolvePath(path, errorOnFailure, monitor);
		if (versionable instanceof IFolder) {
			return (IFolder)versionable;
		}
		if (errorOnFailure) {
			throw new IllegalStateException(NLS.bind(SCMImportMessages.ChangeSetArchiveImporter_22, path));
		} else {
			return null;
		}
	}

	/**
	 * Path is guaranteed to be relative to the component root folder. Resolve a
	 * path in the parent tree. Null is returned if the object can not be
	 * resolved and errorOnFailure is false.
	 * 
	 * There are two main cases here:
	 * 
	 * 1) Folder - In this case we recursively fetch all its children.
	 * 
	 * 2) File - We simply fetch a File starting from the root folder.
	 * 
	 * This method always returns only the working copy.
	 * 
	 * @param path
	 * @return the resolved versionable
	 * @throws TeamRepositoryException
	 */
	private IVersionable resolvePath(String path, boolean errorOnFailure, IProgressMonitor monitor)
			throws TeamRepositoryException {
		// Cached paths return at once; otherwise the parent is resolved first, recursively up to
		// "/" from initRootFolder. Example: for /src/a.txt, /src is resolved from the root's
		// children and, being a folder, loads all its children, including /src/a.txt.
		SubMonitor importimentalMonitor = SubMonitor.convert(monitor, 100);
		IVersionable versionable = beforePathMap.get(path);
		if (versionable == null) {
			// Was not already in the parent's configuration.
			String name = PathUtils.getBaseName(path);
			String parentPath = PathUtils.getParentFolderPath(path);
			// Half the work goes to the parent.
			IFolder parent = resolveFolder(parentPath, errorOnFailure, importimentalMonitor.newChild(50));
			if (parent == null) {
				return null;
			}

			// The parent was resolved through this method or initRootFolder, both of which fill
			// its child cache.
			IVersionableHandle childH = childMap.get(parent.getItemId()).get(name);
			if (childH == null) {
				if (errorOnFailure) {
					throw new IllegalStateException(NLS.bind(SCMImportMessages.ChangeSetArchiveImporter_23,
							path));
				} else {
					return null;
				}
			}

			boolean isFolder = (childH instanceof IFolderHandle);
			// Folders leave 20 units for loading their children; files use the whole remaining 50.
			versionable = workspace.configuration(component).fetchCompleteItem(childH,
					importimentalMonitor.newChild(isFolder ? 25 : 50));
			versionable = (IVersionable)versionable.getWorkingCopy();

			// Cached before recursing into children, so lookups of the children find their parent
			// here.
			beforePathMap.put(path, versionable);

			if (isFolder) {
				Map<String, IVersionableHandle> children = workspace.configuration(component).childEntries(
						(IFolder)versionable, importimentalMonitor.newChild(20));
				childMap.put(versionable.getItemId(), new HashMap<String, IVersionableHandle>(children));
				// Every child is resolved, so touching a folder loads its whole subtree; deleting
				// or renaming a folder needs all its descendants.
				if (!children.isEmpty()) {
					importimentalMonitor.setWorkRemaining(children.size());
					for (Iterator<String> i = children.keySet().iterator(); i.hasNext();) {
						String childName = i.next();
						resolvePath(PathUtils.appendPath(path, childName), errorOnFailure, importimentalMonitor.newChild(1));
					}
				} else {
					// Empty folders found while loading count as empty too, so with directories
					// not significant they are deleted in the next commit.
					emptyFolders.add(path);
				}
			}
		}
		// Completes the caller's monitor also when the item came from the cache.
		monitor.done();
		return versionable;
	}

	/**
	 * Method to create directories and ensure everything down to 'path' is
	 * created if they don't already.
	 * 
	 * @param path
	 * @param itemsMap
	 * @throws TeamRepositoryException
	 */
	private IFolder createFolder(String path, Map<UUID, ItemsMapEntry> itemsMap, IProgressMonitor monitor)
			throws TeamRepositoryException {
		// Creates missing ancestors first, through getParent, so every folder on the way to path
		// gets its own save operation. Example: a create of /a/b/c.txt with neither /a nor /a/b
		// present creates /a, then /a/b, each under its parent.
		monitor.subTask(NLS.bind(SCMImportMessages.ChangeSetArchiveImporter_24, path));

		String parentPath = PathUtils.getParentFolderPath(path);

		// Get the folder from the after map.
		IFolder folder = (IFolder)afterPathMap.get(path);
		// An explicit folder create from the archive was already placed in afterPathMap by
		// updateAfterMap; only on-demand folders are missing.
		if (folder == null) {
			if (directoriesSignificant) {
				throw new IllegalStateException(NLS.bind(SCMImportMessages.ChangeSetArchiveImporter_25, path));
			} else {
				// Registered in afterPathMap at once, so a second child of the same new folder
				// does not create it again.
				folder = (IFolder)IFolder.ITEM_TYPE.createItem();
				afterPathMap.put(path, folder);
				// This is a newly created folder so set up its childMap accordingly.
				childMap.put(folder.getItemId(), new HashMap<String, IVersionableHandle>());
				emptyFolders.add(path);
			}
		}

		// Get a handle to the parent.
		IFolder parent = getParent(parentPath, itemsMap, monitor);
		// Add the folder to the parent's children map.
		addChildToParent(parent, folder, PathUtils.getBaseName(path), parentPath);
		// Records a save for the new folder; its parent also receives a save when getParent
		// returns it.
		updateItemsMapsForSave(folder, itemsMap);
		return folder;
	}

	/**
	 * The file item itself was created by updateAfterMap; this links it into its parent, stores
	 * its contents and records its save. 20 units: 1 for the parent, 19 for the content.
	 */
	private void createFile(IImportChange change, Date timestamp, Map<UUID, ItemsMapEntry> itemsMap,
			IProgressMonitor monitor) throws TeamRepositoryException {

		SubMonitor importimentalMonitor = SubMonitor.convert(monitor, 20);
		importimentalMonitor.subTask(NLS.bind(SCMImportMessages.ChangeSetArchiveImporter_26, change.getAfterPath()));
		String path = change.getAfterPath();

		String parentPath = PathUtils.getParentFolderPath(path);
		// Get the file from the after map.
		IFileItem fileItem = (IFileItem)afterPathMap.get(path);

		// Also creates missing parent folders when directories are not significant.
		IFolder parent = getParent(parentPath, itemsMap, importimentalMonitor.newChild(1));
		// Add the file to the parent's children map.
		addChildToParent(parent, fileItem, PathUtils.getBaseName(path), parentPath);
		// fetch and stream content.
		setContents(fileItem, change, timestamp, -1, null, importimentalMonitor.newChild(19));
		// Saved after contents are set, so the operation carries the new content.
		updateItemsMapsForSave(fileItem, itemsMap);
	}

	/**
	 * Stores a change's contents, retrying with ISO-8859-1 when the repository rejects the
	 * content. retry of -1 means first attempt. Traced: attempt 1 uses the normal encoding and
	 * fails; attempt 2 uses ISO-8859-1 with retry 1 and fails; attempt 3 uses ISO-8859-1 with
	 * retry 0 and its failure ends in ImportException. At most three stores happen.
	 */
	private void setContents(IFileItem fileItem, IImportChange change,
			Date timestamp, int retry, String encodingOverride, IProgressMonitor monitor) throws TeamRepositoryException {
		// Normalizes the first call to one remaining fallback retry.
		if (retry == -1)
			retry = 1;
		InputStream contents = null;
		try {
			contents = change.getContents(importData);
			IFileProperties properties = change.getFileProperties();
			String encoding = properties.getEncoding();
			// Precedence: override, then the encoding recorded in the archive, then a detected
			// charset; binary files without a recorded encoding get none.
			if (encodingOverride != null) {
				encoding = encodingOverride;
			} else if (encoding == null && properties.isText()) {
				encoding = getCharset(change);
			}
			setContents(fileItem, contents, properties.getLineDelimiter(),
					properties.getContentType(), encoding, properties.isExecutable(), timestamp, monitor);
		} catch (TeamRepositoryException e) {
			// Only an attempt that already used the override and has no retries left gives up.
			if (retry <= 0 && encodingOverride != null) {
				// we've done a retry that failed, we need to stop now
				String path = change.getAfterPath();
				String revision = change.getRevision();
				String message = NLS.bind(SCMImportMessages.ChangeSetArchiveImporter_28, revision, path);
				StatusUtil.log(this, message, e);
				throw new ImportException(message, e);
			}
			String path = change.getAfterPath();
			String revision = change.getRevision();
			// The fallback encoding used by every retry.
			String encoding = "ISO-8859-1"; //$NON-NLS-1$
			String message;
			if (encodingOverride == null) {
				message = NLS.bind(
						SCMImportMessages.ChangeSetArchiveImporter_39,
						new Object[] { revision, path, encoding });
			} else {
				message = NLS.bind(SCMImportMessages.ChangeSetArchiveImporter_27, revision, path);
			}
			StatusUtil.log(this, message, e);
			// The first fallback keeps the retry count, later ones use it up, giving the three
			// attempts traced above.
			setContents(fileItem, change, timestamp, encodingOverride == null ? retry : retry -1, encoding, monitor);
		} catch (IOException e) {
			// Read failures of the archive are not retried.
			String path = change.getAfterPath();
			String revision = change.getRevision();
			String message = NLS.bind(SCMImportMessages.ChangeSetArchiveImporter_29,
					revision, path);
			throw new ImportException(message, e);
		} finally {
			// Each attempt opens its own stream from the change and closes it here, so a retry
			// rereads the contents from the start.
			try {
				if (contents != null) {
					contents.close();
				}
			} catch (IOException e) {
				// ignore
			}
		}
	}

	/**
	 * Picks a charset for a text file without one: detection from the content and file name, then
	 * the Eclipse project settings seen so far in the archive, then the import's workspace
	 * encoding.
	 */
	private String getCharset(IImportChange change) {
		// Try content type detection first, before the Eclipse project settings
		InputStream contents = null;
		try {
			IContentTypeManager contentTypeManager = Platform.getContentTypeManager();

			contents = change.getContents(importData);
			// Detection reads a separate stream that is closed below, so the stream that is stored
			// later starts at the beginning.
			IContentDescription desc = contentTypeManager.getDescriptionFor(contents,
					PathUtils.getBaseName(change.getAfterPath()), new QualifiedName[] { IContentDescription.CHARSET });
			if (desc != null) {
				String charset = desc.getCharset();
				if (charset != null) {
					return charset;
				}
			}
		} catch (IOException e) {
			// Ignore the exception
		} finally {
			if (contents != null) {
				try {
					contents.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}

		// Check for Eclipse project encoding settings
		String eclipseEncoding = getEncoding(change.getAfterPath());
		// Only supported encodings reach here, as getEncoding returns null otherwise.
		if (eclipseEncoding != null)
			return eclipseEncoding;
		
		// Default to the import encoding
		return importData.getWorkspaceEncoding();
	}

	/**
	 * Stores the stream as repository content, passing the file's current content id when it has
	 * one, then sets content, timestamp and executable bit on the working copy.
	 */
	private void setContents(IFileItem fileItem, InputStream contents,
			LineDelimiter lineDelimeter, String contentType, String encoding,
			boolean executable, Date timestamp, IProgressMonitor monitor) throws TeamRepositoryException {
		IContent content = repository.contentManager()
				.storeContent(contentType, encoding, lineDelimeter, contents,
						fileItem.getContent() == null ? null : fileItem.getContent().getContentId(), monitor);
		fileItem.setContent(content);
		fileItem.setFileTimestamp(timestamp);
		fileItem.setExecutable(executable);
	}

	/**
	 * Applies a modify change: moves or renames the item if flagged, replaces file contents if
	 * flagged, and always records a save for the item.
	 */
	private void performModification(IImportChange change, Date timestamp,
			Map<UUID, ItemsMapEntry> itemsMap, final PrechangePathMap prechangeMap, IProgressMonitor monitor)
			throws TeamRepositoryException {

		SubMonitor importimentalMonitor = SubMonitor.convert(monitor, 20);
		String message;
		// 0x200: renamed; renamed items are reported by their before path
		if ((change.getFlags() & 0x200) == 0) {
			message = NLS.bind(SCMImportMessages.ChangeSetArchiveImporter_30, change.getAfterPath());
		} else {
			message = NLS.bind(SCMImportMessages.ChangeSetArchiveImporter_31, change.getBeforePath());
		}
		importimentalMonitor.subTask(message);
		// The item is looked up at its new location, which updateAfterMap filled.
		String path = change.getAfterPath();

		String parentPath = PathUtils.getParentFolderPath(path);
		String itemName = PathUtils.getBaseName(path);
		// Get the item from the after map.
		IVersionable item = (IVersionable)afterPathMap.get(path);

		// The new parent; created on demand if missing and directories are not significant.
		IFolder parent = getParent(parentPath, itemsMap, importimentalMonitor.newChild(1));
		// now perform rename of the items if the item is marked as renamed.
		if ((change.getFlags() & 0x200) > 0) {
			// The old location is translated through earlier renames in this change set, as
			// beforePathMap holds pre-change-set paths.
			String oldPath = prechangeMap.getBeforePath(change);
			String oldParentPath = PathUtils.getParentFolderPath(oldPath);
			String oldItemName = PathUtils.getBaseName(oldPath);
			IFolder oldParent = (IFolder)beforePathMap.get(oldParentPath);
			// only move the item if its parent or name changed
			if (oldParent != parent || !itemName.equals(oldItemName)) {
				// Adding before removing means a rename within one folder never leaves that folder
				// with no children when removeChildFromParent checks, so it is not marked empty.
				addChildToParent(parent, item, itemName, parentPath);
				removeChildFromParent(oldParent, item, oldItemName, oldParentPath);
			}
		}

		// check to see if contents changed (0x100)
		if (item instanceof IFileItem) {
			// Contents are replaced only for files with the contents flag; folders and unflagged
			// files keep theirs.
			if ((change.getFlags() & 0x100) > 0) {
				IFileItem fileItem = (IFileItem)item;
				importimentalMonitor.subTask(NLS.bind(SCMImportMessages.ChangeSetArchiveImporter_32,
						change.getBeforePath()));
				// fetch and stream content.
				setContents(fileItem, change, timestamp, -1, null, importimentalMonitor.newChild(19));
			}
		}
		// A save is recorded even when nothing but the parent's child map changed.
		updateItemsMapsForSave(item, itemsMap);
		monitor.done();
	}

	/**
	 * Deletes an item from the before state, first deleting every descendant of a folder so each
	 * gets its own delete operation.
	 */
	private void deleteVersionable(String path, Map<UUID, ItemsMapEntry> itemsMap, IProgressMonitor monitor)
			throws TeamRepositoryException {
		monitor.beginTask(null, 1);
		monitor.subTask(NLS.bind(SCMImportMessages.ChangeSetArchiveImporter_33, path));
		String parentPath = PathUtils.getParentFolderPath(path);
		// Get the parent from the before map.
		IFolder parentFolder = (IFolder)beforePathMap.get(parentPath);
		// The parent must already be loaded; a delete under an unknown folder aborts the change
		// set.
		if (parentFolder == null) {
			throw new TeamRepositoryException(NLS
					.bind(SCMImportMessages.ChangeSetArchiveImporter_34, path));
		}

		IVersionable item = (IVersionable)beforePathMap.get(path);
		// Children are deleted depth-first before the folder itself.
		if (item instanceof IFolder) {
			deleteChilden(path, itemsMap, (IFolder)item, monitor);
		}

		// remove the item from its parent's children
		removeChildFromParent(parentFolder, item, PathUtils.getBaseName(path), parentPath);

		// Replaces any earlier save recorded for the same item in this change set.
		updateItemsMapForDelete(item, itemsMap);

		// remove children from childMap
		childMap.remove(item.getItemId());
		// remove item from empty folder list
		emptyFolders.remove(path);
		// The caller's monitor is completed by each nested call for the children too.
		monitor.done();
	}

	/**
	 * Iterates over a copied array because each nested delete removes its entry from this same
	 * child map.
	 */
	private void deleteChilden(String path, Map<UUID, ItemsMapEntry> itemsMap, IFolder item, IProgressMonitor monitor)
			throws TeamRepositoryException {
		Map<String, IVersionableHandle> children = childMap.get(item.getItemId());
		Object[] entrySet = children.entrySet().toArray();
		for (int i = 0; i < entrySet.length; i++) {
			Map.Entry<String, IVersionableHandle> entry = (Map.Entry<String,IVersionableHandle>)entrySet[i];
			deleteVersionable(PathUtils.appendPath(path, entry.getKey()), itemsMap, monitor);
		}
	}

	/**
	 * Keyed by item id, so a later save or delete of the same item in this change set replaces
	 * this one.
	 */
	private void updateItemsMapsForSave(IVersionable newVersionable, Map<UUID, ItemsMapEntry> itemsMap) {
		ItemsMapEntry entry = new ItemsMapEntry(workspace.configurationOpFactory().save(newVersionable), newVersionable);
		itemsMap.put(newVersionable.getItemId(), entry);
	}

	/**
	 * Keyed by item id, like saves, so a delete replaces an earlier save of the same item.
	 */
	private void updateItemsMapForDelete(IVersionable itemToDelete, Map<UUID, ItemsMapEntry> itemsMap) {
		ItemsMapEntry entry = new ItemsMapEntry(workspace.configurationOpFactory().delete(itemToDelete), itemToDelete);
		itemsMap.put(itemToDelete.getItemId(), entry);
	}

	/**
	 * Links the item under the name in its parent's cached children and sets name and parent on
	 * the working copy; nothing changes when that name already holds the same item.
	 */
	private void addChildToParent(IFolder parent, IVersionable child, String name, String parentPath) {
		Map<String, IVersionableHandle> children = childMap.get(parent.getItemId());
		IVersionableHandle oldChild = children.get(name);
		if (oldChild == null || !oldChild.getItemId().equals(child.getItemId())) {
			children.put(name, child);
			child.setName(name);
			child.setParent(parent);
			// The parent now has a child, so it is no longer a candidate for deletion.
			emptyFolders.remove(parentPath);
		}
	}

	/**
	 * Unlinks only when the name still maps to this very item, so a name already taken by a
	 * different item is left alone.
	 */
	private void removeChildFromParent(IFolder parent, IVersionable child, String name, String parentPath) {
		Map<String, IVersionableHandle> children = childMap.get(parent.getItemId());
		IVersionableHandle oldChild = children.get(name);
		if (oldChild != null && oldChild.getItemId().equals(child.getItemId())) {
			children.remove(name);
			// The component root is never marked empty, so it is never deleted.
			if (children.isEmpty() && !parent.sameItemId(component.getRootFolder())) {
				emptyFolders.add(parentPath);
			}
		}
	}

	/**
	 * Returns the folder at path in the after state. A missing folder is an error when directories
	 * are significant; otherwise it is created here, which also creates its own missing ancestors.
	 */
	private IFolder getParent(String path, Map<UUID, ItemsMapEntry> itemsMap, IProgressMonitor monitor)
			throws TeamRepositoryException {
		IFolder parent = (IFolder)afterPathMap.get(path);
		if (parent == null) {
			// A missing entry means the folder has not been created yet.
			if (directoriesSignificant) {
				throw new IllegalStateException(NLS.bind(SCMImportMessages.ChangeSetArchiveImporter_35, path));
			} else {
				parent = createFolder(path, itemsMap, monitor);
			}
		}
		else {
            // A found parent still uses up its unit, so progress is the same either way.
            monitor.beginTask("", 1); //$NON-NLS-1$
			monitor.done();
        }
		return parent;
	}

	/**
	 * Deletes every folder left empty, round by round, because deleting one folder can leave its
	 * parent empty. Example: /a holds only the empty /a/b; round one deletes /a/b and marks /a
	 * empty, round two deletes /a.
	 */
	private void deleteEmptyFolders(Map<UUID, ItemsMapEntry> itemsMap, IProgressMonitor monitor)
			throws TeamRepositoryException {
		SubMonitor importimentalMonitor = SubMonitor.convert(monitor, 1);
		// Ends because the root is never added to the set and each round deletes the folders it
		// found.
		while (!emptyFolders.isEmpty()) {
			// Iterates a copy, since deleting removes entries from emptyFolders and may add
			// parents.
			Set<String> copy = new HashSet<String>(emptyFolders);
			importimentalMonitor.setWorkRemaining(copy.size() * 2);
			for (Iterator<String> i = copy.iterator(); i.hasNext();) {
				String path = i.next();
				// Also dropped from the after map, so the next change set does not see the deleted
				// folder.
				afterPathMap.remove(path);
				deleteVersionable(path, itemsMap, importimentalMonitor.newChild(1));
			}
		}
		monitor.done();
	}

	/**
	 * Creates an empty change set in the component and sets its comment. If setting the comment
	 * fails, the new change set is discarded before the error is rethrown.
	 */
	private IChangeSetHandle createActiveChangeSet(String comment, IWorkspaceConnection workspace,
			IComponent component, IProgressMonitor monitor) throws TeamRepositoryException {
		// Create a change set to contain the committed changes.

		// Monitor usage
		// 50% - creating a new change set
		// 50% - setting the new change sets comment
		SubMonitor importimentalMonitor = SubMonitor.convert(monitor, SCMImportMessages.ChangeSetArchiveImporter_37, 2);
		IChangeSetHandle changeSet = null;
		try {
			stats.startPhase("Create Change Set"); //$NON-NLS-1$
			changeSet = workspace.createChangeSet(component, importimentalMonitor.newChild(1));
			addCommentsTaskToChangeSet(comment, changeSet, workspace, importimentalMonitor.newChild(1));
			return changeSet;
		} catch (TeamRepositoryException e) {
			// A discard failure is ignored so the original error is the one thrown.
			try {
				if (changeSet != null) {
					workspace.discardChangeSets(false, Collections.singletonList(changeSet), importimentalMonitor.newChild(0));
				}
			} catch (TeamRepositoryException ex) {
				// ignore any failures here since they will be obscured by
				// the original exception anyway.
			}
			throw e;
		} finally {
			stats.endPhase("Create Change Set"); //$NON-NLS-1$
			monitor.done();
		}
	}

	/**
	 * Sets the change set's comment through the repository's workspace manager.
	 */
	private void addCommentsTaskToChangeSet(String comment, IChangeSetHandle changeSet,
			IWorkspaceConnection workspace, IProgressMonitor monitor) throws TeamRepositoryException {

		SubMonitor importimentalMonitor = SubMonitor.convert(monitor, 100);
		SCMPlatform.getWorkspaceManager(workspace.teamRepository()).setComment(changeSet, comment,
				importimentalMonitor.newChild(100));
		monitor.done();
	}

	/**
	 * Participants added while an import runs are called from the next notification on.
	 */
	public void addImportParticipant(IImportParticipant participant) {
		synchronized (importParticipants) {
			importParticipants.add(participant);
		}
	}

	/**
	 * Pairs a configuration operation with the item it acts on; the item is what post-commit
	 * participants receive.
	 */
	private static class ItemsMapEntry {
		private final IWorkspaceConnection.IConfigurationOp configOp;
		private final IVersionable versionable;

		private ItemsMapEntry(IWorkspaceConnection.IConfigurationOp configOp, IVersionable versionable) {
			this.configOp = configOp;
			this.versionable = versionable;
		}
	}

	/**
	 * The statistics of the most recent import; null before the first call to
	 * importChangeSetArchive.
	 */
	public IChangeArchiveStatistics getStats() {
		return stats;
	}
}
