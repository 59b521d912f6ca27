/*
 * Publishes a read view of a build map with typed lists, setters for its scalar references and
 * flags, and constants naming its item type and main properties. Every constant is looked up from
 * the BuildmapPackage model, so the names follow the model rather than being written out. Lists,
 * self, the v5 slug, work items and logs have getters only here, and the writable BuildMap
 * interface adds their unset methods and the missing setters.
 */
package com.ibm.team.enterprise.build.buildmap.common.model;

import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.util.List;

public interface IBuildMap extends IBuildMapHandle, IAuditable {
    /**
     * These fields are not compile-time constants, so reading any one of them initializes the
     * interface, which runs every registry and package lookup in this block.
     */
    static final IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType(BuildmapPackage.eINSTANCE.getBuildMap().getName(), "com.ibm.team.enterprise.build.buildmap");
    /**
     * Each property name is the model feature's own name, for use where a property must be given
     * as a string. Only the features listed here have a constant.
     */
    static final String PROPERTY_PROMOTED_SOURCE_BUILDMAP_SLUG = BuildmapPackage.eINSTANCE.getBuildMap_PromotedSourceBuildMapSlug().getName();
    static final String PROPERTY_SELF = BuildmapPackage.eINSTANCE.getBuildMap_Self().getName();
    static final String PROPERTY_INPUTS = BuildmapPackage.eINSTANCE.getBuildMap_Inputs().getName();
    static final String PROPERTY_INPUT_STATES = BuildmapPackage.eINSTANCE.getBuildMap_InputStates().getName();
    static final String PROPERTY_OUTPUTS = BuildmapPackage.eINSTANCE.getBuildMap_Outputs().getName();
    static final String PROPERTY_OUTPUT_STATES = BuildmapPackage.eINSTANCE.getBuildMap_OutputStates().getName();
    static final String PROPERTY_PARSER_OUTPUTS = BuildmapPackage.eINSTANCE.getBuildMap_ParserOutputs().getName();
    static final String PROPERTY_LANGUAGE_DEFINITION = BuildmapPackage.eINSTANCE.getBuildMap_LanguageDefinitionUUID().getName();
    static final String PROPERTY_BUILD_DEFINITION = BuildmapPackage.eINSTANCE.getBuildMap_BuildDefinition().getName();

	public IVersionableHandle getBuildableFile();

	public IBuildDefinitionHandle getBuildDefinition();

	public String getBuildLabel();

	public IBuildResultHandle getBuildResult();

	public String getFetchDestination();

    /**
     * Each handle list has a matching List<UUID> of states, but nothing in these types ties the
     * lengths or order of the two together.
     */
    public List<IInputBuildFileHandle> getInputs();

    public List<UUID> getInputStates();

	public List<IOutputBuildFileHandle> getOutputs();

    public List<UUID> getOutputStates();

	public List<IOutputBuildFileHandle> getParserOutputs();

    public List<UUID> getParserOutputStates();

	public String getPromotedSourceBuildMapSlug();

	public String getResourcePrefix();

	public String getSnapshot();

	public String getV5slug();

	public IWorkspaceHandle getWorkspace();

	public IInputBuildFileHandle getSelf();

	public UUID getLanguageDefinitionUUID();

	public UUID getLanguageDefinitionStateUUID();

	public List<IWorkItemHandle> getWorkitems();

	public boolean isArchived();

	public boolean isTemporary();

	public IBuildResultHandle getPromotionBuildResult();

    public List<IBuildLogHandle> getLogs();

	public void setBuildableFile( IVersionableHandle buildableFile );
	public void setBuildDefinition( IBuildDefinitionHandle buildDefinition );
	public void setBuildLabel( String buildLabel );
	public void setBuildResult( IBuildResultHandle buildResult );
	public void setFetchDestination( String fetchDestination );
	public void setPromotedSourceBuildMapSlug( String slugUUID );
	public void setResourcePrefix( String resourcePrefix );
	public void setSnapshot( String snapshot );
	public void setWorkspace( IWorkspaceHandle workspace );
	public void setLanguageDefinitionUUID( UUID languageDefinitionUUID );
	public void setLanguageDefinitionStateUUID( UUID languageDefinitionStateUUID );
	/**
	 * Archived and temporary are primitive booleans with no isSet method in this view, so here an
	 * unset flag cannot be told from false. BuildMap adds isSet for that.
	 */
	public void setArchived( boolean archived );
	public void setTemporary( boolean temp );
	public void setPromotionBuildResult( IBuildResultHandle promotionBuildResult );
}
