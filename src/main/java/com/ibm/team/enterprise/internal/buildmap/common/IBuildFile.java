package com.ibm.team.enterprise.internal.buildmap.common;

import java.util.Map;

/**
 * A file artifact of a build map.
 */
public interface IBuildFile extends IBuildArtifact {

    /**
     * @return The artifact type.
     */
    String getType();

    void setDataSetName(String datasetName);

    String getDataSetName();

    /**
     * Check if this build file is equal to the other.
     * 
     * @param otherFile
     *            The other build file to compare
     */
    public boolean equals(IBuildFile otherFile);

    void setDataSetDefinitionUUID(String datasetDefinitionUUID);

    /**
     * @return The data set definition UUID.
     */
    String getDataSetDefinitionUUID();

    void setDataSetDefinitionStateUUID(String datasetDefinitionStateUUID);

    /**
     * @return The data set definition state UUID.
     */
    String getDataSetDefinitionStateUUID();

    void setResourceName(String resourceName);

    String getResourceName();

    void setMemberName(String memberName);

    String getMemberName();

    void setModule(String module);

    String getModule();

    void setProjectName(String projectName);

    String getProjectName();

    String getComponentName();

    void setComponentName(String buildComponentName);

    String getComponentUUID();

    void setComponentUUID(String componentUUID);

    String getPathName();

    void setPathName(String pathName);

    /**
     * The timestamp is a long, and this interface does not fix its unit.
     */
    void setTimestamp(long timestamp);

    long getTimestamp();

    /**
     * @param buildFile
     *            The build file.
     */
    void setBuildFile(String buildFile);

    String getBuildFile();

    void setBuildPath(String buildPath);

    String getBuildPath();

    void setPromotionBuildPath(String promotionBuildPath);

    String getPromotionBuildPath();

    void setInputType(String inputType);

    String getInputType();

    public void setSCMLocation(String scm);

    public String getSCMLocation();

    /**
     * Looks up a user variable by name. It is a separate method from getUserPropertyValue below.
     */
    public String getUserVariableValue(String name);

    void setOutputType(String outputType);

    String getOutputType();

    /**
     * Check if the specified build file is equal to this build file.
     * 
     * @param otherFile
     *            The other IBuildFile to compare
     * @param excludeTimestamp
     *            true if to exclude the timestamp in the comparison
     * @return true if the other IBuildFile is equal to this build file
     */
    boolean equals(IBuildFile otherFile, boolean excludeTimestamp);

    /**
     * These equals overloads take an IBuildFile, so they do not override Object.equals. Hash-based
     * collections and calls through an Object reference use Object.equals instead. The flags leave
     * the timestamp, file UUID or attributes out of the comparison.
     */
    boolean equals(IBuildFile otherFile, boolean excludeTimestamp, boolean excludeFileUUID, boolean excludeAttributes);

    void setFileUUID(String fileUUID);

    String getFileUUID();

    /**
     * @return File state UUID.
     */
    String getFileStateUUID();

    /**
     * @param serviceProgram
     */
    void setServiceProgram(String serviceProgram);

    String getServiceProgram();

    void setFileStateUUID(String fileStateUUID);

    String getResourceDefinitionID();

    void setResourceDefinitionID(String resourceDefinitionUUID);

    String getResourceDefinitionStateID();

    void setResourceDefinitionStateID(String resourceDefinitionStateID);

    void setUserProperties(Map<String, String> userProperties);

    Map<String, String> getUserProperties();

    /**
     * 
     * @return True if this file was used as input to the build.
     */
    public boolean isUsedAsInput();

    /**
     * 
     * @param usedAsInput
     */

    public void setUsedAsInput(boolean usedAsInput);

    /**
     * @return The value of the specified user property.
     */

    public String getUserPropertyValue(String userPropertyKey);

    /**
     * @param inputFile
     *            Input file
     * @param remapPathName
     *            True if to remap the path name
     * @return True if the input file is a dependency match.
     */

    public boolean isDependencyMatch(IBuildFile inputFile, boolean remapPathName);

    /**
     * Sequential is held as a string, not a boolean.
     */
    public String getSequential();

    public void setSequential(String sequential);

    public String getDeployType();

    public void setDeployType(String deployType);

    /**
     * If this resource is known to be from HFS
     */

    public boolean isHFS();

    /**
     * The parameter is named HFS in upper case. It sets the flag read by isHFS.
     */
    public void setHFS(boolean HFS);

    public void setResolvedTo(String resolvedTo);

    public String getResolvedTo();

    /**
     * Return a copy
     */
    public IBuildFile clone();

}
