/*
 * Implements the process-attachment query model: a path string field and one reference,
 * internalOwningItem, to a generic item handle model rather than to one specific item type. The
 * field is built in initProperties, while the reference is built on first access.
 */
package com.ibm.team.process.internal.common.query.impl;

import java.util.List;
import java.util.Map;

import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.AuditableQueryModelImpl;
import com.ibm.team.process.internal.common.query.BaseProcessAttachmentQueryModel;

public class ProcessAttachmentQueryModelImpl extends AuditableQueryModelImpl implements BaseProcessAttachmentQueryModel.ManyProcessAttachmentQueryModel, BaseProcessAttachmentQueryModel.ProcessAttachmentQueryModel {

    private StringField path;

    private com.ibm.team.repository.common.model.query.impl.ItemHandleQueryModelImpl internalOwningItem;

    public ProcessAttachmentQueryModelImpl(IQueryPath anExtent, String aField) {
        super(anExtent, aField);
        _implementation.setItemType("ProcessAttachment", "com.ibm.team.process"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public StringField path() {
        return path;
    }

    /**
     * Creates the item-handle model once, guarded by this object's lock, and hands back the same
     * instance afterwards; it is rooted at _implementation under "internalOwningItem".
     */
    public com.ibm.team.repository.common.model.query.impl.ItemHandleQueryModelImpl internalOwningItem() {
        synchronized (this) {
            if (internalOwningItem == null) {
                internalOwningItem = new com.ibm.team.repository.common.model.query.impl.ItemHandleQueryModelImpl(_implementation, "internalOwningItem"); //$NON-NLS-1$
            }
            return internalOwningItem;
        }
    }

    protected void initProperties(final List allFieldNames, final List allReferenceNames, final Map allFields) {
        super.initProperties(allFieldNames, allReferenceNames, allFields);
        path = new StringField(_implementation, "path"); //$NON-NLS-1$
        allFieldNames.add("path"); //$NON-NLS-1$
        allFields.put("path", path); //$NON-NLS-1$
        // The reference name registered here must equal the one tested in getReference, otherwise
        // a lookup by that name would go on to the superclass instead.
        allReferenceNames.add("internalOwningItem"); //$NON-NLS-1$
    }

    protected AbstractQueryPathModel getReference(final String name) {
        if ("internalOwningItem".equals(name)) { //$NON-NLS-1$
            return internalOwningItem();
        }
        return super.getReference(name);
    }
}
