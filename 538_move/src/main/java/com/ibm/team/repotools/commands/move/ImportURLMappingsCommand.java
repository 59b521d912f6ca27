/*
 * Imports a file of URL mappings into the local repository and then points each application
 * configuration directory at the renamed server. execute reads the server properties into tsp and
 * checks that the feature is activated. It loads and checks the mappings, works out the new public
 * URL and gathers the configuration directories. It then starts the service registry, logs in and
 * checks the server state, saves a mapping event and has the rename service process it. Last, it
 * writes a .mappingEvent file into each directory. Each step returns a non-zero code on failure,
 * and execute stops at the first one.
 */
package com.ibm.team.repotools.commands.move;

import com.ibm.team.jfs.app.config.internal.ActivationException;
import com.ibm.team.jfs.app.config.internal.ActivationUtil;
import com.ibm.team.jfs.app.util.jpimapping.URIPair;
import com.ibm.team.jfs.app.util.jpimapping.internal.URIPairFileParser;
import com.ibm.team.jfs.app.util.urlmapping.ConfigPropertyUtil;
import com.ibm.team.jfs.app.util.urlmapping.IURLMappingEvent;
import com.ibm.team.jfs.app.util.urlmapping.internal.URLMappingEvent;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.MappingEvent;
import com.ibm.team.repository.common.transport.services.TeamServiceRegistry;
import com.ibm.team.repository.migration.IMigrationProgressService;
import com.ibm.team.repository.service.mapping.internal.IInternalGlobalServerRenameProgressService;
import com.ibm.team.repository.service.mapping.internal.IInternalMappingEventService;
import com.ibm.team.repository.service.mapping.internal.IInternalServerRenameProgressService;
import com.ibm.team.repository.service.mapping.internal.IInternalServerRenameService;
import com.ibm.team.repository.service.mapping.internal.IdempotentMappingsException;
import com.ibm.team.repotools.commands.local.LocalRepositoryCommand;
import com.ibm.team.repotools.commands.move.nls.Messages;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.osgi.util.NLS;

/**
 * A local repository command whose execute returns 0 on success or one of the RC_ codes below, so
 * scripts can tell apart the reason an import stopped.
 */
public class ImportURLMappingsCommand extends LocalRepositoryCommand {
    // Path separators; URIs are built with the forward slash
    public static final String FORWARD_SLASH = "/"; //$NON-NLS-1$
    public static final String BACKWARDS_SLASH = "\\"; //$NON-NLS-1$

    /**
     * Message keys resolved through Messages and filled in with NLS.bind, with placeholders such
     * as {0} taking file names, paths or URLs.
     */
    private static final String NLS_FILE_DOES_NOT_EXIST = "ImportURLMappingsCommand.ErrorFileDoesNotExist"; //$NON-NLS-1$
    private static final String NLS_ERROR_READING_FROM_FILE = "ImportURLMappingsCommand.ErrorReadingFromFile"; //$NON-NLS-1$
    private static final String NLS_ERROR_MAPPING_FILE_SYNTAX = "ImportURLMappingsCommand.ErrorMappingFileSyntax"; //$NON-NLS-1$
    private static final String NLS_IMPORTING_MAPPINGS = "ImportURLMappingsCommand.ImportingMappings"; //$NON-NLS-1$
    private static final String NLS_SUCCESS_IMPORTING_MAPPINGS = "ImportURLMappingsCommand.SuccessImportingMappings"; //$NON-NLS-1$
    private static final String NLS_ERROR_IMPORTING_MAPPINGS = "ImportURLMappingsCommand.ErrorImportingMappings"; //$NON-NLS-1$
    private static final String NLS_ERROR_IMPORTING_MAPPINGS_ALERT = "ImportURLMappingsCommand.ErrorImportingMappingsAlert"; //$NON-NLS-1$
    private static final String NLS_IMPORT_CANCELLED = "ImportURLMappingsCommand.ImportCancelled"; //$NON-NLS-1$
    private static final String NLS_ERROR_MUST_BE_JTS = "ImportURLMappingsCommand.ErrorMustBeJTS"; //$NON-NLS-1$
    private static final String NLS_ErrorUpperCaseLetterInTarget = "ImportURLMappingsCommand.ErrorUpperCaseLetterInTarget"; //$NON-NLS-1$
    /**
     * Unlike its neighbours, this key is not under the ImportURLMappingsCommand prefix.
     */
    private static final String NLS_ERROR_SERVER_NOT_CONFIGURED = "ServerRenameCommon.PublicUrlUndefined"; //$NON-NLS-1$
    private static final String NLS_ERROR_RELATIVE_DIR = "ImportURLMappingsCommand.ErrorRelativeConfDir"; //$NON-NLS-1$
    private static final String NLS_ERROR_COPYING_MAPPING_FILE = "ImportURLMappingsCommand.ErrorCopyingMappingFile"; //$NON-NLS-1$
    private static final String NLS_COPYING_MAPPING_FILE = "ImportURLMappingsCommand.CopyingMappingFile"; //$NON-NLS-1$
    private static final String NLS_DISTRIBUTED_MAPPING_INFO = "ImportURLMappingsCommand.DistributedMappingFileInfo"; //$NON-NLS-1$
    private static final String NLS_PROMPT_SERVER_WEBAPP_URL = "ImportURLMappingsCommand.PromptServerWebappUrl"; //$NON-NLS-1$
    private static final String NLS_INFO_SERVER_WEBAPP_URL = "ImportURLMappingsCommand.InfoServerWebappUrl"; //$NON-NLS-1$
    private static final String NLS_PROMPT_CANCEL_SERVER_WEBAPP_URL = "ImportURLMappingsCommand.PromptCancelServerWebappUrl"; //$NON-NLS-1$
    private static final String NLS_WARN_NO_CONFIG_DIRECTORY = "ImportURLMappingsCommand.NoConfigurationFound"; //$NON-NLS-1$
    private static final String NLS_INFO_CONFIG_DIRECTORY_USED = "ImportURLMappingsCommand.ConfigurationDirectoryUsed"; //$NON-NLS-1$
    private static final String NLS_WARN_NO_JAZZ_HOME = "ImportURLMappingsCommand.NoJazzHome"; //$NON-NLS-1$
    private static final String NLS_ERROR_REMOTE_CONF_DIR_DNE = "ImportURLMappingsCommand.ErrorRemoteConfDirDNE"; //$NON-NLS-1$
    private static final String NLS_BAD_URI_SYNTAX = "ImportURLMappingsCommand.BadUriSyntax"; //$NON-NLS-1$
    private static final String NLS_WARNING_IDEMPOTENT_MAPPINGS = "ImportURLMappingsCommand.WarningMappingEventNotProcessed"; //$NON-NLS-1$
    private static final String NLS_PROCEED_TO_SERVER_RENAME_STATUS_URL = "ImportURLMappingsCommand.ProceedToServerRenameStatusURL"; //$NON-NLS-1$
    private static final String NLS_PromptJdbcLocation = "ImportURLMappingsCommand.PromptJdbcLocation"; //$NON-NLS-1$
    private static final String NLS_PromptPositiveSingleCharacterResponse = "ImportURLMappingsCommand.PromptPositiveSingleCharacterResponse"; //$NON-NLS-1$
    private static final String NLS_UnknownURIDetected = "ImportURLMappingsCommand.UnknownURIDetected"; //$NON-NLS-1$
    
