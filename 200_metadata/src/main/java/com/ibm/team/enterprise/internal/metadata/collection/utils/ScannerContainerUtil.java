/*
 * Builds one map from file extension to scanner container, cached after the first call, out of two
 * language definition services, and looks up a container by id in whichever service suits the id's
 * format. Ids that parse as repository UUIDs go to the first service; all others go to the second.
 */
package com.ibm.team.enterprise.internal.metadata.collection.utils;

import com.ibm.team.enterprise.internal.metadata.collection.helper.Messages;
import com.ibm.team.enterprise.internal.metadata.collection.service.MetadataCollectionService;
import com.ibm.team.enterprise.langdef.common.IScannerContainer;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.teamz.langdef.common.ILanguageDefinitionService;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ScannerContainerUtil {
    /**
     * Null until the first createFileExtensionMap call, which builds it; later calls return it
     * without querying the services again.
     */
    private Map<String, IScannerContainer> fileExtensionMap;
    private ILanguageDefinitionService teamzLangDefService;
    private com.ibm.team.enterprise.langdef.common.ILanguageDefinitionService teampLangDefService;
    
    /**
     * Entries are logged under the MetadataCollectionService category rather than this class.
     */
    public static Log logger = LogFactory.getLog(MetadataCollectionService.class);

    public ScannerContainerUtil(ILanguageDefinitionService teamzLangDefService, 
        com.ibm.team.enterprise.langdef.common.ILanguageDefinitionService teampLangDefService){

        this.teamzLangDefService = teamzLangDefService;
        this.teampLangDefService = teampLangDefService;
    }

    /**
     * Merges the file extension maps of both language definition services; an extension
     * defined by both is dropped and logged as an error.
     */
    public Map<String, IScannerContainer> createFileExtensionMap() throws TeamRepositoryException {

        if (fileExtensionMap == null) {
            Map<String, IScannerContainer> emfMap = teamzLangDefService.createFileExtensionMap();
            Map<String, IScannerContainer> jfsMap = teampLangDefService.createFileExtensionMap();

            fileExtensionMap = new HashMap<>();

            Iterator<Map.Entry<String, IScannerContainer>> entries = emfMap.entrySet().iterator();
            while(entries.hasNext()){
                Map.Entry<String, IScannerContainer> entry = entries.next();
                if(fileExtensionMap.containsKey(entry.getKey())){
                    fileExtensionMap.remove(entry.getKey());
                    logger.error(NLS.bind(Messages.getCommonString("ScannerContainerUtil.0"), entry.getKey()));
                }
                else fileExtensionMap.put(entry.getKey(), entry.getValue()); 
            }

            entries = jfsMap.entrySet().iterator();
            while(entries.hasNext()){
                Map.Entry<String, IScannerContainer> entry = entries.next();
                // An extension already added from the first service is removed rather than
                // overwritten, so neither container wins; if both services map the same extension,
                // the merged map ends up without that key.
                if(fileExtensionMap.containsKey(entry.getKey())){
                    fileExtensionMap.remove(entry.getKey());
                    logger.error(NLS.bind(Messages.getCommonString("ScannerContainerUtil.0"), entry.getKey()));
                }
                else fileExtensionMap.put(entry.getKey(), entry.getValue()); 
            }
        }
        // The same map instance is returned each time, so changes a caller makes to it stay in the
        // cache.
        return fileExtensionMap;
    }

    public IScannerContainer getScannerContainer(String uniqueId)
                throws TeamRepositoryException{
        try{
            // Used only as a format check; a failed parse jumps to the fallback.
            UUID.valueOf(uniqueId);
            return teamzLangDefService.getScannerContainer(uniqueId);
        }
        catch(Exception e){
            return teampLangDefService.getScannerContainer(uniqueId);
        }
    }
}
