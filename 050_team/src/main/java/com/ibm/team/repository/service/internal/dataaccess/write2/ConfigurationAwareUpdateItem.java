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
import com.ibm.team.repository.service.internal.rdbmap.ColumnMap;
import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.ItemTableMap;
import com.ibm.team.repository.service.internal.rdbmodel.Column;

import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * Inserts or updates an Item and its child rows from a data source.
 */
public class ConfigurationAwareUpdateItem extends AbstractUpdateItem {

	/**
	 * The feature and collection lists are kept as the caller passed them, not copied. They are
	 * handed on to each queryable row.
	 */
	private final InsertSelectSqlGenerator sqlGenerator;
	private final List<ISaveFeature> saveFeatures;
	private final List<ISaveCollection> saveCollections;
	

	/**
	 * Creates an object whose ability will be to compare changes in a source object
	 * to one stored in the database, and produce a set of rows to persist that change.
	 * @param generator
	 * @param saveFeatures
	 * @param saveCollections
	 * @param itemTableMap
	 * @param clazz
	 * @param itemSaver 
	 * @param contraintValidation
	 * @param provider
	 * @param useUrlHashes
	 * @throws InternalRepositoryException
	 */
	public ConfigurationAwareUpdateItem(InsertSelectSqlGenerator generator, List<ISaveFeature> saveFeatures,  List<ISaveCollection> saveCollections, ItemTableMap itemTableMap, EClass clazz, ISaveItem itemSaver, 
								 IDbProvider.ConstraintValidation contraintValidation, 
								 IDbProvider provider, boolean useUrlHashes) 
							  throws InternalRepositoryException {
		super(itemTableMap, clazz, itemSaver, contraintValidation, provider, useUrlHashes);
		
		sqlGenerator = generator;
		this.saveFeatures = saveFeatures;
		this.saveCollections = saveCollections;
	}
	
	/**
	 * Three paths: insert a new queryable row, update the row stored under the old state id, or,
	 * when multiple configurations are off, fall back to the plain update.
	 */
	public void updateItem(Item oldItem, Item newItem, boolean shouldInsertNewQueryableRow, IRowReceiver rr)
			throws TeamRepositoryException {

		if (SimpleServerDescription.INSTANCE.isMultipleConfigurationsEnabled()) {
			if (shouldInsertNewQueryableRow) {
				// The RowChange is keyed by the id feature of the new item. update() fills it, but
				// only the insert row is passed to the receiver on this path.
				UUID idValue = (UUID) ((EObject)newItem).eGet(getIdFeature());
				RowChange change = new RowChange(itemTableMap, itemTableMap.getFeatureMap(getIdFeature()), idValue, (EObject)newItem);
				update(change, (EObject)oldItem, (EObject)newItem, idValue, rr);
				
				// insert new queryable row with the old state id
				IRow insertRow = new ConfigurationAwareInsertPrimaryQueryableRow((IConfigurationAwareItem)newItem,
						oldItem.getStateId(), 
						sqlGenerator, 
						saveFeatures, 
						saveCollections);
				// The new queryable row carries the old item's state id, not the new one.
				rr.receiveUpdate(insertRow);
				
			} else {
				// The row is located by the old item's state id, so the stored row for the
				// previous state is the one rewritten.
				EStructuralFeature stateIdFeature = RepositoryPackage.eINSTANCE.getItemHandle_StateId();
				UUID idValue = (UUID) ((EObject)oldItem).eGet(stateIdFeature);
				RowChange change = new RowChange(itemTableMap, itemTableMap.getFeatureMap(stateIdFeature), idValue, (EObject)newItem);
				update(change, (EObject)oldItem, (EObject)newItem, idValue, rr);
				
				// The computed change goes to the receiver wrapped in this row rather than
				// directly.
				IRow updateRow = new ConfigurationAwareUpdatePrimaryQueryableRow(itemTableMap, 
						itemTableMap.getFeatureMap(stateIdFeature), 
						idValue, 
						change, 
						(EObject)newItem, 
						(IConfigurationAwareItem)newItem,
						saveFeatures, 
						saveCollections);
				
				rr.receiveUpdate(updateRow);
			}
		} else { // config is disabled
			nonConfigurationEnabledUpdateItem(oldItem, newItem, rr);
		}
		 		    
	}
	
	/**
	 * Like AbstractUpdateItem.updateItem, but the second key is always the old item's state id,
	 * even when the state id has changed. No unchanged state-id column entry is added.
	 */
	public void nonConfigurationEnabledUpdateItem(Item oldItem, Item newItem, IRowReceiver rr) throws TeamRepositoryException {
		EObject oldObj = (EObject)oldItem;
		EObject newObj = (EObject)newItem;
	
		RowChange change = null;
		EStructuralFeature idFeature = getIdFeature();
		// Getting the id from the dst in an odd way because it could be either the item or state id.
		FeatureMap idFeatureMap = itemTableMap.getFeatureMap(idFeature);
		UUID idValue = (UUID)newObj.eGet(idFeature);
		change = new RowChange(itemTableMap, idFeatureMap, idValue, newObj);
		update(change, oldObj, newObj, idValue, rr);
		
		EStructuralFeature stateIdFeature = RepositoryPackage.eINSTANCE.getItemHandle_StateId();
		// Use the original state id of the old item as the second id.
		UUID originalStateIdValue = (UUID)((EObject)oldItem).eGet(stateIdFeature);
		FeatureMap stateIdFeatureMap = itemTableMap.getFeatureMap(stateIdFeature);
		change.setSecondIdFeature(stateIdFeatureMap, originalStateIdValue);
		
		if (change.getNumChanged() == 0) 
			return;
		
		// Handle the case where we are required to validate the constraints on each insert/update.
		if (constraintValidation == IDbProvider.ConstraintValidation.onEachRow) {
			
			// Check if we've updated any of the unique columns. 
			boolean modifiedUniqueColumn = false;
			for (ColumnChange colChange: change.getChanges()) {
				ColumnMap columnMap = colChange.getColumn();
				Column column = columnMap.getColumn();
				if (columnsInUniqueIndices.contains(column)) {
					modifiedUniqueColumn = true;
					break;
				}
			}
			
			// If any unique column was changed, do a delete/insert to skirt the unique constraint.
			if (modifiedUniqueColumn) {
				// The delete is queued before the new primary row, so the unique values are free
				// before they are inserted again.
				rr.receiveDelete(new DeleteItemRow(itemTableMap, oldItem), 0, true);
				itemSaver.savePrimaryRow(newItem, rr);
				return;
			}
		}
		
		rr.receiveUpdate(change);
	}
	
	@Override
	public void updateItem(Item oldItem, Item newItem, IRowReceiver rr) throws TeamRepositoryException {
		// With multiple configurations enabled this always takes the insert path. The
		// update-in-place branch is reached only by calling the four-argument form with false.
		boolean shouldInsertNewQueryableRow = SimpleServerDescription.INSTANCE.isMultipleConfigurationsEnabled();
		updateItem(oldItem, newItem, shouldInsertNewQueryableRow, rr);		 		    
	}

	@Override
	protected boolean isConfigAware() {
		return true;
	}
}
