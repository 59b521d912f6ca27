/*
 * Implements the process-area query model, which ProjectAreaQueryModelImpl and
 * TeamAreaQueryModelImpl extend. It has a name and an archived flag, a reference to the project
 * area, and a many-valued reference to contributors. Subclasses call super.initProperties first,
 * so these entries precede theirs in the shared lists. Their getReference falls back to this one.
 */
package com.ibm.team.process.internal.common.query.impl;

import java.util.List;
import java.util.Map;

import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.BooleanField;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.AuditableQueryModelImpl;
import com.ibm.team.process.internal.common.query.BaseProcessAreaQueryModel;

public class ProcessAreaQueryModelImpl extends AuditableQueryModelImpl implements BaseProcessAreaQueryModel.ManyProcessAreaQueryModel, BaseProcessAreaQueryModel.ProcessAreaQueryModel {

    /**
     * Set by initProperties and null before it runs; the accessor does not build it.
     */
    private StringField name;

    private BooleanField archived;

    private com.ibm.team.process.internal.common.query.impl.ProjectAreaQueryModelImpl projectArea;

    private com.ibm.team.repository.common.model.query.impl.ContributorQueryModelImpl contributors;

    public ProcessAreaQueryModelImpl(IQueryPath anExtent, String aField) {
        super(anExtent, aField);
        _implementation.setItemType("ProcessArea", "com.ibm.team.process"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public StringField name() {
        return name;
    }

    public BooleanField archived() {
        return archived;
    }

    /**
     * Lazily creates one project-area model under this object's lock. Because
     * ProjectAreaQueryModelImpl extends this class, a project area's own model also has a
     * projectArea reference, built only when asked for.
     */
    public com.ibm.team.process.internal.common.query.impl.ProjectAreaQueryModelImpl projectArea() {
        synchronized (this) {
            if (projectArea == null) {
                projectArea = new com.ibm.team.process.internal.common.query.impl.ProjectAreaQueryModelImpl(_implementation, "projectArea"); //$NON-NLS-1$
            }
            return projectArea;
        }
    }

    public com.ibm.team.repository.common.model.query.impl.ContributorQueryModelImpl contributors() {
        synchronized (this) {
            if (contributors == null) {
                contributors = new com.ibm.team.repository.common.model.query.impl.ContributorQueryModelImpl(_implementation, "contributors"); //$NON-NLS-1$
                // Marks the contributors reference as many-valued; this runs only when the model
                // is first built, so the flag is set once per instance.
                getImplementation(contributors).setSingleValueRef(false);
            }
            return contributors;
        }
    }

    protected void initProperties(final List allFieldNames, final List allReferenceNames, final Map allFields) {
        super.initProperties(allFieldNames, allReferenceNames, allFields);
        name = new StringField(_implementation, "name"); //$NON-NLS-1$
        allFieldNames.add("name"); //$NON-NLS-1$
        allFields.put("name", name); //$NON-NLS-1$
        archived = new BooleanField(_implementation, "archived"); //$NON-NLS-1$
        allFieldNames.add("archived"); //$NON-NLS-1$
        allFields.put("archived", archived); //$NON-NLS-1$
        allReferenceNames.add("projectArea"); //$NON-NLS-1$
        allReferenceNames.add("contributors"); //$NON-NLS-1$
    }

    /**
     * Subclasses check their own names first and then call this, so "projectArea" and
     * "contributors" resolve here for project and team areas alike.
     */
    protected AbstractQueryPathModel getReference(final String name) {
        if ("projectArea".equals(name)) { //$NON-NLS-1$
            return projectArea();
        }
        if ("contributors".equals(name)) { //$NON-NLS-1$
            return contributors();
        }
        return super.getReference(name);
    }
}
