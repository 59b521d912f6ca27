/*
 * Exports the repository's server rename URL mapping history as a UTF-8 text report. execute
 * starts the team services, then stops early with a distinct return code if a server is running,
 * if teamserver.properties lacks the public URL, or if the output file exists without overwrite.
 * fetchAndDisplayMappingHistory then formats every mapping event and its URL changes into one
 * in-memory string, and writeOutput writes it to the toFile path. The service registry is stopped
 * on every exit path, including early returns and exceptions.
 */
package com.ibm.team.repotools.commands.move;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.AppRenameStatus;
import com.ibm.team.repository.common.model.MappingEvent;
import com.ibm.team.repository.common.model.URLChangeEvent;
import com.ibm.team.repository.common.transport.services.TeamServiceRegistry;
import com.ibm.team.repository.service.mapping.internal.IInternalMappingEventService;
import com.ibm.team.repotools.commands.local.LocalRepositoryCommand;
import com.ibm.team.repotools.commands.move.nls.Messages;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;
import java.util.Properties;

import org.eclipse.osgi.util.NLS;

/**
 * Command used to export the server rename URL mapping history to a file.
 * 
 */
public class ExportServerRenameURLMappingHistory extends LocalRepositoryCommand {

    /**
     * Key looked up in teamserver.properties; initializeCurrentPublicUrl only checks that it is
     * present, not what its value is.
     */
    private static final String SERVER_WEBAPP_URL = "com.ibm.team.repository.server.webapp.url"; //$NON-NLS-1$

    /**
     * Nonzero return codes of execute, one for each early exit; a completed export returns 0.
     */
    private static final int RC_SERVER_NOT_CONFIGURED = 1;

    private static final int RC_ERROR_TO_FILE_EXISTS = 2;

    private static final int RC_SERVER_IS_RUNNING = 3;

    /**
     * Message keys resolved through Messages.getString and filled in with NLS.bind when the report
     * and log lines are built.
     */
    private static final String NLS_ERROR_SERVER_NOT_CONFIGURED = "ServerRenameCommon.PublicUrlUndefined"; //$NON-NLS-1$

    private static final String NLS_EVENT_ID_NOT_SET = "WriteServerRenameURLMappingHistory.EventIdNotSet"; //$NON-NLS-1$
    private static final String NLS_MAPPING_EVENT = "WriteServerRenameURLMappingHistory.MappingEvent"; //$NON-NLS-1$
    private static final String NLS_URL_CHANGE_EVENT = "WriteServerRenameURLMappingHistory.URLChangeEvent"; //$NON-NLS-1$
    private static final String NLS_URL_SOURCE = "WriteServerRenameURLMappingHistory.Source"; //$NON-NLS-1$
    private static final String NLS_URL_TARGET = "WriteServerRenameURLMappingHistory.Target"; //$NON-NLS-1$

    private static final String NLS_INTERNAL_ID_NOT_SET = "WriteServerRenameURLMappingHistory.InternalIdNotSet"; //$NON-NLS-1$
    private static final String NLS_SOURCE_URL_NOT_SET = "WriteServerRenameURLMappingHistory.SourceUrlNotSet"; //$NON-NLS-1$
    private static final String NLS_TARGET_URL_NOT_SET = "WriteServerRenameURLMappingHistory.TargetUrlNotSet"; //$NON-NLS-1$

    private static final String NLS_NO_MAPPING_EVENTS = "WriteServerRenameURLMappingHistory.NoMappingEvents"; //$NON-NLS-1$

    /**
     * Labels for the rename status printed on each mapping event line, chosen in
     * getAppRenameStatusString.
     */
    private static final String NLS_NOT_STARTED = "WriteServerRenameURLMappingHistory.NotStarted"; //$NON-NLS-1$
     private static final String NLS_IN_PROGRESS = "WriteServerRenameURLMappingHistory.InProgress"; //$NON-NLS-1$
     private static final String NLS_COMPLETED = "WriteServerRenameURLMappingHistory.Completed"; //$NON-NLS-1$
     private static final String NLS_UNRECOGNIZED = "WriteServerRenameURLMappingHistory.Unrecognized"; //$NON-NLS-1$

    private static final String ERROR_TO_FILE_EXISTS = "WriteServerRenameURLMappingHistory.ErrorToFileExists"; //$NON-NLS-1$
  
    /**
     * Layout pieces of the report; NEWLINE is always a bare line feed, whatever the platform line
     * separator.
     */
    private static final String TAB = "\t"; //$NON-NLS-1$

