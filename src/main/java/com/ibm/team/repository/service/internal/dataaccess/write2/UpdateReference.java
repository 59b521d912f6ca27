/*
 * Updates the parent-row columns for one single-valued reference, either a helper or an item, by
 * reusing UpdateObject's per-feature column logic and adding a type discriminator column when the
 * mapping defines one. The constructor chooses the id feature from the kind of reference and hands
 * the mapping's nested feature maps to the superclass. update() either delegates to the superclass
 * and records a discriminator change when the concrete class differs, or, when the new value is
 * null, deletes the old value's subtables and nulls its columns. nullOutFeatures clears the
 * discriminator along with the other columns.
 */
package com.ibm.team.repository.service.internal.dataaccess.write2;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.dataaccess.IRowReceiver;
import com.ibm.team.repository.service.internal.dataaccess.ItemTypesToDBIDs;
import com.ibm.team.repository.service.internal.rdbmap.ColumnMap;
import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.EcorePackage;

public class UpdateReference extends UpdateObject
{
    /**
     * Reference mapping this updater was built from; read for the discriminator column and for the
     * feature getFeature reports.
     */
    private FeatureMap featureMap;
    
    /**
     * Create an instance of reference updater.
     * 
     * @param referenceMap The object reference map. Cannot be null.
     */
    public UpdateReference(FeatureMap referenceMap, IDbProvider provider,
            boolean useUrlHashes)
            throws InternalRepositoryException
    {
        // Delegates with configuration awareness turned off.
        this(referenceMap, provider, useUrlHashes, false);
    }

    /**
     * Create an instance of reference updater.
     * 
     * @param referenceMap The object reference map. Cannot be null.
     */
    public UpdateReference(FeatureMap referenceMap, IDbProvider provider,
            boolean useUrlHashes, boolean isConfigurationAware)
            throws InternalRepositoryException
    {
        // getRefIdFeature is static because it runs inside the super call, before this.featureMap
        // can be assigned.
        super(referenceMap.getFeatureMaps(), getRefIdFeature(referenceMap),
              provider, useUrlHashes, isConfigurationAware);
        this.featureMap = referenceMap;
    }
    
    /**
     * Helper references are keyed by their internal id and item references by their item id; the
     * helper check comes first, and any other mapping throws IllegalArgumentException, so
     * construction fails for non-reference features.
     */
    private static EStructuralFeature getRefIdFeature(FeatureMap ref)
    {
        if(ref.isHelperRef())
        {
            return RepositoryPackage.eINSTANCE.getHelper_InternalId();
        }
        if(ref.isItemRef())
        {
            return RepositoryPackage.eINSTANCE.getItemHandle_ItemId();
        }
        throw new IllegalArgumentException("Cannot get the id feature of a non-reference feature.");
    }
    
    /**
     * Three cases: a new value gets the superclass update plus the discriminator, a null new value
     * with an old one clears everything, and two nulls change nothing.
     */
    @Override
	public void update(RowChange change, EObject oldObject, EObject newObject, UUID newRootId, IRowReceiver rr) throws TeamRepositoryException {
		if(newObject != null) {
			super.update(change, oldObject, newObject, newRootId, rr);
			final ColumnMap discriminatorMap = featureMap
					.getReferenceDiscriminatorColumn();
			if (discriminatorMap != null) {
				boolean needsChange = true;

				// The discriminator is the database id of the concrete EClass. Example: old and
				// new objects of the same class give equal ids and no column change; a different
				// class, or no old object, adds a change from the old id (or null) to the new id.
				final Integer newDiscriminator = ItemTypesToDBIDs.INSTANCE
						.getDBID(newObject.eClass());

				Integer oldDiscriminator = null;
				if (oldObject != null) {
					oldDiscriminator = ItemTypesToDBIDs.INSTANCE
							.getDBID(oldObject.eClass());
					if (oldDiscriminator.equals(newDiscriminator))
						needsChange = false;
				}

				if (needsChange) {
					change.addColumn(new ColumnChange(discriminatorMap,
							EcorePackage.eINSTANCE.getEInt(), oldDiscriminator,
							newDiscriminator));
				}
			}
		}
		// Else we need to delete any and all subtables
		else if(oldObject != null) {
			// Nested collection rows of the old value are sent to rr for deletion, then its inline
			// columns are set to null in change.
			deleteCollections(oldObject, rr);
			nullOutFeatures(change, oldObject);
		}
	}

	@Override
	protected void nullOutFeatures(RowChange change, EObject oldObject) {
		super.nullOutFeatures(change, oldObject);
		final ColumnMap discriminatorColumm = featureMap.getReferenceDiscriminatorColumn();
		if (discriminatorColumm != null) {
			// Old and new values are both null, so the type column is cleared whatever it held.
			change.addColumn(new ColumnChange(discriminatorColumm, EcorePackage.eINSTANCE.getEInt(), null, null));
		}
	}

	public EStructuralFeature getFeature() {
		return featureMap.getFeature();
	}
	
	
}
