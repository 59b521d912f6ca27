/*
 * Mediates saving, updating and deleting of one item type's states and queryable rows on servers
 * where items can belong to several configurations. Configuration-aware writer, updater and
 * all-states deleter objects are plugged into the inherited mediator flow through the construct
 * hooks. Whether multiple configurations are enabled is read from SimpleServerDescription on each
 * call, and it decides the behaviour. When it is disabled, queryable rows are deleted by the
 * superclass and updates never ask for a new queryable row. When it is enabled, per-item deletes
 * leave queryable rows alone, and each update asks the item's version table whether the current
 * queryable row must be preserved for the item's containing configuration.
 */
package com.ibm.team.repository.service.internal.dataaccess;

import com.ibm.team.foundation.documentation.annotation.Comment;
import com.ibm.team.foundation.documentation.annotation.ServiceDescription;
import com.ibm.team.foundation.documentation.annotation.ServiceName;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.ContributorHandle;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.service.SimpleServerDescription;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.IComponentMetadataProvider;
import com.ibm.team.repository.service.internal.MediatorDependencies;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.dataaccess.delete.ConfigurationAwareItemAllStatesDeleter;
import com.ibm.team.repository.service.internal.dataaccess.write2.AbstractUpdateItem;
import com.ibm.team.repository.service.internal.dataaccess.write2.ConfigurationAwareUpdateItem;
import com.ibm.team.repository.service.internal.dataaccess.write2.SaveItemFactory;
import com.ibm.team.repository.service.internal.rdbmap.ItemTableMap;
import com.ibm.team.repository.service.internal.rdbmodel.Table;
import com.ibm.team.repository.service.internal.verticalRegistry.MappingException;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.VvcmodelPackage;
import com.ibm.team.repository.service.vvc.model.IConfigurationHandle;

import java.sql.Connection;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.ecore.EClass;

/**
 * Adds an all-states deleter and configuration-aware writing to its superclass, and uses the
 * inherited fields dependencies, map and itemUpdater directly.
 */
@ServiceName("Configuration-aware Queryable Document Mediator Service")
@ServiceDescription(
		"A configuration-aware <link>repository:com.ibm.team.repository.service.internal.dataaccess.IMediatorService</link>" +
		" (which supports the saving, fetching and deleting of one item type) that largely delegates to a <link>" +
		"repository:com.ibm.team.repository.service.internal.dataaccess.GenericDocumentMediatorService</link>. " +
		"Also provides <link>repository:com.ibm.team.repository.service.internal.dataaccess.IMigrationMediatorService" +
		"</link> and <link>repository:com.ibm.team.repository.service.internal.permission.read.dataaccess." +
		"IItemContextMediatorService</link>. See also the abstract classes it is based on: " +
		" <link>repository:com.ibm.team.repository.service.internal.dataaccess.AbstractQueryableDocumentMediatorService" +
		"</link> and <link>repository:com.ibm.team.repository.service.internal.dataaccess.MediatorServiceDelegator" +
		"</link>. See also <link>repository:com.ibm.team.repository.service.internal.dataaccess." +
		"QueryableDocumentMediatorService</link>.")
@Comment("A configuration-aware document mediator service that largely delegates to a " +
		" <link>repository:com.ibm.team.repository.service.internal.dataaccess.GenericDocumentMediatorService</link>.")
public class ConfigurationAwareQueryableDocumentMediatorService extends AbstractQueryableDocumentMediatorService {

	/**
	 * Built once per instance from the same EClass and table map given to the superclass;
	 * deleteAllStates calls it after the superclass delete.
	 */
	private final ConfigurationAwareItemAllStatesDeleter allStatesItemDeleter;

	/**
	 * Both constructors call super first, so the inherited state exists before the deleter is
	 * created from the same item EClass and table map.
	 */
	public ConfigurationAwareQueryableDocumentMediatorService(MediatorDependencies dependencies, GenericDocumentMediatorService genericMediator, ItemTableMap itemTableMap,
			EClass item) throws InternalRepositoryException {
		super(dependencies, genericMediator, itemTableMap, item);
		allStatesItemDeleter = constructAllStatesItemDeleter(item, itemTableMap);
	}

