package com.ibm.team.enterprise.internal.teamz.buildmap.common;

/**
 * Describes a file artifact by data set, member, path, project and component names, plus file and
 * data set definition UUIDs.
 */
public interface IBuildFile extends IBuildArtifact {

    public String getType();

    public void setDataSetName(String name);

    public String getDataSetName();

    public void setMemberName(String name);

    public String getMemberName();

    public void setProjectName(String name);

    public String getProjectName();

    public void setComponentName(String name);

    public String getComponentName();

    public void setPathName(String name);

    public String getPathName();

    public void setTimestamp(long timestamp);

    public long getTimestamp();

    /**
     * Returns true if this file is the same
     *
     * @param file
     * @return
     */
    public boolean equals(IBuildFile file);

    /**
     * With compareState true, the file state UUID must also match. BuildFile never compares the
     * timestamp or the data set definition UUIDs.
     */
    public boolean equals(IBuildFile file, boolean compareState);

    /**
     * Returns the UUID of the IFile
     *
     * @return
     */
    public String getFileUUID();

    /**
     * Set the UUID of the IFIle
     *
     * @param fuuid
     */
    public void setFileUUID(String fuuid);

    /**
     * Returns the state UUID of the IResource
     *
     * @return
     */
    public String getFileStateUUID();

    /**
     * Set the state UUID of the IFIle
     *
     * @param fuuid
     */
    public void setFileStateUUID(String fuuid);

    /**
     * Returns the UUID of the IDataSetDefinition that contains this file
     *
     * @return
     */
    public String getDataSetDefinitionUUID();

    /**
     * Set the UUID of the IDataSetDefinition that contains this file
     *
     * @param fuuid
     */
    public void setDataSetDefinitionUUID(String fuuid);

    /**
     * Returns the state UUID of the IDataSetDefinition that Contains this file
     *
     * @return
     */
    public String getDataSetDefinitionStateUUID();

    /**
     * Set the state UUID of the IDataSetDefinition that Contains this file
     *
     * @param fuuid
     */
    public void setDataSetDefinitionStateUUID(String fuuid);

    /**
     * Returns a new object. BuildFile copies every field into it.
     */
    public IBuildFile clone();

}
