package com.ibm.team.build.internal.common.model.query;

import com.ibm.team.build.internal.common.model.query.impl.BuildResultQueryModelImpl;
import com.ibm.team.repository.common.model.query.BaseAuditableQueryModel;
import com.ibm.team.repository.common.query.ast.IBooleanField;
import com.ibm.team.repository.common.query.ast.INumericField;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;

public interface BaseBuildResultQueryModel extends BaseAuditableQueryModel {

    public BaseBuildDefinitionQueryModel.BuildDefinitionQueryModel buildDefinition();

    /**
     * @return the time the build started (milliseconds since 1970)
     */
    public INumericField buildStartTime();

    /**
     * @return the state of the build (a BuildState name)
     */
    public IStringField buildState();

    /**
     * @return whether the build is a personal build
     */
    public IBooleanField personalBuild();

    /**
     * @return the label of the build
     */
    public IStringField label();


    /**
     * @return whether the build result may be deleted
     */
    public IBooleanField deleteAllowed();


    public interface BuildResultQueryModel extends BaseBuildResultQueryModel, ISingleItemQueryModel {

        public static final BuildResultQueryModel ROOT = new BuildResultQueryModelImpl(null, null);

    }
}