    /**
     * Server property holding the database location, shown in the confirmation prompt so the user
     * can check which database will be changed.
     */
    private static final String TSP_DbJdbcLocation = "com.ibm.team.repository.db.jdbc.location"; //$NON-NLS-1$
    
    /**
     * Not localized; used only when a property other than the web app URL reaches one of the
     * prompt message helpers, which then throw IllegalArgumentException.
     */
    private static final String ERROR_CONFIG_PROPERTY_NOT_RECOGNIZED = "The configuration property \"{0}\" is not recognized"; //$NON-NLS-1$

    /**
     * Command parameter names read through getParameter.
     */
    public static final String FROM_FILE_ARGUMENT = "fromFile"; //$NON-NLS-1$
    public static final String SERVER_FILE_ARGUMENT = "serverConfFile"; //$NON-NLS-1$
    /**
     * Passing this value for serverConfFile means "no file", and getServerConfigFile then returns
     * null.
     */
    private static final String NONE = "<none>"; //$NON-NLS-1$

    /**
     * Exit codes returned by execute; each failure path logs its own message before returning one
     * of them.
     */
    private static final int RC_INPUT_FILE_DNE = 1;
    private static final int RC_INPUT_FILE_CANNOT_BE_READ = 2;
    private static final int RC_DIRECTORY_NOT_ABSOLUTE = 3;
    private static final int RC_MAPPING_FILE_NOT_COPIED = 4;
    private static final int RC_SERVER_IS_RUNNING = 5;
    private static final int RC_DATABASE_DOES_NOT_EXIST = 6;
    private static final int RC_FAILED_TO_IMPORT_URL_MAPPINGS = 7; // unknown URI or bad URI syntax
    private static final int RC_SERVER_NOT_CONFIGURED = 8;
    private static final int RC_SERVER_NOT_JTS = 9;
    private static final int RC_SERVER_IN_ONLINE_MIGRATION_PENDING_STATE = 10; 
    private static final int RC_REMOTE_CONF_DIR_DNE = 11;
    private static final int RC_MAPPING_FILE_SYNTAX_ERROR = 13;
    private static final int RC_MISSING_ACTIVATION_FILE = 14;

    /**
     * Used when reading the server configuration list: lines starting with HASH are comments, and
     * lines equal to EMPTY after trimming are skipped.
     */
    private static final String HASH = "#"; //$NON-NLS-1$
    private static final String EMPTY = ""; //$NON-NLS-1$

    /**
     * Public URL property, read from tsp and also used as the key of the map that carries the
     * confirmed new URL.
     */
    private static final String SERVER_WEBAPP_URL = "com.ibm.team.repository.server.webapp.url"; //$NON-NLS-1$

