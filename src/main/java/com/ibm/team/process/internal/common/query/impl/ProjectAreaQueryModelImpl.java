/*
 * Implements the project-area query model by extending the process-area model with a string key,
 * an initialized flag and a many-valued reference to iteration types. Its initProperties and
 * getReference chain to ProcessAreaQueryModelImpl, so it also carries name, archived, projectArea
 * and contributors.
 */
package com.ibm.team.process.internal.common.query.impl;

import java.util.List;
import java.util.Map;

import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.BooleanField;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.process.internal.common.query.BaseProjectAreaQueryModel;

public class ProjectAreaQueryModelImpl extends ProcessAreaQueryModelImpl implements BaseProjectAreaQueryModel.ManyProjectAreaQueryModel, BaseProjectAreaQueryModel.ProjectAreaQueryModel {

    private StringField owningApplicationKey;

    private BooleanField isInitialized;

    private com.ibm.team.process.internal.common.query.impl.IterationTypeQueryModelImpl internalIterationTypes;

    public ProjectAreaQueryModelImpl(IQueryPath anExtent, String aField) {
        super(anExtent, aField);
        // Runs after the ProcessAreaQueryModelImpl constructor has already called setItemType with
        // "ProcessArea", so this is the later of the two calls on the same _implementation.
        _implementation.setItemType("ProjectArea", "com.ibm.team.process"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public StringField owningApplicationKey() {
        return owningApplicationKey;
    }

    public BooleanField isInitialized() {
        return isInitialized;
    }

    /**
     * Lazily builds the iteration-type model under this object's lock and marks it many-valued,
     * matching the ManyIterationTypeQueryModel type the interface declares; the flag is set only
     * on creation.
     */
    public com.ibm.team.process.internal.common.query.impl.IterationTypeQueryModelImpl internalIterationTypes() {
        synchronized (this) {
            if (internalIterationTypes == null) {
                internalIterationTypes = new com.ibm.team.process.internal.common.query.impl.IterationTypeQueryModelImpl(_implementation, "internalIterationTypes"); //$NON-NLS-1$
                getImplementation(internalIterationTypes).setSingleValueRef(false);
            }
            return internalIterationTypes;
        }
    }

    protected void initProperties(final List allFieldNames, final List allReferenceNames, final Map allFields) {
        super.initProperties(allFieldNames, allReferenceNames, allFields);
        owningApplicationKey = new StringField(_implementation, "owningApplicationKey"); //$NON-NLS-1$
        allFieldNames.add("owningApplicationKey"); //$NON-NLS-1$
        allFields.put("owningApplicationKey", owningApplicationKey); //$NON-NLS-1$
        isInitialized = new BooleanField(_implementation, "isInitialized"); //$NON-NLS-1$
        allFieldNames.add("isInitialized"); //$NON-NLS-1$
        allFields.put("isInitialized", isInitialized); //$NON-NLS-1$
        allReferenceNames.add("internalIterationTypes"); //$NON-NLS-1$
    }

    /**
     * Checks the one name this class adds, then hands every other name, including "projectArea"
     * and "contributors", to ProcessAreaQueryModelImpl.
     */
    protected AbstractQueryPathModel getReference(final String name) {
        if ("internalIterationTypes".equals(name)) { //$NON-NLS-1$
            return internalIterationTypes();
        }
        return super.getReference(name);
    }
}
