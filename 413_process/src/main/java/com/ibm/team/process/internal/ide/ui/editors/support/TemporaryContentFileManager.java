package com.ibm.team.process.internal.ide.ui.editors.support;

import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.common.IProcessContainer;
import com.ibm.team.process.common.IProcessDefinition;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;
import com.ibm.team.repository.client.IContentManager;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.IFileBuffer;
import org.eclipse.core.filebuffers.IFileBufferListener;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;

/**
 * Manages a set of temporary Process Content files that can be retrieved from and saved to a Team
 * repository. Temporary Process Content files are stored in a well-known location within the state
 * location for the "com.ibm.team.process.ide.ui" bundle.  Temporary content files are automatically
 * synchronzied with their representations within the Team repository.
 */
public class TemporaryContentFileManager {

	/**
	 * Singleton instance.
	 */
	private static final TemporaryContentFileManager fManager = new TemporaryContentFileManager();

	/**
	 * The temporary sub-directory where settings files will be stored.
	 */
	private static final String CONTENT_FILES_TEMP_DIR = "settings_files_tmp"; //$NON-NLS-1$
	
	/**
	 * The filename pattern for temporary settings files.
	 */
	private static final String FILENAME_PATTERN = "{0}_{1}_{2}_{3}.xml"; //$NON-NLS-1$
	
	/**
	 * The number of characters in a string representation of a UUID.
	 */
	private static final int UUID_CHARACTER_LENGTH = 23;
	
	/**
	 * The number of characters used to represent separators in a temporary settings filename.
	 */
	private static final int SEPARATOR_LENGTH = 1;

	/**
	 * The starting position of the repository UUID in the temporary settings filename.
	 */
	private static final int REPO_ID_START = 0;
	
	/**
	 * The length of the repository UUID in the temporary settings filename.
	 */
	private static final int REPO_ID_LENGTH = UUID_CHARACTER_LENGTH;
	
	/**
	 * The start of the Process item type identifier in the temporary settings filename.
	 */
	private static final int PROCESS_ITEM_TYPE_START = REPO_ID_START + REPO_ID_LENGTH + SEPARATOR_LENGTH;
	
	/**
	 * The length of the Process item type identifier in the temporary settings filename.
	 */
	private static final int PROCESS_ITEM_TYPE_LENGTH = 1;
	
	/**
	 * The starting position of the Process container UUID in the temporary settings filename.
	 */
	private static final int CONTAINER_ID_START = PROCESS_ITEM_TYPE_START + PROCESS_ITEM_TYPE_LENGTH + SEPARATOR_LENGTH;
	
	/**
	 * The length of the Process container UUID in the temporary settings filename.
	 */
	private static final int CONTAINER_ID_LENGTH = UUID_CHARACTER_LENGTH;
	
	/**
	 * The starting position of the key identifying how the Process settings is stored in the temporary settings filename.
	 */
	private static final int CONTENT_KEY_START = CONTAINER_ID_START + CONTAINER_ID_LENGTH + SEPARATOR_LENGTH;
	
	/**
	 * The length of the key identifying how the Process settings is stored in the temporary settings filename.
	 */
	private static final int CONTENT_KEY_LENGTH = 2;
	
	/**
	 * Map associating content keys identifying how Process content is stored with the suffix used to identify
	 * the content in a temporary settings filename.
	 */
	private Map/*<String keyContent, String suffixFilename>*/ fContentSuffixMap = new HashMap();
	
	/**
	 * The Path to the temporary settings file directory.
	 */
	private IPath fTmpDirectoryPath;
	
	/**
	 * Listener that synchronizes changes in a settings file buffer back to the Team repository.
	 */
	private TemporaryContentFileBufferListener fBufferListener;

	/**
	 * Private construction.
	 */
	private TemporaryContentFileManager() {
		// Initialize the suffix map.
		initializeSuffixMap();
		
		// Initialize the temporary settings file directory.
		fTmpDirectoryPath = ProcessIdeUIPlugin.getDefault().getStateLocation().append(CONTENT_FILES_TEMP_DIR);
		// Must run after fTmpDirectoryPath is set. FileOutputStream and createNewFile need the
		// directory to exist.
		createContentFilesTmpDir();
		
		// Create the file buffer listener.
		fBufferListener = new TemporaryContentFileBufferListener();
		// The listener is registered once, with the shared text file buffer manager, because this
		// class has a single instance. It therefore sees buffers from every editor.
		FileBuffers.getTextFileBufferManager().addFileBufferListener(fBufferListener);
		
	}

	/**
	 * Create the temporary directory if it does not exist
	 */
	private void createContentFilesTmpDir() {
		File directory = fTmpDirectoryPath.toFile();
		if (!directory.exists()) {
			directory.mkdirs();
		}
	}