    /**
     * Each alias is appended to the target public URL after a forward slash to form one of the two
     * lines written into every .mappingEvent file.
     */
    private static final String MAPPING_FEED_ALIAS = "urlMappings/prefixes"; //$NON-NLS-1$
    private static final String SERVER_RENAME_STATUS_ALIAS = "serverRenameStatus"; //$NON-NLS-1$
    private static final String MAPPING_EVENT_FILE = ".mappingEvent"; //$NON-NLS-1$
    /**
     * Feature name that ActivationUtil must find activated in the server configuration directory
     * before anything else runs.
     */
    private static final String ACTIVATION_FEATURE = "ImportURLMappings"; //$NON-NLS-1$

    private static final String NLS_MISSING_ACTIVATION_CODE = "ImportURLMappingsCommand.MissingActivationCode"; //$NON-NLS-1$
    private static final String NLS_WARNING_MESSAGE_PROMPT = "ImportURLMappingsCommand.WarningMessagePrompt"; //$NON-NLS-1$
    private static final String NLS_WARNING_MESSAGE_PROMPT_RESPONSE = "ImportURLMappingsCommand.WarningMessagePromptResponse"; //$NON-NLS-1$
    
    /**
     * Both fields are set in execute before any helper reads them: tsp comes first, and
     * currentPublicUrl must be set before validateAndConfirmConfigProperties, which takes it as
     * the old URL.
     */
    private String currentPublicUrl;
    private Properties tsp;
    
