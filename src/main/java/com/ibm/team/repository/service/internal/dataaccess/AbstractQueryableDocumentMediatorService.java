/*
 * Wraps another mediator service and, after each delegated write, mirrors the item's current state
 * into its queryable ORM tables described by an ItemTableMap. Saves and imports first remove
 * existing rows, then write new ones through itemWriter. Updates go through itemUpdater. Deletes
 * go through itemDeleter, whose plan comes from DeletePlanGenerator2. In every overridden write,
 * the wrapped service is called before the queryable rows are changed. Writer and updater depend
 * on whether JPI URLs use hash values. They are rebuilt when that setting differs from the one
 * they were built with.
 */
package com.ibm.team.repository.service.internal.dataaccess;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.common.model.ContributorHandle;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.MediatorDependencies;
import com.ibm.team.repository.service.internal.dataaccess.delete.DeletePlanGenerator2;
import com.ibm.team.repository.service.internal.dataaccess.delete.ItemDeleter;
import com.ibm.team.repository.service.internal.dataaccess.write2.AbstractUpdateItem;
import com.ibm.team.repository.service.internal.dataaccess.write2.UpdateItem;
import com.ibm.team.repository.service.internal.rdbmap.ItemTableMap;

import java.io.StringWriter;
import java.sql.Connection;
import java.util.List;

import org.eclipse.emf.ecore.EClass;

public abstract class AbstractQueryableDocumentMediatorService extends MediatorServiceDelegator
{
	protected final ItemDeleter itemDeleter;
	
	protected ISaveItem itemWriter;
	
	protected AbstractUpdateItem itemUpdater;

	protected final MediatorDependencies dependencies;
	
	/**
	 * Records the hash setting the current writer and updater were built with.
	 * checkWriterUpdaterState compares it with the live setting.
	 */
	protected boolean updaterAndDeleterUseHashes = false;
	
	protected EClass eClass;
	
	protected ItemTableMap map; 
	
	/**
	 * Wraps a new DocumentMediatorService for this EClass and delegates to the main constructor.
	 */
	public AbstractQueryableDocumentMediatorService(final MediatorDependencies dependencies,
			GenericDocumentMediatorService genericMediator, ItemTableMap map, EClass eClass)
	throws InternalRepositoryException
	{
		this(new DocumentMediatorService(dependencies, eClass, genericMediator),
				dependencies, map, eClass);
	}
	
	public AbstractQueryableDocumentMediatorService(IMediatorService wrappedService, final MediatorDependencies dependencies,
			ItemTableMap map, EClass eClass) throws InternalRepositoryException 
	{
		super(wrappedService);
		this.eClass = eClass;
		this.map = map;
		
		// An abstract EClass has no rows of its own, so no writer, deleter or updater is built for
		// it.
		if(eClass.isAbstract())
		{
			this.itemWriter = null;
			this.itemDeleter = null;
			this.itemUpdater = null;
		}else
		{
			// The setting is read once here. Later changes are caught by checkWriterUpdaterState.
			updaterAndDeleterUseHashes = dependencies.isUsingHashValuesForJPIURLS();
			this.itemWriter 	= constructItemWriter(eClass, map, true, dependencies.getDbProvider(), updaterAndDeleterUseHashes);
			this.itemDeleter = constructItemDeleter(eClass, map);
			final AbstractUpdateItem updater = constructItemUpdater(map, eClass, itemWriter, dependencies.getDbProvider(), updaterAndDeleterUseHashes);
			this.itemUpdater = updater;
		}
		this.dependencies = dependencies;
	}

	protected abstract ISaveItem constructItemWriter(EClass eClass,
			ItemTableMap map2, boolean expectMatchingHashValues2,
			IDbProvider dbProvider, boolean useHashesForJPIURLs) throws InternalRepositoryException ;

	protected abstract AbstractUpdateItem constructItemUpdater(ItemTableMap map2, EClass eClass, ISaveItem itemWriter2, IDbProvider dbProvider,
			boolean useHashesForJPIURLs) throws InternalRepositoryException ;

	private ItemDeleter constructItemDeleter(EClass clazz, ItemTableMap itemTableMap) {
		return new DeletePlanGenerator2(clazz, itemTableMap).generateItemDeleter();
	}
	
	/**
	 * The wrapped service deletes first, then this item's rows are removed from the queryable
	 * tables.
	 */
	@Override
	public void delete(Connection conn, ItemHandle handle, ContributorHandle contributor)
			throws TeamRepositoryException
	{
		super.delete(conn, handle, contributor);
		deleteQueryableRows(conn, handle);
	}

	protected void deleteQueryableRows(Connection conn, ItemHandle handle)
			throws TeamRepositoryException {
		IRowReceiver rr = getRowReciever(conn);
		itemDeleter.foregroundDeleteItem(handle, rr, false);
	}
	
	protected IRowReceiver getRowReciever(Connection conn)
	throws TeamRepositoryException
	{
		IRowReceiver rr = IRowReceiver.Locator.getRowReceiver(conn, dependencies);
		return rr;
	}

	
	@Override
	public void backgroundDelete(Connection conn, ItemHandle anItemHandle)
			throws TeamRepositoryException 
	{
		super.backgroundDelete(conn, anItemHandle);
		backgroundDeleteQueryableRows(conn, anItemHandle);
	}