	/**
	 * Wraps an existing mediator instead of a generic document mediator; the deleter is built the
	 * same way.
	 */
	public ConfigurationAwareQueryableDocumentMediatorService(
			IMediatorService wrapped, MediatorDependencies dependencies,
			ItemTableMap itemTableMap, EClass item) throws InternalRepositoryException {
		super(wrapped, dependencies, itemTableMap, item);
		allStatesItemDeleter = constructAllStatesItemDeleter(item, itemTableMap);
	}

	/**
	 * Hook override that returns the configuration-aware save item from a new SaveItemFactory,
	 * passing every argument through unchanged.
	 */
	@Override
	protected ISaveItem constructItemWriter(EClass itemEClass,
			ItemTableMap itemTableMap,
			boolean versionPersistedInRepoDB, IDbProvider dbProvider, boolean useUrlHashes) throws InternalRepositoryException {
		return (new SaveItemFactory()).getConfigurationAwareSaveItem(
				itemEClass, itemTableMap, versionPersistedInRepoDB, dbProvider, useUrlHashes);
	}

	private ConfigurationAwareItemAllStatesDeleter constructAllStatesItemDeleter(
			EClass item, ItemTableMap itemTableMap) {
		return new ConfigurationAwareItemAllStatesDeleter(item, itemTableMap);
	}

	/**
	 * Hook override that returns the factory's configuration-aware updater for the given writer;
	 * updateQueryableTable later casts itemUpdater to ConfigurationAwareUpdateItem.
	 */
	@Override
	protected AbstractUpdateItem constructItemUpdater(
			ItemTableMap itemTableMap, EClass itemEClass, ISaveItem itemWriter,
			IDbProvider dbProvider, boolean useUrlHashes) throws InternalRepositoryException {
		return (new SaveItemFactory()).getConfigurationAwareUpdateItem(
				itemEClass, itemTableMap, itemWriter, dbProvider, useUrlHashes);
	}
	
	/**
	 * With multiple configurations enabled this does nothing, so queryable rows survive a per-item
	 * delete; the superclass delete runs only in single-configuration mode.
	 */
	@Override
	protected void deleteQueryableRows(Connection conn, ItemHandle anItemHandle) throws TeamRepositoryException {
		if (!SimpleServerDescription.INSTANCE.isMultipleConfigurationsEnabled())
			super.deleteQueryableRows(conn, anItemHandle);
	}
	
	/**
	 * Same rule as deleteQueryableRows, applied to the background delete path.
	 */
	@Override
	protected void backgroundDeleteQueryableRows(Connection conn, ItemHandle anItemHandle) throws TeamRepositoryException {
		if (!SimpleServerDescription.INSTANCE.isMultipleConfigurationsEnabled())
			super.backgroundDeleteQueryableRows(conn, anItemHandle);
	}

	
	/**
	 * Runs the superclass delete first, then passes the handle and a row receiver on the same
	 * connection to the configuration-aware deleter.
	 */
	@Override
	public void deleteAllStates(Connection conn, ItemHandle anItemHandle, ContributorHandle contributor) throws TeamRepositoryException {
		super.deleteAllStates(conn, anItemHandle, contributor);
		allStatesItemDeleter.deleteAllStatesOfItem(anItemHandle, getRowReciever(conn));
	}
	
	/**
	 * Computes the preserve-or-update decision from the current item before the updater runs, then
	 * writes only the newest version.
	 */
	@Override
	protected void updateQueryableTable(Connection conn, Item currentItem,
			Item[] newVersions) throws TeamRepositoryException {
		IRowReceiver receiver = getRowReciever(conn);
		boolean isNewQueryableState = shouldInsertNewQueryableRow(conn, currentItem);
		// The last array element is taken as the newest version; an empty array throws
		// ArrayIndexOutOfBoundsException.
		Item newestVersion = newVersions[newVersions.length - 1];
		((ConfigurationAwareUpdateItem)itemUpdater).updateItem(currentItem, newestVersion, isNewQueryableState, receiver);
	}

