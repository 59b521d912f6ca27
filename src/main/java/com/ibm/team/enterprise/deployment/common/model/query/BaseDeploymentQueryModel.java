/*
 * Declares the queryable properties of an auditable deployment item. These are a rollback location
 * string, references to package and deployment definitions, the build agent, and package and
 * rollback results. It also has many-valued deploy info and load info helper collections and one
 * extension-entry collection per value type. The nested single-item variant exposes a shared ROOT
 * model.
 */
package com.ibm.team.enterprise.deployment.common.model.query;

import com.ibm.team.build.common.model.query.IBaseBuildDefinitionQueryModel;
import com.ibm.team.build.common.model.query.IBaseBuildEngineQueryModel;
import com.ibm.team.build.common.model.query.IBaseBuildResultQueryModel;
import com.ibm.team.enterprise.deployment.common.model.query.impl.DeploymentQueryModelImpl;
import com.ibm.team.repository.common.model.query.BaseAuditableQueryModel;
import com.ibm.team.repository.common.model.query.BaseBigDecimalExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseBooleanExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseIntExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseLargeStringExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseLongExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseMediumStringExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseStringExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseTimestampExtensionEntryQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;

public interface BaseDeploymentQueryModel extends BaseAuditableQueryModel
{
    /**
     * The only plain string field in this model; every other accessor returns a reference or
     * collection model.
     */
    public IStringField rollbackLocation();
    public IBaseBuildDefinitionQueryModel.IBuildDefinitionQueryModel packageDefinition();
    public IBaseBuildEngineQueryModel.IBuildEngineQueryModel buildAgent();
    public IBaseBuildDefinitionQueryModel.IBuildDefinitionQueryModel deploymentDefinition();
    public IBaseBuildResultQueryModel.IBuildResultQueryModel rollbackDeployResult();
    /**
     * Both helper collections are typed as many-valued models, so a query path through them ranges
     * over every entry rather than a single value.
     */
    public BaseDeployInfoQueryModel.ManyDeployInfoQueryModel deployInfos();
    public BaseLoadInfoQueryModel.ManyLoadInfoQueryModel loadInfos();
    public IBaseBuildResultQueryModel.IBuildResultQueryModel rollbackDeployInfo();
    public IBaseBuildResultQueryModel.IBuildResultQueryModel packageResult();
    /**
     * Each extension accessor is typed to one value kind (big decimal, boolean, int, large and
     * medium string, long, string, timestamp), so a query on an extension uses the collection that
     * matches its stored type.
     */
    public BaseBigDecimalExtensionEntryQueryModel.ManyBigDecimalExtensionEntryQueryModel bigDecimalExtensions();
    public BaseBooleanExtensionEntryQueryModel.ManyBooleanExtensionEntryQueryModel booleanExtensions();
    public BaseIntExtensionEntryQueryModel.ManyIntExtensionEntryQueryModel intExtensions();
    public BaseLargeStringExtensionEntryQueryModel.ManyLargeStringExtensionEntryQueryModel largeStringExtensions();
    public BaseLongExtensionEntryQueryModel.ManyLongExtensionEntryQueryModel longExtensions();
    public BaseMediumStringExtensionEntryQueryModel.ManyMediumStringExtensionEntryQueryModel mediumStringExtensions();
    public BaseStringExtensionEntryQueryModel.ManyStringExtensionEntryQueryModel stringExtensions();
    public BaseTimestampExtensionEntryQueryModel.ManyTimestampExtensionEntryQueryModel timestampExtensions();

    public interface ManyDeploymentQueryModel extends BaseDeploymentQueryModel, IManyItemQueryModel{}
    public interface DeploymentQueryModel extends BaseDeploymentQueryModel, ISingleItemQueryModel
    {
        /**
         * Interface fields are implicitly public static final, so every caller shares this one
         * instance. It is built with a null extent and a null field name, which makes it a
         * top-level model with no parent path.
         */
        public DeploymentQueryModel ROOT = new DeploymentQueryModelImpl(null, null);
    }
}
