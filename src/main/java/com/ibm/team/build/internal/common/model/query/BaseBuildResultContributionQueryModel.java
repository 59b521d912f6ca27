package com.ibm.team.build.internal.common.model.query;

import com.ibm.team.repository.common.model.query.BaseAuditableQueryModel;
import com.ibm.team.repository.common.model.query.BaseItemHandleQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;

public interface BaseBuildResultContributionQueryModel extends BaseAuditableQueryModel {

    /**
     * @return the item that extends the contribution (a snapshot, for instance)
     */
    public BaseItemHandleQueryModel.ItemHandleQueryModel extendedContribution();

    /**
     * @return the id of the contribution type that the extended contribution belongs to
     */
    public IStringField extendedContributionTypeId();

    public interface ManyBuildResultContributionQueryModel extends BaseBuildResultContributionQueryModel, IManyItemQueryModel {

    }
}
