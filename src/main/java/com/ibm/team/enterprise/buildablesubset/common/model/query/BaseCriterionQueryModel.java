package com.ibm.team.enterprise.buildablesubset.common.model.query;

import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;

/**
 * Base query model for a criterion of a buildable subset.
 */
public interface BaseCriterionQueryModel extends BaseSimpleItemQueryModel {

    /**
     * The query model for several of these.
     */
    public static interface ManyCriterionQueryModel extends BaseCriterionQueryModel, IManyItemQueryModel {
    }

    /**
     * The query model for one of these.
     */
    public static interface CriterionQueryModel extends BaseCriterionQueryModel, ISingleItemQueryModel {
    }
}
