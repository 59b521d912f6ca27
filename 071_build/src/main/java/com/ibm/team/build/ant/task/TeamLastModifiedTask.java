/*
 * Writes a properties file that maps each path under a local source directory to the time it was
 * last modified in a repository workspace. It can also write a second file that maps folder item
 * IDs to baseline item IDs. Ant fills the fields through the setters, and validateAttribute
 * requires exactly one of the workspace name or workspace UUID. doExecute starts the file system
 * client, resolves the workspace, asks SourceControlUtility for the data and writes the file or
 * files. It shuts the client down in a finally block around the query and write steps.
 */
package com.ibm.team.build.ant.task;

import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.icu.util.TimeZone;
import com.ibm.team.build.common.TeamBuildException;
import com.ibm.team.build.internal.ant.AntMessages;
import com.ibm.team.build.internal.scm.SourceControlUtility;
import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.tools.ant.BuildException;
import org.eclipse.osgi.util.NLS;

/**
 * <p>Task for generating a properties file with the last modified date/time for each path
 * under a local directory, as known to the given repository workspace.
 */
public final class TeamLastModifiedTask extends AbstractTeamBuildTask {
    /**
     * These names are the Ant attribute names; collectAntAttributes registers each one and
     * validateAttribute matches on them through isAttribute.
     */
    public static final String WORKSPACE_NAME = "workspaceName";
    public static final String WORKSPACE_UUID = "workspaceUUID";
    public static final String SOURCE_DIRECTORY = "sourceDirectory";
    public static final String OUTPUT_PROPERTIES_FILE = "outputPropertiesFile";
    public static final String RAW_OUTPUT_PROPERTIES_FILE = "rawOutputPropertiesFile";
    public static final String TIMESTAMP_FORMAT = "timestampFormat";
    // Attributes
    private String fWorkspaceName = null;
    private String fWorkspaceUUID = null;
    private File fSourceDirectory = null;
    private File fOutputPropertiesFile = null;
    private File fRawOutputPropertiesFile = null;
    /**
     * The default pattern gives a twelve-digit value at minute resolution with no separators, so
     * seconds are dropped from the output.
     */
    private String fTimestampFormat = "yyyyMMddHHmm"; //$NON-NLS-1$
    
    @Override
    protected void collectAntAttributes(List antAttributes) {
        // Both workspace attributes are passed false here because whether one of them is needed
        // depends on the other, which validateAttribute checks as a pair.
        antAttributes.add(new AntAttribute(WORKSPACE_NAME, fWorkspaceName, false));
        antAttributes.add(new UUIDAntAttribute(WORKSPACE_UUID, fWorkspaceUUID, false));
        antAttributes.add(new FileAntAttribute(SOURCE_DIRECTORY, fSourceDirectory, true, true));
        antAttributes.add(new FileAntAttribute(OUTPUT_PROPERTIES_FILE, fOutputPropertiesFile, true, false));
        antAttributes.add(new FileAntAttribute(RAW_OUTPUT_PROPERTIES_FILE, fRawOutputPropertiesFile, false, false));
        antAttributes.add(new AntAttribute(TIMESTAMP_FORMAT, fTimestampFormat, false));
    }

