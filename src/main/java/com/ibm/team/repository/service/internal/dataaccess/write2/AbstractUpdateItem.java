/*
 * Turns the difference between two states of an item into database writes for the item's primary
 * table. The constructor records which columns belong to unique indices of that table, leaving out
 * the state id columns. updateItem then gathers the changed columns into a RowChange through the
 * inherited update call and sends it as one update. When the provider validates constraints on
 * each row and a change touches a unique-indexed column, it deletes the old row and inserts the
 * new primary row instead.
 */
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

public abstract class AbstractUpdateItem extends UpdateObject {
	protected final ItemTableMap itemTableMap;
	private final IDbProvider.ConstraintValidation contraintValidation;
	private final Set<Column> columnsInUniqueIndices;
	protected ISaveItem itemSaver;

	public AbstractUpdateItem(ItemTableMap itemTableMap, EClass clazz, ISaveItem itemSaver, IDbProvider.ConstraintValidation contraintValidation, IDbProvider provider,
			boolean useUrlHashes) throws InternalRepositoryException {
		// The item id is the feature that identifies the row for the inherited update machinery.
		super(itemTableMap.getFeatureMaps(clazz), RepositoryPackage.eINSTANCE.getItemHandle_ItemId(), provider, useUrlHashes);
		this.itemTableMap = itemTableMap;
		this.itemSaver = itemSaver;
		this.contraintValidation = contraintValidation;

		FeatureMap stateIdFeatureMap = itemTableMap.getFeatureMap(RepositoryPackage.eINSTANCE.getItemHandle_StateId());
		// State id columns are excluded from the unique-column set, so an index that includes the
		// state id does not on its own make a change count as touching a unique column.
		Set<Column> ignoreThese = new HashSet<Column>();
		for (ColumnMap stateIdColumnMap : stateIdFeatureMap.getColumnMaps()) {
			Column ignoreThis = stateIdColumnMap.getColumn();
			ignoreThese.add(ignoreThis);
		}

		Set<Column> uniqueColumns = new HashSet<Column>();
		for (Index index : itemTableMap.getTable().getIndices()) {
			if (!index.isUnique())
				continue;
			List<Column> columns = index.getColumns();
			acceptColumns: for (Column column : columns) {
				if (ignoreThese.contains(column))
					continue acceptColumns;
				uniqueColumns.add(column);
			}
		}
		columnsInUniqueIndices = Collections.unmodifiableSet(uniqueColumns);
	}

	public void updateItem(Item oldItem, Item newItem, IRowReceiver rr) throws TeamRepositoryException {
		EObject oldObj = (EObject) oldItem;
		EObject newObj = (EObject) newItem;
		EStructuralFeature idFeature = getIdFeature();
		FeatureMap idFeatureMap = itemTableMap.getFeatureMap(idFeature);
		UUID idValue = (UUID) newObj.eGet(idFeature);
		RowChange change = new RowChange(itemTableMap, idFeatureMap, idValue, newObj);
		update(change, oldObj, newObj, idValue, rr);

		// When both states share a state id, the state id becomes a second key of the update and
		// is written as an unchanged column, old and new being the same value.
		if (oldItem.sameStateId(newItem)) {
			FeatureMap stateIdFeatureMap = itemTableMap.getFeatureMap(RepositoryPackage.eINSTANCE.getItemHandle_StateId());
			UUID stateId = newItem.getStateId();
			change.setSecondIdFeature(stateIdFeatureMap, stateId);
			change.addColumn(new ColumnChange(stateIdFeatureMap, stateId, stateId));
		}

		// No changed columns means nothing is sent to the receiver.
		if (change.getNumChanged() == 0)
			return;

		if (contraintValidation == IDbProvider.ConstraintValidation.onEachRow) {
			boolean modifiedUniqueColumn = false;
			for (ColumnChange colChange : change.getChanges()) {
				ColumnMap columnMap = colChange.getColumn();
				Column column = columnMap.getColumn();

				if (columnsInUniqueIndices.contains(column)) {
					modifiedUniqueColumn = true;
					break;
				}
			}

			// A single changed unique-indexed column is enough to replace the update with a delete
			// of the old row followed by an insert of the new primary row, and the method returns
			// without sending the RowChange.
			if (modifiedUniqueColumn) {
				rr.receiveDelete(new DeleteItemRow(itemTableMap, oldItem), 0, true);
				itemSaver.savePrimaryRow(newItem, rr);
				return;
			}
		}

		rr.receiveUpdate(change);
	}
}
