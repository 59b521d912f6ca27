/*
 * Tracks two flags, whether a server rename is in progress and whether the server description
 * service should be activated temporarily, and publishes both as service properties of
 * IServerRenameProgressService. On activation it looks for a ".mappingEvent" file next to the
 * default configuration location, or in a test directory, and marks a rename as in progress when
 * that file exists and this server is not the Jazz Team Server. The first line of that file
 * supplies the URL mapping service URL, which is read lazily and cached. The two synchronized
 * refresh methods each republish both flags, and activate must run first because it creates the
 * flag fields and records the file path.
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

public class ServerRenameProgressService extends AbstractService implements IServerRenameProgressService, IInternalServerRenameProgressService{

    /**
     * Property keys under which the two flag values are published as the strings "true" or
     * "false".
     */
    private static final String SERVER_RENAME_IN_PROGRESS_PROPERTY = "inProgress"; //$NON-NLS-1$
    private static final String ACTIVATE_SERVER_DESC_SERVICE_TEMPORARILY_PROPERTY = "activateServerDescriptionServiceTemporarily"; //$NON-NLS-1$
    
    private AtomicBoolean serverRenameInProgress;
    private AtomicBoolean activateServerDescriptionServiceTemporarilyDuringServerRename;
    /**
     * Fixed at activation; a mapping file created or removed later does not change what
     * getURLMappingServiceURL and deleteMappingEventFile see.
     */
    private AtomicBoolean fMappingFileExists;
    /**
     * Absolute path recorded as a side effect of mappingFileExists, whether or not the file
     * exists.
     */
    private String mappingEventFileLocation;
    private String urlMappingServiceURL;
    
    

    
    private static final String NLS_NEW_RENAME_STATE = "ServerRenameProgressService.InfoNewState"; //$NON-NLS-1$
	private static final Logger LOGGER = Logger
			.getLogger(ServerRenameProgressService.class);

	static {
		// Only sets INFO when no level is configured, so state changes are logged by default while
		// an explicit logging configuration still wins.
		if (LOGGER.getLevel() == null) {
			LOGGER.setLevel(Level.INFO);
		}
	}
    
   
    
    @Override
    protected void activate() {
        super.activate();
        // The file check must come first because it records mappingEventFileLocation. The rename
        // flag is refreshed before the description flag so that the second refresh republishes the
        // rename value already set. Example: file present on a non-JTS server publishes
        // inProgress=true with activate=false.
        boolean mappingFileExists = mappingFileExists();
        this.fMappingFileExists = new AtomicBoolean(mappingFileExists);
        refreshStateInternal(mappingFileExists && !isJTS());
        refreshServerDescriptionServiceActivationStateInternal(false);
        
    }
    
    
	/**
	 * activate cannot throw checked exceptions, so a failure to resolve the directory is rethrown
	 * unchecked and fails activation.
	 */
	private boolean mappingFileExists() {
		try {
			String mappingEventFileParentDir = getMappingEventFileParentDirLocation();
			File mappingEventFile = new File(mappingEventFileParentDir, ".mappingEvent"); //$NON-NLS-1$
			this.mappingEventFileLocation = mappingEventFile.getAbsolutePath();
			if (mappingEventFile.isFile() && mappingEventFile.canRead()) {
				return true;
			} else {
				return false;
			}
		} catch (TeamRepositoryException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}    
    

    
    /**
     * Normally uses the parent directory of the configuration file URL, and falls back to the test
     * directory when the URL is null. File(URI) throws IllegalArgumentException for a URI that
     * does not name a plain file; in that case the test directory is used and any leftover
     * .mappingEvent file there is deleted. The result must be an existing directory.
     */
    public String getMappingEventFileParentDirLocation() throws TeamRepositoryException {

		IDefaultConfigurationLocation location = getDefaultConfLocation();
		URL url = location.getLocation();

		File mappingEventFileParentDir = null;
		try {			
			if(url != null){
				File propertiesFile = new File(url.toURI());
				mappingEventFileParentDir = propertiesFile.getParentFile();
			}
			else
			{
				mappingEventFileParentDir = getTestMappingEventFileParentDirLocation();
			}
 
		} catch (IllegalArgumentException e) {
			mappingEventFileParentDir = getTestMappingEventFileParentDirLocation();
			File existingmappingEventFile = new File(mappingEventFileParentDir, ".mappingEvent");
			if(existingmappingEventFile.isFile()){
				existingmappingEventFile.delete();
			}
		} catch (URISyntaxException e) {
			throw new TeamRepositoryException("Cannot determine test mapping event file location", e); //$NON-NLS-1$
		}

		if (mappingEventFileParentDir == null) {
			throw new TeamRepositoryException("Cannot determine the mapping event file location. The mapping event file parent dir is null"); //$NON-NLS-1$
		}

		if (!mappingEventFileParentDir.isDirectory()) {
			String pattern = "Cannot determine the mapping event file location. The mapping event file parent ''{0}'' is not a directory."; //$NON-NLS-1$
			String message = NLS.bind(pattern, mappingEventFileParentDir.getAbsolutePath());
			throw new TeamRepositoryException(message);
		}

		return mappingEventFileParentDir.getAbsolutePath();
	}

    private File getTestMappingEventFileParentDirLocation() {    	

		// The system property overrides the directory, and java.io.tmpdir is the default; null
		// results only when neither is set.
		String tmpDir = System.getProperty("java.io.tmpdir");
		String mappingEventFileParentDirLocation = System
				.getProperty("com.ibm.team.serverrename.test.mappingEventFileParentDir",tmpDir);
		if (mappingEventFileParentDirLocation != null) {
			return new File(mappingEventFileParentDirLocation);
		}
		return null;
	}    

    
    /**
     * The first call creates the flag and always publishes it. Later calls return early when the
     * value does not change, so setting true twice publishes once.
     */
    private synchronized void refreshStateInternal(boolean isServerRenameInProgress) {
        if (this.serverRenameInProgress == null) {
            this.serverRenameInProgress = new AtomicBoolean(isServerRenameInProgress);
        }
        else
        {
        	boolean previousValue = this.serverRenameInProgress.getAndSet(isServerRenameInProgress);     
        	if(previousValue == isServerRenameInProgress ){
        		return;
        	}
        }
        boolean activateServerDesc = false;
        if(this.activateServerDescriptionServiceTemporarilyDuringServerRename != null){
        	activateServerDesc = this.activateServerDescriptionServiceTemporarilyDuringServerRename.get();
        }
        // Both keys go into every dictionary, so the published properties always carry both flags
        // together.
        Dictionary<String, String> properties = new Hashtable<String, String>();
        properties.put(SERVER_RENAME_IN_PROGRESS_PROPERTY, Boolean.toString(isServerRenameInProgress));
        properties.put(ACTIVATE_SERVER_DESC_SERVICE_TEMPORARILY_PROPERTY, Boolean.toString(activateServerDesc));
        setProvidedServiceProperties(IServerRenameProgressService.class, properties);

    }
    
    
    @Override
    public String getURLMappingServiceURL() throws TeamRepositoryException {
       
    	// Returns null without touching the disk when no mapping file existed at activation.
    	if(! fMappingFileExists.get()){
    		return null;
    	}
        // The lock makes the first read happen once even under concurrent callers.
        synchronized (this) {
            if(urlMappingServiceURL == null){
                initializeMappingEventServiceURL();
            }

            return urlMappingServiceURL;
        }
    }


    private void initializeMappingEventServiceURL() throws TeamRepositoryException {
        File mappingEventFile = new File(this.mappingEventFileLocation);
        if(!mappingEventFile.isFile() || !mappingEventFile.canRead()){
            this.urlMappingServiceURL = null;
        }
        // the first line of the mapping event file holds the URL mapping service url
        try (BufferedReader bufferedReader = UTF8InputStream.getUTF8BufferedReader(new FileInputStream(mappingEventFile))) {
            // Only the first line is used. An empty file yields null, which leaves the cache
            // empty, so the next call reads the file again.
            String value = bufferedReader.readLine();
            urlMappingServiceURL = value;
        } catch (IOException e) {
            throw new TeamRepositoryException("Error retrieving the URL mapping service url"); //$NON-NLS-1$
        }
    }

    
    @Override
    public void deleteMappingEventFile() {
    
    	// Does nothing if the file was absent at activation. The result of delete is not checked,
    	// and fMappingFileExists stays true afterwards.
    	if(! fMappingFileExists.get()){
    		return;
    	}
    	
    	File file = new File(this.mappingEventFileLocation);    	
    	file.delete();
    }

    
    /**
     * Follows the same first-call and unchanged-value rules as refreshStateInternal, and also logs
     * the new pair of flag values before publishing.
     */
    private synchronized void refreshServerDescriptionServiceActivationStateInternal(boolean openServerDescriptionServiceTemporarily) {
        if (this.activateServerDescriptionServiceTemporarilyDuringServerRename == null) {
            this.activateServerDescriptionServiceTemporarilyDuringServerRename = new AtomicBoolean(openServerDescriptionServiceTemporarily);
        }
        else 
        {
        	boolean previousValue = this.activateServerDescriptionServiceTemporarilyDuringServerRename.getAndSet(openServerDescriptionServiceTemporarily);
        	if(previousValue == openServerDescriptionServiceTemporarily){
        		return;
        	}
        }
        
        boolean isRenameInProgress = false;
        if(this.serverRenameInProgress != null){
        	isRenameInProgress = this.serverRenameInProgress.get();
        }
		String pattern = Messages.getServerString(NLS_NEW_RENAME_STATE);
		LOGGER.info(NLS.bind(pattern, String
				.valueOf(isRenameInProgress), String
				.valueOf(openServerDescriptionServiceTemporarily)));
        
        
        Dictionary<String, String> properties = new Hashtable<String, String>();
        properties.put(ACTIVATE_SERVER_DESC_SERVICE_TEMPORARILY_PROPERTY, Boolean.toString(openServerDescriptionServiceTemporarily));
        properties.put(SERVER_RENAME_IN_PROGRESS_PROPERTY, Boolean.toString(isRenameInProgress));
        setProvidedServiceProperties(IServerRenameProgressService.class, properties);
        
        
    }


    @Override
    public boolean isServerRenameInProgress() throws TeamRepositoryException {    
        return serverRenameInProgress.get();
    }
    
    
    @Override
    public void setServerRenameInProgress(boolean serverRenameInProgress) {
        refreshStateInternal(serverRenameInProgress);
    }
    
    
    @Override
    public  void setServerDescriptionServiceActivationState(boolean activateServerDescriptionService) {
        refreshServerDescriptionServiceActivationStateInternal(activateServerDescriptionService);
    }
    
    /**
     * Consulted only during activation to keep the rename flag off on the Jazz Team Server.
     */
    private boolean isJTS() {
	   return this.getServerModeService().isThisJazzTeamServer();
}
    
    private IDefaultConfigurationLocation getDefaultConfLocation() {
        return getService(IDefaultConfigurationLocation.class);
    }
    
    private IServerModeService getServerModeService() {
        return getService(IServerModeService.class);
    }

}
