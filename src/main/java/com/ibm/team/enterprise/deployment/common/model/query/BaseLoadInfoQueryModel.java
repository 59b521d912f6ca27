/*
 * Declares the query-model properties of a load info helper: a string package location and single
 * references to a summary work item, the package definition, and the build and package results.
 * Unlike the deploy info model, it has no container collection.
 */
package com.ibm.team.enterprise.deployment.common.model.query;

import com.ibm.team.build.common.model.query.IBaseBuildDefinitionQueryModel;
import com.ibm.team.build.common.model.query.IBaseBuildResultQueryModel;
import com.ibm.team.repository.common.model.query.BaseHelperQueryModel;
import com.ibm.team.repository.common.query.ast.IManyQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.workitem.common.internal.model.query.BaseWorkItemQueryModel;

public interface BaseLoadInfoQueryModel extends BaseHelperQueryModel
{
    public BaseWorkItemQueryModel.WorkItemQueryModel summaryWorkItem();
    public IBaseBuildDefinitionQueryModel.IBuildDefinitionQueryModel packageDefinition();
    public IStringField packageLocation();
    public IBaseBuildResultQueryModel.IBuildResultQueryModel buildResult();
    public IBaseBuildResultQueryModel.IBuildResultQueryModel packageResult();

    /**
     * Marker variants for use inside a many-valued collection or as a single value.
     */
    public interface ManyLoadInfoQueryModel extends BaseLoadInfoQueryModel, IManyQueryModel{}
    public interface LoadInfoQueryModel extends BaseLoadInfoQueryModel, ISingleQueryModel{}
}
