/*
 * Implements the query model for process provider cache items, which adds no fields or references
 * to the auditable model and only tags the path with its own item type.
 */
package com.ibm.team.process.internal.common.query.impl;

import java.util.List;
import java.util.Map;

import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.model.query.impl.AuditableQueryModelImpl;
import com.ibm.team.process.internal.common.query.BaseProcessProviderCacheItemQueryModel;

public class ProcessProviderCacheItemQueryModelImpl extends AuditableQueryModelImpl implements BaseProcessProviderCacheItemQueryModel.ManyProcessProviderCacheItemQueryModel, BaseProcessProviderCacheItemQueryModel.ProcessProviderCacheItemQueryModel {

    public ProcessProviderCacheItemQueryModelImpl(IQueryPath anExtent, String aField) {
        super(anExtent, aField);
        _implementation.setItemType("ProcessProviderCacheItem", "com.ibm.team.process"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Only delegates to the superclass; fields of this type would be built and registered here
     * after that call.
     */
    protected void initProperties(final List allFieldNames, final List allReferenceNames, final Map allFields) {
        super.initProperties(allFieldNames, allReferenceNames, allFields);
    }
}
