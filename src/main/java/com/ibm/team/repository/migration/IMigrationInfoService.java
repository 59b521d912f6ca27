package com.ibm.team.repository.migration;

/**
 * Interface class to the core migration info provider service interface
 * class.
 */
public interface IMigrationInfoService
{

    /**
     * Translates the old namespace URI to the namespace URI of
     * the new model
     *
     * @param oldNamespaceURI the old namespace URI to translate
     * @return the new namespace URI of the new model
     */
    public String getNewNamespaceURI(String oldNamespaceURI);

    /**
     * Returns the exported model version for the specified namespace
     *
     * @param namespaceURI the namespace URI
     * @return the exported model version for the specified namespace
     */
    public String getExportedModelVersion(String namespaceURI);

    /**
     * Returns the model version the repository now has for the specified namespace
     *
     * @param namespaceURI the namespace URI
     * @return the current model version for the specified namespace
     */
    public String getCurrentModelVersion(String namespaceURI);

    /**
     * Returns the IMigrationPhase known to this service; unlike the other methods it takes no
     * namespace argument.
     */
    public IMigrationPhase getPhase();

}
