package com.ibm.team.enterprise.buildablesubset.common.model.query;

import com.ibm.team.repository.common.model.query.BaseHelperQueryModel;
import com.ibm.team.repository.common.query.ast.IBooleanField;
import com.ibm.team.repository.common.query.ast.IManyQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleQueryModel;
import com.ibm.team.workitem.common.internal.model.query.BaseWorkItemQueryModel;

/**
 * Base query model for the work item criteria of a subset.
 */
public interface BaseSubsetCriteriaWorkItemQueryModel extends BaseHelperQueryModel {

    /**
     * The query model for several of these.
     */
    public static interface ManySubsetCriteriaWorkItemQueryModel extends BaseSubsetCriteriaWorkItemQueryModel, IManyQueryModel {
    }

    /**
     * The query model for one of these.
     */
    public static interface SubsetCriteriaWorkItemQueryModel extends BaseSubsetCriteriaWorkItemQueryModel, ISingleQueryModel {
    }

    /**
     * Get the property query model <code>dynamic</code>.
     */
    public IBooleanField dynamic();

    /**
     * Get the property query model <code>includeChildren</code>.
     */
    public IBooleanField includeChildren();

    /**
     * Get the property query model <code>includeImpacted</code>.
     */
    public IBooleanField includeImpacted();

    /**
     * Get the reference query model <code>workItems</code>.
     */
    public BaseWorkItemQueryModel.ManyWorkItemQueryModel workItems();

    /**
     * Get the reference query model <code>additionalWorkItems</code>.
     */
    public BaseWorkItemQueryModel.ManyWorkItemQueryModel additionalWorkItems();
}
