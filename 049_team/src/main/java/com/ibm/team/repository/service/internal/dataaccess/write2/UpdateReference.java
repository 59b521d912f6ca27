/*
 * Records column changes for one referenced helper or item handle, on top of the per-feature logic
 * in UpdateObject. The constructor chooses the entry id feature: the helper internal id for helper
 * references, the item id for item references, and rejects anything else. When a new object is
 * present, update delegates to UpdateObject and then adds a discriminator change when the mapping
 * has such a column and the type's database id differs. With no new object but an old one, nested
 * collections are deleted and the columns, discriminator included, are set to null.
 */
package com.ibm.team.repository.service.internal.dataaccess.write2;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.service.internal.dataaccess.IRowReceiver;
import com.ibm.team.repository.service.internal.dataaccess.ItemTypesToDBIDs;
import com.ibm.team.repository.service.internal.rdbmap.ColumnMap;
import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.EcorePackage;

public class UpdateReference extends UpdateObject
{
    static final String ID_FEATURE_MSG =
        Messages.getServerString("UpdateReference.nonReferenceFeature");  //$NON-NLS-1$
    
    private FeatureMap featureMap;
    
    public UpdateReference(FeatureMap featureMap) 
            throws InternalRepositoryException 
    {
        super(featureMap.getFeatureMaps(), getRefIdFeature(featureMap));
        this.featureMap = featureMap;
    }
    
    private static EStructuralFeature getRefIdFeature(FeatureMap featureMap)
    {
        // Helper is checked first, so a map reporting both helper and item reference uses the
        // helper internal id.
        if (featureMap.isHelperRef()) {
            return RepositoryPackage.eINSTANCE.getHelper_InternalId();
        }
        if (featureMap.isItemRef()) {
            return RepositoryPackage.eINSTANCE.getItemHandle_ItemId();
        }
        throw new IllegalArgumentException(ID_FEATURE_MSG);
    }
    
    @Override
    public void update(
            RowChange change,
            EObject oldObject,
            EObject newObject,
            UUID newRootId, 
            IRowReceiver rr) 
                    throws TeamRepositoryException
    {
        if (newObject != null)
        {
        	super.update(change,  
        	        oldObject, newObject, newRootId, rr);

            ColumnMap discriminatorMap = this.featureMap.getReferenceDiscriminatorColumn();
            if (discriminatorMap != null)
            {
                boolean needsChange = true;
                // Objects of the same EClass give equal database ids, so no change is added; with
                // no old object the discriminator is always written, with null as the old value.
                Integer newDiscriminator = ItemTypesToDBIDs.INSTANCE.getDBID(newObject.eClass());
                Integer oldDiscriminator = null;
                if (oldObject != null) {
                    oldDiscriminator = ItemTypesToDBIDs.INSTANCE.getDBID(oldObject.eClass());
                    if (oldDiscriminator.equals(newDiscriminator)) {
                        needsChange = false;
                    }
                }
                if (needsChange) {
                    change.addColumn(new ColumnChange(discriminatorMap, 
                            EcorePackage.eINSTANCE.getEInt(), 
                            oldDiscriminator, 
                            newDiscriminator));
                }
            }
        }
        else if (oldObject != null) // Delete
        {
            // Nested collections are deleted before the row's own columns are nulled.
            deleteCollections(oldObject, rr);

            nullOutFeatures(change, oldObject);
        }

    }
	
	@Override
	protected void nullOutFeatures(
			RowChange change,
			EObject oldObject)
	{
		super.nullOutFeatures(change, oldObject);
		ColumnMap discriminatorColumm = this.featureMap.getReferenceDiscriminatorColumn();
		if (discriminatorColumm != null)
        {
			// Both old and new values are null, so the discriminator column is simply cleared.
			change.addColumn(new ColumnChange(discriminatorColumm, EcorePackage.eINSTANCE.getEInt(), null, null));
        }
	}
	
	public EStructuralFeature getFeature()
	{
		return this.featureMap.getFeature();
	}
}
