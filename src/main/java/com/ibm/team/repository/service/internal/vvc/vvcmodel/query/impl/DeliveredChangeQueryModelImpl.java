/*
 * Query path model for DeliveredChange items, with one comparable property, creationTime. It has
 * two references: targetStream, typed as a Configuration model, and changeSet. The scalar field is
 * built eagerly in initProperties. Each reference model is built lazily under the instance lock on
 * first access, whether directly or through getReference by name, and is reused after that.
 */
package com.ibm.team.repository.service.internal.vvc.vvcmodel.query.impl;

import com.ibm.team.repository.service.internal.vvc.vvcmodel.query.BaseDeliveredChangeQueryModel;
import com.ibm.team.repository.service.vvc.query.IBaseDeliveredChangeQueryModel;

public class DeliveredChangeQueryModelImpl extends com.ibm.team.repository.common.model.query.impl.SimpleItemQueryModelImpl implements
            BaseDeliveredChangeQueryModel.ManyDeliveredChangeQueryModel,
            BaseDeliveredChangeQueryModel.DeliveredChangeQueryModel,
            IBaseDeliveredChangeQueryModel.IManyDeliveredChangeQueryModel,
            IBaseDeliveredChangeQueryModel.IDeliveredChangeQueryModel {
    
    /** Constructs a new <code>DeliveredChangeQueryModelImpl</code> with the given IQueryPath as the root and the specified field name */
    public DeliveredChangeQueryModelImpl(com.ibm.team.repository.common.internal.querypath.IQueryPath anExtent,
                String aField) {
        super(anExtent, aField);
        _implementation.setItemType("DeliveredChange", "com.ibm.team.vvc" );
    }

    /**
     * Assigned only in initProperties; the getter returns null before that method runs.
     */
    private com.ibm.team.repository.common.internal.querypath.DateTimeField creationTime;
    public com.ibm.team.repository.common.internal.querypath.DateTimeField creationTime() {
        return creationTime;
    }

    private ConfigurationQueryModelImpl targetStream;
    public ConfigurationQueryModelImpl targetStream() {
        // The lock makes the check and the creation one step, so concurrent first callers share a
        // single model.
        synchronized (this)	{
            if(targetStream == null){
                targetStream = new ConfigurationQueryModelImpl(_implementation, "targetStream");
            }
            return targetStream;
        }
    }
    
    private ChangeSetQueryModelImpl changeSet;
    public ChangeSetQueryModelImpl changeSet() {
        synchronized (this)	{
            if(changeSet == null){
                changeSet = new ChangeSetQueryModelImpl(_implementation, "changeSet");
            }
            return changeSet;
        }
    }
    
    /** Registers the fields and references of this query. */
    protected void initProperties(java.util.List allFieldNames, java.util.List allReferenceNames, java.util.Map allFields) {
        super.initProperties(allFieldNames, allReferenceNames, allFields);
        
        creationTime = new com.ibm.team.repository.common.internal.querypath.DateTimeField(_implementation, "creationTime"); //$NON-NLS-N$
        allFieldNames.add("creationTime"); //$NON-NLS-N$
        allFields.put("creationTime", creationTime); //$NON-NLS-N$
        // Reference names are only listed, not put into allFields. Each string must match a branch
        // in getReference for a lookup by name to reach the lazy accessor.
        allReferenceNames.add("targetStream"); //$NON-NLS-N$
        allReferenceNames.add("changeSet"); //$NON-NLS-N$
    }
    
    protected com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel getReference(String refKey) {
        // The name targetStream yields a ConfigurationQueryModelImpl rooted at the field
        // "targetStream"; unmatched keys, including null, go to the superclass.
        if("targetStream".equals(refKey)) return targetStream();
        if("changeSet".equals(refKey)) return changeSet();
        return super.getReference(refKey);
    }

}
