package com.ibm.team.enterprise.internal.buildmap.common;

import java.util.Map;
import java.util.Set;

/**
 * A build map: the build details together with its inputs and outputs.
 */

public interface IBuildMap {

    /** Type of file in a build map. */

    enum FileType {
        /**
         * File kinds in a build map. XmlType adds BUILD and FULL, which exist only as XML kinds.
         */
        INPUTS, OUTPUTS, PARSER_OUTPUTS, BUILD_LOGS,
    }

    /** Type of XML document returned by getStorageRepresentation. */

    enum XmlType {
        /**
         * Selects which part of the map getStorageRepresentation renders.
         */
        INPUTS, OUTPUTS, PARSER_OUTPUTS, BUILD_LOGS, BUILD, FULL,
    }

    /**
     * @param repositoryAddress
     *            The repository address.
     */

    public void setRepositoryAddress(String repositoryAddress);

    public String getRepositoryAddress();

    /**
     * @param buildDefinitionUUID
     *            The build definition UUID.
     */
    public void setBuildDefinitionUUID(String buildDefinitionUUID);

    public String getBuildDefinitionUUID();

    /**
     * @param buildResultUUID
     *            The build result UUID.
     */
    public void setBuildResultUUID(String buildResultUUID);

    public String getBuildResultUUID();

    /**
     * @param buildLabel
     *            The build label.
     */
    public void setBuildLabel(String buildLabel);

    public String getBuildLabel();

    /**
     * @param workspaceUUID
     *            The workspace UUID.
     */
    public void setWorkspaceUUID(String workspaceUUID);

    public String getWorkspaceUUID();

    /**
     * @param snapshotUUID
     *            The snapshot UUID.
     */
    public void setSnapshot(String snapshotUUID);

    public String getSnapshot();

    public void setDatasetPrefix(String datasetPrefix);

    public String getDatasetPrefix();

    public void setResourcePrefix(String resourcePrefix);

    public String getResourcePrefix();

    /**
     * This interface has no matching getter for the fetch destination.
     */
    void setFetchDestination(String fetchDest);

    public void setLoadDirectory(String loadDirectory);

    public String getLoadDirectory();

    /**
     * @return The XML representation of the build map.
     */

    public String getStorageRepresentation();

    /**
     * @return The XML representation of the given part of the build map.
     */

    public String getStorageRepresentation(XmlType xmlType);

    /**
     * Same as the overload above, with extra string properties passed for the rendering.
     */
    public String getStorageRepresentation(XmlType xmlType, Map<String, String> properties);

    void setBuildableFile(String buildableFile);

    String getBuildableFile();

    /**
     * Parser outputs are held as Object, so callers need the concrete type to use them.
     */
    void setParserOutputs(Object parserOutputs);

    Object getParserOutputs();
    
    /** 
     * @return Unique identifier of the build map. */

    public String getSlug();
    
    /** 
     * @return the build details. */
  
    public IBuild getBuild();
    
    Set<IInput> getInputs();
    
    Set<IOutput> getOutputs();
    
    /**
     * Build logs are returned as IOutput entries, in a set separate from getOutputs.
     */
    Set<IOutput> getLogs();
    
    void setUri(String buildMapURI);

    public String getUri();

    public boolean isPersonalBuild();

    /**
     * The parameter is named isZBuild. It sets the flag read by isPersonalBuild.
     */
    public void setPersonalBuild(boolean isZBuild);
    
    public boolean isRebuild();

    public void setRebuild(boolean isrebuild);
        
    /**
     * @param sourceBuildMapSlug
     */

    void setSourceBuildMapSlug(String sourceBuildMapSlug);
    
    public String getSourceBuildMapSlug();

    public boolean isTemporaryForPromotion();

     public void setTemporaryForPromotion(boolean isTemporaryForPromotion);
     
     /**
     * @param storageBuildResultUUID
     *            The promotion result UUID.
     */
    public void setPromotionResultUUID(String storageBuildResultUUID);
    
    public String getPromotionResultUUID();

    public void setWorkItems(String[] strings);

    public String[] getWorkItems();

    /**
     * Sets the flag read back by isMigrated.
     */
    public void setMigrated(boolean migrate); 

    public boolean isMigrated();

    public void setHFS(boolean HFS);
    
    /**
     * @return If this resource is known to be from HFS.
     */

    public boolean isHFS();


}