	/**
	 * Initialize the map of ways that settings content are stored in a Team repository to the identifier
	 * used in the content's temporary file name.
	 */
	private void initializeSuffixMap() {
		// Initialize the ways that content can be stored to be the suffixes used in a file system path.
		fContentSuffixMap.put("com.ibm.team.internal.process.settings.xml", "pc"); //$NON-NLS-1$ //$NON-NLS-2$
		// Every suffix must be exactly CONTENT_KEY_LENGTH (2) characters and differ from the
		// others. getContentKeyForTempFile reads two characters at a fixed offset and returns the
		// first key whose suffix matches.
		fContentSuffixMap.put("com.ibm.team.internal.process.40.compiled.xml", "cp"); //$NON-NLS-1$ //$NON-NLS-2$
		fContentSuffixMap.put("com.ibm.team.internal.process.state.xml", "ps"); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	/**
	 * @return Singleton instance.
	 */
	public static TemporaryContentFileManager getDefault() {
		// The instance is built when the class is first loaded. The constructor's call to
		// ProcessIdeUIPlugin.getDefault() runs at that moment.
		return fManager;
	}
	
	/**
	 * Obtain a file-system Path to a temporary settings file for a process container.
	 * 
	 * @param container definition we are retrieving the temporary settings file for; may not be <code>null</code>.
	 * @param contentKey the name of the repository content to retrieve; must be one of the managed content keys.
	 * @return Path where the settings file is or can be written.
	 * @throws IllegalArgumentException thrown if a <code>null</code> or invalid content key is provided.
	 * @throws IllegalArgumentException thrown if a <code>null</code> container is provided.
	 */
	public IPath getPathForContentFile(IProcessContainer container, String contentKey) {
		
		// Make sure a content key was specified.
		if (contentKey == null) {
			throw new IllegalArgumentException(Messages.TemporaryContentFileManager_5);
		}
		
		// Make sure the content key is valid.
		if (!fContentSuffixMap.containsKey(contentKey)) {
			throw new IllegalArgumentException(Messages.TemporaryContentFileManager_6);
		}
		
		// Make sure a process container was specified.
		if (container == null) {
			// The key is checked first, so a null container passed with a bad key reports the key
			// error.
			throw new IllegalArgumentException(Messages.TemporaryContentFileManager_7); 
		}
		
		// Obtain the _reference_ to the originating repository.
		String repoId = ((ITeamRepository) container.getOrigin()).getId().getUuidValue();
		
		// Obtain the _reference_ to the project area or definition that keeps the process settings file.
		String containerUuid = container.getItemId().getUuidValue();
		
		// Form a filename based on the container, repository _reference_, and process item type.
		String fileName = NLS.bind(FILENAME_PATTERN, new Object[] {repoId,
				String.valueOf(container.getProcessItemType()), containerUuid, fContentSuffixMap.get(contentKey) });
		
		// Return the path to the process settings temporary directory.
		return fTmpDirectoryPath.append(fileName);
	}
	
	/**
	 * Determine whether the file path is a temporary settings file managed by this manager.
	 * If the container is <code>null</code>, the <code>filePath</code> is checked only to be a
	 * temporary settings file for any settings. If the container is provided, the specific
	 * container is checked.
	 * 
	 * @param container definition we are checking to see if the path is a temporary settings file.
	 * @param filePath Path of the file we are checking; may not be <code>null</code>.
	 * @return <code>true</code> if the path is a temporary settings file, <code>false</code> otherwise.
	 */
	public boolean isManagedContentPath(IProcessContainer container, IPath filePath) {
		
		// If container is null, return whether the filePath refers to any temporary content file.
		if (container == null) {
			// With no container, any path under the temporary directory counts, including the
			// directory itself, since isPrefixOf is true for equal paths.
			return fTmpDirectoryPath.isPrefixOf(filePath);
		}
		
		// Otherwise, check if the file path is a temporary content file.
		if (fTmpDirectoryPath.isPrefixOf(filePath)) {
			
			// Check whether it is a temporary file for the specific settings.
			return container.getItemId().equals(UUID.valueOf(getProcessContainerUuidForTempFile(filePath)));
		}
		
		// Otherwise, return false.
		return false;
	}
	
	/**
	 * Create the specified content file from the Team repository.
	 * 
	 * @param container process target we are creating a temp file for.
	 * @param contentKey the name of the repository content to create a file local for. Must be one of the managed content keys.
	 * @param monitor the <code>IProgressMonitor</code>.
	 * @return an <code>IStatus</code> indicating the status of creating the temp file.
	 */
	public IStatus create(IProcessContainer container, String contentKey, IProgressMonitor monitor) {
		
		// Make sure the content key is valid.
		if (!fContentSuffixMap.containsKey(contentKey)) {
			// A null key also ends here, because HashMap.containsKey(null) is false for this map.
			// The message then ends in "null".
			throw new IllegalArgumentException(Messages.TemporaryContentFileManager_8 + contentKey);
		}
		
		// Starts OK, so a container that is already complete goes straight to file creation.
		IStatus status = Status.OK_STATUS;
		
		// Get the complete origin path for the process container.
		IPath localFilePath = getPathForContentFile(container, contentKey);
		ITeamRepository repo = (ITeamRepository)container.getOrigin();
		IItemManager manager = repo.itemManager();
		
		// Start a 1000 tick task.
		monitor.beginTask(Messages.TemporaryContentFileManager_9, 1000);
		
		try {
			
			// Only a complete item goes on to the creators. A partial container is fetched in
			// full, and a failed fetch skips file creation and returns an ERROR status.
			if (!container.isComplete()) {
				try {
					container = (IProcessContainer)manager.fetchCompleteItem(container.getItemHandle(), 0, new SubProgressMonitor(monitor, 600));
				} catch (TeamRepositoryException e) {
					status = new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", 0, Messages.TemporaryContentFileManager_10, e); //$NON-NLS-1$
				}
			}
			
			if (status.isOK()) {
				// The key has already been validated, so exactly one branch runs. These literals
				// must match the keys in initializeSuffixMap.
				if (contentKey.equals("com.ibm.team.internal.process.settings.xml")) { //$NON-NLS-1$
					status = createProcessSettingsTempFile(container, localFilePath, new SubProgressMonitor(monitor, 400));
				} else if (contentKey.equals("com.ibm.team.internal.process.state.xml")) { //$NON-NLS-1$
					status = createProcessStateTempFile(container, localFilePath, new SubProgressMonitor(monitor, 400));
				} else if (contentKey.equals("com.ibm.team.internal.process.40.compiled.xml")) { //$NON-NLS-1$
					status = createProcessSpecificationTempFile(container, localFilePath, new SubProgressMonitor(monitor, 400));
				}
			}
			// Returning inside try still runs monitor.done() in finally.
			return status;
		} finally {
			monitor.done();
		}
	}
	
	/**
	 * Create a temporary file containing user's working copy of a process settings.
	 * 
	 * @param container process settings whose settings content we seek.
	 * @param localFilePath the path of the file to create.
	 * @param monitor the <code>IProgressMonitor</code>.
	 * @return an <code>IStatus</code> indicating the status of creating this temporary file.
	 */
	private IStatus createProcessSettingsTempFile(IProcessContainer container, IPath localFilePath, IProgressMonitor monitor) {
		IStatus status = Status.OK_STATUS;
		// A null container returns OK without creating any file.
		if (container != null) {
			ITeamRepository repo = (ITeamRepository)container.getOrigin();
			Map/*<String, IContent>*/ dataMap = container.getProcessData();
			if (dataMap != null) {
				// A missing entry yields null content, and createProcessContentTempFile then
				// writes an empty file instead of failing.
				IContent content = (IContent)dataMap.get("com.ibm.team.internal.process.settings.xml"); //$NON-NLS-1$
				status = createProcessContentTempFile(repo, content, localFilePath, monitor);
			} else {
				// A container with no process data map is an error, unlike a map that lacks this
				// one entry.
				status = new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", 0, Messages.TemporaryContentFileManager_11 + container.getName(), null); //$NON-NLS-1$
			}
		}
		return status;
	}

	/**
	 * Create a temporary file containing process state for a process settings.
	 * 
	 * @param processContainer process settings whose state we seek.
	 * @param localFilePath the path of the file to create.
	 * @param monitor the <code>IProgressMonitor</code>.
	 * @return an <code>IStatus</code> indicating the status of creating this temporary file.
	 */
	private IStatus createProcessStateTempFile(IProcessContainer processContainer, IPath localFilePath, IProgressMonitor monitor) {
		IStatus status = Status.OK_STATUS;
		if (processContainer != null) {
			ITeamRepository repo = (ITeamRepository)processContainer.getOrigin();
			Map/*<String, IContent>*/ dataMap = processContainer.getProcessData();
			if (dataMap != null) {
				// A missing state entry yields null content, which produces an empty file.
				IContent content = (IContent)dataMap.get("com.ibm.team.internal.process.state.xml"); //$NON-NLS-1$
				status = createProcessContentTempFile(repo, content, localFilePath, monitor);
			} else {
				status = new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", 0, Messages.TemporaryContentFileManager_12 + processContainer.getName(), null); //$NON-NLS-1$
			}
		}
		return status;
	}

	/**
	 * Create a temporary file containing the compiled specification for a process settings.
	 * 
	 * @param processContainer process settings whose specification we seek.
	 * @param localFilePath the path of the file to create.
	 * @param monitor the <code>IProgressMonitor</code>.
	 * @return an <code>IStatus</code> indicating the status of creating this temporary file.
	 */
	private IStatus createProcessSpecificationTempFile(IProcessContainer processContainer, IPath localFilePath, IProgressMonitor monitor) {
		IStatus status = Status.OK_STATUS;
		if (processContainer != null) {
			ITeamRepository repo = (ITeamRepository)processContainer.getOrigin();
			Map/*<String, IContent>*/ dataMap = processContainer.getProcessData();
			if (dataMap != null) {
				// A missing specification entry yields null content, which produces an empty file.
				IContent content = (IContent)dataMap.get("com.ibm.team.internal.process.40.compiled.xml"); //$NON-NLS-1$
				status = createProcessContentTempFile(repo, content, localFilePath, monitor);
			} else {
				status = new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", 0, Messages.TemporaryContentFileManager_13 + processContainer.getName(), null); //$NON-NLS-1$
			}
		}
		return status;
	}

	/**
	 * Spool the content to the specified file. If there is no content, a new, empty temp file is generated.
	 * 
	 * @param repo repo from which to retrieve content.
	 * @param content content of the process settings.
	 * @param localFilePath the local path of the file to create.
	 * @param monitor the <code>IProgressMonitor</code>.
	 * @return an <code>IStatus</code> indicating the status of spooling the content's contents to the file.
	 */
	private IStatus createProcessContentTempFile(ITeamRepository repo, IContent content, IPath localFilePath, IProgressMonitor monitor) {
		IStatus status = Status.OK_STATUS;
		try {
			if (localFilePath != null) {
				File localFile = localFilePath.toFile();
				if (content != null) {
					IContentManager manager = repo.contentManager();
					// Without a content manager no file is written, yet the status stays OK.
					if (manager != null) {
						try {
							FileOutputStream outStream = new FileOutputStream(localFile);
							manager.retrieveContent(content, outStream, monitor);
							outStream.close();
							// Registers the file for deletion when the JVM exits normally.
							// bufferDisposed may delete it earlier.
							localFile.deleteOnExit();
						} catch (Exception e) {
							status = new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", 0, Messages.TemporaryContentFileManager_14, e); //$NON-NLS-1$
						}
					}
					
				// Otherwise, there is no existing content in the repo -- just return an empty file.
				} else {
					// createNewFile leaves an existing file untouched and returns false. Deleting
					// a stale file first makes sure the result is empty.
					if (localFile.exists()) {
						localFile.delete();
					}
					
					// Create a brand new file.
					try {
						localFile.createNewFile();
						localFile.deleteOnExit();
					} catch (IOException e) {
						status = new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", 1, Messages.TemporaryContentFileManager_15, e); //$NON-NLS-1$
					}
				}
			}
			return status;
		} finally {
			// Always marks the sub-monitor done, also on the early-return paths.
			monitor.done();
		}
	}
	
	/**
	 * Delete the temporary settings file with the specified file buffer.
	 * 
	 * @param buffer file buffer whose resource we want to delete.
	 */
	protected void deleteTempFile(IFileBuffer buffer) {
		
		/* 
		 * Try to delete through the buffer's file store first; if there is none or the
		 * deletion fails, fall back to deleting the local file.
		 */
		IFileStore fileStore = buffer.getFileStore();
		if (fileStore != null) {
			try {
				// No options and no monitor. A successful delete returns at once.
				fileStore.delete(0, null);
				return;
			} catch (CoreException e) {
				// ignore
			}
		}
		// Use the local location
		File file = buffer.getLocation().toFile();
		// Fallback when there is no file store or its delete threw. The boolean result is ignored.
		file.delete();
	}
	
	/**
	 * Determine the repository from which this temporary settings file came from.
	 * 
	 * @param settingsTmpFile path of the temporary Process settings file for which we want to determine the source repository.
	 * @return repository from which this temporary file came from, or <code>null</code> if could not be found.
	 */
	protected ITeamRepository getRepositoryForTempFile(IPath settingsTmpFile) {
		ITeamRepository repo = null;
		
		// Obtain the file name.
		String fileName = settingsTmpFile.lastSegment();

		// Obtain the repository UUID.
		String repoId = fileName.substring(REPO_ID_START, REPO_ID_START+REPO_ID_LENGTH);
		
		ITeamRepository[] teamRepositories = TeamPlatform.getTeamRepositoryService().getTeamRepositories();
		for (int i = 0; i < teamRepositories.length; i++) {
			// Compares against the first 23 characters of the file name. Only repositories
			// currently known to the team repository service are searched.
			if (teamRepositories[i].getId().getUuidValue().equals(repoId)) {
				repo = teamRepositories[i];
				break;
			}
		}
		// Null when no known repository has this UUID.
		return repo;
	}

	/**
	 * Determine the process container from which a temporary settings file came from.
	 * 
	 * @param repo repository from which the temporary settings file came.
	 * @param tempFilePath path of the temporary Process settings file we seek.
	 * @param monitor the <code>IProgressMonitor</code>.
	 * @return definition from which this temporary file came from, or <code>null</code> for any reason.
	 */
	protected IProcessContainer getProcessContainerForTempFile(ITeamRepository repo, IPath tempFilePath, IProgressMonitor monitor) {
		try {
			IProcessContainer container = null;
		
			String containerUuidValue = getProcessContainerUuidForTempFile(tempFilePath);
			if (containerUuidValue != null) {
	
				// Create an item handle for that the project area UUID.
				UUID containerUUID = UUID.valueOf(containerUuidValue);
				IItemHandle handle = null;
				
				// Type of container for this temporary file.
				int containerType = getProcessItemTypeForTempFile(tempFilePath);
				
				// Generate the appropriate item handle based on the type.
				switch (containerType) {
				// Codes 1, 2 and 3 must match what getProcessItemType() returned when the file
				// name was built. Otherwise the handle is created for the wrong item type.
				case 1: // project area
					handle = IProjectArea.ITEM_TYPE.createItemHandle(containerUUID, null);
					break;
					
				case 2: // team area
					handle = ITeamArea.ITEM_TYPE.createItemHandle(containerUUID, null);
					break;
				
				case 3: // process definition
					handle = IProcessDefinition.ITEM_TYPE.createItemHandle(containerUUID, null);
					break;
				// An unknown type is logged and leaves the handle null, so null is returned and
				// the commit reports an ERROR.
				default:
					// This shouldn't happen - it would indicate the contents of a process temp file aren't in sync
					// with this code.
					ProcessIdeUIPlugin.getDefault().log(Messages.TemporaryContentFileManager_16, null);
				}
				
				// Fetch a complete representation for the container.
				if (handle != null) {
					try {
						// A fetch failure is logged and null is returned. The caller turns that
						// into an ERROR status.
						container = (IProcessContainer)repo.itemManager().fetchCompleteItem(handle, 0, monitor);
					} catch (TeamRepositoryException e) {
						ProcessIdeUIPlugin.getDefault().log(Messages.TemporaryContentFileManager_17, e);
					}
				}
			}
			return container;
		} finally {
			monitor.done();
		}
	}

	/**
	 * Obtain the item type for a temporary file.
	 * 
	 * @param tempFilePath path of the temporary file.
	 * @return item type for the temporary file.
	 */
	protected int getProcessItemTypeForTempFile(IPath tempFilePath) {
		int containerType;
		String fileName = tempFilePath.lastSegment();
		// The file name layout is repoUuid_type_containerUuid_suffix.xml, and every offset here
		// assumes each UUID value is exactly 23 characters. That puts the type at 23 + 1 = 24, the
		// container UUID at 24 + 1 + 1 = 26, and the suffix at 26 + 23 + 1 = 50, for a
		// 56-character name. Only one character is read, so getProcessItemType() must be a single
		// digit, or Integer.parseInt sees the wrong text.
		String type = fileName.substring(PROCESS_ITEM_TYPE_START, PROCESS_ITEM_TYPE_START+PROCESS_ITEM_TYPE_LENGTH);
		containerType = Integer.parseInt(type);
		return containerType;
	}
	
	/**
	 * Obtain the UUID for the container providing the process for which the temporary content file was generated.
	 * 
	 * @param tempFilePath path of the temporary file for which we want the UUID.
	 * @return string representation of the UUID for the process container.
	 */
	protected String getProcessContainerUuidForTempFile(IPath tempFilePath) {
		String fileName = tempFilePath.lastSegment();
		// Reads characters 26 to 48. A file name shorter than 49 characters makes substring throw
		// StringIndexOutOfBoundsException, and isManagedContentPath reaches here for any file
		// under the temporary directory.
		return fileName.substring(CONTAINER_ID_START, CONTAINER_ID_START+CONTAINER_ID_LENGTH);
	}
	
	/**
	 * Obtain a key representing the way a temporary file should be represented within a repository.
	 * 
	 * @param tempFilePath path of the temporary file
	 * @return key representing the way the temporary file should be stored in a repository, or <code>null</code> if
	 * a key could not be formed.
	 */
	protected String getContentKeyForTempFile(IPath tempFilePath) {
		String fileName = tempFilePath.lastSegment();
		// Reads the two characters at 50 and 51 and maps them back to a content key. A suffix not
		// in fContentSuffixMap gives null.
		String encodedId = fileName.substring(CONTENT_KEY_START, CONTENT_KEY_START + CONTENT_KEY_LENGTH);
		for (Iterator keyIterator = fContentSuffixMap.keySet().iterator(); keyIterator.hasNext();) {
			String key = (String)keyIterator.next();
			if (fContentSuffixMap.get(key).equals(encodedId)) {
				return key;
			}
		}
		return null;
	}

	/**
	 * Listens for changes to local temporary settings file and synchronizes the content to 
	 * its representation in the Team repository.
	 */
	private class TemporaryContentFileBufferListener implements IFileBufferListener {

		/**
		 * Private information about the file buffer, such as the modification stamp.
		 */
		private class ContentFileBufferInfo {

			// The modification stamp for the buffer.
			private long fModificationStamp;
			
			public ContentFileBufferInfo(IFileBuffer buffer) {
				// The stamp taken at creation lets a later clean state without real changes be
				// told apart from a save.
				setModificationStamp(buffer.getModificationStamp());
			}
			
			public long getModificationStamp() {
				return fModificationStamp;
			}
			
			public void setModificationStamp(long timestamp) {
				fModificationStamp = timestamp;
			}
			
		}
		
		/**
		 * Map of buffer location -> ContentFileBufferInfo for any settings files managed by this temporary file manager.
		 */
		private Map/*<IPath, ContentFileBufferInfo>*/ ContentFileBufferMap = new HashMap();
		
		public TemporaryContentFileBufferListener() {
			super();
		}
		
		/*
		 * (non-Javadoc)
		 * @see org.eclipse.core.filebuffers.IFileBufferListener#bufferContentAboutToBeReplaced(org.eclipse.core.filebuffers.IFileBuffer)
		 */
		public void bufferContentAboutToBeReplaced(IFileBuffer buffer) {
			// Ignore.
			
		}

		/* (non-Javadoc)
		 * 
		 * @see org.eclipse.core.filebuffers.IFileBufferListener#bufferContentReplaced(org.eclipse.core.filebuffers.IFileBuffer)
		 */
		public void bufferContentReplaced(IFileBuffer buffer) {
			// Ignore.
			
		}

		/* (non-Javadoc)
		 * 
		 * @see org.eclipse.core.filebuffers.IFileBufferListener#bufferCreated(org.eclipse.core.filebuffers.IFileBuffer)
		 */
		public void bufferCreated(IFileBuffer buffer) {
			
			IPath bufferLocation = buffer.getLocation();
			if (bufferLocation != null) {
				
				// Check if the location is a managed Process settings file.
				if (TemporaryContentFileManager.this.fTmpDirectoryPath.isPrefixOf(bufferLocation)) {

					// Add information about the buffer to the map so that we may track modifications to it.
					ContentFileBufferInfo info = new ContentFileBufferInfo(buffer);
					// Keyed by buffer location, the same key bufferDisposed and dirtyStateChanged
					// use. A buffer with a null location is never tracked.
					ContentFileBufferMap.put(buffer.getLocation(), info);
				}
			}
		}

		/* (non-Javadoc)
		 * 
		 * @see org.eclipse.core.filebuffers.IFileBufferListener#bufferDisposed(org.eclipse.core.filebuffers.IFileBuffer)
		 */
		public void bufferDisposed(IFileBuffer buffer) {
			
			// If we were tracking the buffer, stop tracking it and remove its temporary file.
			if (ContentFileBufferMap.remove(buffer.getLocation()) != null) {
				// Only tracked buffers have their file deleted, so files outside the temporary
				// directory are never removed here.
				deleteTempFile(buffer);
			}
		}

		/* (non-Javadoc)
		 * 
		 * @see org.eclipse.core.filebuffers.IFileBufferListener#dirtyStateChanged(org.eclipse.core.filebuffers.IFileBuffer, boolean)
		 */
		public void dirtyStateChanged(IFileBuffer buffer, boolean isDirty) {

			/*
			 * We assume that if the buffer isn't dirty anymore, it means the user has saved the contents.
			 */
			if (!isDirty) {
				// Untracked buffers give null and are ignored.
				ContentFileBufferInfo info = (ContentFileBufferInfo)ContentFileBufferMap.get(buffer.getLocation());
			
				/*
				 * If we are managing the content (i.e. the location is a Process settings temporary file)
				 * and it has been modified, synchronize to the process container.
				 */
				if (info != null && (buffer.getModificationStamp() != info.getModificationStamp())) {
					// Copied into a final local so the anonymous Job can use it. The commit runs
					// later on a job thread, while the stamp below is updated as soon as the job
					// is scheduled. A commit that fails is not retried until the buffer is
					// modified and saved again.
					final IFileBuffer bufferFinal = buffer;
					(new Job(Messages.TemporaryContentFileManager_18) {
						protected IStatus run(IProgressMonitor monitor) {
							return TemporaryContentFileBufferListener.this.commitTempFileToRepository(bufferFinal.getLocation(), monitor);
						}
						
					}).schedule();
					
					// Update the modification stamp in the map.
					info.setModificationStamp(buffer.getModificationStamp());
				}
			}
		}

		/* (non-Javadoc)
		 * 
		 * @see org.eclipse.core.filebuffers.IFileBufferListener#stateChangeFailed(org.eclipse.core.filebuffers.IFileBuffer)
		 */
		public void stateChangeFailed(IFileBuffer buffer) {
			// Ignore.
			
		}

		/* (non-Javadoc)
		 * 
		 * @see org.eclipse.core.filebuffers.IFileBufferListener#stateChanging(org.eclipse.core.filebuffers.IFileBuffer)
		 */
		public void stateChanging(IFileBuffer buffer) {
			// Ignore.
			
		}

		/* (non-Javadoc)
		 * 
		 * @see org.eclipse.core.filebuffers.IFileBufferListener#stateValidationChanged(org.eclipse.core.filebuffers.IFileBuffer, boolean)
		 */
		public void stateValidationChanged(IFileBuffer buffer, boolean isStateValidated) {
			// Ignore.
			
		}

		/* (non-Javadoc)
		 * 
		 * @see org.eclipse.core.filebuffers.IFileBufferListener#underlyingFileDeleted(org.eclipse.core.filebuffers.IFileBuffer)
		 */
		public void underlyingFileDeleted(IFileBuffer buffer) {
			// Ignore.
			
		}

		/* (non-Javadoc)
		 * 
		 * @see org.eclipse.core.filebuffers.IFileBufferListener#underlyingFileMoved(org.eclipse.core.filebuffers.IFileBuffer, org.eclipse.core.runtime.IPath)
		 */
		public void underlyingFileMoved(IFileBuffer buffer, IPath path) {
			// Ignore.
			
		}

		/**
		 * Commits the content of a temporary settings file to its corresponding process container
		 * in the Team repository.
		 * 
		 * @param tempFilePath path of the temporary file which is to be committed to Team repository.
		 * @param monitor the <code>IProgressMonitor</code>.
		 * @return an <code>IStatus</code> indicating the result of the commit action.
		 */
		protected IStatus commitTempFileToRepository(IPath tempFilePath, IProgressMonitor monitor) {
			IStatus status = null;
			// The 1000 ticks split as 100 to connect, 400 to fetch the container, 400 to upload
			// and save, and 100 to disconnect.
			monitor.beginTask(Messages.TemporaryContentFileManager_19, 1000);
			try {

				boolean disconnectOnCommit = true;
				
				try {
					// Connect the file store of the temporary file for the duration of the commit.
					IFileStore fileStore = FileBuffers.getFileStoreAtLocation(tempFilePath);
					// Connecting holds a reference to the file's buffer for the whole commit.
					// Closing the editor meanwhile then does not dispose the buffer, so
					// bufferDisposed cannot delete the file before it has been uploaded.
					FileBuffers.getTextFileBufferManager().connectFileStore(fileStore, new SubProgressMonitor(monitor, 100));
				} catch (CoreException e) {
					// If we were unable to connect the file store, we will not disconnect it
					ProcessIdeUIPlugin.getDefault().log(NLS.bind(Messages.TemporaryContentFileManager_20, tempFilePath), e);
					// Connect and disconnect must stay balanced. A failed connect is therefore
					// never followed by a disconnect.
					disconnectOnCommit = false;
				}
				
				
				// Get the repository with which this temporary file is associated.
				ITeamRepository repo = getRepositoryForTempFile(tempFilePath);
				// The repository UUID in the name must match a known repository, or the commit
				// fails with an ERROR.
				if (repo != null) {
					
					// Get the project area, or definition that provides the content for this temporary file.
					IProcessContainer container = getProcessContainerForTempFile(repo, tempFilePath, new SubProgressMonitor(monitor, 400));
					if (container != null) {
						
						// Determine the way that content is stored in the repository.
						String contentKey = getContentKeyForTempFile(tempFilePath);
						
						// Commit the data.
						status = commitTempFileToRepository(tempFilePath, repo, container, contentKey, new SubProgressMonitor(monitor, 400));
					} else {
						// No container could be resolved from the name, through an unknown type or
						// a failed fetch.
						status = new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", 0, Messages.TemporaryContentFileManager_21, null); //$NON-NLS-1$
					}
				} else {
					status = new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", 0, Messages.TemporaryContentFileManager_22, null); //$NON-NLS-1$
				}
					
				// Runs whether or not the commit succeeded, so the reference taken above is
				// released on both success and error.
				if (disconnectOnCommit) {
					try {
						// Disconnect the backing file store
						IFileStore fileStore = FileBuffers.getFileStoreAtLocation(tempFilePath);
						FileBuffers.getTextFileBufferManager().disconnectFileStore(fileStore, new SubProgressMonitor(monitor, 100));
					} catch (CoreException e) {
						ProcessIdeUIPlugin.getDefault().log(Messages.TemporaryContentFileManager_23 + tempFilePath, e);
					}
				}			
				
				return status;
			} finally {
				monitor.done();
			}
		}
		
		/**
		 * Create a content object from a temporary file.
		 * 
		 * @param tempFilePath path of the temporary file we wish to upload.
		 * @param repo repository where the file data will be uploaded.
		 * @param status status in which to append any errors.
		 * @param monitor the <code>IProgressMonitor</code> with which to report progress to the UI.
		 * @return the created content object.
		 */
		private IContent createContentFromTempFile(IPath tempFilePath, ITeamRepository repo, MultiStatus status, IProgressMonitor monitor) {
			IContent content = null;
			// Create the content to be saved.
			IContentManager manager = repo.contentManager();
			// Upload the temporary file.
			File tempFile = tempFilePath.toFile();
			// A missing or unreadable file returns null without adding an error. The MultiStatus
			// then stays OK, and every update method does nothing for null content, so such a save
			// changes nothing in the repository.
			if (tempFile.exists() && tempFile.canRead()) {
				try {
					FileInputStream sourceStream = new FileInputStream(tempFile);
					content = manager.storeContent("text/xml", "UTF-8", LineDelimiter.LINE_DELIMITER_PLATFORM, sourceStream, null, monitor); //$NON-NLS-1$ //$NON-NLS-2$
				} catch (FileNotFoundException e) {
					status.add(new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", 0, Messages.TemporaryContentFileManager_25 + tempFilePath, e)); //$NON-NLS-1$
				} catch (TeamRepositoryException e) {
					status.add(new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", 0, Messages.TemporaryContentFileManager_26 + tempFilePath, e)); //$NON-NLS-1$
				}
			}
			return content;
		}
	
		/**
		 * Commits a temporary file to a Team repository.
		 * 
		 * @param tempFilePath path of the local temporary file we are committing to the Team repo.
		 * @param repo the Team repository where temporary process settings file will be stored.
		 * @param container the process container where the process content is being saved; may not be <code>null</code>.
		 * @param contentKey the attribute under which the content is to be stored in the process container.
		 * @param monitor the <code>IProgressMonitor</code> to provide progress information to the UI.
		 */
		private IStatus commitTempFileToRepository(IPath tempFilePath, ITeamRepository repo, IProcessContainer container,
				String contentKey, IProgressMonitor monitor) {
			// The MultiStatus stays OK until a child error is added, and that is what the check
			// below relies on.
			MultiStatus status = new MultiStatus("com.ibm.team.process.ide.ui", 0, Messages.TemporaryContentFileManager_27, null); //$NON-NLS-1$
			monitor.beginTask("", 1000); //$NON-NLS-1$
			try {
				IContent content = createContentFromTempFile(tempFilePath, repo, status, new SubProgressMonitor(monitor, 500));
				// The container is updated only when the upload added no error to the MultiStatus.
				if (status.isOK()) {
					
					// Update the appropriate mechanism for storing the settings data
					if (contentKey.equals("com.ibm.team.internal.process.settings.xml")) { //$NON-NLS-1$
						updateProcessSettingsContent(status, container, content, repo,	new SubProgressMonitor(monitor, 500));
					} else if (contentKey.equals("com.ibm.team.internal.process.state.xml")) { //$NON-NLS-1$
						updateProcessStateContent(status, container, content, repo,	new SubProgressMonitor(monitor, 500));
					} else if (contentKey.equals("com.ibm.team.internal.process.40.compiled.xml")) { //$NON-NLS-1$
						updateProcessSpecificationContent(status, container, content, repo,	new SubProgressMonitor(monitor, 500));
					}
				} 

			} finally {
				monitor.done();
			}
			return status;
		}
	
		/**
		 * Update process settings content from a temp file.
		 * 
		 * @param status multi-status in which to aggregate status.
		 * @param container process settings whose data is being replaced with the temporary file contents; may not be <code>null</code>.
		 * @param content repository content generated from the temporary file; may be <code>null</code>, in which case nothing happens.
		 * @param repo Team repository in which process settings is stored; may not be <code>null</code>.
		 * @param monitor the <code>IProgressMonitor</code> with which to report progress to the UI.
		 */
		private void updateProcessSettingsContent(MultiStatus status, IProcessContainer container, IContent content, ITeamRepository repo, IProgressMonitor monitor) {
			if (content != null) {
				try {
					IProcessItemService service = (IProcessItemService)repo.getClientLibrary(IProcessItemService.class);
					// Edits go to a mutable copy. The container passed in is left unchanged, and
					// only the saved copy carries the new content.
					container = (IProcessContainer)service.getMutableCopy(container);
					if (container != null) {
						Map/*<String, IContent>*/ dataMap = container.getProcessData();
						if (dataMap != null) {
							// Replaces only this one entry. The other process data entries in the
							// copy are saved unchanged.
							dataMap.put("com.ibm.team.internal.process.settings.xml", content); //$NON-NLS-1$
							
							// Save the definition.
							service.save(container, monitor);
						} else {
							status.add(new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", 0, NLS.bind(Messages.TemporaryContentFileManager_4, //$NON-NLS-1$
									container
											.getName()), null));
						}
					}
				} catch (TeamRepositoryException e) {
					status.add(new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", 0, Messages.TemporaryContentFileManager_31, e)); //$NON-NLS-1$
				} finally {
					monitor.done();
				}
			}
		}
		
		/**
		 * Update process state data from a temp file.
		 * 
		 * @param status multi-status in which to aggregate status.
		 * @param processContainer process settings whose data is being replaced with the temporary file contents; may not be <code>null</code>.
		 * @param content repository content generated from the temporary file; may be <code>null</code>, in which case nothing happens.
		 * @param repo Team repository in which process settings is stored; may not be <code>null</code>.
		 * @param monitor the <code>IProgressMonitor</code> with which to report progress to the UI.
		 */
		private void updateProcessStateContent(MultiStatus status, IProcessContainer processContainer, IContent content, ITeamRepository repo, IProgressMonitor monitor) {
			if (content != null) {
				try {
					IProcessItemService service = (IProcessItemService)repo.getClientLibrary(IProcessItemService.class);
					processContainer = (IProcessContainer)service.getMutableCopy(processContainer);
					if (processContainer != null) {
						Map/*<String, IContent>*/ dataMap = processContainer.getProcessData();
						if (dataMap != null) {
							// Replaces only the state entry. The other process data entries are
							// saved unchanged.
							dataMap.put("com.ibm.team.internal.process.state.xml", content); //$NON-NLS-1$
							
							// Save the definition.
							service.save(processContainer, monitor);
						} else {
							status.add(new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", 0, NLS.bind(Messages.TemporaryContentFileManager_3, //$NON-NLS-1$
									processContainer
											.getName()), null));
						}
					}
				} catch (TeamRepositoryException e) {
					status.add(new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", 0, Messages.TemporaryContentFileManager_34, e)); //$NON-NLS-1$
				}
			}
		}
		
		/**
		 * Update process specification data from a temp file.
		 * 
		 * @param status multi-status in which to aggregate status.
		 * @param processContainer process settings whose data is being replaced with the temporary file contents; may not be <code>null</code>.
		 * @param content repository content generated from the temporary file; may be <code>null</code>, in which case nothing happens.
		 * @param repo Team repository in which process settings is stored; may not be <code>null</code>.
		 * @param monitor the <code>IProgressMonitor</code> with which to report progress to the UI.
		 */
		private void updateProcessSpecificationContent(MultiStatus status, IProcessContainer processContainer, IContent content, ITeamRepository repo, IProgressMonitor monitor) {
			if (content != null) {
				try {
					IProcessItemService service = (IProcessItemService)repo.getClientLibrary(IProcessItemService.class);
					processContainer = (IProcessContainer)service.getMutableCopy(processContainer);
					if (processContainer != null) {
						Map/*<String, IContent>*/ dataMap = processContainer.getProcessData();
						if (dataMap != null) {
							// Replaces only the compiled specification entry. The other process
							// data entries are saved unchanged.
							dataMap.put("com.ibm.team.internal.process.40.compiled.xml", content); //$NON-NLS-1$
							
							// Save the definition.
							service.save(processContainer, monitor);
						} else {
							status.add(new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", 0, NLS.bind(Messages.TemporaryContentFileManager_2, //$NON-NLS-1$
									processContainer
											.getName()), null));
						}
					}
				} catch (TeamRepositoryException e) {
					status.add(new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", 0, Messages.TemporaryContentFileManager_37, e)); //$NON-NLS-1$
				}
			}
		}
	}
}
