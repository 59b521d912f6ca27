/*
 * Implements the iteration-type query model, which adds one string field, id, to the auditable
 * model and has no references, so it needs no getReference override.
 */
package com.ibm.team.process.internal.common.query.impl;

import java.util.List;
import java.util.Map;

import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.AuditableQueryModelImpl;
import com.ibm.team.process.internal.common.query.BaseIterationTypeQueryModel;

public class IterationTypeQueryModelImpl extends AuditableQueryModelImpl implements BaseIterationTypeQueryModel.ManyIterationTypeQueryModel, BaseIterationTypeQueryModel.IterationTypeQueryModel {

    private StringField id;

    public IterationTypeQueryModelImpl(IQueryPath anExtent, String aField) {
        super(anExtent, aField);
        _implementation.setItemType("IterationType", "com.ibm.team.process"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public StringField id() {
        return id;
    }

    /**
     * The superclass call comes first, so whatever it adds precedes id; id then goes both into the
     * ordered name list and into the name-to-field map.
     */
    protected void initProperties(final List allFieldNames, final List allReferenceNames, final Map allFields) {
        super.initProperties(allFieldNames, allReferenceNames, allFields);
        id = new StringField(_implementation, "id"); //$NON-NLS-1$
        allFieldNames.add("id"); //$NON-NLS-1$
        allFields.put("id", id); //$NON-NLS-1$
    }
}
