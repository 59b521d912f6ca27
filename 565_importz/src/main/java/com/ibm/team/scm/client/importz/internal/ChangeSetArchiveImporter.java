package com.ibm.team.scm.client.importz.internal;

import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.common.FileLineDelimiter;
import com.ibm.team.filesystem.common.IFileContent;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.filesystem.common.internal.FileContent;
import com.ibm.team.filesystem.common.util.LineDelimiterUtil;
import com.ibm.team.filesystem.common.util.LineDelimiterVerifier;
import com.ibm.team.filesystem.rcp.ui.internal.util.PathUtils;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.transport.ServiceMethodInvocationError;
import com.ibm.team.repository.common.utils.ReaderToInputStream;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceConnection.IConfigurationOp;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.client.content.AbstractVersionedContentManagerInputStreamProvider;
import com.ibm.team.scm.client.importz.IChangeSetFileReader;
import com.ibm.team.scm.client.importz.IChangeSetFileWriter;
import com.ibm.team.scm.client.importz.IFileProperties;
import com.ibm.team.scm.client.importz.IImportChange;
import com.ibm.team.scm.client.importz.IImportChangeSet;
import com.ibm.team.scm.client.importz.IImportData;
import com.ibm.team.scm.client.importz.IImportParticipant;
import com.ibm.team.scm.client.importz.IMigrationFactory;
import com.ibm.team.scm.client.importz.internal.utils.DebugUtils;
import com.ibm.team.scm.client.importz.internal.utils.FileTree;
import com.ibm.team.scm.client.importz.internal.utils.FileTreeWithEmptyFolderTracking;
import com.ibm.team.scm.client.importz.internal.utils.IFileTree;
import com.ibm.team.scm.client.importz.spi.ImportChange;
import com.ibm.team.scm.client.importz.spi.ImportChangeSet;
import com.ibm.team.scm.client.interop.IImportChangeSetResult;
import com.ibm.team.scm.client.interop.IWorkspaceConnectionInteropAdapter;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.IUpdateReport;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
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
 * Utility to import a change set archive
 */
public class ChangeSetArchiveImporter {
	
	// constants for encoding inference rules
	private static final String ENCODING_PREFERENCES_FILE= "org.eclipse.core.resources.prefs"; //$NON-NLS-1$
	/**
	 * Project encodings come from <project>/.settings/org.eclipse.core.resources.prefs. Keys start
	 * with "encoding/", and "encoding/<project>" applies to the whole project.
	 */
	private static final String SETTINGS_FOLDER_NAME = ".settings"; //$NON-NLS-1$
	private static final String ENCODING_PROPERTY_PREFIX= "encoding/"; //$NON-NLS-1$
	private static final String PROJECT_ENCODING_PROPERTY = "<project>"; //$NON-NLS-1$
	
	/**
	 * The total work units of one commit in commitChanges.
	 */
	public static final int TIMING_INTERVAL = 100;
	
	private ITeamRepository repository;
	private IWorkspaceConnection workspace;
	private IComponent component;
	private boolean preflight;
	private boolean directoriesSignificant;
	
	private IFileTree fileTree;
	private final IImportData importData;
	private final IMigrationFactory factory;
	private ListenerList importParticipants = new ListenerList();
	
	private IChangeArchiveStatistics stats;
	
	// file encodings
	private Map<String, Map<String, String>> projectEncodings= new HashMap<String, Map<String, String>>();
	
	
	// set of reconciledProjects
	private Set<String> reconciledProjects= new HashSet<String>();
	
	private class CommitRecord {
		
		/**
		 * Maps item ids to the configuration operation and versionable of each
		 * item created, modified or deleted during the commit.
		 */
		private Map<UUID, ItemsMapEntry> itemsMap = new HashMap<UUID, ItemsMapEntry>();
		
		private List<IImportChange> changes = new ArrayList<IImportChange>();
		private List<IVersionable> changedItems = new ArrayList<IVersionable>();
		
		// normalized paths of children of existing folders that have not yet been
		// matched by an addition in this commit.  Whatever remains is deleted.
		private Set<String> pathsToReconcile;
		
		// names of the projects (first path segments) reconciled during this commit
		private Set<String> reconciledProjects;
		
		// paths that have been found during this commit.  Only valid when
		// directories are not significant, in which case this set will 
		// contain folders previously created or reconciled with existing changes.
		private Set<String> reconciledFolders;
		
		/**
		 * The order follows HashMap iteration, not the order of the changes in the archive.
		 */
		public ArrayList<IWorkspaceConnection.IConfigurationOp> asConfigOps() {
			ArrayList<IConfigurationOp> configOps = new ArrayList<IWorkspaceConnection.IConfigurationOp>(itemsMap.size());
			Iterator<ItemsMapEntry> i = itemsMap.values().iterator();
			while (i.hasNext()) {
				ItemsMapEntry entry = i.next();
				configOps.add(entry.configOp);
			}
			return configOps;
		}
		
		public void updateItemsMapsForSave(IVersionable newVersionable) {
			IConfigurationOp op = workspace.configurationOpFactory().save(newVersionable);
			updateItemsMap(newVersionable, op);
		}

		public void updateItemsMapForDelete(IVersionable itemToDelete, boolean deleteSubtreeForFolder) {
			IConfigurationOp op;
			if (itemToDelete instanceof IFolder && deleteSubtreeForFolder) {
				IFolderHandle folder = (IFolderHandle)itemToDelete;
				op = workspace.configurationOpFactory().deleteSubtree(folder);
			} else {
				op = workspace.configurationOpFactory().delete(itemToDelete);
			}
			updateItemsMap(itemToDelete, op);
		}
		
		private void updateItemsMap(IVersionable item, IConfigurationOp op) {
			ItemsMapEntry entry = new ItemsMapEntry(op, item);
			itemsMap.put(item.getItemId(), entry);			
		}

		public boolean hasItemChanges() {
			return !itemsMap.isEmpty();
		}
		
		public void recordLeafChange(IImportChange change, IVersionable item) {
			changes.add(change);
			changedItems.add(item);
		}

		public List<IVersionable> getAllChangedItems() {
			List<IVersionable> fsItemsList = new ArrayList<IVersionable>(itemsMap.size());
			Iterator<ItemsMapEntry> i = itemsMap.values().iterator();
			while (i.hasNext()) {
				ItemsMapEntry entry = i.next();
				fsItemsList.add(entry.versionable);
			}
			return fsItemsList;
		}
		
		public List<IImportChange> getChanges() {
			return changes;
		}
		
		public List<IVersionable> getLeafsItemChanges() {
			return changedItems;
		}

		/**
		 * A null names argument registers no children and only marks the parent folder as
		 * reconciled, which applies when directories are not significant. Paths are normalized so
		 * that later removals match.
		 */
		public void addPathsRequiringReconciliation(String parentPath, Collection<String> names) {
			if (pathsToReconcile == null) {
				pathsToReconcile= new HashSet<String>();
			}
			// when directories are not significant, the parent folder counts as reconciled
			if (!directoriesSignificant) {
				if (reconciledFolders == null) {
					reconciledFolders= new HashSet<String>();
				}
				reconciledFolders.add(PathUtils.normalizePath(parentPath, false, false));
			}			
			// ensure each path is marked for reconciliation
			if (names != null) {
				for (String name : names) {
					pathsToReconcile.add(PathUtils.normalizePath(PathUtils.appendPath(parentPath, name), false, false));
				}
			}
		}
		
