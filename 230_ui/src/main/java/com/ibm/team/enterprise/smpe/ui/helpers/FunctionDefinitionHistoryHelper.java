/*
 * Renders the change history of function definitions as HTML for the client through the shared
 * system definition history helper. A static, read-only map is built once at class load. It pairs
 * 11 whole tag names, the eight common system definition tags and three function tags, with
 * localized labels, and each constructor copies it into the inherited tagsToLabels. Reference
 * names and HTML output both come from the super class unchanged.
 */
package com.ibm.team.enterprise.smpe.ui.helpers;

import com.ibm.team.enterprise.smpe.ui.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.common.dto.DeltaType;
import com.ibm.team.enterprise.systemdefinition.common.packaging.IPackagingElements;
import com.ibm.team.enterprise.systemdefinition.common.util.SystemDefinitionUtil;
import com.ibm.team.enterprise.systemdefinition.ui.ISystemDefinitionCache;
import com.ibm.team.enterprise.systemdefinition.ui.helper.SystemDefHistoryHelper;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Helper class that generates the client side HTML content for FunctionDefinition history details links.
 * 
 */
public class FunctionDefinitionHistoryHelper extends SystemDefHistoryHelper { 
    
    // Map of tag IDs to their corresponding readable Labels:
    private static final Map<String, String> tagLabelMap;
    
    static {
       // Entries are gathered in a mutable HashMap and only then wrapped as read-only; a repeated
       // key would keep the label from the later put.
       Map<String, String> loadMap = new HashMap<String, String>();
       loadMap.put(SystemDefinitionUtil.SYSTEM_DEF_ARCHIVED_TAG.getWholeTagName(), 
                   Messages.SystemDefinition_HistoryHelper_Label_Archived);
       loadMap.put(SystemDefinitionUtil.SYSTEM_DEF_DESCRIPTION_TAG.getWholeTagName(), 
                   Messages.SystemDefinition_HistoryHelper_Label_Description);
       loadMap.put(SystemDefinitionUtil.SYSTEM_DEF_IGNOREONCE_TAG.getWholeTagName(), 
                   Messages.SystemDefinition_HistoryHelper_Label_IgnoreOnce);
       loadMap.put(SystemDefinitionUtil.SYSTEM_DEF_MIGRATEDITEMID_TAG.getWholeTagName(), 
                   Messages.SystemDefinition_HistoryHelper_Label_MigratedItemId);
       loadMap.put(SystemDefinitionUtil.SYSTEM_DEF_MIGRATEDSTATEID_TAG.getWholeTagName(), 
                   Messages.SystemDefinition_HistoryHelper_Label_MigratedStateId);
       loadMap.put(SystemDefinitionUtil.SYSTEM_DEF_NAME_TAG.getWholeTagName(), 
                   Messages.SystemDefinition_HistoryHelper_Label_Name);
       loadMap.put(SystemDefinitionUtil.SYSTEM_DEF_NON_IMPACTING_TAG.getWholeTagName(), 
                   Messages.SystemDefinition_HistoryHelper_Label_NonImpacting);
       loadMap.put(SystemDefinitionUtil.SYSTEM_DEF_PROJECT_AREA_UUID_TAG.getWholeTagName(), 
                   Messages.SystemDefinition_HistoryHelper_Label_ProjectArea);
       
       // Only these three entries differ from the FMID item helper; the eight above carry the same
       // labels there.
       loadMap.put(IPackagingElements.ELEMENT_FUNCTION_ID_TAG.getWholeTagName(), 
               Messages.FunctionDefinition_HistoryHelper_Label_Id);
       loadMap.put(IPackagingElements.ELEMENT_FUNCTION_MCSDESCRIPTION_TAG.getWholeTagName(), 
               Messages.FunctionDefinition_HistoryHelper_Label_McsDescription);
       loadMap.put(IPackagingElements.ELEMENT_FUNCTION_SCOPEDPROPERTIES_TAG.getWholeTagName(), 
               Messages.FunctionDefinition_HistoryHelper_Label_ScopedProperties);    
       
       tagLabelMap = Collections.unmodifiableMap(loadMap);
    }

    public FunctionDefinitionHistoryHelper(ISystemDefinitionCache systemDefinitionCache, ITeamRepository repository) {
        super(systemDefinitionCache, repository);

        // Each instance merges the 11 labels into the inherited tagsToLabels once, right after the
        // super constructor has run.
        tagsToLabels.putAll(tagLabelMap);
    }
    
    /**
     * Returns the reference object name as resolved by the super class.
     */
    @Override
    protected String getReferenceObjectName(String tagName, String name) throws TeamRepositoryException {
        
        // Both branches return the super result, so null reaches the caller whenever the super
        // class finds no name.
        String value = super.getReferenceObjectName(tagName, name);
        if( value != null ) {
            return value;
        }
              
        return value;
    }
    
    /**
     * Generate client HTML content by passing the request on to the super class.
     * 
     */
    @Override
    protected void generateClientHTMLContent(final StringBuilder sb,
        final DeltaType deltaType, final String tag, final String beforeContent, final String afterContent) throws TeamRepositoryException 
    {
        
        // No tag gets extra content here, unlike the label tag in the FMID item helper; the output
        // for every change is exactly what the super class writes.
        super.generateClientHTMLContent(sb, deltaType, tag, beforeContent, afterContent);
    }
    
}
