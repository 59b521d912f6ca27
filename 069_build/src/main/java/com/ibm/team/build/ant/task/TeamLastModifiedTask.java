/*
 * Finds a workspace by UUID or name, then writes the last-modified times of the content under the
 * source directory to a properties file, with each time formatted in GMT. When a raw output file
 * is set, it also writes folder-to-baseline UUID pairs to that file. Ant passes in the attributes
 * through the setters. collectAntAttributes lists them for the base class to check, and
 * validateAttribute adds the rule that exactly one of the workspace name or UUID must be given.
 * doExecute then starts FileSystemCore and runs both lookups, and its finally block shuts
 * FileSystemCore down again.
 */
package com.ibm.team.build.ant.task;

import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.icu.util.TimeZone;
import com.ibm.team.build.internal.ant.AntMessages;
import com.ibm.team.build.internal.scm.BuildWorkspaceDescriptor;
import com.ibm.team.build.internal.scm.SourceControlUtility;
import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IWorkspace;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.eclipse.osgi.util.NLS;

/**
 * Ant task to calculate the last modified date needed for a folder
 * <p>
 * The task supports a number of attributes:
 * <ol>
 * <li>{@link TeamLastModifiedTask#WORKSPACE_NAME} (Optional) - The name of the workspace to fetch. Required if the
 * <code>workspaceUUID</code> attribute is left blank.</li>
 * <li>{@link TeamLastModifiedTask#WORKSPACE_UUID} (Optional) - The UUID of the workspace to fetch. Required if the
 * <code>workspaceName</code> attribute is left blank.</li>
 * <li>{@link TeamLastModifiedTask#SOURCE_DIRECTORY} (Required) - The directory to load workspace information from</li>
 * <li>{@link TeamLastModifiedTask#OUTPUT_PROPERTIES_FILE} (Required) - The output properties file to store the results</li>
 * </ol>
 * <p>
 */
public final class TeamLastModifiedTask extends AbstractTeamBuildTask {
    // Task attributes
    public static final String WORKSPACE_NAME = "workspaceName"; //$NON-NLS-1$
    public static final String WORKSPACE_UUID = "workspaceUUID"; //$NON-NLS-1$
    public static final String SOURCE_DIRECTORY = "sourceDirectory"; //$NON-NLS-1$

    public static final String OUTPUT_PROPERTIES_FILE = "outputPropertiesFile"; //$NON-NLS-1$
    /**
     * Declared as not required in collectAntAttributes, so the raw baseline file is written only
     * when this attribute is set.
     */
    public static final String RAW_OUTPUT_PROPERTIES_FILE = "rawOutputPropertiesFile"; //$NON-NLS-1$
    public static final String TIMESTAMP_FORMAT = "timestampFormat"; //$NON-NLS-1$

    // 
    // Task attribute fields
    //
    private String fWorkspaceName = null;
    private String fWorkspaceUUID = null;
    private File fSourceDirectory = null;
    private File fOutputPropertiesFile = null;
    private File fRawOutputPropertiesFile = null;
    /**
     * This default pattern gives twelve digits per timestamp, down to the minute;
     * setTimestampFormat replaces it.
     */
    private String fTimestampFormat = "yyyyMMddHHmm"; //$NON-NLS-1$

    @SuppressWarnings("rawtypes")
    @Override
    protected void collectAntAttributes(List antAttributes) {
        antAttributes.add(new AntAttribute(WORKSPACE_NAME, fWorkspaceName, false));
        antAttributes.add(new UUIDAntAttribute(WORKSPACE_UUID, fWorkspaceUUID, false));
        antAttributes.add(new FileAntAttribute(SOURCE_DIRECTORY, fSourceDirectory, true, true));
        antAttributes.add(new FileAntAttribute(OUTPUT_PROPERTIES_FILE, fOutputPropertiesFile, true, false));
        antAttributes.add(new FileAntAttribute(RAW_OUTPUT_PROPERTIES_FILE, fRawOutputPropertiesFile, false, false));
        antAttributes.add(new AntAttribute(TIMESTAMP_FORMAT, fTimestampFormat, false));
    }

    @Override
    protected void doExecute() throws Exception {
        // Must run before the workspace lookup and the SourceControlUtility calls; it is paired
        // with the shutDown call in the finally block below.
        FileSystemCore.startUp();
        ITeamRepository teamRepository = getTeamRepository();
        BuildWorkspaceDescriptor workspace = new BuildWorkspaceDescriptor(teamRepository, fWorkspaceUUID, fWorkspaceName);
        // Resolves the workspace through the descriptor; validateAttribute has already made sure
        // only one of the UUID or the name is set.
        IWorkspace ws = workspace.getWorkspace(getRepositoryManager(), getProgressMonitor());

        // Log the fetch
        if (isVerbose()) {
            String message = NLS.bind(AntMessages.TeamLastModificationTask_CALCULATING_LAST_MODIFIED, fSourceDirectory.getAbsolutePath());
            log(message);
        }

        try {
            // Each key of the returned map becomes a property key, and each Date becomes that
            // key's formatted value.
            Map<String, Date> lastModifiedTimes = SourceControlUtility.getLastModifiedTimes(teamRepository, fSourceDirectory, ws, getProgressMonitor());
            createPropertiesFile(lastModifiedTimes);

            // The raw file needs a second repository query, so that query runs only when the raw
            // file is wanted.
            if (fRawOutputPropertiesFile != null) {
                Map<IFolderHandle, IBaseline> lastModifiedBaselines = SourceControlUtility.getLastModifiedBaselines(teamRepository, fSourceDirectory, ws, getProgressMonitor());
                createRawPropertiesFile(lastModifiedBaselines);
            }

        } finally {
            FileSystemCore.shutDown();
        }
    }