		public void pathReconciled(String path) {
			if (pathsToReconcile != null) {
				pathsToReconcile.remove(PathUtils.normalizePath(path, false, false));
			}
		}

		/**
		 * This returns null if nothing was ever registered in this commit.
		 */
		public Set<String> getPathsToReconcile() {
			return pathsToReconcile;
		}
		
		public void addReconciledProject(String projectName) {
			if (reconciledProjects == null) {
				reconciledProjects= new HashSet<String>();
			}
			reconciledProjects.add(projectName);
		}
		
		public Set<String> getReconciledProjects() {
			return reconciledProjects;
		}

		public boolean isFolderReconciled(String folderPath) {
			if (reconciledFolders == null) {
				return false;
			}
			String normalizedPath = PathUtils.normalizePath(folderPath, false, false);
			return reconciledFolders.contains(normalizedPath);
		}
		
		/**
		 * The folder itself is no longer a pending deletion once it has been reached.
		 */
		public void folderReconciled(String parentPath) {
			pathReconciled(parentPath);
			if (!directoriesSignificant) {
				if (reconciledFolders == null) {
					reconciledFolders= new HashSet<String>();
				}
				reconciledFolders.add(PathUtils.normalizePath(parentPath, false, false));
			}
		}

	}
	
	private static class ItemsMapEntry {
		private final IConfigurationOp configOp;
		private final IVersionable versionable;
		
		private ItemsMapEntry(IConfigurationOp configOp, IVersionable versionable) {
			super();
			this.configOp = configOp;
			this.versionable = versionable;
		}
	}
	
	/**
	 * Both arguments must be non-null.
	 */
	public ChangeSetArchiveImporter(IMigrationFactory factory, final IImportData importData) {
		Assert.isNotNull(importData);
		Assert.isNotNull(factory);
		this.factory = factory;
		this.importData = importData;
	}
	
	/**
	 * Import the change set archive into the given workspace and component
	 * @param monitor a progress monitor
	 * @throws TeamRepositoryException
	 */
	public void importChangeSetArchive(final IWorkspaceConnection workspace, IComponent component, boolean preflight, IProgressMonitor monitor) throws TeamRepositoryException {
		// The monitor must not be null, since isCanceled and done are called on it directly. In
		// preflight mode the workspace, component and repository fields stay unset.
		checkAndInitArgs(workspace, component, factory, preflight);
		if (workspace == null) {
			stats = new PreFlightChangeArchiveStatistics();
		} else {
			stats = new ChangeArchiveStatistics(workspace);
		}

		// 990 of the 1000 units go to the change sets. Each change set takes 1 for precommit, 1
		// for encodings and one per change.
		SubMonitor progress = SubMonitor.convert(monitor, SCMImportMessages.ChangeSetArchiveImporter_0, 1000);
		fileTree = new FileTree(workspace, component);
		SubMonitor subProgress=progress.newChild(990);
		subProgress.beginTask(SCMImportMessages.ChangeSetArchiveImporter_1, importData.getArchiveSize() - 1);
		
		IChangeSetFileReader reader = null;
		IImportChangeSet importChangeSet;
		try {
			reader = factory.createChangeSetFileReader(importData);
			// if directories are significant in the target, we won't bother tracking empty folders
			directoriesSignificant= reader.getDirectoriesSignificant();
			if (!directoriesSignificant) {
				fileTree= new FileTreeWithEmptyFolderTracking(fileTree);
			}
			
			// The loop ends when the reader returns null. Cancellation is checked both before and
			// after each commit.
			while ((importChangeSet = readChangeSet(reader, progress)) != null) {
				notifyPrecommit(importChangeSet, subProgress.newChild(1));
				// Update progress monitor
				subProgress.subTask(NLS.bind(SCMImportMessages.ChangeSetArchiveImporter_2, getCommentForDisplay(importChangeSet)));
				// Check for interrupts
				if (monitor.isCanceled())
					throw new OperationCanceledException();
				// Commit the change set if we are not in preflight mode
				if (!preflight) {
					try {
						List<IImportChange> changes = importChangeSet.getChanges();
						// Pre-process encoding preferences changes and update cached encoding values
						updateEncodings(changes, subProgress.newChild(1));
						commitChanges(importChangeSet, changes, subProgress.newChild(changes.size()));
						stats.endCommit(importChangeSet);
					} catch (ImportException e) {
						debug(importChangeSet);
						throw e;
					} catch (TeamRepositoryException tre) {
						debug(importChangeSet);
						String comment = getCommentForDisplay(importChangeSet);
						String errorMessage = NLS.bind(SCMImportMessages.ChangeSetArchiveImporter_4, comment, tre.getMessage());
						throw new TeamRepositoryException(repository, errorMessage, tre);
					} catch (ServiceMethodInvocationError smie) {
						debug(importChangeSet);
						String comment = getCommentForDisplay(importChangeSet);
						String errorMessage = NLS.bind(SCMImportMessages.ChangeSetArchiveImporter_6, comment);
						throw new RuntimeException(errorMessage, smie);
					}
					// cancellation is rethrown as is, not wrapped like other runtime exceptions
					catch (OperationCanceledException e) {
						throw e;
					} catch (RuntimeException e) {
						debug(importChangeSet);
						String comment = getCommentForDisplay(importChangeSet);
						String errorMessage = NLS.bind(SCMImportMessages.ChangeSetArchiveImporter_40, comment);
						throw new TeamRepositoryException(repository, errorMessage, e);
					}
				}
				if (monitor.isCanceled())
					throw new OperationCanceledException();
			}
			notifyImportComplete(subProgress.newChild(1));			
		} catch (IOException e) {
			throw new TeamRepositoryException(SCMImportMessages.ChangeSetArchiveImporter_8, e);
		} finally {
			// The statistics and the reader are closed on every exit path, including cancellation.
			if (stats != null) {stats.close();}
			if (reader != null) {reader.close();}
			monitor.done();
		}	
	}
	
	private void updateEncodings(List<IImportChange> changes, SubMonitor monitor) {
		monitor.setWorkRemaining(changes.size());
		for (IImportChange change : changes) {
			if (isEncodingPropertiesFileChange(change)) {
				updateEncodings(change, monitor.newChild(1));
			}
		}
	}

	/**
	 * Deleted items carry only a before path. For "/P/.settings/org.eclipse.core.resources.prefs"
	 * the project path is "/P". Deleting the file, the settings folder or the project clears "/P".
	 * Adding the file or changing its content rereads it. Moving a project with known encodings
	 * rekeys its entries under the new path.
	 */
	private void updateEncodings(IImportChange change, IProgressMonitor monitor) {
		String path= change.getAfterPath();
		if (path == null) {
			path= change.getBeforePath();
		}
		String name= PathUtils.getBaseName(path);
		if (name.equals(ENCODING_PREFERENCES_FILE)) {
			// org.eclipse.core.resources.prefs in SETTINGS_FOLDER_NAME in a project root
			String projectPath= PathUtils.getParentFolderPath(PathUtils.getParentFolderPath(path));
			if (change.getKind() == 32) {
				// reset to defaults, which is no encoding overrides
				clearEncodings(projectPath);
			} else if (change.getKind() == 16 || isContentChange(change)) {
				// read encoding preferences from the properties file
				try {
					Properties properties= new Properties();
					InputStream contents= change.getContents(importData, monitor);
					if (contents != null) {
						try {
							properties.load(contents);
						} finally {
							try {contents.close();} catch (IOException e) {/*ignore*/}
						}
					}
					updateEncodings(projectPath, properties);
				} catch (IOException e) {
					StatusUtil.log(this, NLS.bind("An error occurred reading properties file {0}", path), e); //$NON-NLS-1$
				}
			}
		} else if (name.equals(SETTINGS_FOLDER_NAME)) {
			// a settings folder
			if (change.getKind() == 32) {
				String projectPath= PathUtils.getParentFolderPath(path);
				clearEncodings(projectPath);
			}
		} else {
			// could be a project path
			String projectPath= PathUtils.normalizePath(path, false, false);
			if (change.getKind() == 32) {
				clearEncodings(projectPath);
			} else if (change.getKind() == 64 && ((change.getFlags() & 0x200) > 0)) {
				Map<String, String> properties= projectEncodings.get(projectPath);
				if (properties != null) {
					// project rename
					projectEncodings.remove(projectPath);
					projectEncodings.put(PathUtils.normalizePath(change.getAfterPath(), false, false), properties);
				}
			}
		}
	}
	
