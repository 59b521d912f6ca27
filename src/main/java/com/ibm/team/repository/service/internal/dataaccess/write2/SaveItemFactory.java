package com.ibm.team.repository.service.internal.dataaccess.write2;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.dataaccess.ISaveItem;
import com.ibm.team.repository.service.internal.dataaccess.ItemTypesToDBIDs;
import com.ibm.team.repository.service.internal.rdbmap.ColumnMap;
import com.ibm.team.repository.service.internal.rdbmap.ItemKind;
import com.ibm.team.repository.service.internal.rdbmap.ItemTableMap;

import org.eclipse.emf.ecore.EClass;

/**
 * This builds an ISaveItem (plan for saving an item).
 * 
 * input: An EClass, for which attributes are defined, plus one or more mapped features and collections.
 * 
 * output: a Save... plan, which can be applied to an object as needed.
 * 
 */
public class SaveItemFactory extends SaveObjectFactory {
	
	/**
	 * Retrieves an object that persists an item.
	 * @param itemClass
	 *            -- concrete EClass to persist
	 * @param itemTableMap
	 *            -- table map
	 * @param useUrlHashes 
	 * @param dbProvider 
	 * @return an object used to execute the update
	 * @throws InternalRepositoryException 
	 * 
	 */
	public ISaveItem getSaveItem(EClass itemClass, ItemTableMap itemTableMap,
		boolean docPersistenceIsUsed, IDbProvider dbProvider, boolean useUrlHashes) 
	throws InternalRepositoryException {
		
		// Validation runs first, so an unsupported item kind fails before any SQL is generated.
		validateLegalItemKind(itemTableMap, docPersistenceIsUsed, itemClass);
		
		// The item id counts as the root UUID under doc persistence or for SIMPLE_LITERAL tables.
		boolean itemIdIsRootUUID = docPersistenceIsUsed || itemTableMap.getKind() == ItemKind.SIMPLE_LITERAL;
		
		WriterCollector collector = buildWriterCollector(itemClass, itemTableMap, dbProvider, useUrlHashes);
		
		// The INSERT is built from the same collector as the savers, so each saver's parameter
		// index matches its column's position in the SQL.
		String insertStmt = createInsertStatement(collector, dbProvider, useUrlHashes);
		
		// The three nulls mean there is no predecessor or current-state update, so this saver only
		// inserts.
		return new SaveItem(insertStmt, collector.getFeatureSavers(),
				collector.getCollectionSavers(),
				null,  
				null,  // Skipping predecessor
				null,  // Skipping update current. 
				itemIdIsRootUUID
		);	
	}
	
	/**
	 * Retrieves an object that persists an item.
	 * @param itemClass
	 *            -- concrete EClass to persist
	 * @param itemTableMap
	 *            -- the particular table map for the target configuration-aware item
	 * @param docPersistenceIsUsed
	 * @param dbProvider
	 *            -- used the insert the specifics about the specified database vendor
	 * @param useUrlHashes
	 *            -- use the hash instead of the actual URL string
	 * @return an object used to execute the update
	 * @throws InternalRepositoryException 
	 * 
	 */
	public ISaveItem getConfigurationAwareSaveItem(EClass itemClass, ItemTableMap itemTableMap,
		boolean docPersistenceIsUsed, IDbProvider dbProvider, boolean useUrlHashes) 
	throws InternalRepositoryException {
		
		validateLegalItemKind(itemTableMap, docPersistenceIsUsed, itemClass);
		
		WriterCollector collector = buildWriterCollector(itemClass, itemTableMap, dbProvider, useUrlHashes);
		
		String insertStmt = createInsertStatement(collector, dbProvider, useUrlHashes);
		
		// Unlike getSaveItem, this variant takes no itemIdIsRootUUID flag.
		return new ConfigurationAwareSaveItem(insertStmt, collector.getFeatureSavers(),
				collector.getCollectionSavers(), null, null, null);
	}
	
	
	/**
	 * Create an update item saver for a configuration-aware item, built on an insert-select statement.
	 * 
	 * @param itemClass
	 *            -- concrete EClass to persist
	 * @param itemTableMap
	 *            -- the particular table map for the target configuration-aware item
	 * @param insertItemSaver 
	 * @param dbProvider
	 * @param useUrlHashes 
	 * @return an object used to execute the update
	 * @throws InternalRepositoryException 
	 * 
	 */
	public ConfigurationAwareUpdateItem getConfigurationAwareUpdateItem(EClass itemClass, ItemTableMap itemTableMap,
			ISaveItem insertItemSaver, IDbProvider dbProvider, boolean useUrlHashes) 
		throws InternalRepositoryException {
			
			// A fresh collector is built rather than reusing the insert saver's, so column indices
			// are assigned anew for the insert-select SQL.
			WriterCollector collector = buildWriterCollector(itemClass, itemTableMap, dbProvider, useUrlHashes);
			
			InsertSelectSqlGenerator sqlGenerator = new InsertSelectSqlGenerator(collector, dbProvider, useUrlHashes);
			
			return new ConfigurationAwareUpdateItem(
					sqlGenerator, collector.getFeatureSavers(), 
					collector.getCollectionSavers(), itemTableMap, itemClass, insertItemSaver,
					dbProvider.whenAreContraintsValidated(),
					dbProvider,
					useUrlHashes);	
		}
	
	private WriterCollector buildWriterCollector( EClass itemClass, ItemTableMap itemTableMap, IDbProvider dbProvider, boolean useUrlHashes) 
		throws InternalRepositoryException {
			
			WriterCollector collector = new WriterCollector(itemClass, itemTableMap);
			
			SaveObjectFactory.createSaveEObjectFeatures(collector, dbProvider, useUrlHashes);
		
			// Tables shared by several classes carry a discriminator. It is added after all
			// feature columns and filled with the concrete class's database id as a literal, so it
			// needs no bound parameter.
			ColumnMap discrim = itemTableMap.getInheritanceDiscriminatorColumn();
			if (discrim != null) {
				collector.addColumnToSet(discrim);
				collector.addLiteral(discrim, ItemTypesToDBIDs.INSTANCE.getDBID(itemClass).toString());
			}
			return collector;
		}

	private void validateLegalItemKind(
			ItemTableMap itemTableMap,
			boolean docPersistenceIsUsed, 
			EClass itemClass)
			throws InternalRepositoryException {
		// Only doc persistence restricts kinds, and only UNMANAGED_LITERAL is rejected. Without
		// doc persistence every kind passes.
		if (docPersistenceIsUsed) {
			// Disallow where ItemWriter is obviously inappropriate
			if (itemTableMap.getKind() == ItemKind.UNMANAGED_LITERAL) {
				throw new InternalRepositoryException(
						NLS.bind("ItemWriter not supported for versionables; class = {0}", itemClass.getName())); //$NON-NLS-1$
			}
		}
	}

	
}
