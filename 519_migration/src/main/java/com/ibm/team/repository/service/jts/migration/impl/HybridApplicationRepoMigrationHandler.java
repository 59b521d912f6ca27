/*
 * Prepares items when a repository is split into a JTS repository and an application repository.
 * On export, OAuth consumer registrations that carry a component id are held back and every other
 * item goes through. On import, validatePreSave rejects any run not flagged as a hybrid import and
 * change events are refused. Each contributor record saved adds one line to a UTF-8 mapping file,
 * linking a record URI to item and state ids. The file is opened on the first mapping, starts with
 * lines for the admin and guest users, and is flushed and closed in postImport.
 */
package com.ibm.team.repository.service.jts.migration.impl;

import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorDetails;
import com.ibm.team.repository.common.IContributorRecord;
import com.ibm.team.repository.common.IContributorRecordHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.ChangeEvent;
import com.ibm.team.repository.common.model.ContributorRecord;
import com.ibm.team.repository.common.model.LicenseAssignment;
import com.ibm.team.repository.common.model.LicenseKey;
import com.ibm.team.repository.common.model.LicenseType;
import com.ibm.team.repository.common.model.OAuthConsumerRegistration;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.jts.migration.IHybridApplicationRepoMigrationHandler;
import com.ibm.team.repository.service.jts.migration.nls.Messages;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IStatus;