	/**
	 * The old entries are cleared first, so keys that were removed from the file do not linger.
	 * For example, "encoding/<project>=UTF-8" is stored under the empty subpath, and
	 * "encoding//src/a.txt" under the normalized "/src/a.txt".
	 */
	private void updateEncodings(String projectPath, Properties properties) {
		clearEncodings(projectPath);
		Set<Map.Entry<Object, Object>> entries= properties.entrySet();
		for (Map.Entry<Object, Object> entry : entries) {
			String key= (String) entry.getKey();
			if (key.startsWith(ENCODING_PROPERTY_PREFIX)) {
				String path= key.substring(ENCODING_PROPERTY_PREFIX.length());
				if (path.equals(PROJECT_ENCODING_PROPERTY)) {
					// empty path for encoding of entire project
					setEncoding(projectPath, "", (String) entry.getValue()); //$NON-NLS-1$
				} else {
					setEncoding(projectPath, path, (String) entry.getValue());
				}
			}
		}
	}
	
	/**
	 * An exact relative path wins, otherwise the longest containing prefix wins. When a match
	 * exists but its charset is unsupported, the result is null and no shorter match is tried.
	 */
	private String getEncoding(String path) {
		String normalizePath= PathUtils.normalizePath(path, false, false);
		for (String projectPath : projectEncodings.keySet()) {
			// the path lies within a project with encoding preferences
			if (PathUtils.isParentFolder(projectPath, normalizePath)) {
				String relativePath= PathUtils.getRelativePath(projectPath, normalizePath);
				Map<String, String> encodings= projectEncodings.get(projectPath);
				// find the longest prefix path 
				String match= null;
				for (String projectRelativePath : encodings.keySet()) {
					if (projectRelativePath.equals(relativePath)) {
						match= projectRelativePath;
						break;
					}
					if (PathUtils.isParentFolder(projectRelativePath, relativePath)) {
						if (match == null || projectRelativePath.length() > match.length()) {
							match= projectRelativePath;
						}
					}
				}
				if (match != null) {
					String encoding= encodings.get(match);
					// only return supported encodings
					if (encoding != null && Charset.isSupported(encoding)) {
						return encoding;
					}
					return null;
				}
			}
		}
		return null;
	}
	
	private void setEncoding(String projectPath, String subpath, String encoding) {
		projectPath= PathUtils.normalizePath(projectPath, false, false);
		Map<String, String> encodings= projectEncodings.get(projectPath);
		if (encodings == null) {
			encodings= new HashMap<String, String>();
			projectEncodings.put(projectPath, encodings);
		}
		encodings.put(PathUtils.normalizePath(subpath, false, false), encoding);
	}
	
	private void clearEncodings(String projectPath) {
		projectPath= PathUtils.normalizePath(projectPath, false, false);
		projectEncodings.remove(projectPath);
	}
	
	/**
	 * The prefs file counts only inside a folder named .settings below the root. Any .settings
	 * folder counts. Any other path counts only if it is a project that already has encodings.
	 */
	private boolean isEncodingPropertiesFileChange(IImportChange change) {
		String path= change.getAfterPath();
		if (path == null) {
			path= change.getBeforePath();
		}
		String name= PathUtils.getBaseName(path);
		if (name.equals(ENCODING_PREFERENCES_FILE)) {
			String parentPath= PathUtils.getParentFolderPath(path);
			if (!parentPath.equals("/")) { //$NON-NLS-1$
				// org.eclipse.core.resources.prefs in SETTINGS_FOLDER_NAME in a project root
				String settingsFolder= PathUtils.getBaseName(parentPath);
				if (settingsFolder.equals(SETTINGS_FOLDER_NAME)) {
					//a properties file in SETTINGS_FOLDER_NAME in a project root
					return true;
				}
			}
			return false;
		} else 	if (name.equals(SETTINGS_FOLDER_NAME)) {
			// a settings folder
			return true;
		} else {
			// a folder name could be a project path
			String normalizePath= PathUtils.normalizePath(path, false, false);
			if (projectEncodings.get(normalizePath) != null) {
				// project path for a project with encoding preferences
				return true;
			}
			return false;
		}
	}

	/**
	 * Long comments are cut to 128 characters: 125 characters plus "...".
	 */
	private String getCommentForDisplay(IImportChangeSet importChangeSet) {
		String comment = importChangeSet.asCommentMessage(true, true);
		if (comment.length() > 128) {
			comment = comment.substring(0, 125) + "..."; //$NON-NLS-1$
		}
		return comment;
	}

	private IImportChangeSet readChangeSet(IChangeSetFileReader reader, IProgressMonitor monitor) throws TeamRepositoryException {
		try {
			long start = System.currentTimeMillis();
			IImportChangeSet changeSet = reader.next(monitor);
			if (changeSet != null)
				stats.startCommit(changeSet, System.currentTimeMillis() - start, preflight);
			return changeSet;
		} catch (IOException e) {
			throw new TeamRepositoryException(SCMImportMessages.ChangeSetArchiveImporter_9, e);
		}
	}

	/**
	 * Dumps the change set to standard output when import debugging is enabled.
	 * @param changeSet The change set to dump.
	 */
	private void debug(IImportChangeSet changeSet) {
		// Prevent debug if no tracing is set
		if (!DebugUtils.DEBUG_IMPORT)
			return;
		IChangeSetFileWriter writer = factory.createChangeSetFileWriter((IChangeSetFileReader) null);
		try {
			System.out.println("Dumping Change set for import failure"); //$NON-NLS-1$
			writer.startWrite(System.out);
			writer.writeElement(changeSet);
			writer.closeWrite();
			System.out.println("Change set dump finished"); //$NON-NLS-1$
		} catch (IOException e) {
			// Debug only - no error needed
		}
	}

