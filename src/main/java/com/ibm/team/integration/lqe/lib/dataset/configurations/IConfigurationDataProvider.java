package com.ibm.team.integration.lqe.lib.dataset.configurations;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Interface that presents the configuration data in an easy to access format.
 * 
 */
public interface IConfigurationDataProvider {

    /**
     * Returns the set of resources that are configuration specific.
     * 
     * @return set of resources
     */
    Set<String> getVersionedResources();

    /**
     * Returns a mapping from configuration context to subconfigurations belonging to that context.
     * 
     * @return map of configuration context and their subconfigurations
     */
    Map<String, List<String>> getConfigurationToSubconfigMap();

    /**
     * Each configuration maps to exactly one component here.
     */
    Map<String, String> getConfigurationToComponentMap();

    /**
     * Each configuration maps to one selections resource; several configurations may share the
     * same selections.
     */
    Map<String, String> getConfigurationToSelectionsMap();

    /**
     * These are inverse lookups: selections to what they select, and a selected item back to every
     * selections resource that selects it.
     */
    Set<String> getSelectsFromSelections(String selectionsUri);

    Set<String> getSelectionsForSelect(String select);

    /**
     * Listeners are added here and removed again with unregisterListener.
     */
    void registerListener(IConfigurationChangeListener listener);

    void unregisterListener(IConfigurationChangeListener listener);

    boolean selectionsInTdb();

    void open();

    void close();

    void deleteTrsSelections(String selectionsResourceUri);

    IConfigurationHelper getConfigHelper();
}