    private static final String NEWLINE = "\n"; //$NON-NLS-1$

    /**
     * Command parameter names: toFile is the output path, overwrite is a boolean parameter
     * defaulting to false, and includeDerivedMappings is a unary flag.
     */
    private final static String TO_FILE_ARGUMENT = "toFile"; //$NON-NLS-1$

    private final static String OVERWRITE_ARGUMENT = "overwrite"; //$NON-NLS-1$

    private final static String INCLUDE_DERIVED_MAPPINGS = "includeDerivedMappings"; //$NON-NLS-1$
    
    /**
     * Checks run in a fixed order before anything is fetched, so a failed check leaves the output
     * file untouched.
     */
    @Override
    protected int execute() throws Exception {
      
        // The finally block stops the registry even when one of the early returns below is taken.
        try {
            // Start the required TSEs etc
            TeamServiceRegistry.INSTANCE.start(new String[0]);
            // The command reads the repository locally, so it refuses to run while a server is
            // running and returns 3.
            if (isServerRunningForLocalRepotoolsCommand()) {
                return RC_SERVER_IS_RUNNING;
            }
          
            // A missing public URL yields 1, which is passed straight back as the command's
            // result.
            int rc = initializeCurrentPublicUrl();
            if (rc != 0) {
                return rc;
            }
            
            String toFile = getToFile();
            boolean isOverwrite = getBooleanParameter(OVERWRITE_ARGUMENT, false);
            // Example: toFile is out.txt, out.txt already exists and overwrite is not given, so
            // the error is logged, 2 is returned and nothing is written. If toFile is null, this
            // check is skipped.
            if (!isOverwrite && toFile != null && toFileExists(toFile)) {
                String message = Messages.getString(ERROR_TO_FILE_EXISTS);
                logError(NLS.bind(message, toFile));
                return RC_ERROR_TO_FILE_EXISTS;
            }
            fetchAndDisplayMappingHistory();
            logInfo(Messages.getString("WriteServerRenameURLMappingHistory.Success"));  //$NON-NLS-1$
        } finally {
            // ensure we clean up
            TeamServiceRegistry.INSTANCE.stop();
        }
        // Reached only after the report was written and the success message logged.
        return 0;
    }

    /**
     * Fetches all the mapping events from the internal service and writes them out to the output file
     * 
     * @throws TeamRepositoryException error fetching the mapping events
     * @throws IOException error writing output file
     */
    @SuppressWarnings("unchecked")
    private void fetchAndDisplayMappingHistory() throws TeamRepositoryException, IOException {
        // The whole report is built in this StringBuilder before any file I/O, so a fetch error
        // writes no file.
        List<MappingEvent> mappingEvents = getMappingEventService().getMappingEvents(null);
        StringBuilder outputBuilder = new StringBuilder();

        // With no events the loop body never runs and the report is just this one message.
        if (mappingEvents.size() == 0) {
            outputBuilder.append(Messages.getString(NLS_NO_MAPPING_EVENTS));
        }
        
        // Without this flag, URL changes marked derived are left out of the report, but their
        // mapping event is still listed.
        boolean includeDerivedMappings = isUnaryParameterSpecified(INCLUDE_DERIVED_MAPPINGS);
        
        for (MappingEvent mappingEvent : mappingEvents) {

            String mappingEventIdString;
            // An event with no id gets a placeholder in place of the UUID text.
            UUID mappingEventId = mappingEvent.getEventId();
            if (mappingEventId != null) {
                mappingEventIdString = mappingEventId.getUuidValue();
            } else {
                mappingEventIdString = NLS_EVENT_ID_NOT_SET;
            }
            
            String statusString = getAppRenameStatusString(mappingEvent.getAppRenameStatus());

            // Each event block is a modified-timestamp line, then a line with the event id and
            // status, then three lines for each URL change, then a blank line.
            outputBuilder.append(mappingEvent.modified().toString()).append(NEWLINE);
            outputBuilder.append(NLS.bind(Messages.getString(NLS_MAPPING_EVENT), mappingEventIdString, statusString))
                    .append(NEWLINE);
            List<URLChangeEvent> urlEvents = mappingEvent.getURLChanges();

            for (URLChangeEvent urlEvent : urlEvents) {
                // Skipped changes print nothing at all, so an event whose changes are all derived
                // shows only its two header lines.
                if (!includeDerivedMappings && urlEvent.isDerived())
                    continue;
                // Each change prints its internal id indented by one tab, then its source and
                // target URLs indented by two tabs. An unset field prints a not-set placeholder.
                outputBuilder
                        .append(new StringBuilder(TAB).append(NLS.bind(Messages.getString(NLS_URL_CHANGE_EVENT),
                                urlEvent.isSetInternalId() ? urlEvent.getInternalId().getUuidValue()
                                        : NLS_INTERNAL_ID_NOT_SET)).toString()).append(NEWLINE);
                outputBuilder
                        .append(new StringBuilder(TAB).append(
                                TAB)
                                .append(NLS.bind(Messages.getString(NLS_URL_SOURCE),
                                        urlEvent.isSetOldURL() ? urlEvent.getOldURL() : NLS_SOURCE_URL_NOT_SET))
                                .toString()).append(NEWLINE);
                outputBuilder
                        .append(new StringBuilder(TAB).append(
                                TAB)
                                .append(NLS.bind(Messages.getString(NLS_URL_TARGET),
                                        urlEvent.isSetNewURL() ? urlEvent.getNewURL() : NLS_TARGET_URL_NOT_SET))
                                .toString()).append(NEWLINE);
            }
            // Blank line separating one event block from the next.
            outputBuilder.append(NEWLINE);
        }

        writeOutput(outputBuilder.toString());

    }
    
