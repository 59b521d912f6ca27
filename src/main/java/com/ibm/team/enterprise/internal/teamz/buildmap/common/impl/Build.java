/*
 * Stores the build metadata that BuildMap forwards to. Every field starts null. Each setter stores
 * its argument directly, with no checks and no copy, and each getter returns the stored value
 * unchanged.
 */
package com.ibm.team.enterprise.internal.teamz.buildmap.common.impl;

import com.ibm.team.enterprise.internal.teamz.buildmap.common.IBuild;

/**
 * Package-private, so code outside this package reaches it only through the IBuild interface.
 */
class Build implements IBuild
{
    private String fBuildDefinitionUUID;

    private String fBuildLabel;

    private String fBuildResultUUID;

    private String fDatasetPrefix;

    private String fLoadDirectory;

    /**
     * Set only through IBuild; BuildMap has no forwarding method for it, so it stays null unless a
     * caller uses getBuild().
     */
    private String fRepositoryAddress;

    private String fSnapshot;

    private String fWorkspaceUUID;

    /**
     * Stored and returned as given; nothing here checks it against an existing build map.
     */
    private String fSourceBuildMapSlug;
    
    /**
     * The array reference is shared with whoever set it and whoever reads it, so changes made on
     * either side are seen by both.
     */
    private String[] fWorkItems;

    public Build()
    {
        super();
    }

    public String getBuildDefinitionUUID()
    {
        return fBuildDefinitionUUID;
    }

    public String getBuildLabel()
    {
        return fBuildLabel;
    }

    public String getBuildResultUUID()
    {
        return fBuildResultUUID;
    }

    public String getDatasetPrefix()
    {
        return fDatasetPrefix;
    }

    public String getLoadDirectory()
    {
        return fLoadDirectory;
    }

    public String getRepositoryAddress()
    {
        return fRepositoryAddress;
    }

    public String getSnapshot()
    {
        return fSnapshot;
    }

    public String getWorkspaceUUID()
    {
        return fWorkspaceUUID;
    }

    public void setBuildDefinitionUUID(String buildDefinitionUUID)
    {
        fBuildDefinitionUUID = buildDefinitionUUID;
    }

    public void setBuildLabel(String buildLabel)
    {
        fBuildLabel = buildLabel;
    }

    public void setBuildResultUUID(String buildResultUUID)
    {
        fBuildResultUUID = buildResultUUID;
    }

    public void setDatasetPrefix(String datasetPrefix)
    {
        fDatasetPrefix = datasetPrefix;
    }

    public void setLoadDirectory(String loadDirectory)
    {
        fLoadDirectory = loadDirectory;
    }

    public void setRepositoryAddress(String repositoryAddress)
    {
        fRepositoryAddress = repositoryAddress;
    }

    public void setSnapshot(String snapshot)
    {
        fSnapshot = snapshot;
    }

    public void setWorkspaceUUID(String workspaceUUID)
    {
        fWorkspaceUUID = workspaceUUID;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.enterprise.internal.teamz.buildmap.common.IBuild#getSourceBuildMapSlug()
     */
    @Override
    public String getSourceBuildMapSlug()
    {
        return fSourceBuildMapSlug;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.enterprise.internal.teamz.buildmap.common.IBuild#setSourceBuildMapSlug(java.lang.String)
     */
    @Override
    public void setSourceBuildMapSlug(String buildMapSlug)
    {
        fSourceBuildMapSlug = buildMapSlug;
    }

    @Override
    public void setWorkItems(String[] fWorkItems)
    {
        this.fWorkItems = fWorkItems;
    }

    @Override
    public String[] getWorkItems()
    {
        return fWorkItems;
    }

}
