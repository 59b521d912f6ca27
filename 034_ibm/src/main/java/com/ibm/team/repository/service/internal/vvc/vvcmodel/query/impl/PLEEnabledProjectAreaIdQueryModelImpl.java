/*
 * Exposes the PLEEnabledProjectAreaId item as a query path whose one own queryable property is a
 * UUID field named projectAreaId, added to whatever the superclass registers. The constructor tags
 * the path with the item type and namespace. initProperties then creates the field and enters it,
 * under the same name, in both the name list and the field map.
 */
package com.ibm.team.repository.service.internal.vvc.vvcmodel.query.impl;

import com.ibm.team.repository.service.internal.vvc.vvcmodel.query.BasePLEEnabledProjectAreaIdQueryModel;

public class PLEEnabledProjectAreaIdQueryModelImpl extends com.ibm.team.repository.common.model.query.impl.SimpleItemQueryModelImpl implements
            BasePLEEnabledProjectAreaIdQueryModel.ManyPLEEnabledProjectAreaIdQueryModel, BasePLEEnabledProjectAreaIdQueryModel.PLEEnabledProjectAreaIdQueryModel {
    
    /** Constructs a new <code>PLEEnabledProjectAreaIdQueryModelImpl</code> with the given IQueryPath as the root and the specified field name */
    public PLEEnabledProjectAreaIdQueryModelImpl(com.ibm.team.repository.common.internal.querypath.IQueryPath anExtent,
                String aField) {
        super(anExtent, aField);
        _implementation.setItemType("PLEEnabledProjectAreaId", "com.ibm.team.vvc" );
    }

    /**
     * Assigned only in initProperties, so projectAreaId() returns null until that method has run.
     */
    private com.ibm.team.repository.common.internal.querypath.UUIDField projectAreaId;
    public com.ibm.team.repository.common.internal.querypath.UUIDField projectAreaId() {
        return projectAreaId;
    }

    
    /** Registers the fields of this query. */
    protected void initProperties(java.util.List allFieldNames, java.util.List allReferenceNames, java.util.Map allFields) {
        // Superclass registration runs first, so the inherited names come before projectAreaId in
        // allFieldNames.
        super.initProperties(allFieldNames, allReferenceNames, allFields);
        
        projectAreaId = new com.ibm.team.repository.common.internal.querypath.UUIDField(_implementation, "projectAreaId"); //$NON-NLS-N$
        allFieldNames.add("projectAreaId"); //$NON-NLS-N$
        allFields.put("projectAreaId", projectAreaId); //$NON-NLS-N$
    }
    
}