    /**
     * Checks that the current public URL is defined in teamserver.properties.
     * 
     * @return 0 for success
     */
    private int initializeCurrentPublicUrl() {
        // Reads the teamserver.properties file named by the command configuration.
        String propertiesFileName = getTeamserverProperties();
        Properties properties = readPropertiesFile(propertiesFileName);
        String currentPublicUrl = properties.getProperty(SERVER_WEBAPP_URL);

        // Only an absent key counts as unconfigured; a key with an empty value still returns 0.
        if (currentPublicUrl != null) {
            return 0;
        }

        // The error is logged here so that execute only has to pass the return code on.
        logPublicUrlUndefinedMessage();

        return RC_SERVER_NOT_CONFIGURED;
    }

    /**
     * Log an error when the public URL is undefined.
     */
    private void logPublicUrlUndefinedMessage() {
        String message = Messages.getString(NLS_ERROR_SERVER_NOT_CONFIGURED);
        logError(message);
    }

    /**
     * Gets the mapping event service
     * 
     * @return mapping event service
     */
    private IInternalMappingEventService getMappingEventService() {
        // Looks up the internal mapping event service through the command's service lookup; the
        // registry started in execute must still be running.
        return getService(IInternalMappingEventService.class);
    }

    /**
     * Write output to the output file
     * 
     * @param output output to write
     * @throws IOException error writing the file
     */
    private void writeOutput(String output) throws IOException {

        // write out the string
        OutputStream fileOutputStream = new FileOutputStream(getToFile());
        // Encoding is fixed to UTF-8 so the report does not depend on the platform default
        // charset.
        Writer outputStreamWriter = new OutputStreamWriter(fileOutputStream, "UTF-8"); //$NON-NLS-1$
        Writer writer = new BufferedWriter(outputStreamWriter);
        writer.append(output);

        // Flushing before close pushes the buffered text through the encoder into the file stream.
        writer.flush();
        writer.close();

        // The inner streams are closed after the BufferedWriter that wraps them.
        outputStreamWriter.close();
        fileOutputStream.close();
    }


    /**
     * @return the output filename
     */
    protected final String getToFile() {
        // Returns null when the parameter was not given; execute then skips the existence check.
        String value = getParameter(TO_FILE_ARGUMENT);
        return value;
    }

    /**
     * See if the output file already exists
     * 
     * @param filename filename to check if already exists
     * @return true if the file already exists
     */
    private boolean toFileExists(String filename) {
        // Only existence is tested, so a directory of that name also counts as existing and
        // triggers code 2.
        File file = new File(filename);
        boolean exists = file.exists();
        return exists;
    }
    
    private String getAppRenameStatusString(AppRenameStatus status) {
        // Statuses are compared by reference to the enum literals; null or any other literal falls
        // through to the unrecognized label.
        if (AppRenameStatus.COMPLETED_LITERAL == status) {
            return Messages.getString(NLS_COMPLETED);
        } else if (AppRenameStatus.IN_PROGRESS_LITERAL == status) {
            return Messages.getString(NLS_IN_PROGRESS);
        } else if (AppRenameStatus.NOT_STARTED_LITERAL == status) {
            return Messages.getString(NLS_NOT_STARTED);
        } else {
            return Messages.getString(NLS_UNRECOGNIZED);
        }
    }
    

}
