package com.ibm.team.enterprise.internal.teamz.buildmap.common;

import java.util.Set;

public interface IBuildMap {

    /**
     * Selects which part of the map getStorageRepresentation serializes. The no-argument form uses
     * FULL.
     */
    enum XmlType {
        INPUTS, OUTPUTS, PARSER_OUTPUTS, BUILD, FULL
    }

    enum FileType {
        INPUTS, OUTPUTS, PARSER_OUTPUTS
    }

    void setBuildDefinitionUUID(String buildDefinitionUUID);

    String getBuildDefinitionUUID();

    void setBuildResultUUID(String buildResultUUID);

    String getBuildResultUUID();

    void setBuildLabel(String buildLabel);

    String getBuildLabel();

    void setWorkspaceUUID(String workspaceUUID);

    String getWorkspaceUUID();

    void setSnapshot(String snapshot);

    String getSnapshot();

    void setDatasetPrefix(String datasetPrefix);

    String getDatasetPrefix();

    void setLoadDirectory(String loadDirectory);

    String getLoadDirectory();

    String getStorageRepresentation();

    String getStorageRepresentation(XmlType xmlType);

    /**
     * Derived from the buildable file UUID, the build definition UUID and any flags that are true.
     * See BuildMap.getSlug for an example.
     */
    String getSlug();

    IBuild getBuild();

    Set<IInput> getInputs();

    Set<IOutput> getOutputs();

    void setUri(String uri);

    String getUri();

    void setBuildableFile(String buildableFileUUID);

    String getBuildableFile();

    void setParserOutputs(Object parserOutputs);

    Object getParserOutputs();

    /**
     * The personal, rebuild and temporary-for-promotion flags each extend the slug when true, so
     * maps that differ only in these flags get distinct slugs.
     */
    boolean isPersonalBuild();

    void setPersonalBuild(boolean isPersonal);

    boolean isRebuild();

    void setRebuild(boolean isRebuild);

    void setSourceBuildMapSlug(String buildMapSlug);
    
    String getSourceBuildMapSlug();
    
    /**
     * @return Whether this buildmap is temporarily created for Promotion/Promotion validation usage.
     */
    boolean isTemporaryForPromotion();
    
    /**
     * @param isTemporaryPromotionBuildMap Whether this buildmap is temporarily created for Promotion/Promotion validation usage.
     */
    void setTemporaryForPromotion(boolean isTemporaryPromotionBuildMap);

    /**
     * @param workItems Work items linked to the build map.
     */
    void setWorkItems(String[] workItems);
    
    /**
     * @return Work items linked to the build map.
     */
    String[] getWorkItems();
}
