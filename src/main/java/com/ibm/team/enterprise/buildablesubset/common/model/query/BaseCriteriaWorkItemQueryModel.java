package com.ibm.team.enterprise.buildablesubset.common.model.query;

import com.ibm.team.repository.common.model.query.BaseHelperQueryModel;
import com.ibm.team.repository.common.query.ast.IManyQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleQueryModel;

/**
 * Base query model for the work item criteria of a subset.
 */
public interface BaseCriteriaWorkItemQueryModel extends BaseHelperQueryModel {

    /**
     * The query model for several of these.
     */
    public static interface ManyCriteriaWorkItemQueryModel extends BaseCriteriaWorkItemQueryModel, IManyQueryModel {
    }

    /**
     * The query model for one of these.
     */
    public static interface CriteriaWorkItemQueryModel extends BaseCriteriaWorkItemQueryModel, ISingleQueryModel {
    }
}
