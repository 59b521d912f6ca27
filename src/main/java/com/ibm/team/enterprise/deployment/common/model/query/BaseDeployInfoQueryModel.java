/*
 * Declares the query-model properties of a deploy info helper object: a string package location,
 * single references to a summary work item, the package definition, and the build and package
 * results, plus a container collection. Two nested variants combine these properties with the
 * many-valued and single-valued query model markers.
 */
package com.ibm.team.enterprise.deployment.common.model.query;

import com.ibm.team.build.common.model.query.IBaseBuildDefinitionQueryModel;
import com.ibm.team.build.common.model.query.IBaseBuildResultQueryModel;
import com.ibm.team.enterprise.packaging.common.model.query.BaseContainerQueryModel;
import com.ibm.team.repository.common.model.query.BaseHelperQueryModel;
import com.ibm.team.repository.common.query.ast.IManyQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.workitem.common.internal.model.query.BaseWorkItemQueryModel;

public interface BaseDeployInfoQueryModel extends BaseHelperQueryModel
{
    public BaseWorkItemQueryModel.WorkItemQueryModel summaryWorkItem();
    public IBaseBuildDefinitionQueryModel.IBuildDefinitionQueryModel packageDefinition();
    public IStringField packageLocation();
    public IBaseBuildResultQueryModel.IBuildResultQueryModel buildResult();
    public IBaseBuildResultQueryModel.IBuildResultQueryModel packageResult();
    /**
     * This is the only reference here typed as a many-valued model.
     */
    public BaseContainerQueryModel.ManyContainerQueryModel containers();

    /**
     * Empty marker interfaces that let one implementation serve both collection and single-value
     * query paths.
     */
    public interface ManyDeployInfoQueryModel extends BaseDeployInfoQueryModel, IManyQueryModel{}
    public interface DeployInfoQueryModel extends BaseDeployInfoQueryModel, ISingleQueryModel{}
}
