/*
 * Supplies a concrete mediator on top of AbstractQueryableDocumentMediatorService by filling in
 * its writer and updater factories. Both constructors hand their arguments unchanged to the
 * superclass. The writer comes from a SaveItemFactory. The updater is an UpdateItem that receives
 * that writer together with the database provider's constraint-validation setting.
 */
package com.ibm.team.repository.service.internal.dataaccess;

import com.ibm.team.foundation.documentation.annotation.Comment;
import com.ibm.team.foundation.documentation.annotation.ServiceDescription;
import com.ibm.team.foundation.documentation.annotation.ServiceName;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.MediatorDependencies;
import com.ibm.team.repository.service.internal.dataaccess.write2.AbstractUpdateItem;
import com.ibm.team.repository.service.internal.dataaccess.write2.SaveItemFactory;
import com.ibm.team.repository.service.internal.dataaccess.write2.UpdateItem;
import com.ibm.team.repository.service.internal.rdbmap.ItemTableMap;

import org.eclipse.emf.ecore.EClass;

@ServiceName("Queryable Document Mediator Service")
@ServiceDescription("An <link>repository:com.ibm.team.repository.service.internal.dataaccess.IMediatorService</link> (which supports the saving, fetching and deleting of one item type) that largely delegates to a <link>repository:com.ibm.team.repository.service.internal.dataaccess.GenericDocumentMediatorService</link>. Also provides <link>repository:com.ibm.team.repository.service.internal.dataaccess.IMigrationMediatorService</link> and <link>repository:com.ibm.team.repository.service.internal.permission.read.dataaccess.IItemContextMediatorService</link>. See also the abstract classes it is based on: <link>repository:com.ibm.team.repository.service.internal.dataaccess.AbstractQueryableDocumentMediatorService</link> and <link>repository:com.ibm.team.repository.service.internal.dataaccess.MediatorServiceDelegator</link>. See also <link>repository:com.ibm.team.repository.service.internal.dataaccess.ConfigurationAwareQueryableDocumentMediatorService</link>.")
@Comment("A document mediator service that largely delegates to a <link>repository:com.ibm.team.repository.service.internal.dataaccess.GenericDocumentMediatorService</link>.")
public class QueryableDocumentMediatorService
extends AbstractQueryableDocumentMediatorService {

    /**
     * Builds the mediator around a GenericDocumentMediatorService, which the service description
     * names as the delegate for most work.
     */
    public QueryableDocumentMediatorService(MediatorDependencies dependencies,
            GenericDocumentMediatorService genericMediator,
            ItemTableMap itemMap, EClass modelClass) throws InternalRepositoryException {
        super(dependencies, genericMediator, itemMap, modelClass);
    }

    /**
     *
     * @param wrappedService the service being wrapped
     * @param dependencies to create a new write object
     * @param itemTableMap to create a new write object
     * @param eClass of the related interface
     * @throws InternalRepositoryException
     */
    public QueryableDocumentMediatorService(IMediatorService wrappedService,
            MediatorDependencies dependencies, ItemTableMap itemTableMap,
            EClass eClass) throws InternalRepositoryException {
        // Wraps an existing mediator service instead of a generic mediator; the dependencies and
        // table map are still needed to build write objects.
        super(wrappedService, dependencies, itemTableMap, eClass);
    }

    protected ISaveItem constructItemWriter(
            EClass eClass, ItemTableMap itemTableMap,
            boolean docPersistenceIsPrimary, IDbProvider dbProvider,
            boolean hashCrossTableReferences) throws InternalRepositoryException {
        // A new factory is created on every call, so no writer is shared or cached between calls.
        // The factory chooses the ISaveItem from the class, table map, persistence flag, provider
        // and hashing flag.
        return new SaveItemFactory().getSaveItem(eClass, itemTableMap, docPersistenceIsPrimary, dbProvider, hashCrossTableReferences);
    }

    @Override
    protected AbstractUpdateItem constructItemUpdater(
            ItemTableMap map, EClass eclass,
            ISaveItem saveItem, IDbProvider dbProv,
            boolean hashCrossTableReferences) throws InternalRepositoryException {
        // The constraint-validation setting is read from dbProv at construction time and passed in
        // alongside dbProv itself. The same hashCrossTableReferences flag given to the writer
        // should reach the updater, or the two could disagree on how cross-table references are
        // stored.
        return  new UpdateItem(map, eclass, saveItem, dbProv.whenAreContraintsValidated(), dbProv, hashCrossTableReferences);
    }
}
