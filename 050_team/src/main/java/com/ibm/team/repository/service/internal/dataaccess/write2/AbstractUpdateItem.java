package com.ibm.team.repository.service.internal.dataaccess.write2;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.dataaccess.IRowReceiver;
import com.ibm.team.repository.service.internal.dataaccess.ISaveItem;
import com.ibm.team.repository.service.internal.rdbmap.ColumnMap;
import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.ItemTableMap;
import com.ibm.team.repository.service.internal.rdbmodel.Column;
import com.ibm.team.repository.service.internal.rdbmodel.Index;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * Inserts or updates an Item and its child rows from a data source.
 */
public abstract class AbstractUpdateItem extends UpdateObject {

	protected final ItemTableMap itemTableMap;
	protected final IDbProvider.ConstraintValidation constraintValidation;
	/**
	 * Columns of the item table that take part in any unique index, not counting the state-id
	 * columns.
	 */
	protected final Set<Column> columnsInUniqueIndices;
	protected ISaveItem itemSaver;
	

	/**
	 * Creates an object whose ability will be to compare changes in a source object
	 * to one stored in the database, and produce a set of rows to persist that change.
	 * @param itemTableMap
	 * @param clazz
	 * @param itemSaver 
	 * @param constraintValidation
	 * @param provider
	 * @param useUrlHashes
	 * @throws InternalRepositoryException
	 */
	public AbstractUpdateItem(ItemTableMap itemTableMap, EClass clazz, ISaveItem itemSaver, 
							  IDbProvider.ConstraintValidation constraintValidation, IDbProvider provider, boolean useUrlHashes) 
		throws InternalRepositoryException {
		
		super(itemTableMap.getFeatureMaps(clazz), RepositoryPackage.eINSTANCE.getItemHandle_ItemId(), provider, useUrlHashes);
		this.itemTableMap = itemTableMap;
		this.itemSaver = itemSaver;
		this.constraintValidation = constraintValidation;
		
		// Identify a set of potential columns to update. When constraintValidation is onEachRow, any changed columns
		// will be evaluated to see if we need to save the item row using delete/insert rather than an update to
		// avoid a unique constraint conflict on update.
		FeatureMap stateIdFeatureMap = itemTableMap.getFeatureMap(RepositoryPackage.eINSTANCE.getItemHandle_StateId());
		// State-id columns are left out, so a change to the state id alone never forces the
		// delete/insert path in updateItem.
		Set<Column> ignoreThese = new HashSet<Column>();
		for (ColumnMap stateIdColumnMap: stateIdFeatureMap.getColumnMaps()) {
			Column ignoreThis = stateIdColumnMap.getColumn();
			ignoreThese.add(ignoreThis);
		}
		Set<Column> uniqueColumns = new HashSet<Column>();
		for (Index index: itemTableMap.getTable().getIndices()) {
			if (!index.isUnique()) continue;
			List<Column> columns = index.getColumns();
			for (Column column: columns) {
				if (ignoreThese.contains(column)) continue;
				uniqueColumns.add(column);
			}
		}
		// Read-only after construction; subclasses only test membership.
		columnsInUniqueIndices = Collections.unmodifiableSet(uniqueColumns);
	}

	/**
	 * Adds an UPDATE transaction row that will persist the new data in the source item.
	 * @param oldItem The previously stored item.
	 * @param newItem The updated source item.
	 * @param rr Collects transaction rows.
	 */
	public void updateItem(Item oldItem, Item newItem, IRowReceiver rr) throws TeamRepositoryException {
		EObject oldObj = (EObject)oldItem;
		EObject newObj = (EObject)newItem;
	
		// Getting the id from the dst in an odd way because it could be either the item or state id.
		EStructuralFeature idFeature = getIdFeature();
		FeatureMap idFeatureMap = itemTableMap.getFeatureMap(idFeature);
		UUID idValue = (UUID)newObj.eGet(idFeature);
		RowChange change = new RowChange(itemTableMap, idFeatureMap, idValue, newObj);
		update(change, oldObj, newObj, idValue, rr);

		// If the state ids are the same, there's no need to update the primary key columns in the update statement.
		if (oldItem.sameStateId(newItem)) {
			FeatureMap stateIdFeatureMap = itemTableMap.getFeatureMap(RepositoryPackage.eINSTANCE.getItemHandle_StateId());
			UUID stateId = newItem.getStateId();
			change.setSecondIdFeature(stateIdFeatureMap, stateId);
			
			// Record the unchanged state id so that the PK columns can be left out of the update statement.
			change.addColumn(new ColumnChange(stateIdFeatureMap, stateId, stateId));
		}
		
		// Nothing changed, so no update row and no delete/insert are emitted.
		if (change.getNumChanged() == 0) 
			return;
		
		// Handle the case where we are required to validate the constraints on each insert/update.
		if (constraintValidation == IDbProvider.ConstraintValidation.onEachRow) {
			
			// Check if we've updated any of the unique columns. 
			boolean modifiedUniqueColumn = false;
			// One changed column that belongs to a unique index is enough; the scan stops at the
			// first match.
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
				// The old row is queued for deletion before the new primary row is saved, which
				// frees its unique values first. The UPDATE is then skipped entirely.
				rr.receiveDelete(new DeleteItemRow(itemTableMap, oldItem), 0, true);
				itemSaver.savePrimaryRow(newItem, rr);
				return;
			}
		}
		
		rr.receiveUpdate(change);
	}

}
