/*
 * Implements the iteration query model: two string fields and two boolean fields, plus three
 * references to a development line, a parent iteration and an iteration type. Field models are
 * built eagerly in initProperties, while reference models are built lazily by their accessors.
 * getReference maps each registered reference name to its accessor, so the names in initProperties
 * and the strings in getReference have to agree.
 */
package com.ibm.team.process.internal.common.query.impl;

import java.util.List;
import java.util.Map;

import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.BooleanField;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.AuditableQueryModelImpl;
import com.ibm.team.process.internal.common.query.BaseIterationQueryModel;

public class IterationQueryModelImpl extends AuditableQueryModelImpl implements BaseIterationQueryModel.ManyIterationQueryModel, BaseIterationQueryModel.IterationQueryModel {

    /**
     * Stays null until initProperties runs, as do the other field models; the accessors below do
     * not build them.
     */
    private StringField name;

    private StringField id;

    private BooleanField archived;

    private BooleanField internalHasDeliverable;

    private com.ibm.team.process.internal.common.query.impl.DevelopmentLineQueryModelImpl internalDevelopmentLine;

    private com.ibm.team.process.internal.common.query.impl.IterationQueryModelImpl internalParent;

    private com.ibm.team.process.internal.common.query.impl.IterationTypeQueryModelImpl iterationType;

    public IterationQueryModelImpl(IQueryPath anExtent, String aField) {
        super(anExtent, aField);
        _implementation.setItemType("Iteration", "com.ibm.team.process"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public StringField name() {
        return name;
    }

    public StringField id() {
        return id;
    }

    public BooleanField archived() {
        return archived;
    }

    public BooleanField internalHasDeliverable() {
        return internalHasDeliverable;
    }

    /**
     * Built once under this object's lock and reused, so every call returns the same path model
     * rooted at _implementation.
     */
    public com.ibm.team.process.internal.common.query.impl.DevelopmentLineQueryModelImpl internalDevelopmentLine() {
        synchronized (this) {
            if (internalDevelopmentLine == null) {
                internalDevelopmentLine = new com.ibm.team.process.internal.common.query.impl.DevelopmentLineQueryModelImpl(_implementation, "internalDevelopmentLine"); //$NON-NLS-1$
            }
            return internalDevelopmentLine;
        }
    }

    /**
     * Lazy creation matters here: the reference has this class's own type, so building it eagerly
     * from the constructor would recurse without end. Each chained call to internalParent() on the
     * result adds one more reference step to the path.
     */
    public com.ibm.team.process.internal.common.query.impl.IterationQueryModelImpl internalParent() {
        synchronized (this) {
            if (internalParent == null) {
                internalParent = new com.ibm.team.process.internal.common.query.impl.IterationQueryModelImpl(_implementation, "internalParent"); //$NON-NLS-1$
            }
            return internalParent;
        }
    }

    /**
     * Same lock-guarded, build-once pattern as the other references, rooted at this path under
     * "iterationType".
     */
    public com.ibm.team.process.internal.common.query.impl.IterationTypeQueryModelImpl iterationType() {
        synchronized (this) {
            if (iterationType == null) {
                iterationType = new com.ibm.team.process.internal.common.query.impl.IterationTypeQueryModelImpl(_implementation, "iterationType"); //$NON-NLS-1$
            }
            return iterationType;
        }
    }

    protected void initProperties(final List allFieldNames, final List allReferenceNames, final Map allFields) {
        super.initProperties(allFieldNames, allReferenceNames, allFields);
        name = new StringField(_implementation, "name"); //$NON-NLS-1$
        allFieldNames.add("name"); //$NON-NLS-1$
        allFields.put("name", name); //$NON-NLS-1$
        id = new StringField(_implementation, "id"); //$NON-NLS-1$
        allFieldNames.add("id"); //$NON-NLS-1$
        allFields.put("id", id); //$NON-NLS-1$
        archived = new BooleanField(_implementation, "archived"); //$NON-NLS-1$
        allFieldNames.add("archived"); //$NON-NLS-1$
        allFields.put("archived", archived); //$NON-NLS-1$
        internalHasDeliverable = new BooleanField(_implementation, "internalHasDeliverable"); //$NON-NLS-1$
        allFieldNames.add("internalHasDeliverable"); //$NON-NLS-1$
        allFields.put("internalHasDeliverable", internalHasDeliverable); //$NON-NLS-1$
        // The three reference names are registered without building their models; getReference
        // turns a name into a model by calling the matching accessor.
        allReferenceNames.add("internalDevelopmentLine"); //$NON-NLS-1$
        allReferenceNames.add("internalParent"); //$NON-NLS-1$
        allReferenceNames.add("iterationType"); //$NON-NLS-1$
    }

    /**
     * Names not matched here go on to the superclass's getReference.
     */
    protected AbstractQueryPathModel getReference(final String name) {
        if ("internalDevelopmentLine".equals(name)) { //$NON-NLS-1$
            return internalDevelopmentLine();
        }
        if ("internalParent".equals(name)) { //$NON-NLS-1$
            return internalParent();
        }
        if ("iterationType".equals(name)) { //$NON-NLS-1$
            return iterationType();
        }
        return super.getReference(name);
    }
}
