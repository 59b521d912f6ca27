package com.ibm.team.enterprise.buildablesubset.common.model.query;

import com.ibm.team.repository.common.model.query.BaseHelperQueryModel;
import com.ibm.team.repository.common.query.ast.IManyQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleQueryModel;

/**
 * Base query model for the subset criteria of a subset.
 */
public interface BaseSubsetCriteriaSubsetQueryModel extends BaseHelperQueryModel {

    /**
     * The query model for several of these.
     */
    public static interface ManySubsetCriteriaSubsetQueryModel extends BaseSubsetCriteriaSubsetQueryModel, IManyQueryModel {
    }

    /**
     * The query model for one of these.
     */
    public static interface SubsetCriteriaSubsetQueryModel extends BaseSubsetCriteriaSubsetQueryModel, ISingleQueryModel {
    }
}
