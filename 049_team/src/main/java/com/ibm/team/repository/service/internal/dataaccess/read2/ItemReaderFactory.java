/*
 * Creates and caches one item reader per EClass and picks the reader kind from the class's place
 * in the repository model hierarchy. getItemReader checks a shared map under a lock and builds a
 * missing reader outside the lock through createItemReader. That method validates the class, has
 * FeatureReaderFactory fill the column and feature-reader collections, and looks up the item id
 * column. For items that are not simple, it also looks up the state id column of the table map.
 */
package com.ibm.team.repository.service.internal.dataaccess.read2;

import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.rdbmap.ColumnMap;
import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.ItemTableMap;
import com.ibm.team.repository.service.internal.rdbmap.TableMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EClass;

public class ItemReaderFactory {
    static final String MUST_BE_VERSIONABLE_MSG = Messages.getServerString("ItemReaderFactory.mustBeAuditable");
    /**
     * Initial capacity of the reader cache.
     */
    private static final int DEFAULT_SIZE = 30;

    public static ItemReaderFactory INSTANCE = new ItemReaderFactory();

    /**
     * Maps an EClass to its reader
     */
    private final Map<EClass, IItemReader> cachedItemReaders;

    private ItemReaderFactory() {
        cachedItemReaders = new HashMap(DEFAULT_SIZE);
    }

    /**
     * Two threads that both miss the cache for one class may each build a reader. Only the first
     * one stored is kept, but each caller gets the reader it built, so the returned object is not
     * always the cached one. Once a reader is cached for a class, the itemTableMap of later calls
     * is not used.
     */
    public ItemReader getItemReader(EClass clazz, ItemTableMap itemTableMap) {
        synchronized (cachedItemReaders) {
            ItemReader itemReader = (ItemReader) cachedItemReaders.get(clazz);
            if (itemReader != null) {
                return itemReader;
            }
        }

        // We want the synchronized block to be as tight as possible!
        // and we will allow for more than one ItemReader to be created per class!
        ItemReader newItemReader = createItemReader(clazz, itemTableMap);

        synchronized (cachedItemReaders) {
            ItemReader itemReader = (ItemReader) cachedItemReaders.get(clazz);
            if (itemReader == null)
                cachedItemReaders.put(clazz, newItemReader);
        }

        return newItemReader;
    }

    private ItemReader createItemReader(EClass clazz, ItemTableMap itemTableMap) {
        validateClass(clazz);

        // These four collections start empty and are filled in place by populateFeatureReaders;
        // the same instances are then given to the new reader.
        List<ColumnMap> columnsToSelect = new ArrayList();
        List<ISingleValuedFeatureReader> featureReaders = new ArrayList();
        Map singleValuedFeatureReaderMap = new HashMap();
        Map manyValuedFeatureReaderMap = new HashMap();

        FeatureReaderFactory.INSTANCE.populateFeatureReaders(clazz, columnsToSelect, featureReaders, singleValuedFeatureReaderMap,
                manyValuedFeatureReaderMap, itemTableMap);

        ColumnMap itemIdColumn = getItemIdColumnMap(itemTableMap);

        // Order matters: a simple item is recognised first and needs no state id column. Among the
        // rest, auditable classes get AuditableReader and every other class gets
        // VersionableReader.
        if (isSimpleItem(clazz))
            return new SimpleItemReader(itemTableMap, columnsToSelect, featureReaders, singleValuedFeatureReaderMap,
                    manyValuedFeatureReaderMap, itemIdColumn);

        ColumnMap stateIdColumn = getStateIdColumnMap(itemTableMap);
        if (isAuditable(clazz))
            return new AuditableReader(itemTableMap, columnsToSelect, featureReaders, singleValuedFeatureReaderMap,
                    manyValuedFeatureReaderMap, itemIdColumn, stateIdColumn);

        /* Otherwise we return a basic VersionableReader */
        return new VersionableReader(itemTableMap, columnsToSelect, featureReaders, singleValuedFeatureReaderMap,
                manyValuedFeatureReaderMap, itemIdColumn, stateIdColumn);
    }

    private void validateClass(EClass clazz) {
        // Accepts only classes strictly below ManagedItem or UnmanagedItem; those two base classes
        // themselves are rejected with IllegalArgumentException.
        if (!isSubClass(RepositoryPackage.eINSTANCE.getManagedItem(), clazz)
                && !isSubClass(RepositoryPackage.eINSTANCE.getUnmanagedItem(), clazz))
            throw new IllegalArgumentException(NLS.bind(MUST_BE_VERSIONABLE_MSG, new Object[] { clazz.getName() }));
    }

    private boolean isSubClass(EClass base, EClass clazz) {
        // Strict subtype test: base == clazz gives false, so passing the AuditableHandle class
        // itself to isAuditable returns false.
        if (base == clazz || !base.isSuperTypeOf(clazz))
            return false;
        return true;
    }

    private boolean isAuditable(EClass clazz) {
        return isSubClass(RepositoryPackage.eINSTANCE.getAuditableHandle(), clazz);
    }

    private boolean isSimpleItem(EClass clazz) {
        return isSubClass(RepositoryPackage.eINSTANCE.getSimpleItemHandle(), clazz);
    }

    private ColumnMap getItemIdColumnMap(TableMap tableMap) {
        FeatureMap itemIdFeatureMap = tableMap.getFeatureMap(RepositoryPackage.eINSTANCE.getItemHandle_ItemId());
        // Only the first attribute column of the item id feature mapping is used.
        return itemIdFeatureMap.getFirstAttributeColumn();
    }

    private ColumnMap getStateIdColumnMap(TableMap tableMap) {
        FeatureMap stateIdFeatureMap = tableMap.getFeatureMap(RepositoryPackage.eINSTANCE.getItemHandle_StateId());
        return stateIdFeatureMap.getFirstAttributeColumn();
    }
}
