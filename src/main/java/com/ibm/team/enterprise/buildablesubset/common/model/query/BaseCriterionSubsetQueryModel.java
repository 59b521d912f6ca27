package com.ibm.team.enterprise.buildablesubset.common.model.query;

import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;

/**
 * Base query model for a criterion that names another subset.
 */
public interface BaseCriterionSubsetQueryModel extends BaseCriterionQueryModel {

    /**
     * The query model for several of these.
     */
    public static interface ManyCriterionSubsetQueryModel extends BaseCriterionSubsetQueryModel, IManyItemQueryModel {
    }

    /**
     * The query model for one of these.
     */
    public static interface CriterionSubsetQueryModel extends BaseCriterionSubsetQueryModel, ISingleItemQueryModel {
    }
}