	protected void backgroundDeleteQueryableRows(Connection conn,
			ItemHandle anItemHandle) throws TeamRepositoryException 
	{
		// Background deletion uses a batching receiver rather than the one from getRowReciever.
		IRowReceiver rr = new BatchingRowReceiver(conn, dependencies, true);
		itemDeleter.backgroundDeleteItem(anItemHandle, rr, false);
	}
	
	/**
	 * Removes every queryable row of the item. isPartOfUpdate marks whether a rewrite of the same
	 * item follows.
	 */
	private void deleteCurrentState(Connection conn, ItemHandle handle, boolean isPartOfUpdate)
	throws TeamRepositoryException
	{
		IRowReceiver rr = getRowReciever(conn);
		itemDeleter.deleteAllStatesOfItemORM(handle, rr, isPartOfUpdate, false);
	}

	/**
	 * Historical states only reach the wrapped service. Queryable rows track the current state
	 * only.
	 */
	@Override
	public void updateState(Connection conn, Item oldItem, Item newItem, boolean isCurrent)
			throws TeamRepositoryException
	{
		super.updateState(conn, oldItem, newItem, isCurrent);
		if(isCurrent)
		{
			IRowReceiver rr = getRowReciever(conn);
			itemUpdater.updateItem(oldItem, newItem,rr );
		}
	}

	@Override
	public void save(Connection conn, Item item)
			throws TeamRepositoryException
	{
		super.save(conn, item);
		// Old rows are removed before writing, so a save replaces the item's queryable rows rather
		// than adding to them.
		deleteCurrentState(conn, item, true);
		writeCurrentState(conn, item);
	}

	protected void writeCurrentState(Connection conn, Item item)
			throws TeamRepositoryException
	{
		checkWriterUpdaterState();
		IRowReceiver rr = getRowReciever(conn);
		itemWriter.saveState(item, rr);
	}

	/**
	 * When the live hash setting differs from the recorded one, the writer and updater are rebuilt
	 * under this object's lock. For example, built with false and now true: both are rebuilt with
	 * true.
	 */
	private void checkWriterUpdaterState() throws InternalRepositoryException
	{
		boolean currentHashUsage = dependencies.isUsingHashValuesForJPIURLS();
		if(currentHashUsage != updaterAndDeleterUseHashes)
		{
			synchronized (this)
			{
				updaterAndDeleterUseHashes = currentHashUsage;
				//rebuild writer and updater
				itemWriter 	= constructItemWriter(eClass, map, true, dependencies.getDbProvider(), updaterAndDeleterUseHashes);
				itemUpdater = new UpdateItem(map, eClass, itemWriter, dependencies.getDbProvider().whenAreContraintsValidated(), dependencies.getDbProvider(), updaterAndDeleterUseHashes);
			}
		}
	}

	@Override
	public void saveNew(Connection conn, Item item)
			throws TeamRepositoryException
	{
		super.saveNew(conn, item);
		writeCurrentState(conn, item);
	}

	@Override
	public void saveNew(Connection conn, List<Item> statesOfNewItem)
			throws TeamRepositoryException
	{
		// The last list element is taken as the current state. It is read before the delegated
		// call, and an empty list throws IndexOutOfBoundsException here.
		Item currentState = statesOfNewItem.get(statesOfNewItem.size() -1);
		super.saveNew(conn, statesOfNewItem);
		writeCurrentState(conn, currentState);
	}

	@Override
	public void update(Connection conn, Item currentState, Item... newStates)
			throws TeamRepositoryException
	{
		super.update(conn, currentState, newStates);
		updateQueryableTable(conn, currentState, newStates);
	}

	protected void updateQueryableTable(Connection conn, Item currentState,
			Item[] newStates) throws TeamRepositoryException
	{
		IRowReceiver rr = getRowReciever(conn);
		// Only the last of the new states is written. Intermediate states reach the wrapped
		// service only.
		itemUpdater.updateItem(currentState, newStates[newStates.length -1], rr);
	}

	@Override
	public void importAuditableCurrent(Connection conn, Auditable auditable, ItemImportStatus itemStatus)
			throws TeamRepositoryException
	{
		super.importAuditableCurrent(conn, auditable, itemStatus);
		writeCurrentState(conn, auditable);
	}

	@Override
	public void importItem(Connection conn, Item item, ItemImportStatus itemStatus)
			throws TeamRepositoryException {
		super.importItem(conn, item, itemStatus);
		// Only simple items get queryable rows on import. An item whose status is not ITEM_IS_NEW
		// has its existing rows deleted first, so re-import does not duplicate them.
		if(item.isSimple())
		{
			if(itemStatus != ItemImportStatus.ITEM_IS_NEW)
			{
				IRowReceiver rr = getRowReciever(conn);
				itemDeleter.deleteAllStatesOfItemORM(item, rr, true, false);
			}
			writeCurrentState(conn, item);
		}
	}
	@Override
	public void importNewAuditableCurrent(Connection conn, Auditable auditable, ItemImportStatus itemStatus)
			throws TeamRepositoryException
	{
		super.importNewAuditableCurrent(conn, auditable, itemStatus);
		deleteCurrentState(conn, auditable, true);
		writeCurrentState(conn, auditable);
	}

	/**
	 * Yields the class's simple name and the EClass instance type name, or "null eClass" when none
	 * is set.
	 */
	@Override
	public String toString() {
		StringWriter sw = new StringWriter();
		sw.append(getClass().getSimpleName())
			.append(" for ");
		if(eClass == null)
		{
			sw.append("null eClass");
		}else{
			sw.append(eClass.getInstanceTypeName());
		}
		return sw.toString();
	}
}
