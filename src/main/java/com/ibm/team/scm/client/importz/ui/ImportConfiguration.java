/*
 * Holds the settings of one import and notifies JFace property listeners when most of them change.
 * These settings cover where the archive lives and whether it is deleted, whether history is
 * imported into a workspace, the target repository, workspace and component, author mappings,
 * baseline options and encoding. Some options are fields with their own setters, and others live
 * in a generic property map. Both kinds report through firePropertyChange. Setters keep the rule
 * that an archive the user imports from is never marked for deletion. ImportOperation reads this
 * object and can create a workspace and component through getComponent.
 */
package com.ibm.team.scm.client.importz.ui;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.client.importz.internal.SCMImportMessages;
import com.ibm.team.scm.client.importz.utils.DebugUtils;
import com.ibm.team.scm.common.IComponent;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.osgi.util.NLS;

/**
 * Configuration for an import operation
 */
public class ImportConfiguration {
	
    /**
     * Applied by the constructor, and also used as the encoding field editor's default.
     */
    public static final String DEFAULT_ENCODING = "ISO-8859-1"; //$NON-NLS-1$
    
    
    private static final String PLUGIN_ID = "com.ibm.team.scm.client.importz";	//$NON-NLS-1$

   
	/**
	 * Property that determines if changesets will be imported into
	 * a workspace
	 */
	public static final String IMPORT_INTO_WORKSPACE = "importIntoWorkspace"; //$NON-NLS-1$
	
	/**
	 * Property for indicating if the full history of the source is imported
	 */
	public static final String IMPORT_FULL_HISTORY = "importFullHistory"; //$NON-NLS-1$
	
	/**
	 * Property for deleting the archive after import 
	 */
	public static final String DELETE_ARCHIVE_FILE = "deleteArchiveFile"; //$NON-NLS-1$
	
	/**
	 * Property for the archive filename
	 */
	public static final String ARCHIVE_FILENAME = "archiveFilename"; //$NON-NLS-1$
	
	/**
	 * Property for the name of the baseline to create after the import completes.
	 */
	public static final String POST_IMPORT_BASELINE_NAME = "postImportBaselineName"; //$NON-NLS-1$
	
	/**
	 * Property for the repository
	 */
	public static final String TEAM_REPOSITORY_PROPERTY = "teamReposiotry"; //$NON-NLS-1$
	

	/**
	 * Property for the default file encoding of the target workspace
	 */
	public static final String DEFAULT_ENCODING_PROPERTY = "defaultEncoding"; //$NON-NLS-1$

	/**
	 * True by default, so an archive is imported into a workspace unless this is turned off.
	 */
	private boolean importIntoWorkspace = true;
	private boolean fullHistory = true;
	private String filename;
	/**
	 * True by default, but the constructor clears it when importing from an existing archive.
	 */
	private boolean deleteArchiveFile = true;
	private boolean importFromArchive;
	
	/**
	 * Identity mode, so the same listener instance is added only once, and removal matches by
	 * instance.
	 */
	private ListenerList listeners = new ListenerList(ListenerList.IDENTITY);
	
	private ITeamRepository repository;
	private String workspaceName;
	private IComponent component;
	private IWorkspaceConnection workspaceConnection;
	private Map<String,Object> properties = new HashMap<String,Object>();

	/**
	 * Temp archive created lazily by getArchiveFile and reused on later calls.
	 */
	private File file;

	private final String sourceRepositoryKind;

	private Collection<Author2ContributorMapping> authorMappings;

	private boolean incrementalBaselinesSupported;

	private boolean createIncrementalBaselines;
	
	public ImportConfiguration(String sourceRepositoryKind, boolean importFromArchive) {
		this.sourceRepositoryKind = sourceRepositoryKind;
		this.importFromArchive = importFromArchive;
		// An archive the user supplied as input must not be deleted after import.
		// setDeleteArchiveFile asserts the same rule.
		if (importFromArchive) {
			deleteArchiveFile = false;
		}
        // Goes through the property map, so the default encoding is stored like any other
        // property. No listener can be registered yet at this point.
        setDefaultEncoding(DEFAULT_ENCODING);
	}
	
	public void addPropertyChangeListener(IPropertyChangeListener listener) {
		listeners.add(listener);
	}

	public void removePropertyChangeListener(IPropertyChangeListener listener) {
		listeners.remove(listener);
	}
	
	protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		// Iterates a snapshot array, so listeners added or removed during a callback do not
		// disturb the loop. Each listener gets its own event.
		Object[] list = listeners.getListeners();
		for (int i = 0; i < list.length; i++) {
			IPropertyChangeListener listener = (IPropertyChangeListener) list[i];
			listener.propertyChange(new PropertyChangeEvent(this, propertyName, oldValue, newValue));
		}
	}

	
	public boolean isImportIntoWorkspace() {
		return importIntoWorkspace;
	}

	public void setImportIntoWorkspace(boolean importIntoWorkspace) {
		if (this.importIntoWorkspace != importIntoWorkspace) {
			this.importIntoWorkspace = importIntoWorkspace;
			firePropertyChange(IMPORT_INTO_WORKSPACE, !importIntoWorkspace, importIntoWorkspace);
		}
		// Runs even when the value did not change. Without a workspace import the archive is the
		// only result, so it is kept.
		if (!importIntoWorkspace) {
			setDeleteArchiveFile(false);
		}
	}
	
	public boolean isImportFullHistory() {
		return fullHistory;
	}
	
	public void setImportFullHistory(boolean fullHistory) {
		if (this.fullHistory != fullHistory) {
			this.fullHistory = fullHistory;
			firePropertyChange(IMPORT_FULL_HISTORY, !fullHistory, fullHistory);
		}
	}

	public String getArchiveFilename() {
		return filename;
	}
	
	/**
	 * The user's filename is ignored while the archive is to be deleted after creation. For
	 * example, filename "/tmp/a.zip" with delete on and not importing from an archive yields the
	 * cached temp file.
	 */
	public File getArchiveFile() throws IOException {
		if (filename == null || (isDeleteArchiveFile() && !isImportFromArchive())) {
			if (file == null) {
				file = DebugUtils.createTempFile("importArchive"); //$NON-NLS-1$
			}
			return file;
		}
		return new File(getArchiveFilename());
		
	}
	
	public void setArchiveFilename(String filename) {
		// Also fires when the stored name was null, including null to null. Otherwise it fires
		// only when the names differ by equals.
		if (this.filename == null || !this.filename.equals(filename)) {
			String oldName = this.filename;
			this.filename = filename;
			firePropertyChange(ARCHIVE_FILENAME, oldName, filename);
		}
	}
	
	public boolean isDeleteArchiveFile() {
		return deleteArchiveFile;
	}
	
	public void setDeleteArchiveFile(boolean deleteArchiveFile) {
		if (deleteArchiveFile) {
			// Enabling deletion while importing from an archive fails the assertion and throws.
			// Disabling deletion is always allowed.
			Assert.isTrue(!isImportFromArchive(), SCMImportMessages.ImportConfiguration_6);
		}
		if (this.deleteArchiveFile != deleteArchiveFile) {
			this.deleteArchiveFile = deleteArchiveFile;
			firePropertyChange(DELETE_ARCHIVE_FILE, !deleteArchiveFile, deleteArchiveFile);
		}
	}
	
	public boolean canDeleteArchive() {
		// Deletion is offered only when full history goes into a workspace from a newly created
		// archive.
		if (isImportFullHistory() && isImportIntoWorkspace() && !isImportFromArchive()) {
			return true;
		}
		return false;
	}
	
	public boolean isImportFromArchive() {
		return importFromArchive;
	}
	
	public void setImportFromArchive(boolean importFromArchive) {
		// Unlike the constructor, this does not clear deleteArchiveFile and fires no change event.
		this.importFromArchive = importFromArchive;
	}
	
	public IStatus validateState() {
		String filename = getArchiveFilename();
		// An input archive must be named and must exist. Its parent folder is not checked.
		if (isImportFromArchive()) {
			if (filename == null) {
				return new Status(IStatus.ERROR, PLUGIN_ID, 0, SCMImportMessages.ImportConfiguration_7, null);
			}
			File file = new File(filename);
			if (!file.exists()) {
				return new Status(IStatus.ERROR, PLUGIN_ID, 0, NLS.bind(SCMImportMessages.ImportConfiguration_8, filename), null);
			}
		} else if (filename != null && !isDeleteArchiveFile()) {
			if (filename.length() == 0) {
				return new Status(IStatus.ERROR, PLUGIN_ID, 0, SCMImportMessages.ImportConfiguration_9, null);
			}
			final File file = new File(filename);
			File parent = file.getParentFile();
			// A bare name such as "a.zip" has no parent directory and is rejected.
			if (parent == null) {
				return new Status(IStatus.ERROR, PLUGIN_ID, 0, SCMImportMessages.ImportConfiguration_10, null);
			}
			if (!parent.exists()) {
				return new Status(IStatus.ERROR, PLUGIN_ID, 0, NLS.bind(SCMImportMessages.ImportConfiguration_11, filename), null);
			}
			if (!parent.isDirectory()) {
				return new Status(IStatus.ERROR, PLUGIN_ID, 0, NLS.bind(SCMImportMessages.ImportConfiguration_12, filename), null);
			}
			if (file.exists()) {
				if (file.isDirectory()) {
					return new Status(IStatus.ERROR, PLUGIN_ID, 0, NLS.bind(SCMImportMessages.ImportConfiguration_13, filename), null);
				}
				// An existing plain file only produces a warning, because it will be overwritten.
				// An existing directory is an error.
				return new Status(IStatus.WARNING, PLUGIN_ID, 0, NLS.bind(SCMImportMessages.ImportConfiguration_14, filename), null);
			}
		}
		return Status.OK_STATUS;
	}

	public void setRepository(ITeamRepository repository) {
		// Compared by identity, so only a different repository instance fires an event.
		if (this.repository != repository) {
			ITeamRepository oldRepository = this.repository;
			this.repository = repository;
			firePropertyChange(TEAM_REPOSITORY_PROPERTY, oldRepository, repository);
		}
	}
	
	public ITeamRepository getRepository() {
		return repository;
	}
	
	public void setWorkspaceName(String workspaceName) {
		this.workspaceName = workspaceName;
	}
	
	public String getWorkspaceName() {
		return workspaceName;
	}
	
	public void setTargetComponent(IWorkspaceConnection workspaceConnection, IComponent component) {
		// Both must be non-null, and they are stored as a pair that getComponent returns without
		// creating anything.
		Assert.isNotNull(workspaceConnection);
		Assert.isNotNull(component);
		this.component = component;
		this.workspaceConnection = workspaceConnection;
	}
	
	public IComponent getComponent() {
		return component;
	}
	
	public IWorkspaceConnection getWorkspaceConnection() {
		return workspaceConnection;
	}
	
	public boolean isAllowSync() {
		return false;
	}
	
	/**
	 * Returns null when not importing into a workspace. Without a connection, it creates a
	 * workspace owned by the logged-in contributor, then a component with the same name, and adds
	 * the component to it. The connection is cached, so later calls reuse it.
	 */
	public IComponent getComponent(IProgressMonitor monitor) throws TeamRepositoryException {
		if (!isImportIntoWorkspace()) {
			return null;
		}
		SubMonitor progress = SubMonitor.convert(monitor, 30);
		// if we do not have a workspace, create a workspace
		if (workspaceConnection == null) {
			IWorkspaceManager wm = SCMPlatform.getWorkspaceManager(getRepository());
			
			progress.subTask(NLS.bind(SCMImportMessages.ImportConfiguration_15, getWorkspaceName()));
			// The workspace description is empty. The repository must be set and logged in before
			// this runs.
			workspaceConnection = wm.createWorkspace(getRepository().loggedInContributor(), getWorkspaceName(),
					"", progress.newChild(15)); //$NON-NLS-1$
			IComponent component = wm.createComponent(getWorkspaceName(),
					getRepository().loggedInContributor(), progress.newChild(15));
			this.component = component;
			workspaceConnection.addComponent(component, false, progress.newChild(10));
		}
		return component;
	}
	
	public void setProperty(String key, Object value) {
		Object oldValue = getProperty(key);
		// Identical or equal values return without firing. A null value removes the key, so
		// getProperty returns null again.
		if (oldValue != value) {
			if (oldValue != null && value != null) {
				if (oldValue.equals(value)) {
					return;
				}
			}
			if (value == null) {
				properties.remove(key);
			} else {
				properties.put(key, value);
			}
			firePropertyChange(key, oldValue, value);
		}
	}
	
	public Object getProperty(String key) {
		return properties.get(key);
	}
	
	public String getSourceRepositoryKind() {
		return sourceRepositoryKind;
	}

	public void setAuthorMappings(Collection<Author2ContributorMapping> authorMappings) {
		this.authorMappings = authorMappings;		
	}

	public Collection<Author2ContributorMapping> getAuthorMappings() {
		return authorMappings;
	}
	
	public String getPostImportBaselineName() {
		// Stored in the property map, so its change events use this key.
		return (String) getProperty(POST_IMPORT_BASELINE_NAME);
	}
	
	public void setPostImportBaselineName(String name) {
		setProperty(POST_IMPORT_BASELINE_NAME, name);
	}

	/**
	 * Test if incremental baselines are supported by an importer type. Default is false.
	 * @return true if client supports incremental baselines
	 */
	public boolean isIncrementalBaselinesSupported() {
		return incrementalBaselinesSupported;
	}

	/**
	 * Configure with incremental baseline support.
	 * @param incrementalBaselinesSupported, true if importer type supports incremental baselines
	 */
	public void setIncrementalBaselinesSupported(boolean incrementalBaselinesSupported) {
		this.incrementalBaselinesSupported = incrementalBaselinesSupported;
	}
	
	/**
	 * Test the import configuration for incremental baseline creation. Default is false.
	 * @return true if running import with incremental baselines
	 */
	public boolean isCreateIncrementalBaselines() {
		return createIncrementalBaselines;
	}

	/**
	 * Configure the import for incremental baselines. This can only be enabled if the
	 * importer supports this behavior. This is evaluated using the {@code incrementalBaselineSupported}
	 * property.
	 * @param createIncrementalBaselines, true if the import will create incremental baselines
	 */
	public void setCreateIncrementalBaselines(boolean createIncrementalBaselines) {
		this.createIncrementalBaselines = createIncrementalBaselines;
	}
	
	/**
	 * Return the default encoding for the target workspace
	 * @return encoding
	 */
	public String getDefaultEncoding() {
	    // Backed by the property map. The constructor sets it, so it is non-null unless cleared
	    // with null.
	    return (String) getProperty(DEFAULT_ENCODING_PROPERTY);
	}

	/**
	 * Set the default encoding for the target workspace
	 * @param encoding The encoding to set
	 */
	public void setDefaultEncoding(String encoding) {
	    setProperty(DEFAULT_ENCODING_PROPERTY, encoding);
	}

}