    /**
     * Runs the whole import in a fixed order: activation check, prompts, validation of the mapping
     * and directory inputs, then the repository work inside a try whose finally logs out and stops
     * the registry. All file and input checks happen before the registry starts, so a bad input
     * never touches the repository.
     */
    protected int execute() throws Exception
    {
        logNewLine();
        // Loaded first because the public URL and the database location prompts both read from it.
        tsp = readPropertiesFile(getTeamserverProperties());
        // Trimmed so the prompt text and the expected answer agree on surrounding whitespace.
        String positiveSingleCharacterResponse = Messages.getString(NLS_PromptPositiveSingleCharacterResponse).trim();

    	String targetPublicUri = null;
    	try {
	        // ActivationException from this check is caught below and mapped to
	        // RC_MISSING_ACTIVATION_FILE.
	        File serverConfDir = getServerConfDir();
	        ActivationUtil.ensureFeatureIsActive(serverConfDir, ACTIVATION_FEATURE); // throws ActivationException if not activated
	        
	        // Prompt for confirmation with the activation warning, if prompt is required
	        if(isPromptRequired())
	        {
	        	// The expected answer is bound into the warning text, so the user is told exactly
	        	// what to type to go on.
	        	String positiveResponse = Messages.getString(NLS_WARNING_MESSAGE_PROMPT_RESPONSE).trim();
	    		String pattern = Messages.getString(NLS_WARNING_MESSAGE_PROMPT);
	    		String message = NLS.bind(pattern, positiveResponse);
	    		boolean proceed = prompt(message, positiveResponse);
	    		if (!proceed) {
	    			logImportCancelledMessage();
	    			// Declining the activation warning logs only the cancellation, without the
	    			// general import error alert.
	    			return RC_FAILED_TO_IMPORT_URL_MAPPINGS;
	    		}
	        }
    	}
    	catch(ActivationException ex) {
    		// The exception is logged with the missing activation message before the cancellation
    		// note.
    		logErrorMissingActivationFileMessage(ex);
    		logNewLine();
    		logImportCancelledMessage();
    		return RC_MISSING_ACTIVATION_FILE;
    	}
        
        // A null value means the property is absent, and without a current URL there is nothing to
        // map from.
        currentPublicUrl = tsp.getProperty(SERVER_WEBAPP_URL);
        if (currentPublicUrl == null) {
            logPublicUrlUndefinedMessage();
            logErrorImportingMappingsMessage();
            return RC_SERVER_NOT_CONFIGURED;
        }

        // Prompt for confirmation, if prompt is required
        if(isPromptRequired())
        {
        	// The location may be null if the property is missing; it is bound into the prompt as
        	// it stands.
        	String jdbcLocation = tsp.getProperty(TSP_DbJdbcLocation);
        	String message = Messages.getString(NLS_PromptJdbcLocation, jdbcLocation, positiveSingleCharacterResponse);
    		boolean proceed = prompt(message, positiveSingleCharacterResponse);
    		if (!proceed) {
    			logImportCancelledMessage();
    			logErrorImportingMappingsMessage();
    			return RC_FAILED_TO_IMPORT_URL_MAPPINGS;
    		}
        }

        // Stays empty unless loading succeeds; the parsed pairs are added only after all of them
        // pass the URI check.
        List<URIPair> urlMappings = new ArrayList<URIPair>();
        int rc = loadURLMappingsFromFile(urlMappings);
        if (rc != 0) {
            logErrorImportingMappingsMessage();
            return rc;
        }
        
        // Filled by validateAndConfirmConfigProperties with the confirmed new public URL under
        // SERVER_WEBAPP_URL, and read again after the mapping event is processed.
        Map<String, String> updatedConfigPropertiesMap  = new HashMap<String, String>(1);
        
        rc = validateAndConfirmConfigProperties(urlMappings, updatedConfigPropertiesMap);
        if (rc != 0) {
            logErrorImportingMappingsMessage();
            return rc;
        }

        // Stays empty when no server configuration file is given.
        List<String> serverConfDirs = new ArrayList<String>();
        rc = loadServerConfDirsFromFile(serverConfDirs);
        if (rc != 0) {
            logErrorImportingMappingsMessage();
            return rc;
        }

        List<String> appConfDirs = new ArrayList<String>();
        // Remote directories are checked and gathered first, so a bad remote entry stops the
        // command before the local directory is looked at.
        rc = addRemoteAppConfDirsFromFile(serverConfDirs, appConfDirs);
        if (rc != 0) {
            logErrorImportingMappingsMessage();
            return rc;
        }

        // Local subdirectories are appended after the remote ones; the .mappingEvent files are
        // written in this list's order.
        rc = addLocalAppConfDirs(appConfDirs);
        if (rc != 0) {
            logErrorImportingMappingsMessage();
            return rc;
        }
        
        // At this point, we have validated the mapping file
        // so, continue with the import
        try {
	        // Both settings are applied before the registry starts.
	        setMigratingRepositoryProperty();
	        setDoNotStartServerOnVersionMismatchError();
	        // From here on, the outer finally runs logout and registry stop on every path,
	        // including the early returns below.
	        TeamServiceRegistry.INSTANCE.start(new String[0]);
	
	        login();
	        // Set after login and just before the running-server check.
	        System.setProperty("com.ibm.team.repotools.skipServerRunningCheck", Boolean.TRUE.toString()); //$NON-NLS-1$
	        if (isServerRunningForLocalRepotoolsCommand()) {
	            logErrorImportingMappingsMessage();
	            return RC_SERVER_IS_RUNNING;
	        }
	
	        if (!databaseExists()) {
	            logDatabaseDoesNotExistMessage();
	            logErrorImportingMappingsMessage();
	            return RC_DATABASE_DOES_NOT_EXIST;
	        }
	
	        if (!isThisJazzTeamServer()) {
	            logCommandMustRunOnJTS();
	            logErrorImportingMappingsMessage();
	            return RC_SERVER_NOT_JTS;
	        }
	
	        // An online migration waiting to finish blocks the import.
	        if (getMigrationProgressService().isMigrationInProgress()) {
	            logRepoInOnlineMigrationPendingState();
	            logErrorImportingMappingsMessage();
	            return RC_SERVER_IN_ONLINE_MIGRATION_PENDING_STATE;
	        }
	        
	        logImportingMappingsMessage();
	        // One id is shared by the saved event and the in-memory event passed to the rename
	        // service, so both describe the same import.
	        UUID mappingEventId = UUID.generate();
	        // Saved before processing so the catch blocks below can delete it if processing fails
	        // or changes nothing.
	        MappingEvent savedMappingEvent = getMappingEventService().createMappingEvent(urlMappings, mappingEventId);
	        IURLMappingEvent mappingEvent = createMappingEvent(mappingEventId, urlMappings);
	        // The rename service takes a list; this import always sends exactly one event.
	        List<IURLMappingEvent> mappingEvents = Collections.singletonList(mappingEvent);
	        
	        try {
                // Prepare the server for the import
                getInternalServerRenameProgressService().setServerDescriptionServiceActivationState(false);
                // The rename flags are set only for the processing call; the finally below clears
                // them on success, on the idempotent case and on failure alike.
                getInternalServerRenameProgressService().setServerRenameInProgress(true);
                getInternalGlobalServerRenameProgressService().setApplicationRenameProgress(true);

                getServerRenameService().processMappingEvents(mappingEvents);
	        }
	        catch (IdempotentMappingsException e) {
	            // The mapping event was not processed, delete it and return immediately
	            getMappingEventService().deleteMappingEvent(savedMappingEvent);
	            // Returns 0 although nothing was changed, so no .mappingEvent files are written
	            // and the success message is skipped; the two finally blocks still reset the flags
	            // and log out.
	            logWarningIdempotentMappings(savedMappingEvent.getEventId().getUuidValue());
	            return 0;
	        }
	        catch (TeamRepositoryException e) {
	            // If the service wasn't able to process the mapping events then delete it
	            getMappingEventService().deleteMappingEvent(savedMappingEvent);
	            // The exception is logged in detail, followed by the general import error alert.
	            logErrorProcessingURLMappings(e);
	            logErrorImportingMappingsMessage();
	            return RC_FAILED_TO_IMPORT_URL_MAPPINGS;
	        }
	        finally {
	            // reset the server rename activation states
	            getInternalServerRenameProgressService().setServerDescriptionServiceActivationState(false);
	            getInternalServerRenameProgressService().setServerRenameInProgress(false);
	            getInternalGlobalServerRenameProgressService().setApplicationRenameProgress(false);
	        }
	        
	        // The confirmed new URL; it equals the current URL when the mappings did not change
	        // it.
	        targetPublicUri = updatedConfigPropertiesMap.get(SERVER_WEBAPP_URL);
	    
	        // distribute the mapping file _after_ calling processMappingEvents
	        copyMappingFileToServerConfDirs(targetPublicUri, appConfDirs);
        } finally {
        	// Logout comes before the registry stops, because the session needs the running
        	// registry.
        	logout();
        	TeamServiceRegistry.INSTANCE.stop();
        }
        
        // Reached only when no step returned early; it points the user to the rename status page
        // under the new URL.
        logSuccessImportingMappingsMessage(targetPublicUri);
        return 0;
    }

