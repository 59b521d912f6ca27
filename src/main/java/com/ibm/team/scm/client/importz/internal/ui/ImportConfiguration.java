/*
 * Holds the settings an import wizard collects and tells registered listeners when some of them
 * change. Some settings are plain fields with their own setters, and others live in a string-keyed
 * property map; setProperty and the flag setters fire an event only when the value actually
 * changes, while setters such as setWorkspaceName or setAuthorMappings fire none. Several settings
 * depend on each other: importing from an archive rules out deleting it, and turning off import
 * into a workspace also clears the delete flag. validateState checks the archive settings for the
 * current mode, getArchiveFile picks the file to use, and getComponent(IProgressMonitor) creates
 * the target workspace and component when none was chosen.
 */
package com.ibm.team.scm.client.importz.internal.ui;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.client.importz.internal.SCMImportMessages;
import com.ibm.team.scm.client.importz.internal.utils.DebugUtils;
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

public class ImportConfiguration {

    /**
     * Stored through the property map by the constructor, so getDefaultEncoding returns it until a
     * caller replaces it.
     */
    public static final String DEFAULT_ENCODING = "ISO-8859-1"; //$NON-NLS-1$

    private static final String PLUGIN_ID = "com.ibm.team.scm.client.importz"; //$NON-NLS-1$

    /**
     * Property names carried by change events. Apart from TEAM_REPOSITORY_PROPERTY, the names from
     * SINGLE_FOLDER_SELECTED onward are also keys in the property map.
     */
    public static final String IMPORT_INTO_WORKSPACE = "importIntoWorkspace"; //$NON-NLS-1$

    public static final String IMPORT_FULL_HISTORY = "importFullHistory"; //$NON-NLS-1$

    public static final String DELETE_ARCHIVE_FILE = "deleteArchiveFile"; //$NON-NLS-1$

    public static final String ARCHIVE_FILENAME = "archiveFilename"; //$NON-NLS-1$
    
    public static final String SINGLE_FOLDER_SELECTED = "singleFolderSelected"; //$NON-NLS-1$

    public static final String MAP_FOLDER_TO_COMPONENT = "mapFolderToComponent"; //$NON-NLS-1$

    public static final String POST_IMPORT_BASELINE_NAME = "postImportBaselineName"; //$NON-NLS-1$

    public static final String TEAM_REPOSITORY_PROPERTY = "teamReposiotry"; //$NON-NLS-1$

    public static final String DEFAULT_ENCODING_PROPERTY = "defaultEncoding"; //$NON-NLS-1$

    private boolean importIntoWorkspace = true;

    private boolean fullHistory = true;

    private String filename;

    private boolean deleteArchiveFile = true;

    private boolean importFromArchive;

    /**
     * Listeners registered through addPropertyChangeListener; they are called for every fired
     * property, whatever its name.
     */
    private ListenerList listeners = new ListenerList(1);

    private ITeamRepository repository;

    private String workspaceName;

    private IComponent component;

    private IWorkspaceConnection workspaceConnection;

    /**
     * Map-backed settings; a missing key reads as null, and setProperty removes the key when given
     * null.
     */
    private Map<String, Object> properties = new HashMap<String, Object>();

    /**
     * Temporary archive file created on first demand by getArchiveFile and reused on later calls.
     */
    private File file;

    private final String sourceRepositoryKind;

    private Collection<Author2ContributorMapping> authorMappings;

    private boolean incrementalBaselinesSupported;

    private boolean createIncrementalBaselines;

    public ImportConfiguration(String sourceRepositoryKind, boolean importFromArchive) {
        this.sourceRepositoryKind = sourceRepositoryKind;
        this.importFromArchive = importFromArchive;
        // Keeps deleteArchiveFile false for archive imports, which setDeleteArchiveFile also
        // enforces by assertion.
        if (importFromArchive)
            deleteArchiveFile = false;

        // Goes through setProperty, which fires an event, but no listener can be registered yet at
        // this point.
        setDefaultEncoding(DEFAULT_ENCODING);
    }

    public void addPropertyChangeListener(IPropertyChangeListener listener) {
        listeners.add(listener);
    }

    public void removePropertyChangeListener(IPropertyChangeListener listener) {
        listeners.remove(listener);
    }

    protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        // Dispatches over a snapshot array taken from the listener list, and each listener gets
        // its own event carrying the old and new values.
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
        // This runs even when the flag did not change, so passing false always forces
        // deleteArchiveFile to false as well; with an archive import that value already holds and
        // the assertion is not reached.
        if (!importIntoWorkspace)
            setDeleteArchiveFile(false);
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
     * Returns the user's file when a name is set and either the archive is kept or the import
     * reads from it. Otherwise a temporary file is created once and reused. Example: name a.zip,
     * delete flag true, not importing from an archive gives the temporary file.
     */
    public File getArchiveFile() throws IOException {
        if (filename != null && (!isDeleteArchiveFile() || isImportFromArchive()))
            return new File(getArchiveFilename());
        else {
            if (file == null)
                file = DebugUtils.createTempFile("importArchive"); //$NON-NLS-1$
            return file;
        }
    }

    public void setArchiveFilename(String filename) {
        // Equals is used only when a name is already set; while the current name is null, every
        // call stores the value and fires an event.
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
        // Asking to delete while importing from an archive fails the Eclipse assertion, which
        // throws instead of changing the flag.
        if (deleteArchiveFile)
            Assert.isTrue(!isImportFromArchive(), SCMImportMessages.ImportConfiguration_6);
        if (this.deleteArchiveFile != deleteArchiveFile) {
            this.deleteArchiveFile = deleteArchiveFile;
            firePropertyChange(DELETE_ARCHIVE_FILE, !deleteArchiveFile, deleteArchiveFile);
        }
    }

    public boolean canDeleteArchive() {
        // Deletion is possible only for a full-history import into a workspace that does not read
        // from an archive.
        if (isImportFullHistory() && isImportIntoWorkspace() && !isImportFromArchive())
            return true;
        else
            return false;
    }

    public boolean isImportFromArchive() {
        return importFromArchive;
    }

    public void setImportFromArchive(boolean importFromArchive) {
        // Fires no event and leaves deleteArchiveFile as it is.
        this.importFromArchive = importFromArchive;
    }

    /**
     * The checks depend on the mode. An archive import needs an existing file. When the archive is
     * deleted or no name is set, the name is ignored. A kept archive needs a non-empty name whose
     * parent is an existing directory and which is not itself a directory.
     */
    public IStatus validateState() {
        String filename = getArchiveFilename();
        if (isImportFromArchive()) {
            // Importing from archive...
            if (filename == null)
                return new Status(IStatus.ERROR, PLUGIN_ID, IStatus.OK, SCMImportMessages.ImportConfiguration_7, null);
            File file = new File(filename);
            if (!file.exists())
                return new Status(IStatus.ERROR, PLUGIN_ID, IStatus.OK, NLS.bind(SCMImportMessages.ImportConfiguration_8, filename), null);
        } else if (filename == null || isDeleteArchiveFile()) {
            // Note: we can ignore any filename setup
        } else {
            // The archive is kept, so check that it can be created at the given location
            if (filename.length() == 0)
                return new Status(IStatus.ERROR, PLUGIN_ID, IStatus.OK, SCMImportMessages.ImportConfiguration_9, null);

            File file = new File(filename);
            File parent = file.getParentFile();
            // A bare relative name has no parent; for example, out.zip fails here, while
            // dir/out.zip goes on to the existence checks.
            if (parent == null)
                return new Status(IStatus.ERROR, PLUGIN_ID, IStatus.OK, SCMImportMessages.ImportConfiguration_10, null);
            if (!parent.exists())
                return new Status(IStatus.ERROR, PLUGIN_ID, IStatus.OK, NLS.bind(SCMImportMessages.ImportConfiguration_11, filename), null);
            if (parent != null && !parent.isDirectory())
                return new Status(IStatus.ERROR, PLUGIN_ID, IStatus.OK, NLS.bind(SCMImportMessages.ImportConfiguration_12, filename), null);

            // An existing regular file at the target path gives a warning status rather than an
            // error.
            if (file.exists())
                if (file.isDirectory())
                    return new Status(IStatus.ERROR, PLUGIN_ID, IStatus.OK, NLS.bind(SCMImportMessages.ImportConfiguration_13, filename), null);
                else
                    return new Status(IStatus.WARNING, PLUGIN_ID, IStatus.OK, NLS.bind(SCMImportMessages.ImportConfiguration_14, filename), null);
        }

        return Status.OK_STATUS;
    }

