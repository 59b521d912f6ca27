package com.ibm.team.repository.service.internal.dataaccess;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.MediatorDependencies;
import com.ibm.team.repository.service.internal.dataaccess.write2.AbstractUpdateItem;
import com.ibm.team.repository.service.internal.dataaccess.write2.SaveItemFactory;
import com.ibm.team.repository.service.internal.dataaccess.write2.UpdateItem;
import com.ibm.team.repository.service.internal.rdbmap.ItemTableMap;

import org.eclipse.emf.ecore.EClass;

/**
 * A mediator whose item writer comes from SaveItemFactory and whose item updater is an UpdateItem.
 */
public class QueryableDocumentMediatorService extends
        AbstractQueryableDocumentMediatorService {

    /**
     * Constructor for a mediator service that does not wrap anything.
     * 
     * @param dependencies The dependencies.
     * @param genericMediator  This is the generic mediator.
     * @param itemTableMap The mapping elements from the db
     * @param clazz The EClass represented by the mapping elements.
     * @throws InternalRepositoryException 
     */
    public QueryableDocumentMediatorService(MediatorDependencies dependencies, GenericDocumentMediatorService genericMediator,
            ItemTableMap itemTableMap, EClass clazz)
            throws InternalRepositoryException {
        super(dependencies, genericMediator, itemTableMap, clazz);
    }

    /**
     * Constructor
     * 
     * @param wrappedService The object this wraps.
     * @param dependencies The mediator dependencies.
     * @param itemTableMap The mapping elements from the db
     * @param clazz The EClass represented by the mapping elements.
     * @throws InternalRepositoryException
     */
    public QueryableDocumentMediatorService(IMediatorService wrappedService,
            MediatorDependencies dependencies, ItemTableMap itemTableMap,
            EClass clazz) throws InternalRepositoryException {
        super(wrappedService, dependencies, itemTableMap, clazz);
    }

    @Override
    protected ISaveItem constructItemWriter(EClass clazz,
            ItemTableMap itemTableMap, boolean docPersistenceIsPrimary,
            IDbProvider provider, boolean useUrlHashes)
            throws InternalRepositoryException {
        // A new factory is created on each call. The writer it returns depends on the EClass, the
        // table map, whether document persistence is primary, and whether URL hashes are used.
        return new SaveItemFactory().getSaveItem(clazz, itemTableMap, docPersistenceIsPrimary, provider, useUrlHashes);
    }

    @Override
    protected AbstractUpdateItem constructItemUpdater(ItemTableMap itemTableMap,
            EClass clazz, ISaveItem saveItem, IDbProvider provider, boolean useHashes)
            throws InternalRepositoryException {
        // The provider decides when constraints are validated. The same saveItem writer is handed
        // to the updater.
        return new UpdateItem(itemTableMap, clazz,
                saveItem, provider.whenAreContraintsValidated(), provider, useHashes);
    }
}