    private final String getFromFile() {
        return getParameter(FROM_FILE_ARGUMENT);
    }

    /**
     * Maps the NONE sentinel to null so the loader treats it as "no file given".
     */
    private final String getServerConfigFile() {
        String serverConfFile = getParameter(SERVER_FILE_ARGUMENT);
        if (NONE.equals(serverConfFile)) {
            return null;
        }
        return serverConfFile;
    }

    /**
     * Wraps the mappings in an event that starts in NOT_STARTED state, stamped with the current
     * time in milliseconds.
     */
    private IURLMappingEvent createMappingEvent(UUID mappingEventId, List<URIPair> urlMappings) {
        long modificationTime = System.currentTimeMillis();
        IURLMappingEvent mappingEvent = new URLMappingEvent(mappingEventId.getUuidValue(), urlMappings, modificationTime,
                                                            IURLMappingEvent.RenameStatus.NOT_STARTED);
        return mappingEvent;
    }

    /**
     * Parses the fromFile mappings and checks every target; the pairs reach uriPairs only if both
     * steps succeed. FileNotFoundException is caught before IOException, so a missing file gives 1
     * rather than 2. An IllegalArgumentException from either the parser or checkForInvalidURIs
     * gives 13.
     */
    private int loadURLMappingsFromFile(List<URIPair> uriPairs) {
        String filename = getFromFile();
        try {
            List<URIPair> mappings = URIPairFileParser.getInstance().getURIPairs(filename);
            checkForInvalidURIs(mappings);
            uriPairs.addAll(mappings);
            return 0;
        } catch (FileNotFoundException e) {
            logFileDoesNotExist(filename, e);
            return RC_INPUT_FILE_DNE;
        } catch (IOException e) {
            logErrorReadingFile(filename, e);
            return RC_INPUT_FILE_CANNOT_BE_READ;
        } catch(IllegalArgumentException e) {
        	logErrorMappingFileSyntax(filename, e);
        	return RC_MAPPING_FILE_SYNTAX_ERROR;
        }
    }

    // Rejects any mapping whose target URI has an upper-case letter
    // in its authority
    public static void checkForInvalidURIs(List<URIPair> mappings) throws IllegalArgumentException {
        Pattern uriAuthorityPattern = Pattern.compile("^[^:]+://[^/]+"); //$NON-NLS-1$
        for(URIPair p : mappings) {
        	Matcher m = uriAuthorityPattern.matcher(p.targetUri);
        	if(m.find()) {
            	String uriAuthority = m.group();
            	if(uriAuthority.matches(".*\\p{Upper}.*")) { //$NON-NLS-1$
            		throw new IllegalArgumentException(Messages.getString(NLS_ErrorUpperCaseLetterInTarget, p.targetUri));
            	}
        	}
        }
    }
    