    @SuppressWarnings({ "unchecked", "rawtypes" }) //Properties.put and Map.get API unchecked
    private void createPropertiesFile(Map<String, Date> lastModifiedTimes) throws IOException {
        Properties properties = new Properties();
        // A new formatter is built on each call from the configured pattern; an invalid pattern
        // makes this constructor throw IllegalArgumentException, before any file is touched.
        SimpleDateFormat format = new SimpleDateFormat(fTimestampFormat);
        // Forcing GMT makes the same timestamp format the same way whatever the build machine's
        // default time zone is.
        format.setTimeZone(TimeZone.getTimeZone("GMT")); //$NON-NLS-1$
        for (String key : lastModifiedTimes.keySet()) {
            Date date = lastModifiedTimes.get(key);
            properties.put(key, format.format(date.getTime()));
        }

        // An existing output file is deleted and written fresh. Missing parent directories are
        // created only in the other branch, which is when the file does not exist yet.
        if (fOutputPropertiesFile.exists()) {
            fOutputPropertiesFile.delete();
        } else {
            File parentDir = fOutputPropertiesFile.getParentFile();
            if (parentDir != null && !parentDir.exists()) {
                // this is the case where the directory does not exist so create it
                parentDir.mkdirs();
            }
        }

        FileOutputStream outputStream = new FileOutputStream(fOutputPropertiesFile);
        try {
            // A null comment means only the timestamp comment line that Properties.store always
            // adds is written ahead of the entries.
            properties.store(outputStream, null);
        } finally {
            try {
                outputStream.close();
            } catch (IOException e) {
                // ignore
            }
        }

    }

    @SuppressWarnings({ "unchecked", "rawtypes" }) //Properties.put and Map.get API unchecked
    private void createRawPropertiesFile(Map<IFolderHandle, IBaseline> lastModifiedBaselines) throws IOException {
        Properties properties = new Properties();
        // Each entry maps a folder's item UUID string to the UUID string of the baseline in which
        // it was last modified.
        for (IFolderHandle key : lastModifiedBaselines.keySet()) {
            IBaselineHandle baselineHandle = (IBaselineHandle) lastModifiedBaselines.get(key);
            properties.put(key.getItemId().getUuidValue(), baselineHandle.getItemId().getUuidValue());
        }

        // Unlike createPropertiesFile, this method does not delete an old file or create parent
        // directories before opening the stream.
        FileOutputStream outputStream = new FileOutputStream(fRawOutputPropertiesFile);
        try {
            properties.store(outputStream, null);
        } finally {
            try {
                outputStream.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    @Override
    protected void validateAttribute(AntAttribute theAttribute) throws IllegalAntAttributeException {
        // The check runs when either workspace attribute is validated. Setting both, or setting
        // neither, fails, and both cases reuse the TeamFetchTask messages with the two attribute
        // names filled in.
        if (isAttribute(theAttribute, WORKSPACE_NAME) || isAttribute(theAttribute, WORKSPACE_UUID)) {
            if (fWorkspaceName != null && fWorkspaceUUID != null) {
                throw new IllegalAntAttributeException(NLS.bind(AntMessages.TeamFetchTask_ILLEGAL_TO_SPECIFY_WORKSPACE_NAME_AND_UUID, new String[] { WORKSPACE_NAME, WORKSPACE_UUID }));
            } else if (fWorkspaceName == null && fWorkspaceUUID == null) {
                throw new IllegalAntAttributeException(NLS.bind(AntMessages.TeamFetchTask_WORKSPACE_REQUIRED, new String[] { WORKSPACE_NAME, WORKSPACE_UUID }));
            }
        }
        // Once the task-specific rules pass, the base class runs its own checks on the attribute.
        super.validateAttribute(theAttribute);
    }

    public void setSourceDirectory(File sourceDirectory) {
        this.fSourceDirectory = sourceDirectory;
    }

    public void setOutputPropertiesFile(File propertiesFile) {
        this.fOutputPropertiesFile = propertiesFile;
    }

    public void setRawOutputPropertiesFile(File propertiesFile) {
        this.fRawOutputPropertiesFile = propertiesFile;
    }

    /**
     * The pattern is not checked here; a bad pattern only fails when createPropertiesFile builds
     * its formatter.
     */
    public void setTimestampFormat(String format) {
        this.fTimestampFormat = format;
    }

    /**
     * Sets the workspace name for the request.
     * 
     * @param workspaceName
     *            The workspace name.
     */
    public void setWorkspaceName(String workspaceName) {
        fWorkspaceName = workspaceName;
    }

    /**
     * Sets the workspace UUID for the request.
     * 
     * @param workspaceUUID
     *            The workspace UUID.
     */
    public void setWorkspaceUUID(String workspaceUUID) {
        fWorkspaceUUID = workspaceUUID;
    }
}
