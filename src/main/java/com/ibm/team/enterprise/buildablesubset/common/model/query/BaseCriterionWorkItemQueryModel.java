package com.ibm.team.enterprise.buildablesubset.common.model.query;

import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;

/**
 * Base query model for a criterion that names a work item.
 */
public interface BaseCriterionWorkItemQueryModel extends BaseCriterionQueryModel {

    /**
     * The query model for several of these.
     */
    public static interface ManyCriterionWorkItemQueryModel extends BaseCriterionWorkItemQueryModel, IManyItemQueryModel {
    }

    /**
     * The query model for one of these.
     */
    public static interface CriterionWorkItemQueryModel extends BaseCriterionWorkItemQueryModel, ISingleItemQueryModel {
    }
}