    public void setRepository(ITeamRepository repository) {
        // Compares by identity, so only a different repository object fires an event.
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

    /**
     * Both values are required and stored without an event; once they are set,
     * getComponent(IProgressMonitor) returns this component without creating anything.
     */
    public void setTargetComponent(IWorkspaceConnection workspaceConnection, IComponent component) {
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
     * Returns null when not importing into a workspace. Without a chosen workspace connection, it
     * creates a workspace and a component, both named after the workspace name and owned by the
     * logged-in contributor, adds the component to the workspace, and caches both so later calls
     * reuse them.
     */
    public IComponent getComponent(IProgressMonitor monitor) throws TeamRepositoryException {
        if (!isImportIntoWorkspace())
            return null;

        // The work is split into two 15-unit children for creating the workspace and the
        // component, and a 10-unit child for adding the component.
        SubMonitor progress = SubMonitor.convert(monitor, 30);

        if (workspaceConnection == null) {
            IWorkspaceManager wm = SCMPlatform.getWorkspaceManager(getRepository());
            progress.subTask(NLS.bind(SCMImportMessages.ImportConfiguration_15, getWorkspaceName()));
            workspaceConnection = wm.createWorkspace(getRepository().loggedInContributor(),
                    getWorkspaceName(), "", progress.newChild(15)); //$NON-NLS-1$
            IComponent component = wm.createComponent(getWorkspaceName(),
                    getRepository().loggedInContributor(), progress.newChild(15));
            this.component = component;
            workspaceConnection.addComponent(component, false, progress.newChild(10));
        }

        return component;
    }

    public void setProperty(String key, Object value) {
        Object oldValue = getProperty(key);
        // An identity check comes first, then equals, so an equal but distinct value (for example
        // a new String with the same text) fires no event.
        if (oldValue != value) {
            if (oldValue != null && value != null && oldValue.equals(value))
                return;

            if (value == null)
                properties.remove(key);
            else
                properties.put(key, value);

            firePropertyChange(key, oldValue, value);
        }
    }

    public Object getProperty(String key) {
        return properties.get(key);
    }

    /**
     * Returns the default only when the key is missing or was cleared with null.
     */
    public Object getProperty(String key, Object defaultValue) {
        Object object = getProperty(key);
        if (object == null)
            return defaultValue;
        else
            return object;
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
        return (String) getProperty(POST_IMPORT_BASELINE_NAME);
    }

    public void setPostImportBaselineName(String name) {
        setProperty(POST_IMPORT_BASELINE_NAME, name);
    }

    public boolean isIncrementalBaselinesSupported() {
        return incrementalBaselinesSupported;
    }

    /**
     * The incremental baseline flags are plain fields with no change events and no link between
     * supported and requested.
     */
    public void setIncrementalBaselinesSupported(boolean incrementalBaselinesSupported) {
        this.incrementalBaselinesSupported = incrementalBaselinesSupported;
    }

    public boolean isCreateIncrementalBaselines() {
        return createIncrementalBaselines;
    }

    public void setCreateIncrementalBaselines(boolean createIncrementalBaselines) {
        this.createIncrementalBaselines = createIncrementalBaselines;
    }

    public String getDefaultEncoding() {
        return (String) getProperty(DEFAULT_ENCODING_PROPERTY);
    }

    public void setDefaultEncoding(String encoding) {
        setProperty(DEFAULT_ENCODING_PROPERTY, encoding);
    }

    public boolean isMapFolderToComponent() {
        // The Boolean default keeps the unboxing from meeting null when the key is unset, so the
        // flag reads false by default; isSingleFolderSelected works the same way.
        return (Boolean) getProperty(MAP_FOLDER_TO_COMPONENT, Boolean.FALSE);
    }

    public void setMapFolderToComponent(boolean mapFolderToComponent) {
        setProperty(MAP_FOLDER_TO_COMPONENT, mapFolderToComponent);
    }

    public boolean isSingleFolderSelected() {
        return (Boolean) getProperty(SINGLE_FOLDER_SELECTED, Boolean.FALSE);
    }

    public void setSingleFolderSelected(boolean singleFolderSelected) {
        setProperty(SINGLE_FOLDER_SELECTED, singleFolderSelected);
    }
}
