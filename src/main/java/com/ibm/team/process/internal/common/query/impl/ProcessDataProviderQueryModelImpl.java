/*
 * Implements the process-data-provider query model on SimpleItemQueryModelImpl rather than the
 * auditable base the other models here use. It adds a single string field, providerId, and no
 * references.
 */
package com.ibm.team.process.internal.common.query.impl;

import java.util.List;
import java.util.Map;

import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.SimpleItemQueryModelImpl;
import com.ibm.team.process.internal.common.query.BaseProcessDataProviderQueryModel;

public class ProcessDataProviderQueryModelImpl extends SimpleItemQueryModelImpl implements BaseProcessDataProviderQueryModel.ManyProcessDataProviderQueryModel, BaseProcessDataProviderQueryModel.ProcessDataProviderQueryModel {

    private StringField providerId;

    public ProcessDataProviderQueryModelImpl(IQueryPath anExtent, String aField) {
        super(anExtent, aField);
        // Tags the path with its item type name and the package string shared by the models here,
        // after the superclass constructor has run.
        _implementation.setItemType("ProcessDataProvider", "com.ibm.team.process"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public StringField providerId() {
        return providerId;
    }

    /**
     * providerId is null until this runs; the accessor returns it unchanged.
     */
    protected void initProperties(final List allFieldNames, final List allReferenceNames, final Map allFields) {
        super.initProperties(allFieldNames, allReferenceNames, allFields);
        providerId = new StringField(_implementation, "providerId"); //$NON-NLS-1$
        allFieldNames.add("providerId"); //$NON-NLS-1$
        allFields.put("providerId", providerId); //$NON-NLS-1$
    }
}
