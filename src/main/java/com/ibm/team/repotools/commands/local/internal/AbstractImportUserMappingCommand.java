/*
 * Shared steps for commands that import a contributor mapping file named by the fromMappingFile
 * parameter. The steps are: check that the file exists, delete every existing URI mapping, clear
 * contributor synchronization timestamps, then parse the file and register each contributor record
 * line as a URI mapping. Subclasses call the protected methods in whatever order they need. The
 * startTime field is set only when a removal step begins, so the duration reported after importing
 * counts from the last removal step run, or from zero if none ran. Every line is parsed into a map
 * before any mapping is written, so one malformed line means nothing is registered.
 */
package com.ibm.team.repotools.commands.local.internal;

import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.IContributorRecord;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.service.IChangeEventService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.common.utils.UTF8InputStream;
import com.ibm.team.repository.service.compatibility.resolution.IURIMappingService;
import com.ibm.team.repository.service.compatibility.util.sync.SynchronizerTimestampUtil;
import com.ibm.team.repotools.commands.local.LocalRepositoryCommand;
import com.ibm.team.repotools.commands.local.internal.nls.Messages;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class AbstractImportUserMappingCommand extends LocalRepositoryCommand {

    public static final String FROM_MAPPING_FILE_ARGUMENT = "fromMappingFile";
    /**
     * Change event category whose stored timestamps removeContributorSyncTimestamp clears, passed
     * as-is to SynchronizerTimestampUtil.clearAllTimestamps.
     */
    public static final String TIMESTAMP_CHANGE_EVENT_CATEGORY = "com.ibm.team.repository.service.internal.ContributorSynchronizer.contributor_synchronization";
    
    /**
     * A valid line has the form type:<Type>=<url>=<itemId>,<stateId>; these constants are the key
     * and values of the first part and the three separators, each used as a split pattern.
     */
    private static final String ITEM_TYPE = "type";
    private static final String CONTRIBUTOR_RECORD_TYPE = "ContributorRecord";
    private static final String CONTRIBUTOR_DETAILS_TYPE = "ContributorDetails";
    private static final String DELIMITER_EQUALS = "=";
    private static final String DELIMITER_COMMA = ",";
    private static final String DELIMITER_COLON = ":";

    private static final String NLS_ERROR_CLOSING_INPUT_STREAM = "ImportApplicationDataCommand.ErrorClosingInputStream";
    private static final String NLS_MAPPING_FILE_DOES_NOT_EXIST = "ImportApplicationDataCommand.MappingFileDoesNotExist";
    private static final String NLS_ERROR_READING_MAPPING_FILE = "ImportApplicationDataCommand.ErrorReadingMappingFile";

    /**
     * Shared timer in milliseconds; the removal log helpers overwrite it, and the completion and
     * import messages subtract it from the current time.
     */
    protected long startTime = 0;

    /**
     * Only checks that the path exists; the reader opened later reports the same "does not exist"
     * message if opening still fails.
     */
    protected boolean validateUserMappingFile() {

        String mappingFileName = getMappingFile();
        File mappingFile = new File(mappingFileName);
        boolean fileExists = mappingFile.exists();

        if (!fileExists) {
            logMappingFileDoesNotExists(mappingFileName);
            return false;
        }

        return true;
    }

    private void logMappingFileDoesNotExists(String mappingFileName) {
        String pattern = Messages.getString(NLS_MAPPING_FILE_DOES_NOT_EXIST);
        String message = NLS.bind(pattern, mappingFileName);
        logError(message);
    }

    /**
     * The completion message is logged after the catch, so it is written whether or not
     * deleteAllMappings succeeded.
     */
    protected void removeOldUserMapping() {
        logRemovingOldMapping();

        // Delete all mappings.
        try {
            IURIMappingService uriMappingService = getURIMappingService();
            uriMappingService.deleteAllMappings();
        } catch (TeamRepositoryException e) {
            logErrorRemovingOldMapping(e);
        }

        logRemovedOldMapping();
    }

    private void logRemovingOldMapping() {
        startTime = System.currentTimeMillis();

        String message = Messages.getString("ImportApplicationDataCommand.RemovingOldMappingData");
        logInfo(message);
    }

    private void logRemovedOldMapping() {
        long duration = System.currentTimeMillis() - startTime;
        String pattern = Messages.getString("ImportApplicationDataCommand.RemovedOldMappingData");
        String message = NLS.bind(pattern, duration);
        logExtraInfo(message);
        logExtraInfo("");
    }

    private void logErrorRemovingOldMapping(Throwable throwable) {
        String message = Messages.getString("ImportApplicationDataCommand.ErrorRemovingOldMappingData");
        logError(message, throwable);
    }

    /**
     * Unlike removeOldUserMapping, the completion message here is logged only when clearing
     * succeeds; a failure logs just the error.
     */
    protected void removeContributorSyncTimestamp() {
        logRemovingContributorSyncData();
        try {
            SynchronizerTimestampUtil.ITimestampSynchronizerHelper helper = getHelper();
            SynchronizerTimestampUtil timestampUtil = new SynchronizerTimestampUtil();
            timestampUtil.clearAllTimestamps(TIMESTAMP_CHANGE_EVENT_CATEGORY, helper);
            logRemovedContributorSyncData();
        } catch (TeamRepositoryException e) {
            logErrorRemovingContributorSyncData(e);
        }
    }

    private void logRemovingContributorSyncData() {
        startTime = System.currentTimeMillis();

        String message = Messages.getString("ImportApplicationDataCommand.RemovingContributorSyncData");
        logInfo(message);
    }

    private void logRemovedContributorSyncData() {
        long duration = System.currentTimeMillis() - startTime;
        String pattern = Messages.getString("ImportApplicationDataCommand.RemovedContributorSyncData");
        String message = NLS.bind(pattern, duration);
        logExtraInfo(message);
        logExtraInfo("");
    }

    private void logErrorRemovingContributorSyncData(Throwable throwable) {
        String message = Messages.getString("ImportApplicationDataCommand.ErrorRemovingContributorSyncData");
        logError(message, throwable);
    }

    private IURIMappingService getURIMappingService() {
        return getService(IURIMappingService.class);
    }

    private SynchronizerTimestampUtil.ITimestampSynchronizerHelper getHelper() {
        // Adapter that lets SynchronizerTimestampUtil find and delete change events through the
        // change event service; saving an event throws UnsupportedOperationException.
        return new SynchronizerTimestampUtil.ITimestampSynchronizerHelper() {
            @Override
            public void saveChangeEvent(IChangeEvent event) throws TeamRepositoryException {
                throw new UnsupportedOperationException();
            }

            @Override
            public List<IChangeEvent> findChangeEventsByQuery(List<String> categories, int maxResults) throws TeamRepositoryException {
                // Queries by the given categories and result limit, leaving the other query
                // arguments null.
                return getChangeEventService().findByQuery(categories, null, null, null, true, null, null, maxResults);
            }

            @Override
            public void deleteChangeEvent(IChangeEvent event) throws TeamRepositoryException {
                getChangeEventService().delete(event);
            }
        };
    }

    private IChangeEventService getChangeEventService() {
        return getService(IChangeEventService.class);
    }

    /**
     * Returns false without touching the mapping service when the file cannot be opened, read or
     * parsed; returns true once registration has been attempted, even if individual mappings
     * failed and were only logged.
     */
    protected boolean storeContributorRecordMapping() {
        logReadingMappingInfo();

        // Keyed by URL, so when two record lines share a URL the later line's item and state IDs
        // replace the earlier ones.
        Map<String, String[]> contributorRecordMapping = new HashMap<String, String[]>(75);
        boolean mappingPopulated = populateMappingFromFile(contributorRecordMapping);

        if (!mappingPopulated) {
            return false;
        }

        // store new mapping
        IURIMappingService uriMappingService = getService(IURIMappingService.class);

        logImportingContributorRecordMapping();
        updateContributorRecordMapping(uriMappingService, contributorRecordMapping);
        logImportedMappingInfo();

        return true;
    }

    private void updateContributorRecordMapping(IURIMappingService uriMappingService, Map<String, String[]> contributorRecordMapping) {
        Set<Map.Entry<String, String[]>> entries = contributorRecordMapping.entrySet();
        for (Map.Entry<String, String[]> entry : entries) {
            String contributorRecordURL = entry.getKey();
            String[] contributorRecordInfo = entry.getValue();
            String itemId = contributorRecordInfo[0];
            // The state ID read from the file is what gets registered as the mapping's eTag.
            String eTag = contributorRecordInfo[1];
            IItemHandle handle = createContributorRecordHandle(itemId);
            doUpdateMapping(uriMappingService, contributorRecordURL, handle, eTag);
        }
    }

    private IItemHandle createContributorRecordHandle(String itemId) {
        // Builds a contributor record handle from the item ID alone, with a null state ID.
        IItemHandle handle = IContributorRecord.ITEM_TYPE.createItemHandle(UUID.valueOf(itemId), null);
        return handle;
    }

    /**
     * A failure for one URL is logged with that URL and swallowed, so
     * updateContributorRecordMapping goes on with the remaining entries.
     */
    private void doUpdateMapping(IURIMappingService uriMappingService, String url, IItemHandle itemHandle, String eTag) {
        try {
            uriMappingService.registerOrUpdateMapping(url, itemHandle, eTag);
        } catch (TeamRepositoryException e) {
            String pattern = Messages.getString("ImportApplicationDataCommand.ErrorImportingMappingInformation");
            String message = NLS.bind(pattern, url);
            logError(message);
        }
    }

    private void logReadingMappingInfo() {
        String message = Messages.getString("ImportApplicationDataCommand.ReadingMappingInformation");
        logInfo(message);
    }

    private void logImportingContributorRecordMapping() {
        String message = Messages.getString("ImportApplicationDataCommand.ImportingContributorRecordMappingInformation");
        logInfo(message);
    }

    private void logImportedMappingInfo() {
        long duration = System.currentTimeMillis() - startTime;
        String pattern = Messages.getString("ImportApplicationDataCommand.ImportedContributorMappingInformation");
        String message = NLS.bind(pattern, duration);
        logExtraInfo(message);
    }

    /**
     * Reads the file line by line and stops at the first line doPopulateMapping rejects, logging
     * that the remaining entries were not imported. The finally block closes the reader on every
     * return path once it has been opened.
     */
    private boolean populateMappingFromFile(Map<String, String[]> contributorRecordMapping) {
        BufferedReader mappingFileReader = createMappingFileReader();

        if (mappingFileReader == null) {
            return false;
        }

        String mappingFile = getMappingFile();
        try {
            String mappingInfo;
            // A blank line splits into a single empty token, so it fails the three-part check and
            // ends the import like any other malformed line.
            while ((mappingInfo = mappingFileReader.readLine()) != null) {
                boolean addedMappingSuccessfully = doPopulateMapping(mappingInfo, contributorRecordMapping);
                if (!addedMappingSuccessfully) {
                    String message = Messages.getString("ImportApplicationDataCommand.RemainingEntriesNotImported");
                    logError(message);
                    return false;
                }
            }
            return true;
        } catch (IOException e) {
            logErrorReadingMappingInfo(mappingFile, e);
            return false;
        } finally {
            closeReader(mappingFileReader, mappingFile);
        }

    }

    private String getMappingFile() {
        return getParameter(FROM_MAPPING_FILE_ARGUMENT);
    }

    private BufferedReader createMappingFileReader() {
        String mappingFileName = getMappingFile();
        try {
            // Opens the path fresh rather than relying on validateUserMappingFile; failure to open
            // is reported as the file not existing and yields null.
            FileInputStream fileInputStream = new FileInputStream(getMappingFile());
            // The file is decoded as UTF-8.
            BufferedReader bufferedReader = UTF8InputStream.getUTF8BufferedReader(fileInputStream);
            return bufferedReader;
        } catch (FileNotFoundException e) {
            logMappingFileDoesNotExists(mappingFileName);
            return null;
        }
    }

    /**
     * Example: "type:ContributorRecord=u1=i1,s1" splits on "=" into "type:ContributorRecord", "u1"
     * and "i1,s1"; the last part splits on "," into "i1" and "s1", and u1 maps to {i1, s1}.
     * Because split drops trailing empty strings, "type:ContributorRecord=u1=" yields only two
     * tokens and is rejected. A URL containing "=" produces more than three tokens and is rejected
     * as well.
     */
    private boolean doPopulateMapping(String mappingInfo, Map<String, String[]> contributorRecordMapping) {

        String[] tokens = mappingInfo.split(DELIMITER_EQUALS);

        if (!(tokens.length == 3)) {
            logInvalidContributorMapping(mappingInfo);
            return false;
        }

        String typeInfo = tokens[0];
        String mappingType = getMappingType(typeInfo);

        // A null type means the first part was not exactly two colon-separated pieces or did not
        // start with "type".
        if (mappingType == null) {
            logInvalidContributorMapping(mappingInfo);
            return false;
        }

        String url = tokens[1];
        String[] contributorMappingInfoTokens = tokens[2].split(DELIMITER_COMMA);

        if (!(contributorMappingInfoTokens.length == 2)) {
            logInvalidContributorMapping(mappingInfo);
            return false;
        }

        String itemId = contributorMappingInfoTokens[0];
        String stateId = contributorMappingInfoTokens[1];

        // A type other than ContributorRecord or ContributorDetails passes getMappingType but is
        // rejected here, which also stops the import.
        if (mappingType.equals(CONTRIBUTOR_RECORD_TYPE)) {
            contributorRecordMapping.put(url, new String[] { itemId, stateId });
        } else if (mappingType.equals(CONTRIBUTOR_DETAILS_TYPE)) {
            // contributor details entries are accepted but not imported
            return true;
        } else {
            logInvalidContributorMapping(mappingInfo);
            return false;
        }

        return true;
    }

    private void logInvalidContributorMapping(String mappingInfo) {
        String pattern = Messages.getString("ImportApplicationDataCommand.LineContainsInvalidContributorInfo");
        String message = NLS.bind(pattern, mappingInfo);
        logError(message);
    }

    /**
     * Example: "type:ContributorRecord" gives "ContributorRecord"; "kind:ContributorRecord" and
     * "type:A:B" both give null. Any non-empty value after "type:" is returned unchecked, and the
     * caller validates it.
     */
    private String getMappingType(String typeInfo) {
        String[] typeTokens = typeInfo.split(DELIMITER_COLON);

        if (!(typeTokens.length == 2)) {
            return null;
        }

        String typeName = typeTokens[0];
        if (!typeName.equals(ITEM_TYPE)) {
            return null;
        }

        String typeValue = typeTokens[1];
        return typeValue;
    }

    private void logErrorReadingMappingInfo(String mappingFileName, Throwable throwable) {
        String pattern = Messages.getString(NLS_ERROR_READING_MAPPING_FILE);
        String message = NLS.bind(pattern, mappingFileName);
        logError(message, throwable);
    }

    /**
     * A failure to close is logged rather than thrown, so it never replaces the result already
     * chosen in populateMappingFromFile's try or catch block.
     */
    private void closeReader(Reader reader, String fileName) {
        try {
            reader.close();
        } catch (IOException e) {
            String pattern = Messages.getString(NLS_ERROR_CLOSING_INPUT_STREAM);
            String message = NLS.bind(pattern, fileName);
            logError(message, e);
        }
    }

}