public class HybridApplicationRepoMigrationHandler extends AbstractJTSRepositoryMigrationHandler implements
        IHybridApplicationRepoMigrationHandler
{
    private static final String RECORD_URI_SECTION = "contributorRecords"; //$NON-NLS-1$
    private static final String ITEM_TYPE = "type:"; //$NON-NLS-1$
    private static final String CONTRIBUTOR_RECORD_TYPE = "ContributorRecord"; //$NON-NLS-1$
    private static final char SLASH = '/';
    private static final String EQUALS = "="; //$NON-NLS-1$
    private static final String COMMA = ","; //$NON-NLS-1$

    /**
     * Null until the first contributor record mapping opens the file; shared by every mapping
     * write and closed in postImport.
     */
    private BufferedWriter contributorRecordMapping;
    
    protected static Log LOCAL_LOGGER = LogFactory.getLog(HybridApplicationRepoMigrationHandler.class);
    
    /**
     * isCurrent is not consulted, so current and predecessor states get the same answer.
     */
    public boolean shouldExportItem(IItem itemState, boolean isCurrent) throws TeamRepositoryException {
    	if (isOAuthConsumerRegistration(itemState)){
    		OAuthConsumerRegistration consumerRegistration = (OAuthConsumerRegistration) itemState;
    		if (isConsumerPrivate(consumerRegistration)){
    			return false;
    		}
    		return true;
    	}
        return true;
    }
    
    private boolean isConsumerPrivate(OAuthConsumerRegistration consumerRegistration) {
    	// Any non-null component id marks the registration as private here, whatever its value.
    	if(consumerRegistration.getComponentId()!=null)
    		return true;
		return false;
	}

	@Override
    protected void validatePreSave(Map<String, String> migrationParameters)
    {
        if (!isHybridApplicationDataImportedIntoJTS(migrationParameters))
        {
            // You should only be using this when importing hybrid application data into the JTS
            throw new IllegalStateException(
                    "This migration handler must be called while splitting repositories into JTS and application databases"); //$NON-NLS-1$
        }
    }

    @Override
    protected IChangeEvent preSaveChangeEvent(ChangeEvent changeEvent, Map<String, String> migrationParameters) throws TeamRepositoryException
    {
    	// Thrown for every change event whatever its content, so an import archive that still
    	// holds change events stops here.
    	throw new IllegalArgumentException("This migration handler is called while splitting repositories into JTS and application database. Change Events must not be present in the tar file imported into the JTS");
    }

    @Override
    protected void addMappingForContributorRecord(IContributorRecord newContributorRecordToSave,
            Map<String, String> migrationParameters) throws TeamRepositoryException
    {
        // The new record's URI is built from its own item id, and its line carries that item id
        // and its state id.
        initializeMappingFileIfNecessary(migrationParameters);
        String uri = constructURIForContributorRecord(newContributorRecordToSave);
        String itemId = newContributorRecordToSave.getItemId().getUuidValue();
        String stateId = newContributorRecordToSave.getStateId().getUuidValue();
        doAddMapping(CONTRIBUTOR_RECORD_TYPE, uri, itemId, stateId);
    }

    @Override
    protected void addMappingForExistingContributorRecord(IContributorRecordHandle contribRecordInDB,
            IContributorRecord newContributorRecordToSave, Map<String, String> migrationParameters)
            throws TeamRepositoryException
    {
        initializeMappingFileIfNecessary(migrationParameters);
        // The URI comes from the record already in the database, but the ids come from the new
        // record. For example, a database item X and a new item Y give a line whose URI ends in
        // contributorRecords/X but whose ids are Y and Y's state.
        String uri = constructURIForContributorRecord(contribRecordInDB);
        String itemId = newContributorRecordToSave.getItemId().getUuidValue();
        String stateId = newContributorRecordToSave.getStateId().getUuidValue();
        doAddMapping(CONTRIBUTOR_RECORD_TYPE, uri, itemId, stateId);
    }

    private void initializeMappingFileIfNecessary(Map<String, String> migrationParameters) throws TeamRepositoryException
    {
        try
        {
            // Only the first call opens the file. FileOutputStream truncates any file already at
            // that path, and the admin and guest lines are written before the caller's own line.
            if (contributorRecordMapping == null)
            {
                File mappingFile = new File(getMappingFileName(migrationParameters));
                OutputStream fileOutputStream = new FileOutputStream(mappingFile);
                Writer outputStreamWriter = new OutputStreamWriter(fileOutputStream, "UTF-8"); //$NON-NLS-1$
                contributorRecordMapping = new BufferedWriter(outputStreamWriter);
                addMappingForAdminUser();
                addMappingForGuestUser();
            }
        }
        catch (FileNotFoundException e1)
        {
            throw new TeamRepositoryException(e1);
        }
        catch (UnsupportedEncodingException e2)
        {
            throw new TeamRepositoryException(e2);
        }
    }

    private String getMappingFileName(Map<String, String> migrationParameters)
    {
        // The path comes from the mappingFile migration parameter; a missing entry gives null
        // here.
        String mappingFileName = migrationParameters.get("mappingFile"); //$NON-NLS-1$
        return mappingFileName;
    }

    private void addMappingForAdminUser()
    {
        addMappingForUser("ADMIN", ContributorRecord.ADMIN_UUID.getUuidValue(), //$NON-NLS-1$
                ContributorRecord.ADMIN_CURRENT_STATE_UUID.getUuidValue());
    }

    private void addMappingForGuestUser()
    {
        addMappingForUser("GUEST", ContributorRecord.GUEST_UUID.getUuidValue(), //$NON-NLS-1$
                ContributorRecord.GUEST_CURRENT_STATE_UUID.getUuidValue());
    }

    private void addMappingForUser(String userId, String itemId, String stateId)
    {
        try
        {
            // Failures for the built-in users are logged instead of thrown, so the import goes on
            // without those lines.
            String uri = constructURIForArtifact(RECORD_URI_SECTION, itemId);
            doAddMapping(CONTRIBUTOR_RECORD_TYPE, uri, itemId, stateId);
        }
        catch (TeamRepositoryException e)
        {
            logErrorWritingMappingInfoForUser(userId, e);
        }
    }

    private void doAddMapping(String type, String uri, String itemId, String stateId) throws TeamRepositoryException
    {
        String mappingValue = constructMappingValue(type, uri, itemId, stateId);
        try
        {
			// Each mapping is written on its own line, and an IOException is rethrown as
			// TeamRepositoryException.
			contributorRecordMapping.write(mappingValue);
			contributorRecordMapping.newLine();
		} catch (IOException e) {
            throw new TeamRepositoryException(
                    "Error writing mapping information", e); //$NON-NLS-1$
		}
    }

    private String constructMappingValue(String type, String uri, String itemId, String stateId)
    {
        // Builds type:<type>=<uri>=<itemId>,<stateId>; for a record it reads
        // type:ContributorRecord=<uri>=<itemId>,<stateId>.
        StringBuilder mapping = new StringBuilder(100);
        mapping.append(ITEM_TYPE);
        mapping.append(type);
        mapping.append(EQUALS);
        mapping.append(uri);
        mapping.append(EQUALS);
        mapping.append(itemId);
        mapping.append(COMMA);
        mapping.append(stateId);
        return mapping.toString();
    }

    private void logErrorWritingMappingInfoForUser(String userId, Throwable throwable)
    {
        // The message pattern is looked up by key and its placeholder is filled with the user id;
        // the error goes to getLog(), not LOCAL_LOGGER.
        String pattern = Messages.getServerString("RepositoryMigrationHandlerMToM.ErrorWritingMappingInformationForUser"); //$NON-NLS-1$
        String message = NLS.bind(pattern, userId);
        getLog().error(message, throwable);
    }

    private String constructURIForContributorRecord(IContributorRecordHandle contributorRecord)
    {
        String itemId = contributorRecord.getItemId().getUuidValue();
        return constructURIForArtifact(RECORD_URI_SECTION, itemId);
    }

    private String constructURIForArtifact(String type, String itemId)
    {
        StringBuilder builder = new StringBuilder(200);
        // The section is appended straight after the server URI with no separator, then a slash
        // and the item id; server URI S gives S followed by contributorRecords/ and the item id.
        builder.append(getServerDescriptionService().getJazzTeamServerURI());
        builder.append(type);
        builder.append(SLASH);
        builder.append(itemId);
        return builder.toString();
    }

    @Override
    public IStatus postImport(Map<String, String> migrationParameters) throws TeamRepositoryException
    {
        try {
            // Closing is skipped when no contributor record was mapped, because the file was never
            // opened. A failure to flush or close is logged without the exception, and the
            // superclass postImport still runs.
            if (contributorRecordMapping != null)
            {
                contributorRecordMapping.flush();
                contributorRecordMapping.close();
            }
        } catch (IOException e) {
            LOCAL_LOGGER.error("Error closing mapping file"); //$NON-NLS-1$
        }
        return super.postImport(migrationParameters);
    }
    
    @Override
    protected boolean isLicenseType(IItem item){
    	// These overrides compare the item type directly with each model's ITEM_TYPE constant.
    	return item.getItemType().equals(LicenseType.ITEM_TYPE); 
    }
    
    @Override
    protected boolean isLicenseAssignment(IItem item){
    	return item.getItemType().equals(LicenseAssignment.ITEM_TYPE); 
    }
    
    @Override
    protected boolean isLicenseKey(IItem item){
    	return item.getItemType().equals(LicenseKey.ITEM_TYPE); 
    }
    
    @Override
    protected boolean isContributor(IItem item){
    	// IContributor and IContributorRecord are separate item types, so a contributor does not
    	// count as a contributor record here.
    	return item.getItemType().equals(IContributor.ITEM_TYPE); 
    }

    @Override
    protected boolean isContributorDetails(IItem item){
    	return item.getItemType().equals(IContributorDetails.ITEM_TYPE); 
    }
    
    @Override
    protected boolean isContributorRecord(IItem item){
    	return item.getItemType().equals(IContributorRecord.ITEM_TYPE); 
    }
    
    protected final boolean isHybridApplicationDataImportedIntoJTS(Map<String, String> migrationParameters)
    {
        String isHybridApplicationDataImportedIntoJTSArg = migrationParameters
                .get("hybridApplicationDataImportedIntoJTS"); //$NON-NLS-1$
        // Boolean.parseBoolean yields true only for a case-insensitive true, so a missing or
        // misspelled parameter gives false and validatePreSave throws.
        boolean isHybridApplicationDataImportedIntoJTS = Boolean.parseBoolean(isHybridApplicationDataImportedIntoJTSArg);
        return isHybridApplicationDataImportedIntoJTS;
    }

    private IServerDescriptionService getServerDescriptionService()
    {
        // Supplies the Jazz Team Server URI that begins every mapping URI.
        return getService(IServerDescriptionService.class);
    }
}