	/**
	 * Outside preflight, the workspace and component must be non-null.
	 */
	private void checkAndInitArgs(IWorkspaceConnection workspace, IComponent component, IMigrationFactory factory, boolean preflight) throws TeamRepositoryException {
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

	private void commitChanges(IImportChangeSet importChangeSet, List<IImportChange> changes, IProgressMonitor monitor) throws TeamRepositoryException {
		try {
			// TIMING_INTERVAL is split 10 for preparing the tree, 45 for collecting and 45 for
			// committing.
			SubMonitor progress = SubMonitor.convert(monitor, TIMING_INTERVAL);
			progress.subTask(NLS.bind(SCMImportMessages.ChangeSetArchiveImporter_11, getCommentForDisplay(importChangeSet)));
			fileTree.prepareForChanges(changes, importData.isImportOverExisting(), directoriesSignificant, progress.newChild(10));
	
			CommitRecord record = collectChanges(importChangeSet, changes, progress.newChild(TIMING_INTERVAL * 45/100));
			commitChangesFromMap(importChangeSet, changes, record, progress.newChild(TIMING_INTERVAL * 45/100));
		} finally {
			monitor.done();
		}
	}

	
	private CommitRecord collectChanges(IImportChangeSet importChangeSet, List<IImportChange> changes, IProgressMonitor monitor) throws TeamRepositoryException {
		long startTime = System.currentTimeMillis();
		try {
			SubMonitor progress = SubMonitor.convert(monitor, changes.size());
			CommitRecord record = new CommitRecord();
			Date date = importChangeSet.getDate();
			for (IImportChange change : changes) {
				collectChange(change, date, record, progress.newChild(1));
			}
			// if we are importing over an existing file tree, delete any unmatched files from the tree.
			if (importData.isImportOverExisting()) {
				deleteUnreconciledItems(record, ""); //$NON-NLS-1$
				// Add all of the reconciled projects to the set of projects from the all change sets
				Set<String> projects = record.getReconciledProjects();
				if (projects != null) {
					reconciledProjects.addAll(projects);
				}
			}
			// if directories are not tracked, we will need to remove any empty folders
			deleteEmptyFoldersIfRequired(record);
			return record;
		} finally {
			stats.changesCollected(System.currentTimeMillis() - startTime);
			monitor.done();
		}
	}

	/**
	 * Whatever is still pending after all additions were matched is deleted, and each deletion is
	 * recorded as a kind 32 change with the given revision. An item can already be missing if an
	 * earlier iteration removed it together with its parent folder, which is why null items are
	 * skipped.
	 */
	private void deleteUnreconciledItems(CommitRecord record, String revision) throws TeamRepositoryException {
		Set<String> paths= record.getPathsToReconcile();
		if (paths != null) {
			for (String path : paths) {
				IVersionable item= fileTree.getItem(path);
				if (item != null) {
					deleteVersionable(path, record);
					record.recordLeafChange(new ImportChange(32,
							revision, path, null, null, null), item);
				}
			}
		}
	}

	/**
	 * Kind 32 is deleted by its before path, kind 16 is created or reconciled, kind 64 is modified
	 * or moved, and any other kind throws. An addition that reconciles returns early, so only the
	 * changes recorded inside the reconciliation become leaf changes.
	 */
	private void collectChange(IImportChange change, Date date, CommitRecord record, IProgressMonitor monitor) throws TeamRepositoryException {
		IVersionable item;
		if (change.getKind() == 32) {
			String path = change.getBeforePath();
			monitor.subTask(NLS.bind(SCMImportMessages.ChangeSetArchiveImporter_33, path));
			item = deleteVersionable(path, record);
		}
		else if (change.getKind() == 16) {
			SubMonitor progress= SubMonitor.convert(monitor, 100);
			// Additions are matched against existing content only when importing over an existing
			// tree. If directories are significant, they are matched only until an earlier change
			// set has reconciled the project of that path.
			if (importData.isImportOverExisting() && (!directoriesSignificant || !isProjectForPathReconciled(change.getAfterPath()))) {
				if (reconcileAdditionWithExisting(change, date, record, progress.newChild(50))) {
					// reconciled project is the first segment of the path
					record.addReconciledProject(PathUtils.getFirstSegment(change.getAfterPath()));
					return;
				}
			} else {
				progress.setWorkRemaining(50);
			}
			// there was no reconcilable existing item
			item = performCreate(change, date, record, progress.newChild(50));

		} else if (change.getKind() == 64) {
			String afterPath= change.getAfterPath();
			// A move (flag 0x200) onto a path that already holds an item in a not-yet-reconciled
			// project first deletes that item. The deletion is recorded so that the move does not
			// collide with it.
			if (importData.isImportOverExisting() && ((change.getFlags() & 0x200) != 0)) {
				// a modification over an existing change may be a different project with the same name
				if (!isProjectForPathReconciled(afterPath)) {
					IVersionableHandle targetItemHandle= fileTree.getItemHandle(afterPath);
					if (targetItemHandle != null) {
						// an existing item at the target path is replaced
						IVersionable targetItem= fileTree.getItem(afterPath);
						deleteVersionable(afterPath, record);
						record.recordLeafChange(new ImportChange(32,
								change.getRevision(), afterPath, null, null, null), targetItem);
						record.addReconciledProject(PathUtils.getFirstSegment(change.getAfterPath()));
					}
				}
			}
			
			item= performModification(change, date, record, monitor);
		} else {
			throw new IllegalArgumentException(NLS.bind(SCMImportMessages.ChangeSetArchiveImporter_16, Integer.valueOf(change.getItemType())));
		}
		record.recordLeafChange(change, item);
	}

	private boolean isProjectForPathReconciled(String path) {
		if (reconciledProjects != null && !reconciledProjects.isEmpty()) {
			return reconciledProjects.contains(PathUtils.getFirstSegment(path));
		}
		return false;
	}

	/**
	 * Reconcile an addition with an existing item at the same path rather than adding a duplicate entry.
	 * An existing item of a different type is deleted so that the addition can be created.
	 * @param change The change representing the addition.
	 * @param date The date of the change set.
	 * @param record The collected changes.
	 * @param monitor Progress, as usual.
	 * @return TRUE if the item was reconciled.  FALSE if an item should be created.
	 * @throws TeamRepositoryException
	 */
	private boolean reconcileAdditionWithExisting(IImportChange change, Date date, CommitRecord record, IProgressMonitor monitor) throws TeamRepositoryException {
		// file or folder is added. Try to "reconcile" the addition if the item didn't change
		// and is at the same location. Otherwise, process the addition as a replacement.
		ensureParentsReconciled(change.getAfterPath(), record);
		String afterPath= change.getAfterPath();
		IVersionableHandle targetItemHandle= fileTree.getItemHandle(afterPath);
		if (targetItemHandle != null) {
			// the path exists, so it no longer needs reconciliation
			record.pathReconciled(afterPath);
			IVersionable targetItem= fileTree.getItem(afterPath);
			// A type mismatch deletes the existing item and returns false so that the caller
			// creates the new one. A matching file is modified only when its content differs. A
			// matching folder registers its current children, and any child that no later addition
			// matches is deleted.
			if (change.getItemType() != getItemType(targetItem)) {
				// if the type is wrong, delete the existing
				deleteVersionable(afterPath, record);
				record.recordLeafChange(new ImportChange(32, change
						.getRevision(), afterPath, null, null, null), targetItem);
				// return false so we can create an add for the reconciled item.
				return false;
			} else {
				// same type: reconcile with the existing item
				if (change.getItemType() == 1) {
					SubMonitor progress= SubMonitor.convert(monitor, 100);
					// if the contents are different, modify the existing file
					IFileItem fileItem= (IFileItem) targetItem;
					if (contentDiffers(fileItem, change, progress.newChild(50))) {
						// mark the addition as a modification for reconciliation.
						IImportChange modChange= change.asModificationForReconciliation();
						performModification(modChange, date, record, progress.newChild(50));
						record.recordLeafChange(modChange, targetItem);
					}
				} else if (change.getItemType() == 2) {
					// existing children of the folder must be matched by later additions
					Collection<String> names = fileTree.getChildNames(afterPath);
					record.addPathsRequiringReconciliation(afterPath, names);
				}
				return true;
			}
		}
		// there is no existing target content with the same path
		return false;
	}

	/**
	 * The recursion runs before the current folder is handled, so the outermost ancestors are
	 * marked first. Each ancestor is removed from the pending deletions, and its first segment is
	 * recorded as a reconciled project.
	 */
	private void ensureParentsReconciled(String childPath, CommitRecord record) {
		// If directories are tracked, we don't need to do any of this
		if (directoriesSignificant) {
			return;
		}
		// recursively reconcile paths to ancestor folders which already may exist from prior commits
		String parentPath= PathUtils.getParentFolderPath(childPath);
		if (PathUtils.isEmptyPath(parentPath)) {
			// top of the chain
			return;
		}
		if (!record.isFolderReconciled(parentPath)) {
			ensureParentsReconciled(parentPath, record);
			IVersionableHandle targetItemHandle= fileTree.getItemHandle(parentPath);
			if (targetItemHandle != null) {
				record.addPathsRequiringReconciliation(parentPath, null);
			}
			record.folderReconciled(parentPath);
			record.addReconciledProject(PathUtils.getFirstSegment(parentPath));
		}
	}

	/**
	 * Cheap metadata comparisons run first. A difference in executable bit, content type, line
	 * delimiter, or (for text only) encoding counts as changed without reading either stream.
	 */
	private boolean contentDiffers(IFileItem fileItem, IImportChange change, SubMonitor progress) throws TeamRepositoryException {
		// check the easy stuff first
		IFileContent content = fileItem.getContent();
		IFileProperties properties = change.getFileProperties();
		if ((properties.isExecutable() != fileItem.isExecutable()) ||
		   (!properties.getContentType().equals(fileItem.getContentType())) ||
		   (!properties.getLineDelimiter().equals(content.getLineDelimiter())) ||
		   (properties.isText() && !isCharacterEncodingEqual(change, content, progress))) { 
			// the properties differ, so the content counts as changed without comparing the streams
			return true; 
		}
		InputStream newContents = null, oldContents = null;
		try {
			progress.setWorkRemaining(10);
			newContents = change.getContents(importData, progress.newChild(1));
			IFileItemHandle source;
			// For a working copy, the comparison uses the content of its original containing
			// state. If there is no such state, the file counts as changed.
			if (!fileItem.isWorkingCopy()) {
				source = fileItem;
			} else {
				source = (IFileItemHandle) content.getOriginalContainingState();
			}
			if (source == null) {
				// if there is no original containing state, pretend it is different and store it
				return true;
			}
			oldContents = retrieveContent(progress.newChild(9), source, content);
			return !streamsEqual(oldContents, newContents);
		} catch (IOException e) {
			throw new TeamRepositoryException(e);
		} finally {
			try {if (newContents != null) {newContents.close();}} catch (IOException e) {/*ignore*/}
			try {if (oldContents != null) {oldContents.close();}} catch (IOException e) {/*ignore*/}
		}
	}

	private boolean isCharacterEncodingEqual(IImportChange change, IFileContent content, SubMonitor progress) {
		String encoding= content.getCharacterEncoding();
		String newEncoding= getEncoding(change, null, progress);
		if (encoding == null) {
			if (newEncoding == null) {
				// both the same
				return true;
			}
			return false;
		}
		if (newEncoding == null) {
			return false;
		}
		return encoding.equals(newEncoding);
	}

	private InputStream retrieveContent(SubMonitor progress, IFileItemHandle item, IFileContent content) throws TeamRepositoryException {
		// Content stored with the platform delimiter is fetched converted to LF, so the compared
		// bytes do not depend on the line separator of the machine running the import. Other
		// content is fetched as stored.
		if (content.getLineDelimiter().equals(FileLineDelimiter.LINE_DELIMITER_PLATFORM)) {
			return FileSystemCore.getContentManager(repository).retrieveContentStream(
					item, content, content.getCharacterEncoding(),
					FileLineDelimiter.LINE_DELIMITER_LF, progress);
		} else {
			return FileSystemCore.getContentManager(repository).retrieveContentStream(item, content, progress);
		}
	}

	/**
	 * The streams are equal only when every byte matches and both end together. For example, "ab"
	 * against "abc" is unequal. The caller closes the underlying streams.
	 */
	private boolean streamsEqual(InputStream expected, InputStream actual) throws IOException {
		BufferedInputStream firstStream = new BufferedInputStream(expected);
		BufferedInputStream secondStream = new BufferedInputStream(actual);
		
		int b1=firstStream.read();
		int b2=secondStream.read();

		while ((b1 == b2) && (b1 != -1 && b2 != -1)) {
			b1=firstStream.read();
			b2=secondStream.read();
		}
		
		// equal only if both streams ended together
		if (b1 == -1 && b2 == -1) 
			return true;

		return false;
	}

	/**
	 * Any other versionable maps to 0, which never matches a file (1) or folder (2) addition, so
	 * it is treated as a type mismatch.
	 */
	private int getItemType(IVersionable targetItem) {
		if (targetItem instanceof IFolder) {
			return 2;
		}
		if (targetItem instanceof IFileItem) {
			return 1;
		}
		return 0;
	}

	private IVersionable performCreate(IImportChange change, Date timestamp, CommitRecord record, IProgressMonitor monitor)
			throws TeamRepositoryException {
		if (change.getItemType() == 1) {
			return createFile(change, timestamp, record, monitor);
		} else if (change.getItemType() == 2) {
			return createFolder(change.getAfterPath(), record);
		} else {
			throw new IllegalArgumentException(NLS.bind(SCMImportMessages.ChangeSetArchiveImporter_3, change.getBeforePath()));
		}
	}
	
	/**
	 * Only the item changes collected for this commit go into a change set, and participants are
	 * notified even when nothing was committed, with a null handle and report.
	 */
	private void commitChangesFromMap(IImportChangeSet importChangeSet, List<IImportChange> changes, CommitRecord record, IProgressMonitor monitor) throws TeamRepositoryException {
		// The 5 units are split as 1 for the contributor, 1 for create, 1 for commit, 1 for close,
		// and 1 for notification. The adapter path takes 3 for its single call.
		SubMonitor progress = SubMonitor.convert(monitor, TIMING_INTERVAL/20);
		progress.subTask(NLS.bind(SCMImportMessages.ChangeSetArchiveImporter_38, getCommentForDisplay(importChangeSet)));
		
		long startTime = System.currentTimeMillis();
		// Commit the change set
		IChangeSetHandle changeSetHandle = null;
		IUpdateReport report = null;
		// If there are no item changes, we don't want to create an empty change set!
		if (record.hasItemChanges()) {
			// If anything fails after the change set has been created but before it is committed,
			// the finally block discards the change set.
			boolean committed = false;
			try {
				IContributorHandle contributor = getContributor(workspace.teamRepository(), importChangeSet.getAuthor(), progress.newChild(1));
				String comment = ImportChangeSet.truncateComment(importChangeSet.asCommentMessage(contributor == null, false));
				
				IWorkspaceConnectionInteropAdapter op = (IWorkspaceConnectionInteropAdapter)workspace.getAdapter(IWorkspaceConnectionInteropAdapter.class);
				// Without the interop adapter, the change set is created, committed and then
				// closed. With the adapter, one call imports the operations with the change set's
				// date and a contributor, falling back to the logged-in user.
				if (op == null) {
					// create "change set" that will hold changes
					changeSetHandle = createActiveChangeSet(comment, workspace, component, progress.newChild(1));
					// Commit the collected changes into the change set.
					report = commit(record, changeSetHandle, progress.newChild(1));
					// force close of change set
					closeChangeSet(workspace, changeSetHandle, contributor, importChangeSet.getDate(), progress.newChild(1));
					committed = true;
				}
				else {
					if (contributor == null) {
						contributor = workspace.teamRepository().loggedInContributor();
					}
					IImportChangeSetResult result = op.importChangeSet(
							component, comment, record.asConfigOps(),
							importChangeSet.getDate().getTime(), contributor, progress.newChild(3));
					
					changeSetHandle = result.getChangeSet();
					report = result.getUpdateReport();
					committed = true;
				}			
			} finally {
				// Discard active change set only if we fail for any reason (interrupted or other failure)
				// If the change set has being committed already, we can't discard it any more...
				if (!committed && changeSetHandle != null) {
					workspace.discardChangeSets(false, Collections.singletonList(changeSetHandle), progress.newChild(0));
				}
			}
		}
		stats.changesCommited(System.currentTimeMillis() - startTime);
		// Notify listeners of the commit
		notifyPostCommit(importChangeSet, report, changeSetHandle, changes, record, progress.newChild(1));
		monitor.done();
	}

	private IContributorHandle getContributor(ITeamRepository teamRepository, String author, SubMonitor monitor) throws TeamRepositoryException {
		if (importData == null) {
			return null;
		}
		return importData.getContributor(teamRepository, author, monitor);
	}
	
	private void closeChangeSet(IWorkspaceConnection connection, IChangeSetHandle changeSet, IContributorHandle contributor, Date creationDate, SubMonitor monitor) throws TeamRepositoryException {
		stats.startPhase("Close Change Set"); //$NON-NLS-1$
		if (contributor == null) {
			contributor = connection.teamRepository().loggedInContributor();
		}
		
		connection.closeChangeSets(Collections.<IChangeSetHandle> singletonList(changeSet), monitor);
		stats.endPhase("Close Change Set"); //$NON-NLS-1$
	}

	private IUpdateReport commit(CommitRecord record, IChangeSetHandle changeset, IProgressMonitor monitor) throws TeamRepositoryException {
		try {
			stats.startPhase("Commit Change Set"); //$NON-NLS-1$
			ArrayList<IConfigurationOp> configOps = record.asConfigOps();
			IUpdateReport report = workspace.commit(changeset, configOps, monitor);
			return report;
		} finally {
			stats.endPhase("Commit Change Set"); //$NON-NLS-1$
		}
	}

	private void notifyPrecommit(final IImportChangeSet importChangeSet, SubMonitor monitor) {
		if (importParticipants == null || importParticipants.isEmpty()) {
			return;
		}

		// getListeners returns a snapshot, so participants added during notification are not
		// called in this round.
		Object[] participants = importParticipants.getListeners();
		final SubMonitor progress = SubMonitor.convert(monitor, SCMImportMessages.ChangeSetArchiveImporter_17, participants.length);
		for (int i = 0; i < participants.length; i++) {
			final IImportParticipant participant = (IImportParticipant) participants[i];
			SafeRunner.run(new ISafeRunnable() {
				// A failing participant does not stop the import or the other participants.
				public void handleException(Throwable exception) {
					// failures of a participant are ignored
				}
		        public void run() {
		            participant.changeSetRead(workspace, component, importChangeSet, progress.newChild(1));
		        }
		     });
		}
	}
	
	private void notifyImportComplete(SubMonitor monitor) {
		if (importParticipants == null || importParticipants.isEmpty()) {
			return;
		}

		Object[] participants = importParticipants.getListeners();		
		final SubMonitor progress = SubMonitor.convert(monitor, SCMImportMessages.ChangeSetArchiveImporter_18, participants.length);
		
		for (int i = 0; i < participants.length; i++) {
			final IImportParticipant participant = (IImportParticipant) participants[i];
			SafeRunner.run(new ISafeRunnable() {
				public void handleException(Throwable exception) {
					// failures of a participant are ignored
				}
				 
		        public void run() {
		            participant.postImport(workspace, component, progress.newChild(1));
		        }
		     });
		}
	}
	
	private void notifyPostCommit(final IImportChangeSet importChangeSet, final IUpdateReport report, final IChangeSetHandle committedChangeSet, 
			final List<IImportChange> changesCollection, CommitRecord record, final IProgressMonitor monitor) {
		if (importParticipants == null || importParticipants.isEmpty()) {
			return;
		}

		final List<IVersionable> fsItemsList = record.getAllChangedItems();
		final List<IImportChange> changesList = record.getChanges();
		final List<IVersionable> changeLeafsList = record.getLeafsItemChanges();
		
		Object[] participants = importParticipants.getListeners();
		final SubMonitor progress = SubMonitor.convert(monitor, SCMImportMessages.ChangeSetArchiveImporter_20, participants.length);
		for (int i = 0; i < participants.length; i++) {
			final IImportParticipant participant = (IImportParticipant) participants[i];
			// Each participant gets its own copies of the arrays. Failures are logged rather than
			// swallowed.
			SafeRunner.run(new ISafeRunnable() {
		        public void run() {
		        	IImportChange[] changes = new IImportChange[changesList.size()];
		        	changesList.toArray(changes);
		        	IVersionable[] fsItems = new IVersionable[fsItemsList.size()];
		        	fsItemsList.toArray(fsItems);
		        	IVersionableHandle[] changeLeafs = new IVersionableHandle[changeLeafsList.size()];
		        	changeLeafsList.toArray(changeLeafs);
		            participant.postCommit(workspace, component, importChangeSet, committedChangeSet, report, fsItems, changes, changeLeafs, progress.newChild(1));
		        }
				public void handleException(Throwable exception) {
					StatusUtil.log(this, exception.getMessage(), exception);
				}
		     });
		}
	}

	private IFolder createFolder(String path, CommitRecord record) throws TeamRepositoryException {
		ensureParentExists(path, record);
		IFolder folder= fileTree.createFolder(path);
		// record the creation of the folder for the commit
		record.updateItemsMapsForSave(folder);
		return folder;
	}

	private IFileItem createFile(IImportChange change, Date timestamp, final CommitRecord record, IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor progress= SubMonitor.convert(monitor, 100);
		String path = change.getAfterPath();
		progress.subTask(NLS.bind(SCMImportMessages.ChangeSetArchiveImporter_26, path));
		ensureParentExists(path, record);
		IFileItem fileItem= fileTree.createFile(path);
		setContents(fileItem, change, timestamp, -1, null, progress.newChild(100));
		// record the creation of the item for the commit
		record.updateItemsMapsForSave(fileItem);
		return fileItem;
	}

	/**
	 * When directories are significant, a missing parent is an error. Otherwise missing ancestors
	 * are created from the top down.
	 */
	private void ensureParentExists(String path, CommitRecord record) throws TeamRepositoryException {
		String parentPath= PathUtils.getParentFolderPath(path);
		IVersionableHandle versionableHandle= fileTree.getItemHandle(parentPath);
		if (versionableHandle == null) {
			// if we have guaranteed all the folders are in the archive, this
			// should not happen
			if (directoriesSignificant) {
				throw new IllegalStateException(NLS.bind(SCMImportMessages.ChangeSetArchiveImporter_5, parentPath));
			}
			ensureParentExists(parentPath, record);
			createFolder(parentPath, record);
		}
	}

	/**
	 * Retry budget: -1 becomes 1. A failure with no override retries with ISO-8859-1 and keeps the
	 * same count. Each later failure with an override retries with the count lowered by one, and a
	 * failure at 0 throws ImportException. Starting from -1, that allows at most three attempts:
	 * the inferred encoding, then ISO-8859-1 at 1, then ISO-8859-1 at 0.
	 */
	private void setContents(IFileItem fileItem, IImportChange change, Date timestamp, int retry, String encodingOverride, IProgressMonitor monitor) throws TeamRepositoryException {
		// a retry value of -1 selects the default number of retries
		if (retry == -1) {
			retry= 1;
		}
		AbstractVersionedContentManagerInputStreamProvider contents = null;
		final SubMonitor progress = SubMonitor.convert(monitor, 100);
		try {
			String encoding= getEncoding(change, encodingOverride, progress.newChild(1));
			final IFileProperties properties= change.getFileProperties();
			final int attempt= retry;
			contents = new AbstractVersionedContentManagerInputStreamProvider () {
				@Override
				public void dispose() throws IOException, TeamRepositoryException {
					//nothing to do
				}

				@Override
				public InputStream wrapInputStream(InputStream in) throws IOException, TeamRepositoryException {
					return in;
				}

				@Override
				public InputStream getInputStream(int flags) throws IOException, TeamRepositoryException {
					InputStream contentStream = (InputStream) change.getContents(importData, progress.newChild(1));
					// With no content in the archive for this change, the file's stored content is
					// reused. It is converted to the new delimiter only when the delimiter differs
					// and the stored content has a character encoding.
					if (isLineDelimiterChange(fileItem, properties) && contentStream == null) {
						FileContent seed = (FileContent) fileItem.getContent();
						FileLineDelimiter lineDelimiter = properties.getLineDelimiter();
						// retrieve the contents of the seed
						InputStream seedContentStream = FileSystemCore.getContentManager(repository).retrieveContentStream(
								(IFileItemHandle) seed.getOriginalContainingState(),
								seed,
								progress.newChild(19));
						String seedEncoding = seed.getCharacterEncoding();
						if (seedEncoding == null) {
							contentStream = FileSystemCore.getContentManager(repository).retrieveContentStream(
									(IFileItemHandle) seed.getOriginalContainingState(),
									seed,
									progress.newChild(19));
						} else {
							LineDelimiterVerifier lineDelimiterConverter = LineDelimiterUtil.getNonVerifyingLineDelimiterConverter(
									seedContentStream,
									seedEncoding,
									lineDelimiter);
							contentStream = new ReaderToInputStream(lineDelimiterConverter);
						}
					} else {
						if (contentStream == null) {
							FileContent seed = (FileContent) fileItem.getContent();
							contentStream = FileSystemCore.getContentManager(repository).retrieveContentStream(
									(IFileItemHandle) seed.getOriginalContainingState(),
									seed,
									progress.newChild(19));
						}
					}
					// Only the final attempt (attempt 0) passes the stream through a non-verifying
					// line delimiter converter, and not for files whose delimiter is
					// LINE_DELIMITER_NONE.
					if (attempt == 0 && properties.getLineDelimiter() != FileLineDelimiter.LINE_DELIMITER_NONE) {
						contentStream = new ReaderToInputStream(LineDelimiterUtil.getNonVerifyingLineDelimiterConverter(contentStream, encoding, properties.getLineDelimiter()));
					}
					return contentStream;
				}
			};
			setContents(fileItem, contents, properties.getLineDelimiter(), properties.getContentType(), encoding, properties.isExecutable(), timestamp, progress.newChild(50));
		} catch (TeamRepositoryException e) {
			// if we received an specified encoding override and we still fail, then log an exception
			// and give up.
			if (retry <= 0 && encodingOverride != null) {
				String path= change.getAfterPath();
				String revision= change.getRevision();
				String message= NLS.bind(SCMImportMessages.ChangeSetArchiveImporter_28, revision, path);
				StatusUtil.log(this, message, e);
				throw new ImportException(message, e);
			}
			String path= change.getAfterPath();
			String revision= change.getRevision();
			String encoding= "ISO-8859-1"; //$NON-NLS-1$
			String message;
			if (encodingOverride == null) {
				message= NLS.bind(SCMImportMessages.ChangeSetArchiveImporter_39, new Object[] { revision, path, encoding });
			} else {
				message= NLS.bind(SCMImportMessages.ChangeSetArchiveImporter_27, revision, path);
			}
			StatusUtil.log(this, message, e);
			// The budget of 40 units leaves room for the nested attempts; the retry count drops
			// only once an override is already in use.
			setContents(fileItem, change, timestamp, encodingOverride == null ? retry : retry - 1, encoding, progress.newChild(40));
		} catch (UnsupportedCharsetException e) {
			// if we received an specified encoding override and we still fail, then log an exception
			// and give up.
			if (retry <= 0 && encodingOverride != null) {
				String path= change.getAfterPath();
				String revision= change.getRevision();
				String message= NLS.bind(SCMImportMessages.ChangeSetArchiveImporter_28, revision, path);
				StatusUtil.log(this, message, e);
				throw new ImportException(message, e);
			}
			String path= change.getAfterPath();
			String revision= change.getRevision();
			String encoding= "ISO-8859-1"; //$NON-NLS-1$
			String message;
			if (encodingOverride == null) {
				message= NLS.bind(SCMImportMessages.ChangeSetArchiveImporter_39, new Object[] { revision, path, encoding });
			} else {
				message= NLS.bind(SCMImportMessages.ChangeSetArchiveImporter_27, revision, path);
			}
			StatusUtil.log(this, message, e);
			setContents(fileItem, change, timestamp, encodingOverride == null ? retry : retry - 1, encoding, progress.newChild(40));
		}
	}

	/**
	 * The precedence is override, then the explicit encoding from the file properties, then
	 * inference for text files only. A binary file with no explicit encoding yields null.
	 */
	private String getEncoding(IImportChange change, String encodingOverride, IProgressMonitor monitor) {
		IFileProperties properties= change.getFileProperties();
		String encoding= properties.getEncoding();
		if (encodingOverride != null) {
			// an explicit encoding override that was selected when an failure occurred
			// using more inferred values
			encoding= encodingOverride;
		} else if (encoding == null && properties.isText()) {
			// it is not a binary file and it doesn't
			// have an explicit encoding, try to
			// figure out from the contents
			encoding= getCharset(change, monitor);
		}
		return encoding;
	}

	/**
	 * The fallback order is a charset detected from the content (only if supported), then the
	 * project preferences for the path, then the import's workspace encoding, then ISO-8859-1.
	 * Read failures fall through silently.
	 */
	private String getCharset(IImportChange change, IProgressMonitor monitor) {
		InputStream contents= null;
		try {
			IContentTypeManager contentTypeManager= Platform.getContentTypeManager();
			if (contentTypeManager != null) {
				contents= change.getContents(importData, monitor);
				IContentDescription desc= contentTypeManager.getDescriptionFor(contents, PathUtils.getBaseName(change.getAfterPath()),
						new QualifiedName[] { IContentDescription.CHARSET });
				if (desc != null) {
					// the encoding type detected from the content
					String charset= desc.getCharset();
					// only return supported encodings
					if (charset != null && Charset.isSupported(charset)) {
						return charset;
					}
				}
			}
		} catch (IOException e) {
			//ignore and fall through
		} finally {
			if (contents != null) {
				try {
					contents.close();
				} catch (IOException e) {//ignore
				}
			}
		}
		String eclipseEncoding= getEncoding(change.getAfterPath());
		if (eclipseEncoding != null) {
			return eclipseEncoding;
		}
		String workspaceEncoding= importData.getWorkspaceEncoding();
		if (workspaceEncoding != null) {
			// fall back to the workspace encoding of the import
			return workspaceEncoding;
		} 
		return "ISO-8859-1"; //$NON-NLS-1$
	}

	private void setContents(IFileItem fileItem, AbstractVersionedContentManagerInputStreamProvider contents, FileLineDelimiter lineDelimeter,
			String contentType, String encoding, boolean executable, Date timestamp, IProgressMonitor monitor) throws TeamRepositoryException {
		// The existing content hash is passed along, or null for a new file. The item is updated
		// only after the store succeeds.
		IFileContent content = FileSystemCore.getContentManager(repository).storeContent(
				encoding, lineDelimeter, contents,
				fileItem.getContent() == null ? null : fileItem.getContent().getHash(), monitor);
		fileItem.setContentType(contentType);
		fileItem.setContent(content);
		fileItem.setFileTimestamp(timestamp);
		fileItem.setExecutable(executable);
	}

	/**
	 * A move (flag 0x200) creates the destination's parents before moving. Content is replaced
	 * only with flag 0x100. Otherwise only a changed execute bit is applied, together with the
	 * timestamp. Every modification records a save, including moved folders.
	 */
	private IVersionable performModification(IImportChange change, Date timestamp, CommitRecord record, IProgressMonitor monitor) throws TeamRepositoryException {
		try {
			SubMonitor progress = SubMonitor.convert(monitor, 20);
			String message;
			if ((change.getFlags() & 0x200) == 0) {
				message = NLS.bind(SCMImportMessages.ChangeSetArchiveImporter_30, change.getAfterPath());
			} else {
				message = NLS.bind(SCMImportMessages.ChangeSetArchiveImporter_31, change.getBeforePath());
			}
			progress.subTask(message);
			
			String afterPath= change.getAfterPath();
			IVersionable item;
			if ((change.getFlags() & 0x200) > 0) {
				String beforePath = change.getBeforePath();
				// move the item in the file tree
				ensureParentExists(afterPath, record);
				item = fileTree.move(beforePath, afterPath);
			} else {
				item = fileTree.getItem(afterPath);
			}
			
			if (item instanceof IFileItem) {
				IFileItem fileItem = (IFileItem) item;
				IFileProperties fileProperties = change.getFileProperties();
				// modify contents if the modify flag is set
				if (isContentChange(change)) {
					progress.subTask(NLS.bind(SCMImportMessages.ChangeSetArchiveImporter_32, change.getBeforePath()));
					setContents(fileItem, change, timestamp, -1,
							null, progress.newChild(19));
				} else if (isExecuteBitChange((IFileItem) item, fileProperties)) {
					// apply the execute bit change to the file tree.
					fileItem.setExecutable(fileProperties.isExecutable());
					// setting the execute bit means the modification time changes
					fileItem.setFileTimestamp(timestamp);
				}
			}
			record.updateItemsMapsForSave(item);
			return item;
		} finally {
			monitor.done();
		}
	}

	private boolean isContentChange(IImportChange change) {
		if ((change.getFlags() & 0x100) > 0) {
			return true;
		}
		return false;
	}

	private boolean isLineDelimiterChange(IFileItem item, IFileProperties fileProperties) {
		IFileContent content = item.getContent();
		if (content == null) {
			return false;
		}
		if (content.getLineDelimiter() != fileProperties.getLineDelimiter()) {
			return true;
		}
		return false;
	}

	private boolean isExecuteBitChange(IFileItem item, IFileProperties fileProperties) {
		// This is true exactly when the two bits differ.
		return item.isExecutable() ^ fileProperties.isExecutable();
	}

	/**
	 * If the tree knows the children, each child is deleted with its own operation and the folder
	 * gets a plain delete. Otherwise a single subtree delete covers everything below it. A path
	 * that is absent from the tree throws.
	 */
	private IVersionable deleteVersionable(String path, CommitRecord record) throws TeamRepositoryException {
		// known children are deleted one by one, otherwise the whole subtree is deleted
		boolean childrenKnown= fileTree.areChilrenKnown(path);
		if (childrenKnown) {
			deleteChildren(path, record);
		}
		// now delete the item itself
		IVersionable item= fileTree.remove(path);
		if (item == null) {
			throw new TeamRepositoryException(NLS.bind(SCMImportMessages.ChangeSetArchiveImporter_34, path));
		}
		record.updateItemsMapForDelete(item, !childrenKnown);
		return item;
	}

	private void deleteChildren(String path, CommitRecord record) throws TeamRepositoryException {
		// get children names first since we may alter the children in the delete children method
		Collection<String> childNames = fileTree.getChildNames(path);
		
		for (String childName : childNames.toArray(new String[0])) {
			deleteVersionable(PathUtils.appendPath(path, childName), record);
		}
	}

	/**
	 * Removing a folder can leave its parent empty, so passes repeat until the tracking tree
	 * reports no empty folders. These removals become delete operations but are not recorded as
	 * leaf changes.
	 */
	private void deleteEmptyFoldersIfRequired(CommitRecord record) throws TeamRepositoryException {
		if (!directoriesSignificant && (fileTree instanceof FileTreeWithEmptyFolderTracking)) {
			FileTreeWithEmptyFolderTracking trackingTree= (FileTreeWithEmptyFolderTracking)fileTree;
			// delete any folders that are empty once all of the changes have been processed.  Note that
			// it is possible that a folder that is not empty now became empty by moving its last element.  Thus,
			// we need to make multiple passes.
			Set<String> emptyFolders;
			while(!(emptyFolders= trackingTree.getEmptyFolders()).isEmpty()) {
				for (String path : emptyFolders) {
					// we know this item is an empty folder so it will have no children that would need to be deleted
					IVersionable item= fileTree.remove(path);
					record.updateItemsMapForDelete(item, false);
				}
			}
		}
	}

	/**
	 * Two units: 1 for creating the change set and 1 for setting its comment.
	 */
	private IChangeSetHandle createActiveChangeSet(String comment, IWorkspaceConnection workspace, IComponent component, IProgressMonitor monitor)  throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, SCMImportMessages.ChangeSetArchiveImporter_37, 2);
		IChangeSetHandle changeSet = null;
		try {
			stats.startPhase("Create Change Set"); //$NON-NLS-1$
			changeSet = workspace.createChangeSet(component, progress.newChild(1));
			addCommentsTaskToChangeSet(comment, changeSet, workspace, progress.newChild(1));

			return changeSet;
		} catch (TeamRepositoryException e) {
			// A failure to discard is ignored so that the original exception is the one thrown.
			try {
				// Discard active change set so that it does not remain hanging around under the workspace!
				if (changeSet != null) {
					workspace.discardChangeSets(false, Collections.singletonList(changeSet), progress.newChild(0));
				}
			} catch (TeamRepositoryException ignore) {
				// Ignore and rethrow the original exception
			}
			throw e;
		} finally {
			stats.endPhase("Create Change Set"); //$NON-NLS-1$
			monitor.done();
		}
	}	
	
	private void addCommentsTaskToChangeSet(final String comment,  final IChangeSetHandle changeSet, final IWorkspaceConnection workspace, IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		SCMPlatform.getWorkspaceManager(workspace.teamRepository()).setComment(changeSet, comment, progress.newChild(100));
		monitor.done();
	}
	
	public void addImportParticipant(IImportParticipant participant) {
		// Additions are synchronized on the list; notifications iterate over a snapshot.
		synchronized (importParticipants) {
			importParticipants.add(participant);					
		}
	}

	/**
	 * This is null until an import has started.
	 */
	public IChangeArchiveStatistics getStats() {
		return stats;
	}

}