    @Override
    protected void doExecute() throws Exception {
        // The file system client is started before any repository or workspace work, and the
        // finally block below shuts it down again.
        FileSystemCore.startUp();
        ITeamRepository teamRepository = getTeamRepository();
        IWorkspace workspace = getWorkspace(teamRepository);
        if (isVerbose()) {
            // This dereferences fSourceDirectory, so it relies on the attribute checks having
            // rejected a missing sourceDirectory first.
            final String message = NLS.bind(AntMessages.TeamLastModificationTask_CALCULATING_LAST_MODIFIED, fSourceDirectory.getAbsolutePath());
            log(message);
        }
        try {
            // The map holds one entry per path, keyed by path string, and createPropertiesFile
            // turns each Date into formatted text.
            Map<String, Date> lastModifiedTimes = SourceControlUtility.getLastModifiedTimes(teamRepository, fSourceDirectory, workspace, getProgressMonitor());
            createPropertiesFile(lastModifiedTimes);
            if (fRawOutputPropertiesFile != null) {
                // The second repository query over the same directory runs only when a raw output
                // file was named, so builds without it avoid the extra work.
                Map<IFolderHandle, IBaseline> lastModifiedBaselines = SourceControlUtility.getLastModifiedBaselines(teamRepository, fSourceDirectory, workspace, getProgressMonitor());
                createRawPropertiesFile(lastModifiedBaselines);
            }
        } finally {
            FileSystemCore.shutDown();
        }
    }

    /*
     * Converts the <path, lastModifiedTimeStamp> map into standard java.util.Properties,
     * formatted in GMT, and writes them to the output properties file.
     */
    private void createPropertiesFile(Map<String, Date> lastModifiedTimes) throws IOException {
        final Properties props = new Properties();
        // An invalid timestampFormat pattern fails only here, after the repository query has
        // already run.
        SimpleDateFormat format = new SimpleDateFormat(fTimestampFormat);
        // Times are rendered in GMT, so the same workspace state produces the same file on
        // machines set to different time zones.
        format.setTimeZone(TimeZone.getTimeZone("GMT")); //$NON-NLS-1$
        for (Iterator iter = lastModifiedTimes.keySet().iterator(); iter.hasNext();) {
            String path = (String)iter.next();
            Date date = lastModifiedTimes.get(path);
            // The value is the formatted millisecond time. A null Date in the map would end the
            // loop with a NullPointerException before anything is written.
            props.put(path, format.format(date.getTime()));
        }
        // Any existing output file is overwritten. The stream is closed in finally even if store
        // throws, and a null comment makes store write only its own date header line.
        final FileOutputStream out = new FileOutputStream(fOutputPropertiesFile);
        try {
            props.store(out, null);
        } finally {
            out.close();
        }
    }
    

    /**
     * Produces a properties file listing the folders and their last modified baselines.
     * The keys are UUIDs of <code>IFolderHandle</code> while the values are the UUIDs of
     * the baselines.
     * 
     * @param lastModifiedBaselines
     * @throws IOException
     */
    private void createRawPropertiesFile(Map<IFolderHandle, IBaseline> lastModifiedBaselines) throws IOException {
        final Properties props = new Properties();
        for (IFolderHandle folder : lastModifiedBaselines.keySet()) {
            // Each value from the map is read through its baseline handle so that only its item ID
            // is needed. The file therefore contains UUID strings on both sides.
            IBaselineHandle loadedBaseline = (IBaselineHandle) lastModifiedBaselines.get(folder);
            // A folder appears at most once because keys come from the map's key set, so no
            // property is replaced.
            props.put(folder.getItemId().getUuidValue(), loadedBaseline.getItemId().getUuidValue());
        }
        final FileOutputStream out = new FileOutputStream(fRawOutputPropertiesFile);
        try {
            props.store(out, null);
        } finally {
            out.close();
        }
    }


