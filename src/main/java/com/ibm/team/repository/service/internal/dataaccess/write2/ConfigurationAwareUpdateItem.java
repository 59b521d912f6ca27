package com.ibm.team.repository.service.internal.dataaccess.write2;

import com.ibm.team.repository.common.IConfigurationAwareItem;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.service.SimpleServerDescription;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.dataaccess.IRow;
import com.ibm.team.repository.service.internal.dataaccess.IRowReceiver;
import com.ibm.team.repository.service.internal.dataaccess.ISaveItem;
import com.ibm.team.repository.service.internal.rdbmap.ItemTableMap;

import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * This is the normal UpdateItem class, with one modification to
 * handle copying forward the queryable row if it is configuration aware
 * 
 *
 */
public class ConfigurationAwareUpdateItem extends AbstractUpdateItem {
	
	private final InsertSelectSqlGenerator sqlGenerator;
	
	private final List<ISaveFeature> saveFeatures;
	
	private final List<ISaveCollection> saveCollections;
	
	public ConfigurationAwareUpdateItem(InsertSelectSqlGenerator generator, List<ISaveFeature> saveFeatures,
            List<ISaveCollection> saveCollections, ItemTableMap itemTableMap, EClass clazz, ISaveItem itemSaver, IDbProvider.ConstraintValidation contraintValidation, IDbProvider provider, boolean useUrlHashes) throws InternalRepositoryException {
    	super(itemTableMap, clazz, itemSaver, contraintValidation, provider, useUrlHashes);
    	this.sqlGenerator = generator;
    	this.saveFeatures = saveFeatures;
    	this.saveCollections = saveCollections;
    }
    
	@Override
	public void updateItem(Item oldItem, Item newItem, IRowReceiver rr) throws TeamRepositoryException {
		// The overload is public so callers can pick the path. This one inserts a new queryable
		// row whenever multiple configurations are enabled.
		boolean shouldInsertNewQueryableRow = SimpleServerDescription.INSTANCE
				.isMultipleConfigurationsEnabled();
		updateItem(oldItem, newItem, shouldInsertNewQueryableRow, rr);
	}

	public void updateItem(Item oldItem, Item newItem, boolean shouldInsertNewQueryableRow,
			IRowReceiver rr) throws TeamRepositoryException {
		// With multiple configurations disabled the flag is ignored and the plain update logic
		// runs.
		if (SimpleServerDescription.INSTANCE.isMultipleConfigurationsEnabled()) {
			if (shouldInsertNewQueryableRow) {
				// update state id on the queryable row for this version
                UUID idValue = (UUID) ((EObject) newItem).eGet(getIdFeature());
				RowChange change = new RowChange(itemTableMap, itemTableMap.getFeatureMap(getIdFeature()), idValue,
                        (EObject) newItem);
				update(change, (EObject) oldItem, (EObject) newItem, idValue, rr);
				// The copy is sourced from the old item's state id, which the row binds as its
				// last parameter.
				IRow insertRow = new ConfigurationAwareInsertPrimaryQueryableRow((IConfigurationAwareItem)newItem, oldItem.getStateId(), sqlGenerator, saveFeatures, saveCollections);
				// inserting a querable row here, so use a new id for copy forward row
				rr.receiveUpdate(insertRow);
			} else {
				// this isn't normal UpdateItem logic, as the safeUpdate does more error checking, we may
				// still need to do that in this condition, so would need to wrap but doesn't seem simple
				// to wrap just this piece
				// update
                EStructuralFeature stateIdFeature = RepositoryPackage.eINSTANCE.getItemHandle_StateId();
				// Keyed by the old state id, so the update rewrites that version's queryable row
				// in place instead of adding one.
				UUID idValue = (UUID)((EObject) oldItem).eGet(stateIdFeature);
				RowChange change = new RowChange(itemTableMap, itemTableMap.getFeatureMap(stateIdFeature), idValue,
                        (EObject) newItem);
				update(change, (EObject) oldItem, (EObject) newItem, idValue, rr);
				IRow updateRow = new ConfigurationAwareUpdatePrimaryQueryableRow(itemTableMap, 
						itemTableMap.getFeatureMap(stateIdFeature), idValue, change,  (EObject) newItem, (IConfigurationAwareItem)newItem, saveFeatures, saveCollections);
				// updating the primary queryable table, so keep the same id
				rr.receiveUpdate(updateRow);
			}
		} else {
	        // The flag has no effect in this branch.
	        super.updateItem(oldItem, newItem, rr);
		}
	}

	@Override
	protected boolean isConfigAware() {
		return true;
	}
	
}