	/**
	 * Decides whether the queryable row of {@code currentItem} is kept and a new one inserted,
	 * based on the item's containing configuration.
	 */
	private boolean shouldInsertNewQueryableRow(Connection conn, Item currentItem)
			throws TeamRepositoryException {
		if (!SimpleServerDescription.INSTANCE.isMultipleConfigurationsEnabled())
			return false; //we have only one queryable state, just update it
		// The version table is found through the item's own type namespace, unlike
		// getCurrentContainingConfigurationForItem, which uses this mediator's map.
		List<Table> vTableList = Collections.singletonList(getVersionTable(currentItem));
		// Built with the database provider and a one-element table list holding just that version
		// table.
		VersionTable vt = new VersionTable(conn, dependencies.getDbProvider(), vTableList, null);
		// Reached only with multiple configurations enabled, so the helper's null branch is never
		// taken from here.
		IConfigurationHandle config = getCurrentContainingConfigurationForItem(conn, currentItem);
		// VersionTable decides from the item, its containing configuration, the VVC configuration
		// table and the ITEM_STATES table.
		return vt.shouldPreserveQueryableRow(currentItem, config, getConfigTable(), getItemStatesTable());
	}

	/**
	 * Finds the metadata provider for the item type's namespace, maps the type to its EClass, and
	 * returns that EClass's version table; mapping failures surface as MappingException.
	 */
	private Table getVersionTable(IItemHandle item) throws MappingException {
		IComponentMetadataProvider metaDataProvider = dependencies.getComponentMetadataProviderManagerService().getProviderForPackage(item.getItemType().getNamespaceURI());
		EClass c = ItemUtil.getItemEClass((ItemType) item.getItemType());
		ItemTableMap m = metaDataProvider.getSchemaMap().getTableMap( c );
		return m.getVersionTable();
	}
	
	/**
	 * Returns null when multiple configurations are disabled. Otherwise it returns the current
	 * service context configuration, or, with fine-grained components, the subconfiguration of it
	 * that VersionTable finds for the item.
	 */
	private IConfigurationHandle getCurrentContainingConfigurationForItem(
			Connection conn, Item item) throws TeamRepositoryException {
		if (SimpleServerDescription.INSTANCE.isMultipleConfigurationsEnabled()) {
			if (SimpleServerDescription.INSTANCE.isFineGrainedComponentsEnabled()) {
				List<Table> vTableList = Collections.singletonList(map.getVersionTable());
				// Unlike shouldInsertNewQueryableRow, no database provider is passed to this
				// VersionTable.
				VersionTable vt = new VersionTable(conn, null, vTableList, null);
				return vt.getSubconfigurationForItem(item, TeamServiceContext.getCurrent().getConfiguration(), getSubconfigurationsTable());
			}
			return TeamServiceContext.getCurrent().getConfiguration();
		}
		return null;
	}
	
	/**
	 * Table mapped to the VVC model Configuration EClass, looked up through the com.ibm.team.vvc
	 * component's schema map.
	 */
	private Table getConfigTable() throws MappingException {
		IComponentMetadataProvider vvcMetaDataProvider = dependencies.getComponentMetadataProviderManagerService().getProviderForPackage("com.ibm.team.vvc");  //$NON-NLS-1$
		return vvcMetaDataProvider.getSchemaMap().getTableMap(VvcmodelPackage.eINSTANCE.getConfiguration()).getTable();
	}
	

	/**
	 * Fetched by name from the com.ibm.team.repository component schema rather than through an
	 * EClass mapping.
	 */
	private Table getItemStatesTable() throws MappingException {
		IComponentMetadataProvider repositoryMetaDataProvider = dependencies.getComponentMetadataProviderManagerService().getProviderForPackage("com.ibm.team.repository");  //$NON-NLS-1$
		return repositoryMetaDataProvider.getSchemaMap().getSchema().getTable("ITEM_STATES"); 
	}
	
	/**
	 * Named table from the VVC schema, used only for the fine-grained subconfiguration lookup.
	 */
	private Table getSubconfigurationsTable() throws MappingException {
		IComponentMetadataProvider vvcMetaDataProvider = dependencies.getComponentMetadataProviderManagerService().getProviderForPackage("com.ibm.team.vvc");  //$NON-NLS-1$
		return vvcMetaDataProvider.getSchemaMap().getSchema().getTable("Configuration.subconfigurations"); 
	}

}
