/*
 * Query model for NestedHelperLists items that serves as both the single-item and many-item query
 * model; the constructor hands the extent and field to the auditable base, then records the item
 * type name and namespace.
 */
package com.ibm.team.repository.internal.tests.nestedhelperlists.query.impl;

import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.model.query.impl.AuditableQueryModelImpl;
import com.ibm.team.repository.internal.tests.nestedhelperlists.query.BaseNestedHelperListsQueryModel;

/**
 * NestedHelperLists query model implementation.
 */
public class NestedHelperListsQueryModelImpl extends AuditableQueryModelImpl implements BaseNestedHelperListsQueryModel.ManyNestedHelperListsQueryModel, BaseNestedHelperListsQueryModel.NestedHelperListsQueryModel {

    /**
     * The ROOT constant in BaseNestedHelperListsQueryModel passes null for both the extent and the
     * field.
     */
    public NestedHelperListsQueryModelImpl(IQueryPath anExtent, String aField) {
        super(anExtent, aField);
        this._implementation.setItemType("NestedHelperLists", "com.ibm.team.repository.tests.nestedhelperlists");
    }
}
