/*
 * Describes an output build file item: a type, an output type and a deploy type, module and
 * service program names, a resource definition referenced by item and state UUIDs, a timestamp and
 * two boolean flags. Its item type and property-name constants are read from the BuildmapPackage
 * model when the interface initializes.
 */
package com.ibm.team.enterprise.build.buildmap.common.model;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.UUID;

import java.sql.Timestamp;

public interface IOutputBuildFile extends IOutputBuildFileHandle, IBuildFile {
    public static final IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType(BuildmapPackage.eINSTANCE.getOutputBuildFile().getName(), "com.ibm.team.enterprise.build.buildmap");

    /**
     * Only build file, build path, timestamp, output type and sequential get property-name
     * constants, and deploy type, module and the other properties have none.
     */
    public static final String PROPERTY_BUILD_FILE = BuildmapPackage.eINSTANCE.getOutputBuildFile_BuildFile().getName();
    public static final String PROPERTY_BUILD_PATH = BuildmapPackage.eINSTANCE.getOutputBuildFile_BuildPath().getName();
    public static final String PROPERTY_TIMESTAMP = BuildmapPackage.eINSTANCE.getOutputBuildFile_Timestamp().getName();
    public static final String PROPERTY_OUTPUT_TYPE = BuildmapPackage.eINSTANCE.getOutputBuildFile_OutputType().getName();
    public static final String PROPERTY_SEQUENTIAL = BuildmapPackage.eINSTANCE.getOutputBuildFile_Sequential().getName();

    public String getType();
    public void setType(String type);

    public UUID getResourceDefinitionUUID();
    public void setResourceDefinitionUUID(UUID resourceDefinitionUUID);

    public UUID getResourceDefinitionStateUUID();
    public void setResourceDefinitionStateUUID(UUID resourceDefinitionStateUUID);

    public Timestamp getTimestamp();
    public void setTimestamp(Timestamp timestamp);

    public String getOutputType();
    public void setOutputType(String type);

    public String getDeployType();
    public void setDeployType(String type);

    /**
     * Both flags are primitive booleans with no isSet method in this view, so it cannot tell an
     * unset flag from false.
     */
    public boolean isSequential();
    public void setSequential(boolean isSequential);

    public boolean isConsumableAsSource();
    public void setConsumableAsSource(boolean value);

    public String getModule();
    public void setModule(String module);

    public String getServiceProgram();
    public void setServiceProgram(String serviceProgram);
}
