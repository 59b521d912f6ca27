/*
 * Declares the build-level metadata a build map carries: repository address, build definition and
 * result identifiers, label, workspace, snapshot, dataset prefix, load directory, the slug of a
 * source build map and linked work items. Each value has a matching setter and getter, and
 * BuildMap forwards every one of them except the repository address.
 */
package com.ibm.team.enterprise.internal.teamz.buildmap.common;

public interface IBuild
{
    void setRepositoryAddress(String address);

    String getRepositoryAddress();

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
    
    void setSourceBuildMapSlug(String buildMapSlug);
    
    String getSourceBuildMapSlug();
    /**
     * @param workItems Work items linked to the build.
     */
    void setWorkItems(String[] workItems);
    
    /**
     * @return Work items linked to the build.
     */
    String[] getWorkItems();
}
