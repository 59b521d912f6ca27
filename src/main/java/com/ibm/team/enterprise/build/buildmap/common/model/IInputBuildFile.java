package com.ibm.team.enterprise.build.buildmap.common.model;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionableHandle;

import java.sql.Timestamp;

/**
 * Adds source-control identity to IBuildFile: a component, a versionable file with a separate
 * state UUID, and resource definition ids together with their state UUIDs.
 */
public interface IInputBuildFile extends IInputBuildFileHandle,
		IBuildFile
{
    /**
     * Taken from the model package, so queries on file and file state follow the model's feature
     * names.
     */
    static final IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType(BuildmapPackage.eINSTANCE.getInputBuildFile().getName(), "com.ibm.team.enterprise.build.buildmap");
    static final String PROPERTY_FILE = BuildmapPackage.eINSTANCE.getInputBuildFile_File().getName();
    static final String PROPERTY_FILE_STATE = BuildmapPackage.eINSTANCE.getInputBuildFile_FileStateUUID().getName();
	public String getType();
	public void setType(String type);

	public IComponentHandle getComponent();
	public void setComponent(IComponentHandle component);

    public IVersionableHandle getFile();
     public void setFile(IVersionableHandle file);

    public UUID getFileStateUUID();
    public void setFileStateUUID(UUID fileStateUUID);

    public UUID getResourceDefinitionUUID();
    public void setResourceDefinitionUUID(UUID resourceDefinitionUUID);

    public UUID getResourceDefinitionStateUUID();
    public void setResourceDefinitionStateUUID(UUID resourceDefinitionStateUUID);

	public String getModule();
	public void setModule(String module);

	public String getPathName();
	public void setPathName(String pathName);

	public String getSCMLocation();
	public void setSCMLocation(String scmLocation);

	public String getServiceProgram();
	public void setServiceProgram(String serviceProgram);

	/**
	 * java.sql.Timestamp keeps nanoseconds, and its equals is not symmetric with java.util.Date.
	 * Compare two Timestamp values with each other, not with a Date.
	 */
	public Timestamp getTimestamp();
	public void setTimestamp(Timestamp timestamp);

	public String getInputType();
	public void setInputType(String inputType);

	/**
	 * Normally we expect the {@link #getBuildPath()} value to match the
	 * promotion output build path.
	 *
	 * However sometimes it does not match because the parser output does not
	 * match what is on disk. If this is set, it should be the output
	 * build path value that is expected from an output parser.
	 *
	 * This would be set only when the parser output does not match what is
	 * on disk.
	 *
	 * @param parserOutputBuildPath
	 */
	public void setParserOutputBuildPath(String parserOutputBuildPath);
	/**
	 * @return parserOutputBuildPath
	 */
	public String getParserOutputBuildPath();

	public void setResolvedTo(String resolvedTo);
	public String getResolvedTo();

	/**
	 * When fetch is done, there could be an expanded path value, or the
	 * regular path.
	 *
	 * To keep code consistent, this should be used when fetching files
	 * during the fetch phase.
	 *
	 * @return getBuildPath() or expanded path
	 */
	public String getExpandedBuildPath();
}
