/*
 * Implements the development-line query model: three queryable fields and one reference to a
 * project area. The constructor tags the path with its item type, initProperties builds and
 * registers the fields, and getReference lets a reference be reached by its name. One class serves
 * both the single and the many variants of the interface.
 */
package com.ibm.team.process.internal.common.query.impl;

import java.util.List;
import java.util.Map;

import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.BooleanField;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.AuditableQueryModelImpl;
import com.ibm.team.process.internal.common.query.BaseDevelopmentLineQueryModel;

public class DevelopmentLineQueryModelImpl extends AuditableQueryModelImpl implements BaseDevelopmentLineQueryModel.ManyDevelopmentLineQueryModel, BaseDevelopmentLineQueryModel.DevelopmentLineQueryModel {

    /**
     * Field models stay null until initProperties runs; the accessors return them as they are and
     * never create them.
     */
    private StringField name;

    private StringField id;

    private BooleanField archived;

    private com.ibm.team.process.internal.common.query.impl.ProjectAreaQueryModelImpl internalProjectArea;

    public DevelopmentLineQueryModelImpl(IQueryPath anExtent, String aField) {
        super(anExtent, aField);
        _implementation.setItemType("DevelopmentLine", "com.ibm.team.process"); //$NON-NLS-1$ //$NON-NLS-2$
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

    /**
     * Creates the reference model on the first call under this object's lock, then returns that
     * same instance; it is rooted at this model's _implementation under the name
     * "internalProjectArea".
     */
    public com.ibm.team.process.internal.common.query.impl.ProjectAreaQueryModelImpl internalProjectArea() {
        synchronized (this) {
            if (internalProjectArea == null) {
                internalProjectArea = new com.ibm.team.process.internal.common.query.impl.ProjectAreaQueryModelImpl(_implementation, "internalProjectArea"); //$NON-NLS-1$
            }
            return internalProjectArea;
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
        // Only the reference name is registered here; its model is built on demand by
        // internalProjectArea, and the name must equal the string tested in getReference.
        allReferenceNames.add("internalProjectArea"); //$NON-NLS-1$
    }

    protected AbstractQueryPathModel getReference(final String name) {
        if ("internalProjectArea".equals(name)) { //$NON-NLS-1$
            return internalProjectArea();
        }
        return super.getReference(name);
    }
}
