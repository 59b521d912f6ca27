/*
 * Builds the SaveItem for one EClass and its item table map. It decides which id roots the rows,
 * collects the feature and collection savers, and adds the inheritance discriminator when the
 * table has one. It then derives the insert statement from the collector.
 */
package com.ibm.team.repository.service.internal.dataaccess.write2;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.dataaccess.ISaveItem;
import com.ibm.team.repository.service.internal.dataaccess.ItemTypesToDBIDs;
import com.ibm.team.repository.service.internal.rdbmap.ColumnMap;
import com.ibm.team.repository.service.internal.rdbmap.ItemKind;
import com.ibm.team.repository.service.internal.rdbmap.ItemTableMap;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;

public class SaveItemFactory extends SaveObjectFactory {

	public ISaveItem getSaveItem(EClass clazz, ItemTableMap map, boolean docPersistenceIsPrimary) throws InternalRepositoryException {
		ISaveItem newSaveItem = createSaveItem(clazz, map,docPersistenceIsPrimary);
		return newSaveItem;
	}

	
	private ISaveItem createSaveItem(EClass eClass, ItemTableMap itemTableMap, boolean docPersistenceIsPrimary) throws InternalRepositoryException {
	
		ItemKind kind = itemTableMap.getKind();
		// The root UUID defaults to the item id. It switches to the state id only when document
		// persistence is not primary and the kind is anything other than SIMPLE_LITERAL.
		boolean itemIdIsRootUUID = true;		
	
		if (docPersistenceIsPrimary) {
			// With document persistence primary, UNMANAGED_LITERAL tables are refused, and every
			// other kind keeps the item id as root.
			if (kind==ItemKind.UNMANAGED_LITERAL) {
				throw new InternalRepositoryException(NLS.bind("ItemWriter not supported for versionables; class = {0}", new Object[]{eClass.getName()}));
			}
		} else {		// Doc persistence is not primary.
			if (kind!=ItemKind.SIMPLE_LITERAL) {
				itemIdIsRootUUID = false;
			}
		}
		WriterCollector collector = new WriterCollector(eClass, itemTableMap);
		createSaveEObjectFeatures(collector);

		String updatePredecessorState = null;
		EAttribute predecessorState = null;

		
		// inheritance discriminator.
		ColumnMap discrim = itemTableMap.getInheritanceDiscriminatorColumn();
		if (discrim != null) {
			// The discriminator column is given this EClass's DBID as a literal. It must be added
			// before the insert statement is built below.
			collector.addColumnToSet(discrim);
			collector.addLiteral(discrim, ItemTypesToDBIDs.INSTANCE.getDBID(eClass).toString());
		}
		
		String insertStmt = createInsertStatement(collector);
		
		String detectSameItem = null;
		String importStmt = null;
		String updateCurrentState = null;
		ISaveItem saveItem = new SaveItem(insertStmt, importStmt, collector.getFeatureSavers(), collector.getCollectionSavers(), updatePredecessorState, predecessorState, updateCurrentState, detectSameItem, itemIdIsRootUUID);
		return saveItem;
	}



}
