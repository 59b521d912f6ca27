package com.ibm.team.repository.service.vvc;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;

import java.io.IOException;

public interface IVvcToLocalVersioningMigrationService extends ITeamModelledRestService{

	/**
	 * Fixed names of the CSV files for change set and cross-space configuration mappings.
	 */
	public static final String changesetMappingsFileName = "ChangesetMappings.csv";
	public static final String configurationMappingsFileName = "CrossSpaceConfigurationMappings.csv";
    
    void importAndMigrateVvcExportFiles(ILocalConfigurationManagementService m, IClientInformationMapper infoMapper,
    		String erxPath, String infoSpecsPath) throws TeamRepositoryException, IOException;
    /**
     * Takes the same arguments as importAndMigrateVvcExportFiles.
     */
    void importAndMigrateVvcExportFilesWithoutClearingVersionTables(ILocalConfigurationManagementService m,
    		IClientInformationMapper infoMapper, String erxPath, String infoSpecsPath) throws TeamRepositoryException, IOException;
	
    /**
     * Lookups supplied by the caller. Both may return null for unknown input, so code using them
     * must handle null.
     */
    public static interface IClientInformationMapper {
        
        //Given URI of a default resource, get the corresponding storageURI, returns null if unknown 
        String getStorageUri(String defaultUri);
        
        //Given a contextUri and ItemUri, get the corresponding UUID, returns null if unknown
        UUID getComponentContextUuid(String context, String ItemUri);
    }
    
}
