/*
 * Immutable holder of a configuration id, two maps from storage to concept and to version, and an
 * optional concept filter. The maps are kept as passed, not copied, so callers that change them
 * change this context.
 */
package com.ibm.team.jfs.sdk.storage;

import com.ibm.team.repository.service.vvc.ConceptFilters;

import java.util.Map;

public class ConfigurationContext {

    private String                  configurationId;
    private Map<String, String>     storageToConceptMappings;
    private Map<String, String>     storageToVersionMappings;
    private ConceptFilters conceptFilter;

    public ConfigurationContext(String configurationId, Map<String, String> storageToConceptMappings,
            Map<String, String> storageToVersionMappings) {
        this.configurationId = configurationId;
        this.storageToConceptMappings = storageToConceptMappings;
        this.storageToVersionMappings = storageToVersionMappings;
        // The three-argument form leaves the concept filter null, so getConceptFilter returns
        // null.
        this.conceptFilter = null;
    }

    public ConfigurationContext(String configurationId, Map<String, String> storageToConceptMappings,
            Map<String, String> storageToVersionMappings, ConceptFilters conceptFilter) {
        this.configurationId = configurationId;
        this.storageToConceptMappings = storageToConceptMappings;
        this.storageToVersionMappings = storageToVersionMappings;
        this.conceptFilter = conceptFilter;
    }

    public String getConfigurationId() {
        return configurationId;
    }

    public Map<String, String> getStorageToConceptMappings() {
        return storageToConceptMappings;
    }

    public Map<String, String> getStorageToVersionMappings() {
        return storageToVersionMappings;
    }
    
    public ConceptFilters getConceptFilter() {
        return this.conceptFilter;
    }

}
