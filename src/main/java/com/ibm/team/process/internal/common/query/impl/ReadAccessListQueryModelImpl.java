/*
 * Implements the read-access-list query model, which has no fields of its own and one many-valued
 * reference to contributors. The reference name is registered in initProperties and resolved
 * through getReference, which builds the model on first use.
 */
package com.ibm.team.process.internal.common.query.impl;

import java.util.List;
import java.util.Map;

import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.model.query.impl.AuditableQueryModelImpl;
import com.ibm.team.process.internal.common.query.BaseReadAccessListQueryModel;

public class ReadAccessListQueryModelImpl extends AuditableQueryModelImpl implements BaseReadAccessListQueryModel.ManyReadAccessListQueryModel, BaseReadAccessListQueryModel.ReadAccessListQueryModel {

    private com.ibm.team.repository.common.model.query.impl.ContributorQueryModelImpl internalContributors;

    public ReadAccessListQueryModelImpl(IQueryPath anExtent, String aField) {
        super(anExtent, aField);
        _implementation.setItemType("ReadAccessList", "com.ibm.team.process"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Creates the contributor model once under this object's lock and marks it many-valued before
     * returning it; later calls return that instance without touching the flag.
     */
    public com.ibm.team.repository.common.model.query.impl.ContributorQueryModelImpl internalContributors() {
        synchronized (this) {
            if (internalContributors == null) {
                internalContributors = new com.ibm.team.repository.common.model.query.impl.ContributorQueryModelImpl(_implementation, "internalContributors"); //$NON-NLS-1$
                getImplementation(internalContributors).setSingleValueRef(false);
            }
            return internalContributors;
        }
    }

    protected void initProperties(final List allFieldNames, final List allReferenceNames, final Map allFields) {
        super.initProperties(allFieldNames, allReferenceNames, allFields);
        allReferenceNames.add("internalContributors"); //$NON-NLS-1$
    }

    /**
     * Any name other than "internalContributors" goes to the superclass lookup.
     */
    protected AbstractQueryPathModel getReference(final String name) {
        if ("internalContributors".equals(name)) { //$NON-NLS-1$
            return internalContributors();
        }
        return super.getReference(name);
    }
}
