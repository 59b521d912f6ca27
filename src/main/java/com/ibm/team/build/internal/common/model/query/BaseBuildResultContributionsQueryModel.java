package com.ibm.team.build.internal.common.model.query;

import com.ibm.team.build.internal.common.model.query.impl.BuildResultContributionsQueryModelImpl;
import com.ibm.team.repository.common.model.query.BaseAuditableQueryModel;
import com.ibm.team.repository.common.query.ast.IBooleanField;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;

/**
 * Query model of the item that holds the contributions of one build result.
 */
public interface BaseBuildResultContributionsQueryModel extends BaseAuditableQueryModel {

    public BaseBuildResultQueryModel.BuildResultQueryModel buildResult();

    public BaseBuildResultContributionQueryModel.ManyBuildResultContributionQueryModel contributions();

    /**
     * @return whether the contributions are marked as deleted
     */
    public IBooleanField deleted();

    public interface BuildResultContributionsQueryModel extends BaseBuildResultContributionsQueryModel, ISingleItemQueryModel {

        public static final BuildResultContributionsQueryModel ROOT = new BuildResultContributionsQueryModelImpl(null, null);

    }
}
