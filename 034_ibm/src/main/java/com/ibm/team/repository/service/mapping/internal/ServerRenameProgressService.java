/*
 * Publishes two string properties on the IServerRenameProgressService registration: whether a
 * server rename is in progress, and whether the server description service should be activated
 * temporarily. On activation it looks for a readable .mappingEvent file next to the default
 * configuration location, or in a test directory when that location cannot be used. A rename
 * counts as in progress only when that file exists and this server is not a Jazz Team Server. Each
 * setter re-publishes both properties only when its own flag actually changes. The file's first
 * line is read lazily as the URL mapping service URL, and the file can be deleted on request.
 */
package com.ibm.team.repository.service.mapping.internal;

import com.ibm.team.jfs.app.config.IDefaultConfigurationLocation;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.utils.UTF8InputStream;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IServerModeService;
import com.ibm.team.repository.service.mapping.IServerRenameProgressService;
import com.ibm.team.repository.service.mapping.nls.Messages;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.eclipse.osgi.util.NLS;

/**
 * Implementation of the server rename progress service. This service implements both the
 * IServerRenameProgressService and the IInternalServerRenameProgressService interfaces and publishes the
 * rename state as properties of the IServerRenameProgressService.
 */
public class ServerRenameProgressService extends AbstractService implements IServerRenameProgressService, IInternalServerRenameProgressService {
    /**
     * Property keys for the service registration; both refresh methods always publish the two keys
     * together.
     */
    private static final String SERVER_RENAME_IN_PROGRESS_PROPERTY = "inProgress"; //$NON-NLS-1$
    private static final String ACTIVATE_SERVER_DESC_SERVICE_TEMPORARILY_PROPERTY = "activateServerDescriptionServiceTemporarily"; //$NON-NLS-1$
    /** Is the server rename in progress? In practice, the value is set based on the existence of the mapping events file */
    private AtomicBoolean serverRenameInProgress;
    /**
     * Null until activate() calls refreshServerDescriptionServiceActivationStateInternal, and read
     * as false while null.
     */
    private AtomicBoolean activateServerDescriptionServiceTemporarilyDuringServerRename;
    /** Does the mapping file exist? */
    private AtomicBoolean fMappingFileExists;

    /**
     * Absolute path of the .mappingEvent file, set by mappingFileExists during activate(); both
     * the URL lookup and deleteMappingEventFile use it.
     */
    private String mappingEventFileLocation;
    /**
     * First line of the mapping event file, read lazily. It stays null when the file is gone or
     * empty, and in that case the file is read again on the next call.
     */
    private String urlMappingServiceURL;

    private static final String NLS_NEW_RENAME_STATE = "ServerRenameProgressService.InfoNewState"; //$NON-NLS-1$

    private static final Logger LOGGER = Logger.getLogger(ServerRenameProgressService.class);
    
    static {
        if (LOGGER.getLevel() == null) {
            LOGGER.setLevel(Level.INFO);
        }
    }

    @Override
    protected void activate() {
        super.activate();

        // Checked only here, so fMappingFileExists reflects the file as it was at activation.
        boolean mappingFileExists = mappingFileExists();
        fMappingFileExists = new AtomicBoolean(mappingFileExists);

        // Example: the file present on a server that is not the JTS gives true; the file present
        // on the JTS, or no file at all, gives false.
        boolean isServerRenameInProgress = mappingFileExists && !isJTS();
        // This state is published before the activation flag exists, so its first publish carries
        // false for that flag. The next call creates the flag and publishes again, with a log
        // message.
        refreshStateInternal(isServerRenameInProgress);
        refreshServerDescriptionServiceActivationStateInternal(false);
    }