    @Override
    protected void validateAttribute(AntAttribute theAttribute) throws IllegalAntAttributeException {
        // Check the attributes which need to be validated together
        if (isAttribute(theAttribute, WORKSPACE_NAME) || 
            isAttribute(theAttribute, WORKSPACE_UUID)) {
            // The pair is checked whichever of the two attributes is being validated. Supplying
            // both, or neither, is rejected before any other validation runs.
            if ((fWorkspaceName != null) && (fWorkspaceUUID != null)) {
                throw new IllegalAntAttributeException(NLS.bind(AntMessages.TeamFetchTask_ILLEGAL_TO_SPECIFY_WORKSPACE_NAME_AND_UUID, new String[] {WORKSPACE_NAME, WORKSPACE_UUID}));
            } else if ((fWorkspaceName == null) && (fWorkspaceUUID == null)) {
                throw new IllegalAntAttributeException(NLS.bind(AntMessages.TeamFetchTask_WORKSPACE_REQUIRED, new String[] {WORKSPACE_NAME, WORKSPACE_UUID}));
            }
        }

        // Now let the super class do its thing.
        super.validateAttribute(theAttribute);
    }

    
    /**
     * The backing attribute for the <code>sourceDirectory</code> attribute.
     */
    public void setSourceDirectory(File sourceDirectory) {
        fSourceDirectory = sourceDirectory;
    }
    /**
     * The backing attribute for the <code>outputPropertiesFile</code> attribute.
     */
    public void setOutputPropertiesFile(File propertyFile) {
        fOutputPropertiesFile = propertyFile;
    }
    /**
     * The backing attribute for the <code>rawOutputPropertiesFile</code> attribute.
     */
    public void setRawOutputPropertiesFile(File propertyFile) {
        fRawOutputPropertiesFile = propertyFile;
    }
    /**
     * The backing attribute for the <code>timestampFormat</code> attribute.
     */
    public void setTimestampFormat(String format) {
        fTimestampFormat = format;
    }
    /**
     * The backing attribute for the <code>workspaceName</code> attribute
     * @param workspaceName
     */
    public void setWorkspaceName(String workspaceName) {
        fWorkspaceName = workspaceName;
    }

    /**
     * The backing attribute for the <code>workspaceUUID</code> attribute
     * @param workspaceUUID
     */
    public void setWorkspaceUUID(String workspaceUUID) {
        fWorkspaceUUID = workspaceUUID;
    }

    /**
     * The UUID is used if given; otherwise the name is used. The method returns null only when
     * both are unset, which validateAttribute already rejects.
     */
    private IWorkspace getWorkspace(ITeamRepository teamRepository) throws TeamRepositoryException {
        IWorkspace workspace = null;
        
        UUID workspaceUuid = null;
        if (fWorkspaceUUID != null) {
	        try {
	            // Malformed UUID text becomes a TeamBuildException that names the bad value,
	            // instead of a bare IllegalArgumentException.
	            workspaceUuid = UUID.valueOf(fWorkspaceUUID);
	        } catch (IllegalArgumentException exception) {
	            throw new TeamBuildException(NLS.bind(AntMessages.TeamFetchTask_INVALID_UUID, fWorkspaceUUID), exception);
	        }
	        
	        IItem item = null;
	        // A handle is built from the UUID alone and then fully fetched, so the item's real
	        // type is known only after the fetch.
	        IWorkspaceHandle workspaceHandle = 
	            (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(workspaceUuid, null);
	        try {
	            item = getTeamRepository().itemManager().fetchCompleteItem(workspaceHandle, 1, getProgressMonitor());
	        } catch (ItemNotFoundException exception) {
	            throw new TeamBuildException(NLS.bind(AntMessages.TeamFetchTask_MISSING_WORKSPACE, fWorkspaceUUID), exception);
	        }
	        // A UUID of some other item kind is reported with that item's type name, which keeps
	        // the cast below from failing with a ClassCastException.
	        if (!(item instanceof IWorkspace)) 
	            throw new TeamBuildException(NLS.bind(AntMessages.TeamFetchTask_WRONG_TYPE, fWorkspaceUUID, item.getItemType().getName()));
	        
	        workspace = (IWorkspace) item;
        } else if (fWorkspaceName != null) {
            // A name lookup that finds no workspace returns null here, which is turned into an Ant
            // BuildException naming the workspace.
            workspace = SourceControlUtility.getWorkspace(teamRepository, fWorkspaceName);
            if (workspace == null) {
                throw new BuildException(NLS.bind(AntMessages.TeamAcceptTask_COULD_NOT_FIND_WORKSPACE, fWorkspaceName));
            }
        }
        
        return workspace;
    }
}
