package com.ibm.team.enterprise.buildablesubset.common.model.query;

import com.ibm.team.repository.common.model.query.BaseHelperQueryModel;
import com.ibm.team.repository.common.query.ast.IBooleanField;
import com.ibm.team.repository.common.query.ast.IManyQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;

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

    /**
     * Get the property query model <code>dynamic</code>.
     */
    public IBooleanField dynamic();

    /**
     * Get the property query model <code>label</code>.
     */
    public IStringField label();

    /**
     * Get the reference query model <code>childCriteria</code>.
     */
    public BaseHelperQueryModel.HelperQueryModel childCriteria();
}
