/*
 * Sorts an object's feature maps once, at construction, into three lists: plain attributes, single
 * nested references (helper or item references) and collections. Collections that have a position
 * column become sorted collection updaters. The update method walks the lists in that order.
 * Attribute differences become ColumnChanges on the caller's RowChange, each reference updater
 * handles its referenced object, and each collection updater merges the old and new lists and
 * sends rows to the IRowReceiver. deleteCollections and nullOutFeatures reuse the same lists for
 * removals, and the configuration-aware flag is fixed when the object is built.
 */
package com.ibm.team.repository.service.internal.dataaccess.write2;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.dataaccess.IRowReceiver;
import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.MultivaluedFeatureMap;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * Performs updates on the attributes, nested references and collections of an object.
 */
public class UpdateObject {

    private List<FeatureMap> attributes;
    private List<UpdateReference> nestedReferences;
    private List<UpdateCollection> collections;
    private EStructuralFeature idFeature;
    private final boolean isConfigurationAware;

    /**
     * Constructs an UpdateObject, precalculating the structures required to efficiently
     * perform updates on denormalized objects.
     *
     * @param featureMaps a list of FeatureMap objects that control the serialization of
     *     all items of a certain type into the database
     * @param idFeature the EStructuralFeature for the id attribute of the object
     * @param dbProvider a vendor-specific helper object for dealing with the database
     * @param useUrlHashes whether this database uses URL hashes for matching URLs
     */
    public UpdateObject(List<FeatureMap> featureMaps, EStructuralFeature idFeature,
            IDbProvider dbProvider, boolean useUrlHashes) throws InternalRepositoryException {
        // Objects built through this constructor are never configuration aware.
        this(featureMaps, idFeature, dbProvider, useUrlHashes, false);
    }

    public UpdateObject(List<FeatureMap> featureMaps, EStructuralFeature idFeature,
                         IDbProvider dbProvider, boolean useUrlHashes, boolean isConfigurationAware) throws InternalRepositoryException {
        this.idFeature = idFeature;
        this.isConfigurationAware = isConfigurationAware;
        // The flag must be assigned first, because addFeaturesToUpdate reads it through
        // isConfigAware() while building the reference and collection updaters.
        addFeaturesToUpdate(featureMaps, dbProvider, useUrlHashes);
    }

    protected EStructuralFeature getIdFeature() {
        return idFeature;
    }

    private void addFeaturesToUpdate(List<FeatureMap> mutableFeatures,
                IDbProvider dbProvider, boolean useUrlHashes) throws InternalRepositoryException {

        attributes = new ArrayList<FeatureMap>();
        nestedReferences = new ArrayList<UpdateReference>();
        collections = new ArrayList<UpdateCollection>();

        for(FeatureMap featureMap : mutableFeatures) {
            // A many-valued feature map is assumed to be a MultivaluedFeatureMap; the cast fails
            // otherwise.
            if (featureMap.isMany()) {
                MultivaluedFeatureMap mvFeature =
                    (MultivaluedFeatureMap)featureMap;
                // If it has a position column, it's sorted!
                if (mvFeature.getPositionColumn() != null) {
                    // The sorted collection updater is built without the configuration-aware flag,
                    // unlike the plain collection updater below.
                    collections.add(
                         new UpdateSortedCollection(mvFeature,
                                                    idFeature,
                                                    dbProvider, useUrlHashes));
                }
                else {
                    collections.add
                        (new UpdateCollection(mvFeature, idFeature, dbProvider, useUrlHashes, isConfigAware()));
                }
            }
            else {
                // Only helper and item references get their own updater, so changes inside the
                // referenced object are handled there rather than compared by value here.
                if (featureMap.isHelperRef() || featureMap.isItemRef()) {
                    nestedReferences.add
                      (new UpdateReference(featureMap, dbProvider, useUrlHashes, isConfigAware()));
                }
                else {
                    // Everything else is a plain attribute, compared by value in update and nulled
                    // in nullOutFeatures.
                    attributes.add(featureMap);
                }
            }
        }
    }
    protected boolean isConfigAware() {
        return isConfigurationAware;
    }
    public void update(RowChange change, EObject oldObject, EObject newObject, UUID newRootId, IRowReceiver rr) 
            throws TeamRepositoryException {

        for (FeatureMap attributeFeature : attributes) {
            EStructuralFeature feature = attributeFeature.getFeature();
            // A null oldObject means there is no previous version, so every non-null new attribute
            // value differs from null and is recorded as a column change.
            Object oldValue = oldObject != null ? oldObject.eGet(feature) : null;
            Object newValue = newObject.eGet(feature);
            addChangeIfDifferent(change, attributeFeature, oldValue, newValue);
        }

        for (UpdateReference referenceUpdater : nestedReferences) {
            EStructuralFeature feature = referenceUpdater.getFeature(); 
            EObject oldValue = oldObject != null ? (EObject)oldObject.eGet(feature) : null;
            EObject newValue = (EObject)newObject.eGet(feature);
            // The reference updater receives the same RowChange, so its column changes land in the
            // caller's row.
            referenceUpdater.update(change, oldValue, newValue, newRootId, rr);
        }

        // Collections run last; in single-configuration mode a collection update may add a
        // collection id column to the same RowChange.
        updateCollectionChanges(oldObject, newObject, newRootId, change, rr);
    }

    protected void updateCollectionChanges(EObject oldObject, EObject newObject, UUID newRootId, 
                                           RowChange change, IRowReceiver rr) throws TeamRepositoryException {
        for (UpdateCollection collection : collections) {
            collection.update(oldObject, newObject, newRootId, change, rr);
        }        
    }

    /**
     * Delete any of the collections for the attribute.  This is necessary when
     * deleting items from the database.
     * @param oldObject
     * @param rr
     * @throws TeamRepositoryException
     */
    public void deleteCollections(EObject oldObject, IRowReceiver rr) throws TeamRepositoryException {
        for (UpdateReference referenceUpdater : nestedReferences) {
            referenceUpdater.deleteCollections(oldObject, rr);
        }
        for (UpdateCollection collection : collections) {
            // Passing null as the new object skips the branch in UpdateCollection.delete that only
            // nulls the collection id, so the entry rows are deleted.
            collection.delete(oldObject, null, rr);
        }        
    }

    /**
     * Records a change to null for each attribute that currently has a value. Null attributes are
     * skipped because nothing would change, and collections are not touched here.
     */
    protected void nullOutFeatures(RowChange change, EObject oldObject) {
        for (FeatureMap attributeMap : attributes) {
            Object oldValue = oldObject.eGet(attributeMap.getFeature());
            if (oldValue != null) {
                change.addColumn(new ColumnChange(attributeMap, oldValue, null));
            }
        }
        
        for (UpdateReference reference : nestedReferences) {
            Object oldRef = oldObject.eGet(reference.getFeature());
            if (oldRef != null) {
                // References whose old value is null are skipped, so no empty null-out is
                // requested for them.
                reference.nullOutFeatures(change, oldObject);
            }
        }
    }

    private void addChangeIfDifferent(RowChange change, FeatureMap featureMap, 
                                      Object oldValue, Object newValue) {
        // The identity check also covers the case where both values are null.
        if (oldValue == newValue) {
            return;
        }
        // Equal values held in different instances count as unchanged; for example, two equal UUID
        // objects add no column. A null old value with a non-null new value gets past both checks
        // and is recorded.
        if (oldValue != null && newValue != null && newValue.equals(oldValue)) {
            // nothing is different!
            return;
        }
        change.addColumn(new ColumnChange(featureMap, oldValue, newValue));
    }

}