    private boolean mappingFileExists() {
        try {
            String mappingEventFileParentDir = getMappingEventFileParentDirLocation();

            File mappingEventFile = new File(mappingEventFileParentDir, ".mappingEvent"); //$NON-NLS-1$
            // Stores the path as a side effect; the later file lookups depend on this having run.
            mappingEventFileLocation = mappingEventFile.getAbsolutePath();
            boolean mappingEventFileExists = mappingEventFile.isFile() && mappingEventFile.canRead();
            if (mappingEventFileExists) {
                return true;
            } else {
                return false;
            }
        } catch (TeamRepositoryException e) {
            // A location failure is rethrown unchecked, so activate() fails instead of treating
            // the file as absent.
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Uses the parent directory of the file at the default configuration location. Example: a
     * location ending in conf/server.properties gives that conf directory.
     */
    public String getMappingEventFileParentDirLocation() throws TeamRepositoryException {
        IDefaultConfigurationLocation location = getDefaultConfLocation();
        URL url = location.getLocation();
        File mappingEventFileParentDir = null;
        try {
            // A null URL, or one that File(URI) rejects with IllegalArgumentException, falls back
            // to the test directory.
            if (url != null) {
                File propertiesFile = new File(url.toURI());
                mappingEventFileParentDir = propertiesFile.getParentFile();
            } else {
                mappingEventFileParentDir = getTestMappingEventFileParentDirLocation();
            }
        } catch (IllegalArgumentException e) {
            // This case happens for running tests
            mappingEventFileParentDir = getTestMappingEventFileParentDirLocation();
        } catch (URISyntaxException e) {
            throw new TeamRepositoryException("Cannot determine test mapping event file location", e);
        }
        // Whichever directory was chosen must exist as a directory, otherwise the lookup fails
        // with a TeamRepositoryException.
        if (mappingEventFileParentDir == null) {
            throw new TeamRepositoryException("Cannot determine the mapping event file location. The mapping event file parent dir is null");
        } else if (!mappingEventFileParentDir.isDirectory()) {
            String pattern = "Cannot determine the mapping event file location. The mapping event file parent ''{0}'' is not a directory.";
            String message = NLS.bind(pattern, mappingEventFileParentDir.getAbsolutePath());
            throw new TeamRepositoryException(message);
        }
        return mappingEventFileParentDir.getAbsolutePath();
    }

    private File getTestMappingEventFileParentDirLocation() {
        String tmpDir = System.getProperty("java.io.tmpdir");
        // The system property overrides java.io.tmpdir; null is returned only when neither is set.
        String mappingEventFileParentDirLocation = System.getProperty("com.ibm.team.serverrename.test.mappingEventFileParentDir", //$NON-NLS-1$
                                                                      tmpDir);
        if (mappingEventFileParentDirLocation != null) {
            return new File(mappingEventFileParentDirLocation);
        }
        return null;
    }

    /**
     * The first call only creates the flag and always publishes. Later calls publish only when the
     * value changes; for example, true followed by true returns without re-registering. The lock
     * is shared with the other refresh method, so the two never publish at the same time.
     */
    private synchronized void refreshStateInternal(boolean isInProgress) {
        if (serverRenameInProgress == null) {
            serverRenameInProgress = new AtomicBoolean(isInProgress);
        } else {
            boolean previousValue = serverRenameInProgress.getAndSet(isInProgress);

            if (previousValue == isInProgress) {
                return; // No need to reregister the service
            }
        }

        boolean activateServerDesc = false;
        if (activateServerDescriptionServiceTemporarilyDuringServerRename != null) {
            activateServerDesc = activateServerDescriptionServiceTemporarilyDuringServerRename.get();
        }

        Dictionary<String, String> properties = new Hashtable<String, String>();
        properties.put(SERVER_RENAME_IN_PROGRESS_PROPERTY, Boolean.toString(isInProgress));
        properties.put(ACTIVATE_SERVER_DESC_SERVICE_TEMPORARILY_PROPERTY, Boolean.toString(activateServerDesc));

        setProvidedServiceProperties(IServerRenameProgressService.class, properties);
    }

    @Override
    public String getURLMappingServiceURL() throws TeamRepositoryException {
        // Returns null without touching the file when the file was absent at activation.
        if (!fMappingFileExists.get()) {
            return null;
        }
        synchronized(this) {
            // Under the instance lock, the file is read only while no URL is cached, so concurrent
            // callers do not read it twice.
            if (urlMappingServiceURL == null) {
                initializeMappingEventServiceURL();
            }
            return urlMappingServiceURL;
        }
    }

    private void initializeMappingEventServiceURL() throws TeamRepositoryException {
        File mappingEventFile = new File(mappingEventFileLocation);
        if (mappingEventFile.isFile() && mappingEventFile.canRead()) {
            try {
                FileInputStream fileInputStream = new FileInputStream(mappingEventFile);
                BufferedReader bufferedReader = UTF8InputStream.getUTF8BufferedReader(fileInputStream);
                // Only the first line is used; readLine returns null for an empty file.
                String value = bufferedReader.readLine();;
                urlMappingServiceURL = value;
            } catch (IOException e) {
                throw new TeamRepositoryException("Error retrieving the URL mapping service url");
            }
        } else {
            urlMappingServiceURL = null;
        }
    }

    @Override
    public void deleteMappingEventFile() {
        // Does nothing when the file was absent at activation. The delete result is ignored, and
        // fMappingFileExists and any cached URL stay as they were.
        if (!fMappingFileExists.get()) {
            return;
        }
        File file = new File(mappingEventFileLocation);
        file.delete();
    }

    /**
     * Follows the same publish-on-change rule as refreshStateInternal, but also logs the new pair
     * of values each time it publishes.
     */
    private synchronized void refreshServerDescriptionServiceActivationStateInternal(boolean openServerDescriptionServiceTemporarily) {
        if (activateServerDescriptionServiceTemporarilyDuringServerRename == null) {
            activateServerDescriptionServiceTemporarilyDuringServerRename = new AtomicBoolean(openServerDescriptionServiceTemporarily);
        } else {
            boolean previousValue = activateServerDescriptionServiceTemporarilyDuringServerRename.getAndSet(openServerDescriptionServiceTemporarily);
            if (previousValue == openServerDescriptionServiceTemporarily) {
                return; // No need to reregister the service
            }
        }

        boolean isRenameInProgress = false;
        if (serverRenameInProgress != null) {
            isRenameInProgress = serverRenameInProgress.get();
        }

        String pattern = Messages.getServerString(NLS_NEW_RENAME_STATE);
        LOGGER.info(NLS.bind(pattern, String.valueOf(isRenameInProgress), String.valueOf(openServerDescriptionServiceTemporarily)));

        Dictionary<String, String> properties = new Hashtable<String, String>();
        properties.put(ACTIVATE_SERVER_DESC_SERVICE_TEMPORARILY_PROPERTY, Boolean.toString(openServerDescriptionServiceTemporarily));
        properties.put(SERVER_RENAME_IN_PROGRESS_PROPERTY, Boolean.toString(isRenameInProgress));

        setProvidedServiceProperties(IServerRenameProgressService.class, properties);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isServerRenameInProgress() throws TeamRepositoryException {
        // Relies on activate() having created the flag.
        return serverRenameInProgress.get();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setServerRenameInProgress(boolean serverRenameInProgress) {
        refreshStateInternal(serverRenameInProgress);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setServerDescriptionServiceActivationState(boolean activateServerDescriptionService) {
        refreshServerDescriptionServiceActivationStateInternal(activateServerDescriptionService);
    }

    private boolean isJTS() {
        // The server mode service is looked up on each call.
        return getServerModeService().isThisJazzTeamServer();
    }

    /**
     * Retrieves the active IDefaultConfigurationLocation from OSGi
     *
     * @return The active IDefaultConfigurationLocation
     */
    private IDefaultConfigurationLocation getDefaultConfLocation() {
        return getService(IDefaultConfigurationLocation.class);
    }

    private IServerModeService getServerModeService() {
        return getService(IServerModeService.class);
    }

}