    /**
     * Reads one server configuration directory per line in UTF-8 and adds it to serverConfDirs,
     * keeping the order and any duplicates. With no file given it adds nothing and returns 0.
     */
    private int loadServerConfDirsFromFile(List<String> serverConfDirs) {
    	String filename = getServerConfigFile();
        if(filename == null) {
            return 0;
        }

        try {
            FileInputStream inputStream = new FileInputStream(filename);
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8")); //$NON-NLS-1$
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Ignore the BOM character at the start of the file
                    if (line.length() > 0 && line.charAt(0) == 0xfeff) {
                        line = line.substring(1);
                    }
                    // Trimming runs after the mark is removed, so an indented "  # note" still
                    // counts as a comment.
                    line = line.trim();
                    if (line.startsWith(HASH) || EMPTY.equals(line)) {
                        continue;
                    } else {
                    	serverConfDirs.add(line);
                    }
                }
                return 0;
            } finally {
                // Closing the reader also closes the underlying FileInputStream.
                reader.close();
            }
        } catch (FileNotFoundException e) {
            logFileDoesNotExist(filename, e);
            return RC_INPUT_FILE_DNE;
        } catch (IOException e) {
            logErrorReadingFile(filename, e);
            return RC_INPUT_FILE_CANNOT_BE_READ;
        }
    }
    
    /**
     * Every listed directory must be absolute and exist; the first one that fails stops the loop
     * with its code, and execute then returns before any entries are used. Each valid directory
     * adds its immediate subdirectories to appConfDirs.
     */
    private int addRemoteAppConfDirsFromFile(List<String> serverConfDirs, List<String> appConfDirs) {
    	for(String serverConfDir : serverConfDirs) {
            File serverConfFile = new File(serverConfDir);
            if (!serverConfFile.isAbsolute()) {
                logErrorRelativeServerConfDirMessage(serverConfDir);
                return RC_DIRECTORY_NOT_ABSOLUTE;
            }
            
            if (!serverConfFile.exists()) {
                logRemoteConfigurationDirectoryNotFound(serverConfDir);
                return RC_REMOTE_CONF_DIR_DNE;
            }
            
            List<String> remoteAppConfDirs = getAppConfDirs(serverConfFile);
            if(remoteAppConfDirs.size() > 0) {
            	appConfDirs.addAll(remoteAppConfDirs);
            }
    	}
    	
    	return 0;
    }
    
    /**
     * A missing or nonexistent local configuration directory only logs a warning and returns 0, so
     * the import can go on with just the remote directories.
     */
    private int addLocalAppConfDirs(List<String> appConfDirs) {
        File serverConfDir = getServerConfDir();
        if (serverConfDir == null) {
            jazzHomeVariableNotSet();
            return 0;
        }

        if (!serverConfDir.exists()) {
            logConfigurationDirectoryNotFound(serverConfDir.getAbsolutePath());
            return 0;
        } else {
            logConfigurationDirectoryUsed(serverConfDir);
        }
        
        List<String> localAppConfDirs = getAppConfDirs(serverConfDir);
        if(localAppConfDirs.size() > 0) {
        	appConfDirs.addAll(localAppConfDirs);
        }
        
        return 0;
    }
    
    /**
     * Returns the paths of the immediate subdirectories only, ignoring plain files and not
     * recursing. listFiles returns null when the path is not a directory or cannot be read, and
     * that becomes a RuntimeException carrying the path.
     */
    private List<String> getAppConfDirs(File serverConfDir) {
    	List<String> appConfDirs = new ArrayList<String>();
    	File[] confDirFiles = serverConfDir.listFiles();
        if (confDirFiles == null) {
            throw new RuntimeException(serverConfDir.toString());
        }
        for (File confDirFile : confDirFiles) {
            if (confDirFile.isDirectory()) {
                appConfDirs.add(confDirFile.getPath());
            }
        }
        
        return appConfDirs;
    }

    private int copyMappingFileToServerConfDirs(String targetPublicUri, List<String> serverConfDirs) {
        String feedServiceUri = getFeedServiceUri(targetPublicUri);
        String serverRenameUrl = getServiceRenameStatusUri(targetPublicUri);
        boolean success = true;
        
        for (String serverConfDir : serverConfDirs) {
            String mappingFilePath = serverConfDir + File.separator + MAPPING_EVENT_FILE;
            try {
                FileOutputStream outputStream = new FileOutputStream(mappingFilePath);
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8")); //$NON-NLS-1$
                try {
                    writer.write(feedServiceUri);
                    // A plain '\n' separates the two URLs on every platform, and no newline
                    // follows the second.
                    writer.write('\n');
                    writer.write(serverRenameUrl);
                } finally {
                    writer.close();
                }
                logCopyingMappingFileMessage(mappingFilePath);
            } catch (IOException e) {
                success = false;
                logErrorCopyingMappingFileMessage(mappingFilePath, e);
            }
        }
        if (!success) {
            return RC_MAPPING_FILE_NOT_COPIED;
        } else {
            logDistributedMappingFileInfoMessage();
            return 0;
        }
    }

	/**
	 * No slash handling: a public URI ending in "/" gives "…//urlMappings/prefixes".
	 */
	private String getFeedServiceUri(String publicUri) {
        String feedServiceUri = publicUri + FORWARD_SLASH + MAPPING_FEED_ALIAS;
        return feedServiceUri;
    }

    private String getServiceRenameStatusUri(String publicUri) {
        String feedServiceUri = publicUri + FORWARD_SLASH + SERVER_RENAME_STATUS_ALIAS;
        return feedServiceUri;
    }
    

    /**
     * Only the public URL is checked. A declined confirmation or an unknown URI space both return
     * RC_FAILED_TO_IMPORT_URL_MAPPINGS, and the map is filled only on success.
     */
    private int validateAndConfirmConfigProperties(List<URIPair> urlMappings, Map<String,String> updatedConfigPropertiesMap) throws IOException {
    	String propertyName = SERVER_WEBAPP_URL;
    	String publicUrl = currentPublicUrl;
    	String newPublicUrl;

		try {
			newPublicUrl = getNewConfigPropertyValue(urlMappings,propertyName, publicUrl);
	        if(newPublicUrl == null) {
	        	logImportCancelledMessage();
	        	return RC_FAILED_TO_IMPORT_URL_MAPPINGS;
	        }
		} catch (URISyntaxException e) {
			// The URISyntaxException is wrapped so it can be logged through the
			// TeamRepositoryException overload.
			logErrorBadUriSyntax(SERVER_WEBAPP_URL, new TeamRepositoryException(e));
	        return RC_FAILED_TO_IMPORT_URL_MAPPINGS;
		}
		
		updatedConfigPropertiesMap.put(SERVER_WEBAPP_URL, newPublicUrl);
		
		return 0;
    }
    
    
    /**
     * Applies the mappings to the current value through ConfigPropertyUtil. An unchanged value is
     * returned at once with no prompt. A changed value starting with "unknown." throws, and a
     * changed value the user declines gives null.
     */
    private String getNewConfigPropertyValue(List<URIPair> uriPairs, String configPropertyName,
    		String configPropertyValue) throws IOException, URISyntaxException {

    	String newConfigPropertyValue = ConfigPropertyUtil.getNewConfigPropertyValue(uriPairs, configPropertyValue);
        
        if(ConfigPropertyUtil.hasConfigPropertyChanged(configPropertyValue, newConfigPropertyValue)) {
            // the old public url and the new public are not equal
            
            if(newConfigPropertyValue.startsWith("unknown.")){ //$NON-NLS-1$
                // unknown URI space found
                String msg = Messages.getString(NLS_UnknownURIDetected, configPropertyName, configPropertyValue, newConfigPropertyValue);
                // The old value is passed as the input string and the localized message as the
                // reason; validateAndConfirmConfigProperties catches this.
                throw new URISyntaxException(configPropertyValue, msg);
            }
            else {
                // the new public url has no unknown URI spaces 
                // so, prompt the user for confirmation
                boolean isConfirmed = promptForConfirmation(configPropertyName, configPropertyValue, newConfigPropertyValue);
                if(!isConfirmed) {
                    return null;
                }
            }
        }
        return newConfigPropertyValue;
    }
    
    
    /**
     * When no prompt is required, the change counts as confirmed and only the proceed message is
     * logged.
     */
    private boolean promptForConfirmation(String propertyName, String oldPropertyValue, String newPropertyValue) throws IOException {
		// prompt the user to change the config property value, if the response is confirmed return true, otherwise return false
		boolean prompt = isPromptRequired();
		if (prompt) {
			String promptMessage = getPromptMessage(propertyName, oldPropertyValue, newPropertyValue);
			
            String positiveResponse = Messages.getString(NLS_PromptPositiveSingleCharacterResponse);
            
            boolean proceed = prompt(promptMessage, positiveResponse);
			if (!proceed) {
				logInfo(getPromptCancelMessage(propertyName, newPropertyValue));
				return false;
			}
		}
		
		logInfo(getPromptProceedMessage(propertyName, newPropertyValue));
		return true;
	}

    /**
     * Only the public URL property is handled, compared without regard to case. Its pattern is
     * bound with the old value as {0}, the new value as {1} and the expected answer as {2}. Any
     * other name throws IllegalArgumentException.
     */
    private String getPromptMessage(String propertyName, String oldPropertyValue, String newPropertyValue) {
        String positiveResponse = Messages.getString(NLS_PromptPositiveSingleCharacterResponse);

        if(SERVER_WEBAPP_URL.equalsIgnoreCase(propertyName)) {
            String pattern = Messages.getString(NLS_PROMPT_SERVER_WEBAPP_URL);
            String message = NLS.bind(pattern, new Object[] {oldPropertyValue, newPropertyValue, positiveResponse});
            return message;
        }
        
        String message = NLS.bind(ERROR_CONFIG_PROPERTY_NOT_RECOGNIZED, propertyName);
        throw new IllegalArgumentException(message);
    }

	/**
	 * Same property rule as getPromptMessage, with the new value bound as {0}.
	 */
	private String getPromptProceedMessage(String propertyName, String newPropertyValue) {
        if(SERVER_WEBAPP_URL.equalsIgnoreCase(propertyName)) {
            String pattern = Messages.getString(NLS_INFO_SERVER_WEBAPP_URL);
            String message = NLS.bind(pattern, newPropertyValue);
            return message;
        }
        
        String message = NLS.bind(ERROR_CONFIG_PROPERTY_NOT_RECOGNIZED, propertyName);
        throw new IllegalArgumentException(message);
	}

	/**
	 * Same property rule as getPromptMessage; builds the text logged when the user declines the
	 * new value.
	 */
	private String getPromptCancelMessage(String propertyName, String newPropertyValue) {
        if(SERVER_WEBAPP_URL.equalsIgnoreCase(propertyName)) {
            String pattern = Messages.getString(NLS_PROMPT_CANCEL_SERVER_WEBAPP_URL);
            String message = NLS.bind(pattern, newPropertyValue);
            return message;
        }
        
        String message = NLS.bind(ERROR_CONFIG_PROPERTY_NOT_RECOGNIZED, propertyName);
        throw new IllegalArgumentException(message);
	}

    private void jazzHomeVariableNotSet() {
        String pattern = Messages.getString(NLS_WARN_NO_JAZZ_HOME);
        logWarning(pattern);
    }

    /**
     * Logged at warning level even though it reports the directory being used.
     */
    private void logConfigurationDirectoryUsed(File path) {
        String pattern = Messages.getString(NLS_INFO_CONFIG_DIRECTORY_USED);
        String message = NLS.bind(pattern, path.getAbsolutePath());
        logWarning(message);
    }

    private void logConfigurationDirectoryNotFound(String path) {
        String pattern = Messages.getString(NLS_WARN_NO_CONFIG_DIRECTORY);
        String message = NLS.bind(pattern, path);
        logWarning(message);
    }

    private void logRemoteConfigurationDirectoryNotFound(String path) {
        String pattern = Messages.getString(NLS_ERROR_REMOTE_CONF_DIR_DNE);
        String message = NLS.bind(pattern, path);
        logError(message);
    }

    private void logFileDoesNotExist(String filename, Throwable t) {
        String pattern = Messages.getString(NLS_FILE_DOES_NOT_EXIST);
        String message = NLS.bind(pattern, filename);
        logError(message, t);
    }

    private void logErrorReadingFile(String filename, Throwable t) {
        String pattern = Messages.getString(NLS_ERROR_READING_FROM_FILE);
        String message = NLS.bind(pattern, filename);
        logError(message, t);
    }
    
    private void logErrorMappingFileSyntax(String filename, Throwable t) {
    	String pattern = Messages.getString(NLS_ERROR_MAPPING_FILE_SYNTAX);
        String message = NLS.bind(pattern, filename);
        logError(message, t);
    }
    
    private void logImportingMappingsMessage() {
        String filename = getFromFile();
        String pattern = Messages.getString(NLS_IMPORTING_MAPPINGS);
        String message = NLS.bind(pattern, filename);
        logInfo(message);
    }
    
    /**
     * The status URL is built the same way as the second line of each .mappingEvent file.
     */
    private void logSuccessImportingMappingsMessage(String targetPublicUri) {
        String message = Messages.getString(NLS_SUCCESS_IMPORTING_MAPPINGS);
        logInfo(message);
        
        String serverRenameUrlMessage = Messages.getString(NLS_PROCEED_TO_SERVER_RENAME_STATUS_URL);
        logInfo(NLS.bind(serverRenameUrlMessage, getServiceRenameStatusUri(targetPublicUri)));
    }

    /**
     * Logs the alert line first, then the detailed error text.
     */
    private void logErrorImportingMappingsMessage() {
        String messageAlert = Messages.getString(NLS_ERROR_IMPORTING_MAPPINGS_ALERT);
        String message = Messages.getString(NLS_ERROR_IMPORTING_MAPPINGS);
        logError(messageAlert);
        logError(message);
    }
    
    private void logErrorMissingActivationFileMessage(ActivationException e) {
    	String message = Messages.getString(NLS_MISSING_ACTIVATION_CODE);
    	logError(message, e);
    }

    private void logImportCancelledMessage() {
        String message = Messages.getString(NLS_IMPORT_CANCELLED);
        logInfo(message);
    }

	private void logPublicUrlUndefinedMessage() {
        String message = Messages.getString(NLS_ERROR_SERVER_NOT_CONFIGURED);
        logError(message);
    }
    
    private void logCopyingMappingFileMessage(String filename) {
        String pattern = Messages.getString(NLS_COPYING_MAPPING_FILE);
        String message = NLS.bind(pattern, filename);
        logInfo(message);
    }
    
    private void logDistributedMappingFileInfoMessage() {
        String message = Messages.getString(NLS_DISTRIBUTED_MAPPING_INFO);
        logInfo(message);
    }

    private void logErrorRelativeServerConfDirMessage(String filename) {
        String pattern = Messages.getString(NLS_ERROR_RELATIVE_DIR);
        String message = NLS.bind(pattern, filename);
        logError(message);
    }
    
    private void logErrorCopyingMappingFileMessage(String filename, Throwable t) {
        String pattern = Messages.getString(NLS_ERROR_COPYING_MAPPING_FILE);
        String message = NLS.bind(pattern, filename);
        logError(message, t);
    }
    	
    private void logCommandMustRunOnJTS()
    {
        String message = Messages.getString(NLS_ERROR_MUST_BE_JTS);
        logError(message);
    }
    
    private void logRepoInOnlineMigrationPendingState()
    {
        String message = Messages.getString("ImportURLMappingCommand.RepoInOnlineMigrationPendingState"); //$NON-NLS-1$
        logError(message);
    }

    /**
     * Logs the message together with the exception, then the exception's localized text again as
     * its own line.
     */
    private void logErrorProcessingURLMappings(TeamRepositoryException e)
    {
        String message = Messages.getString("ImportURLMappingsCommand.ErrorProcessingURLMappings"); //$NON-NLS-1$
        logError(message, e);
        logError(e.getLocalizedMessage());
    }

    private void logErrorBadUriSyntax(String configPropertyName, TeamRepositoryException e)
    {
        String pattern = Messages.getString(NLS_BAD_URI_SYNTAX);
        String message = NLS.bind(pattern, configPropertyName);
        logError(message, e);
    }
    
    private void logWarningIdempotentMappings(String mappingEventId) {
        String pattern = Messages.getString(NLS_WARNING_IDEMPOTENT_MAPPINGS);
        String message = NLS.bind(pattern, mappingEventId);
        logWarning(message);
    }
    
    
    /**
     * Each getter looks the service up again through getService and casts it to the type it asked
     * for.
     */
    private IInternalServerRenameService getServerRenameService() {
        return (IInternalServerRenameService) getService(IInternalServerRenameService.class);
    }

    private IInternalMappingEventService getMappingEventService() {
        return (IInternalMappingEventService) getService(IInternalMappingEventService.class);
    }
    
    private IInternalServerRenameProgressService getInternalServerRenameProgressService() {
        return (IInternalServerRenameProgressService) getService(IInternalServerRenameProgressService.class);
    }

    private IInternalGlobalServerRenameProgressService getInternalGlobalServerRenameProgressService() {
        return (IInternalGlobalServerRenameProgressService) getService(IInternalGlobalServerRenameProgressService.class);
    }

    private IMigrationProgressService getMigrationProgressService() {
        return (IMigrationProgressService) getService(IMigrationProgressService.class);
    }
}
