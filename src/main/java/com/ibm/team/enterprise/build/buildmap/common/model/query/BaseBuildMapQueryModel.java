package com.ibm.team.enterprise.build.buildmap.common.model.query;

import com.ibm.team.build.common.model.query.IBaseBuildDefinitionQueryModel;
import com.ibm.team.build.common.model.query.IBaseBuildResultQueryModel;
import com.ibm.team.enterprise.build.buildmap.common.model.query.impl.BuildMapQueryModelImpl;
import com.ibm.team.repository.common.model.query.BaseAuditableQueryModel;
import com.ibm.team.repository.common.model.query.BaseItemQueryModel;
import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IBooleanField;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.repository.common.query.ast.IUUIDField;
import com.ibm.team.workitem.common.internal.model.query.BaseWorkItemQueryModel;

/**
 * Base query model interface for BuildMap
 */
public interface BaseBuildMapQueryModel extends BaseAuditableQueryModel
{
    /** 
     * For buildable files, points to the BuildableResource object
     */
    public BaseItemQueryModel.ItemQueryModel buildableFile();

    /** 
     * The BuildDefinition that generated this build map
     */
    public IBaseBuildDefinitionQueryModel.IBuildDefinitionQueryModel buildDefinition();

    /** 
     * Backlink to the BuildResult that contains this BuildMap
     */
    public IBaseBuildResultQueryModel.IBuildResultQueryModel buildResult();

    /** 
     * Path that this contributes to
     */
    public IStringField resourcePrefix();

    /** 
     * Language definition under which the build executed
     */
    public IUUIDField languageDefinitionUUID();

    /** 
     * State of the language definition under which the build executed
     */
    public IUUIDField languageDefinitionStateUUID();

    /** 
     * Self-referencing link
     */
    public BaseInputBuildFileQueryModel.InputBuildFileQueryModel self();

    /** 
     * Inputs used for this map
     */
    public BaseInputBuildFileQueryModel.ManyInputBuildFileQueryModel inputs();

    /** 
     * Outputs which this map produces
     */
    public BaseOutputBuildFileQueryModel.ManyOutputBuildFileQueryModel outputs();

    /** 
     * Interim outputs produced by the parser
     */
    public BaseOutputBuildFileQueryModel.ManyOutputBuildFileQueryModel parserOutputs();

    /** 
     * Workitems related to this build
     */
    public BaseWorkItemQueryModel.ManyWorkItemQueryModel workitems();

    /** 
     * True if this build map has been archived
     */
    public IBooleanField archived();

    /** 
     * True if this build map is temporary
     */
    public IBooleanField temporary();

    /** 
     * Reserved field
     */
    public IStringField reserved();

    /** 
     * Log items produced from processing this build map
     */
    public BaseSimpleItemQueryModel.ManySimpleItemQueryModel logs();



    /**
     * Starting point for defining query paths
     */
    public interface BuildMapQueryModel extends BaseBuildMapQueryModel, ISingleItemQueryModel
    {
        /**
         * Shared root from which BuildMap query paths start. It is built with no extent and no
         * field name, so it is the top of a path rather than a reference reached from another
         * model. As a static final in an interface it is created once and shared by every caller.
         * Its reference models are created lazily under a lock on the instance, so concurrent
         * navigation from ROOT yields the same child objects.
         */
        public static final BuildMapQueryModel ROOT = new BuildMapQueryModelImpl( null, null);
    }

    /**
     * Starting point for defining query paths with many results
     */
    public interface ManyBuildMapQueryModel extends BaseBuildMapQueryModel, IManyItemQueryModel
    {
        // This space intentionally left blank
    }
}
