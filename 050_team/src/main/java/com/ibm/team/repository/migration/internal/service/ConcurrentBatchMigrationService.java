/*
 * Adds thread-pool execution to repository export and import, switched on by JVM system properties
 * that are read at the start of each export or import. Export writes a base tar holding the export
 * type, pre-export data and package info, then separate tars per package, item type, pool thread
 * or raw-data component, all named by suffixing the export path. Import reads the base tar first,
 * then the "._pkg_" and "._raw_" tars. Items can be queued to a MigrationQueue whose workers hold
 * back a version of an item until an earlier version of the same id is stored. The state the
 * threads share is processedImportItems, the exported-content set and the synchronized event
 * helpers.
 */
package com.ibm.team.repository.migration.internal.service;

import com.ibm.team.foundation.documentation.annotation.ArchitecturalComment;
import com.ibm.team.foundation.documentation.annotation.Comment;
import com.ibm.team.foundation.documentation.annotation.ServiceDescription;
import com.ibm.team.foundation.documentation.annotation.ServiceMotivation;
import com.ibm.team.foundation.documentation.annotation.ServiceName;
import com.ibm.team.foundation.documentation.annotation.Visibility;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.IRepositoryRoot;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.content.util.tar.TarEntry;
import com.ibm.team.repository.common.internal.content.util.tar.TarEntryInputStream;
import com.ibm.team.repository.common.internal.content.util.tar.TarInputStream;
import com.ibm.team.repository.common.internal.content.util.tar.TarOutputStream;
import com.ibm.team.repository.common.internal.marshal.MarshallingException;
import com.ibm.team.repository.common.internal.marshal.impl.EObjectMigrationMarshaller;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.common.model.SimpleItem;
import com.ibm.team.repository.common.model.UnmanagedItem;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.migration.IMigrationInfoService;
import com.ibm.team.repository.migration.IMigrationPhase;
import com.ibm.team.repository.migration.blackboard.IDynamicItemHandle;
import com.ibm.team.repository.migration.blackboard.IMigrationDataStore;
import com.ibm.team.repository.migration.internal.events.MigrationEventDispatcher;
import com.ibm.team.repository.migration.internal.export.ExportedItem;
import com.ibm.team.repository.migration.internal.impl.IDataMigrationHandler;
import com.ibm.team.repository.migration.internal.impl.IMigrationHandler;
import com.ibm.team.repository.migration.internal.impl.TarFileContentLocator;
import com.ibm.team.repository.migration.internal.nls.Messages;
import com.ibm.team.repository.migration.internal.stats.ExportStats;
import com.ibm.team.repository.migration.internal.stats.IDBTableSizeService;
import com.ibm.team.repository.migration.internal.stats.ImportStats;
import com.ibm.team.repository.migration.internal.stats.ItemTypeStat;
import com.ibm.team.repository.migration.internal.util.DataMigrationHandlerRegistry;
import com.ibm.team.repository.migration.internal.util.FileUtil;
import com.ibm.team.repository.migration.internal.util.MigrationContentManager;
import com.ibm.team.repository.migration.internal.util.MigrationUtil;
import com.ibm.team.repository.migration.internal.util.MigrationXMLResourceImpl;
import com.ibm.team.repository.service.IComponentService;
import com.ibm.team.repository.service.IConfigurationAwareRepositoryItemService;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.annotation.ProvidesService;
import com.ibm.team.repository.service.annotation.Service;
import com.ibm.team.repository.service.internal.IInternalContentService;
import com.ibm.team.repository.service.internal.IItemCleanupService;
import com.ibm.team.repository.service.internal.IRepositoryImportService;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.dataaccess.FlushingMediatorService;
import com.ibm.team.repository.service.internal.dataaccess.ItemImportStatus;
import com.ibm.team.repository.service.internal.permission.read.IInternalContextManagerService;
import com.ibm.team.repository.service.internal.rdb.IDatabaseMaintenanceService;
import com.ibm.team.repository.service.internal.replication.util.ReplicationUtil;
import com.ibm.team.repository.service.internal.verifiers.IRepositoryVerificationService;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.emf.ecore.xmi.impl.XMLResourceImpl;

/**
 * Every required service listed here is fetched through getService. When all concurrency flags are
 * false, export, import and data import fall through to the inherited sequential implementation.
 */
@Service(
		requiredServices = { IComponentService.class,
				IConfigurationAwareRepositoryItemService.class,
				IContentService.class, IContributorIdentityMappingService.class,
				IDatabaseMaintenanceService.class, IDBTableSizeService.class,
				IInternalContextManagerService.class,
				IInternalMigrationDataStore.class,
				IInternalMigrationInfoService.class, IInternalContentService.class,
				IItemCleanupService.class, IMigrationDataStore.class,
				IMigrationInfoService.class, IRepositoryImportService.class,
				IRepositoryVerificationService.class },
		provides = @ProvidesService(service = IConcurrentMigrationService.class))
@ServiceName("Concurrent Batch Migration Service")
@Comment("Provides the base implementation for the Migration Service."
		+ " <a href=\"https://galbenia.net/wiki/bin/view/Main/JfsMigrationServices\">JFS Migration Services on jazz.net internal Wiki</a>")
@ServiceDescription("Implements a usable service to support export and import of the repository for migrating between versions."
		+ "This class implements IMigrationService - IInternalMigrationService"
		+ "This class extends AbstractMigrationService ")
@ServiceMotivation(" To implement the service ams defined by the IMigrationService to allow for import and export of the repository for migrations.")
@ArchitecturalComment("This is where the Architectural Comment goes")
@Visibility("public")
public class ConcurrentBatchMigrationService extends MigrationService implements
		IConcurrentMigrationService {

	// Import state per item id. An absent key means the id has not been seen. FALSE means
	// updateImportItemToLoaded claimed it. TRUE means a repository import call for it finished.
	// ImportItemToStorageRunnable.isReady reads this map to hold back a second version of an item
	// until the first is stored.
	protected Map<UUID, Boolean> processedImportItems = new ConcurrentHashMap<UUID, Boolean>();

	// Type names seen during import, kept in one list for all namespaces; it is only touched
	// inside the synchronized isImportingNewItemType.
	protected List<String> existingImportItemTypes = new ArrayList<String>(50);

	// Namespace URIs seen during import, maintained together with existingImportItemTypes.
	protected List<String> existingImportNamespaceURIs = new ArrayList<String>(
			50);

	// Used for the debug traces written when a MigrationQueue or one of its workers is created.
	protected static final Log logger = LogFactory
			.getLog(MigrationService.class);

	// Load options from the first metadata entry imported. Later tar files that carry no metadata
	// entry start from these, which is why the base tar must be imported before the package and
	// raw-data tars.
	protected Map masterLoadOptions = null;

	/**
	 * Internal Executor (threadpool)
	 **/
	protected ConcurrentMigrationInternalExecutor threadExecutor = null;
	// Feeds item-import runnables to worker threads. A new queue is built for each concurrent
	// export and each concurrent import, and complete() drains it before flushing is re-enabled.
	protected MigrationQueue migrationQueue = null;

	// Export switches; each is set from a system property in loadConcurrentAndBatchExportSettings
	// and stays false unless that property is "true".
	protected boolean concurrentExport = false;
	protected boolean concurrentExportPackages = false;
	protected boolean concurrentExportPackageItemType = false;
	protected boolean concurrentExportPackageItemTypeBatchItems = false;
	protected boolean concurrentExportRawData = false;
	// When true, the auditable types of a package are exported on a pool even if a migration
	// handler supplied an order; otherwise an ordered list runs one type after another.
	protected boolean overrideExportAuditableReorder = false;
	// Import switches, set in loadConcurrentAndBatchImportSettings before every import.
	protected boolean concurrentImportData = false;
	protected boolean concurrentImportBatch = false;
	protected boolean concurrentImportOfTarFiles = false;

	// concurrentImportDataItem sends items through migrationQueue. forceImportItemAsModified
	// selects importModifiedItem. importedItemsMayAlwaysExist turns ITEM_ALREADY_IMPORTED into
	// ITEM_MAY_EXIST. overrideReadyForImportItems makes every queued item ready at once.
	protected boolean concurrentImportDataItem = false;
	protected boolean forceImportItemAsModified = false;
	protected boolean importedItemsMayAlwaysExist = false;
	protected boolean logEveryImportedItem = false;
	protected boolean overrideReadyForImportItems = false;

	// exportPackageItemTypeBatchMaxSize caps the threads of one item type's pool in
	// runExecuteInPool; exportDataMaxSize and importDataMaxSize set the number of MigrationQueue
	// workers.
	protected int exportPackageItemTypeBatchMaxSize = 1000;
	protected int exportDataMaxSize = 1000;
	protected int importDataMaxSize = 1000;

	// Size of the shared export executor and the default pool size field of
	// ConcurrentMigrationInternalExecutor.
	protected int threadPoolMaxSizeLimit = 20000;
	// Read from a property, but stopAndWait waits a fixed single day.
	protected int threadPoolMaxWaitDays = 1;

	/**********************************************************************
	 * Initialize concurrent and Batch settings for EXPORT *
	 **********************************************************************/
	protected void loadConcurrentAndBatchExportSettings() {
		// Boolean.getBoolean is true only when the named system property equals "true" ignoring
		// case, so an unset property leaves the feature off.
		concurrentExport = Boolean.getBoolean("CONCURRENT_EXPORT");
		concurrentExportPackageItemTypeBatchItems = Boolean
				.getBoolean("CONCURRENT_BATCH_EXPORT");
		concurrentExportRawData = Boolean.getBoolean("CONCURRENT_EXPORT_RAW_DATA");
		concurrentExportPackages = Boolean.getBoolean("CONCURRENT_EXPORT_PACKAGES");
		overrideExportAuditableReorder = Boolean
				.getBoolean("OVERRIDE_AUDITABLE_ORDERED_THREAD");
		concurrentExportPackageItemType = Boolean
				.getBoolean("CONCURRENT_EXPORT_ITEMSFORTYPE");

		// Integer.getInteger keeps the current field value when the property is absent or not a
		// valid integer.
		exportDataMaxSize = Integer.getInteger("CONCURRENT_EXPORT_DATA_QUEUEMAXSIZE",
				exportDataMaxSize);
		exportPackageItemTypeBatchMaxSize = Integer.getInteger(
				"CONCURRENT_EXPORT_PACKAGE_ITEMTYPE_BATCHMAXSIZE",
				exportPackageItemTypeBatchMaxSize);
		// The pool size read here sizes the shared executor built just below; every call replaces
		// the previous executor with a new one.
		threadPoolMaxSizeLimit = Integer.getInteger("CONCURRENT_THREADPOOLSIZE",
				threadPoolMaxSizeLimit);
		threadPoolMaxWaitDays = Integer.getInteger("CONCURRENT_WAITDAYS",
				threadPoolMaxWaitDays);

		/** Create a standard threadpool Executor */
		threadExecutor = new ConcurrentMigrationInternalExecutor(
				threadPoolMaxSizeLimit);
	}

	/**********************************************************************
	 * Initialize concurrent and Batch settings for IMPORT *
	 **********************************************************************/
	protected void loadConcurrentAndBatchImportSettings() {
		// None of these sizes or flags are clamped except importDataMaxSize below.
		concurrentImportData = Boolean.getBoolean("CONCURRENT_IMPORT_DATA");
		concurrentImportBatch = Boolean.getBoolean("CONCURRENT_BATCH_IMPORT");
		concurrentImportOfTarFiles = Boolean.getBoolean("CONCURRENT_IMPORT_TARFILES");

		concurrentImportDataItem = Boolean.getBoolean("CONCURRENT_IMPORT_DATA_ITEM");
		forceImportItemAsModified = Boolean.getBoolean("FORCEIMPORTITEMASMODIFIED");
		importedItemsMayAlwaysExist = Boolean.getBoolean("IMPORTITEMSMAYEXIST");
		logEveryImportedItem = Boolean.getBoolean("LOGEVERYIMPORTITEM");
		overrideReadyForImportItems = Boolean.getBoolean("OVERRIDEREADYFORIMPORTITEMS");

		// batch import sizes...
		importDataMaxSize = Integer.getInteger("CONCURRENT_IMPORT_DATA_QUEUEMAXSIZE",
				importDataMaxSize);
		// At least one queue worker is required, so for example a property value of 0 or -5
		// becomes 1.
		importDataMaxSize = importDataMaxSize < 1 ? 1 : importDataMaxSize;
		// threadpool limit sizes
		threadPoolMaxSizeLimit = Integer.getInteger("CONCURRENT_THREADPOOLSIZE",
				threadPoolMaxSizeLimit);
		threadPoolMaxWaitDays = Integer.getInteger("CONCURRENT_WAITDAYS",
				threadPoolMaxWaitDays);

		// Calling both getters here fills the cached service fields before any worker thread needs
		// them.
		getInternalMigrationInfoService();
		getMigrationInfoService();

	}

	@Override
	protected void activate() {
		// The parent activates first; its exported-content set is then replaced by a concurrent
		// set, initial capacity 200, so export threads can record content ids.
		super.activate();
		exportedContentIds = Collections
				.newSetFromMap((Map<UUID, Boolean>) new ConcurrentHashMap<UUID, Boolean>(
						200));
	}

	@Override
	protected synchronized boolean shouldExportContent(UUID contentId) {
		// Only a non-null id that has not been recorded yet is exported; a null id always returns
		// false.
		if (contentId != null && !exportedContentIds.contains(contentId)) {
			return true;
		}
		return false;
	}

	@Override
	protected synchronized void addExportContent(UUID contentId) {
		// Synchronized on the service, like shouldExportContent, so recording an id does not
		// interleave with a check from another thread.
		exportedContentIds.add(contentId);
	}

	// Leaving the set unchanged means ids recorded while one tar file was written still suppress
	// the same content in the other tar files of the export.
	@Override
	protected void clearExportedContentIds() {
		// do nothing for concurrent service
	}

	// Cache for getInternalMigrationInfoService, filled on first use.
	IInternalMigrationInfoService imis = null;

	@Override
	protected IInternalMigrationInfoService getInternalMigrationInfoService() {
		// The service is looked up once and the result is reused on later calls.
		if (imis == null) {
			imis = getService(IInternalMigrationInfoService.class);
		}
		return imis;
	}

	// Cache for getMigrationInfoService, filled on first use.
	IMigrationInfoService mis = null;

	@Override
	protected IMigrationInfoService getMigrationInfoService() {
		// The service is looked up once and the result is reused on later calls.
		if (mis == null) {
			mis = getService(IMigrationInfoService.class);
		}
		return mis;
	}

	/**********************************************************************
	 * Export parent implementation wrapper to load concurrent/ ams settings
	 * *
	 **********************************************************************/
	@Override
	protected boolean doExportRepositoryPartial(String exportPath,
			String[] packageURIOrComponentIdsToBeExported,
			Map<String, List<String>> itemTypesToBeExportedInPackage,
			boolean shouldExportDataParameter, boolean forceOverwrite)
			throws TeamRepositoryException {

		// Settings are reread on each export, so property changes between exports take effect. The
		// queue is only built on the concurrent path.
		loadConcurrentAndBatchExportSettings();
		if (concurrentExport) {
			migrationQueue = new MigrationQueue(exportDataMaxSize, this);
			return doConcurrentExportRepositoryPartial(exportPath,
					packageURIOrComponentIdsToBeExported, itemTypesToBeExportedInPackage,
					shouldExportDataParameter, forceOverwrite);
		} else {
			// With CONCURRENT_EXPORT off, the inherited single-archive export runs unchanged.
			return super.doExportRepositoryPartial(exportPath,
					packageURIOrComponentIdsToBeExported, itemTypesToBeExportedInPackage,
					shouldExportDataParameter, forceOverwrite);
		}

	}

	/**********************************************************************
	 * Export new concurrent versions/implementations...
	 */

	/**
	 * Export items for an individual item type - batch in pools of threads
	 */
	protected void doConcurrentBatchExportItemsForType(ItemType itemType,
			String exportPath, boolean forceOverwrite) {
		// An empty or null handle list returns before the predicted-count event, so no pool with
		// zero threads is ever built.
		List<ItemHandle> itemHandles = findItemHandlesForType(itemType);
		if (itemHandles == null || itemHandles.size() == 0) {
			// No ItemHandles found for the ItemType
			return;
		}

		// Tells listeners how many items to expect before the pool threads start firing per-item
		// events.
		firePredictedNumItemsOfTypeEvent(itemType, itemHandles.size());
		try {
			// Blocks until every pool thread has drained the shared handle holder. Any failure is
			// printed and not rethrown, so the caller still fires the end-of-type event.
			runExecuteInPool(itemHandles, forceOverwrite, this, exportPath, itemType);

			// Destroy the ItemHandle list
			itemHandles = null;
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			// Destroy the ItemHandle list
			itemHandles = null;
		}
	}

	/**
	 * Non Batch export items for a type ( exports the whole type )
	 */
	protected void doConcurrentNonBatchExportItemsForType(ItemType itemType,
			String exportPath, boolean forceOverwrite) {
		// Writes a whole item type into one tar at exportPath; a failure is printed and the stream
		// is still closed.
		TarOutputStream tarOutputStream = null;
		try {
			tarOutputStream = generateExportTarOutputStream(exportPath,
					forceOverwrite);
			// Runs the inherited per-type export into the tar opened just above.
			doExportItemsForType(itemType, tarOutputStream);
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			try {
				if (tarOutputStream != null) {
					tarOutputStream.close();
				}

			} catch (IOException e) {
				// no exception raised... just ensure we can continue.
			}
		}
	}

	/**
	 * Export all for all Data migration handlers
	 */
	protected void concurrentExportRawData(String exportPath, boolean forceOverwrite) {
		try {
			// Each registered handler gets its own tar through concurrentExportRawDataToTar. The
			// first exception from that loop ends it and is reported as a raw-data error.
			List<IDataMigrationHandler> dataMigrationHandlers = DataMigrationHandlerRegistry.INSTANCE
					.getDataMigrationHandlers();
			if (dataMigrationHandlers == null || dataMigrationHandlers.size() == 0) {
				return;
			}

			for (IDataMigrationHandler dataMigrationHandler : dataMigrationHandlers) {
				// Null entries in the registry list are skipped.
				if (dataMigrationHandler != null) {
					concurrentExportRawDataToTar(exportPath, forceOverwrite,
							dataMigrationHandler);
				}
			}
		} catch (Exception exception) {
			MigrationEventDispatcher.INSTANCE.fireErrorExportingRawData(exception);
		}
	}

	/**
	 * Export all for dataMigrationHandlers identified via the migration handler
	 * package names...
	 * 
	 * The comments refer to the package name that is provided, which are
	 * currently defined as the component ID.
	 */
	protected void concurrentExportRawDataPartial(String exportPath,
			boolean forceOverwrite, String[] packageURIsOrComponentIdsToExport) {
		// A null list of ids exports no raw data at all.
		if (packageURIsOrComponentIdsToExport == null) {
			return;
		}
		// Each id is looked up as a component id. Ids with no handler are skipped, and an error on
		// one id is reported without stopping the others. This path always runs inline, even when
		// concurrentExportRawData is set.
		for (String componentId : packageURIsOrComponentIdsToExport) {
			try {

				IDataMigrationHandler dataMigrationHandler = DataMigrationHandlerRegistry.INSTANCE
						.getDataMigrationHandler(componentId);

				if (dataMigrationHandler != null) {

					exportRawDataToTar(exportPath, forceOverwrite, dataMigrationHandler);
				}
			} catch (Exception exception) {
				exception.printStackTrace();
				MigrationEventDispatcher.INSTANCE.fireErrorExportingRawData(exception);
			}
		}
	}

	/**
	 * Threaded export for a datamigrationHandler...
	 */
	protected void concurrentExportRawDataToTar(String exportPath,
			boolean forceOverwrite, IDataMigrationHandler dataMigrationHandler)
			throws Exception {

		// A null handler is a no-op.
		if (dataMigrationHandler == null) {
			return;
		}
		// When concurrent, the runnable is queued on the shared executor and only finishes at the
		// threadExecutor.stopAndWait in doConcurrentExportRepositoryPartial; its id is the
		// component id.
		if (concurrentExportRawData) {
			threadExecutor.execute(new RawItemExportTarConcurrentMigrationRunnable(
					dataMigrationHandler.getComponentId(), this, exportPath,
					forceOverwrite, dataMigrationHandler));
		} else {
			exportRawDataToTar(exportPath, forceOverwrite, dataMigrationHandler);
		}
	}

	/**
	 * Exports the raw data of one data migration handler into its own tar file.
	 */
	protected void exportRawDataToTar(String exportPath, boolean forceOverwrite,
			IDataMigrationHandler dataMigrationHandler) throws Exception {
		TarOutputStream tarOutputStream = null;
		try {
			// The file is named exportPath + "._raw_" + componentId + ".tar". For example, path
			// "repo" and component "c1" give "repo._raw_c1.tar".
			tarOutputStream = generateExportTarOutputStream(
					generateExportRawDataComponentName(exportPath,
							dataMigrationHandler.getComponentId()), forceOverwrite);
			exportRawData(tarOutputStream, dataMigrationHandler);
		} catch (IOException ioException) {
			// IO and repository errors fire their events and are rethrown unchanged. Any other
			// Throwable is wrapped in a TeamRepositoryException.
			MigrationEventDispatcher.INSTANCE.fireErrorOpeningArchiveFile(ioException);
			throw ioException;
		} catch (TeamRepositoryException e) {
			MigrationEventDispatcher.INSTANCE.fireErrorInitializingExportMetadata(e);
			throw e;
		} catch (Throwable e) {
			throw new TeamRepositoryException(e);
		} finally {
			// The stream is closed on every path; a close failure is printed and rethrown, and
			// that replaces any exception already propagating.
			try {
				if (tarOutputStream != null) {
					tarOutputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	@Override
	protected void exportRawData(TarOutputStream tarOutputStream) {
		// Override used when all raw data goes into one shared tar. Each handler writes into the
		// same stream, and an exception from one handler is reported while the loop moves on to
		// the next.
		List<IDataMigrationHandler> dataMigrationHandlers = DataMigrationHandlerRegistry.INSTANCE
				.getDataMigrationHandlers();
		if (dataMigrationHandlers == null || dataMigrationHandlers.size() == 0) {
			return;
		}

		for (IDataMigrationHandler dataMigrationHandler : dataMigrationHandlers) {
			try {
				exportRawData(tarOutputStream, dataMigrationHandler);
			} catch (Exception exception) {
				exception.printStackTrace();
				MigrationEventDispatcher.INSTANCE.fireErrorExportingRawData(exception);
			}
		}
	}

	@Override
	protected void importData(TarInputStream tarInputStream,
			Map<String, String> importParameters, boolean preserveRootId)
			throws TeamRepositoryException {
		// With CONCURRENT_IMPORT_DATA the tar entries are read here, and items may be queued.
		// Otherwise the inherited reader handles the stream.
		if (concurrentImportData) {
			partiallyConcurrentImportData(tarInputStream, importParameters,
					preserveRootId);
		} else {
			super.importData(tarInputStream, importParameters, preserveRootId);
		}
	}

	/**********************************************************************
	 * Import Concurrent implementation *
	 **********************************************************************/
	/**
	 * 
	 * Implements import repository which uses the concurrency settings for
	 * import
	 * 
	 * @throws TeamRepositoryException
	 */
	@Override
	public boolean importRepositoryOptionalVerifyPreserve(
			Map<String, String> importParameters, boolean preserveRootId)
			throws TeamRepositoryException {

		/** Load concurrent import settings */
		loadConcurrentAndBatchImportSettings();

		// CONCURRENT_BATCH_IMPORT selects the split-file import, which also handles a single tar
		// file.
		if (concurrentImportBatch) {
			return importRepositoryOptionalVerifyPreserve_ConcurrentMultipleFile(
					importParameters, preserveRootId);
		} else {
			return super.importRepositoryOptionalVerifyPreserve(importParameters,
					preserveRootId);
		}

	}

	/**********************************************************************
	 * Base ams migrations modifications for concurrent support *
	 **********************************************************************/

	@Override
	protected synchronized boolean isImportingNewItemType(IDynamicItemHandle handle) {

		// Returns true the first time a namespace is met, or the first time a type name is met
		// under a known namespace. Example: (A,Foo) gives true, (A,Foo) again gives false, (B,Foo)
		// gives true, (A,Bar) gives true. Type names are matched across all namespaces, so (B,Bar)
		// after those gives false. The method is synchronized because several import threads share
		// both lists.
		if (!existingImportNamespaceURIs.contains(handle.getNamespaceURI())) {
			existingImportNamespaceURIs.add(handle.getNamespaceURI());
			existingImportItemTypes.add(handle.getTypeName());
			// Import for the first time (Namespace not in our list)
			return true;
		} else if (!existingImportItemTypes.contains(handle.getTypeName())) {
			existingImportItemTypes.add(handle.getTypeName());
			// Not already found in the list (ItemType not in our list)
			return true;
		}
		// not the first namespace, not the first item type for that namespace.
		return false;
	}

	@Override
	protected boolean isOnline() {
		// Always offline, so the import path always runs the deferred-item, index and post-import
		// steps.
		return false;
	}

	IMigrationPhase phase = null;

	@Override
	protected IMigrationPhase getPhase() {
		// The phase is fetched once from the info service and cached for the rest of this
		// service's life.
		if (phase == null) {
			phase = getMigrationInfoService().getPhase();
		}

		return phase;
	}

	/**********************************************************************
	 * Methods for doing the import... *
	 **********************************************************************/

	/**
	 * 
	 * The original import of items
	 */
	protected void originalImportItem(IItem item, boolean isCurrent,
			IDynamicItemHandle handle, boolean isDeferred, boolean preserveRootId,
			Map<String, String> migrationParameters) {

		// Runs inside a queue worker or inline. Resume and end events bracket the import. Any
		// exception is reported against the handle instead of being thrown, so one bad item does
		// not stop the worker.
		try {
			toStorageFireResumeImportItemEvent(handle);
			// FORCEIMPORTITEMASMODIFIED routes every item through importModifiedItem, which never
			// reports ITEM_IS_NEW.
			if (forceImportItemAsModified) {
				// Import the item as MODIFIED...
				importModifiedItem(item, isCurrent, isDeferred);
			} else {
				importInitialItem(item, isCurrent, isDeferred, preserveRootId,
						migrationParameters);
			}

			toStorageFireEndImportItemEvent(handle);
		} catch (Exception exception) {
			toStorageFireImportItemError(handle, exception);
		} finally {
			item = null;
		}// end-finally
	}

	/**
	 * 
	 * original import initial item
	 */
	@Override
	protected void importInitialItem(IItem item, boolean isCurrent,
			boolean isDeferred, boolean preserveRootId,
			Map<String, String> migrationParameters) throws TeamRepositoryException {
		// A repository root met while tables were created is deleted and recreated instead of
		// imported, and it is not marked in processedImportItems.
		IItemType itemType = item.getItemType();
		if (itemType.equals(IRepositoryRoot.ITEM_TYPE)
				&& isTablesCreated(migrationParameters)) {
			deleteAndRecreateRepositoryRoot(item, isCurrent, preserveRootId);
			// we are done at this point since no import has occurred
			return;
		}

		ItemImportStatus itemStatus = null;
		// The first call for an id claims it and yields ITEM_IS_NEW, or ITEM_MAY_EXIST if
		// deferred. A repeated id yields ITEM_ALREADY_IMPORTED, or ITEM_MAY_EXIST when
		// IMPORTITEMSMAYEXIST is set.
		if (!updateImportItemToLoaded(item.getItemId())) {
			itemStatus = ItemImportStatus.ITEM_ALREADY_IMPORTED;
			if (importedItemsMayAlwaysExist) {
				itemStatus = ItemImportStatus.ITEM_MAY_EXIST;
			}
		} else if (isDeferred) {
			// Deferred items may already exist..
			itemStatus = ItemImportStatus.ITEM_MAY_EXIST;
		} else {
			itemStatus = ItemImportStatus.ITEM_IS_NEW;
		}

		try {
			// Each repository call below marks the id TRUE when it returns normally, which
			// releases any queued version of the same item. An item that is neither simple,
			// auditable nor unmanaged is not imported and stays FALSE.
			if (item.isSimple()) {
				repositoryImportSimpleItem((SimpleItem) item);
			} else if (item.isAuditable()) {
				if (isCurrent) {
					repositoryImportAuditableCurrent((Auditable) item, itemStatus);
				} else {
					repositoryImportPreviousCurrent((Auditable) item, itemStatus);
				}
			} else if (item.isUnmanaged()) {
				repositoryImportVersionable((UnmanagedItem) item, itemStatus);
			}
		} catch (TeamRepositoryException tre) {
			throw tre;
		}
	}

	// Claims an id: false when the id is already present in either state, true when it is newly
	// recorded as FALSE. The check and the put are separate map calls.
	protected boolean updateImportItemToLoaded(UUID uuid) {
		if (processedImportItems.containsKey(uuid)) {
			return false;
		}
		processedImportItems.put(uuid, Boolean.FALSE);
		return true;
	}

	// Marks the id TRUE after its repository import returned normally.
	protected void updateImportItemToProcessed(UUID uuid) {
		processedImportItems.put(uuid, Boolean.TRUE);
	}

	// True once an id has been claimed, whether or not it was processed.
	protected boolean hasLoadedImportItem(UUID uuid) {
		return processedImportItems.containsKey(uuid);
	}

	// A missing key counts as not processed, so the Boolean is never unboxed from null.
	protected boolean hasProcessedImportItem(UUID uuid) {
		Boolean b = processedImportItems.get(uuid);
		if (b == null) {
			return false;
		}
		return b;
	}

	// Used for current auditables in the modified path; it takes no status and marks the id
	// processed afterwards.
	protected void repositoryImportNewAuditableCurrent(Auditable auditable)
			throws TeamRepositoryException {
		repositoryImportService.importNewAuditableCurrent(auditable);
		updateImportItemToProcessed(auditable.getItemId());
	}

	protected void repositoryImportAuditableCurrent(Auditable auditable,
			ItemImportStatus itemStatus) throws TeamRepositoryException {
		repositoryImportService.importAuditableCurrent(auditable, itemStatus);
		updateImportItemToProcessed(auditable.getItemId());
	}

	protected void repositoryImportPreviousCurrent(Auditable auditable,
			ItemImportStatus itemStatus) throws TeamRepositoryException {
		repositoryImportService.importPreviousCurrent(auditable, itemStatus);
		updateImportItemToProcessed(auditable.getItemId());
	}

	protected void repositoryImportVersionable(UnmanagedItem item,
			ItemImportStatus itemStatus) throws TeamRepositoryException {
		repositoryImportService.importVersionable(item, itemStatus);
		updateImportItemToProcessed(item.getItemId());
	}

	protected void repositoryImportUpdateSimpleItem(SimpleItem item)
			throws TeamRepositoryException {
		repositoryImportService.updateSimpleItem(item);
		updateImportItemToProcessed(item.getItemId());
	}

	protected void repositoryImportSimpleItem(SimpleItem item)
			throws TeamRepositoryException {
		repositoryImportService.importSimpleItem(item);
		updateImportItemToProcessed(item.getItemId());
	}

	// In the modified path a newly claimed id is ITEM_MAY_EXIST rather than ITEM_IS_NEW, and
	// simple items are updated rather than inserted.
	@Override
	protected void importModifiedItem(IItem item, boolean isCurrent, boolean isDeferred)
			throws TeamRepositoryException {

		ItemImportStatus itemStatus = null;
		if (!updateImportItemToLoaded(item.getItemId())) {
			itemStatus = ItemImportStatus.ITEM_ALREADY_IMPORTED;
			if (importedItemsMayAlwaysExist) {
				itemStatus = ItemImportStatus.ITEM_MAY_EXIST;
			}
		} else {
			itemStatus = ItemImportStatus.ITEM_MAY_EXIST;
		}

		try {
			if (item.isSimple()) {
				repositoryImportUpdateSimpleItem((SimpleItem) item);
			} else if (item.isAuditable()) {
				if (isCurrent) {
					repositoryImportNewAuditableCurrent((Auditable) item);
				} else {
					repositoryImportPreviousCurrent((Auditable) item, itemStatus);
				}

			} else if (item.isUnmanaged()) {
				repositoryImportVersionable((UnmanagedItem) item, itemStatus);
			}
		} catch (TeamRepositoryException tre) {
			throw tre;
		}
	}

	/**
	 * Imports the repository from one or several tar files, optionally
	 * verifying it afterwards.
	 */
	public boolean importRepositoryOptionalVerifyPreserve_ConcurrentMultipleFile(
			Map<String, String> importParameters, boolean preserveRootId)
			throws TeamRepositoryException {

		// The local-optimized flag is saved here and restored in the outer finally on every exit
		// path.
		boolean isLocalOptimized = MigrationUtil.INSTANCE.checkAndSetLocalOptimized();

		initializeServices();
		MigrationEventDispatcher.INSTANCE.addRepositoryImportExportListener(ImportStats.INSTANCE);
		// Parameters come as strings. A missing "verify" or "createTables" parses to false, and a
		// missing "fromFile" stops the import with an exception.
		String importRepositoryPath = importParameters.get("fromFile");
		boolean verify = Boolean.parseBoolean(importParameters.get("verify"));
		boolean tablesCreated = Boolean.parseBoolean(importParameters
				.get("createTables"));
		if (importRepositoryPath == null) {
			throw new TeamRepositoryException(
					"Import repository path must be specified");
		}

		// One locator over the import path serves the content manager, the content service and the
		// blackboard, so content can be found in any of the split tar files.
		TarFileContentLocator tarFileContentLocator = new TarFileContentLocator(
				importRepositoryPath);
		MigrationContentManager.INSTANCE.setContentLocator(tarFileContentLocator);
		internalContentService.setContentLocator(tarFileContentLocator);
		internalContentService.setIsInImportMode(true);
		internalMigrationDataStore.setBlackboardContentLocator(tarFileContentLocator);

		logPerformanceTuningChanges();
		Throwable throwable = null;
		boolean success = false;
		boolean verificationSuccessful = true;
		try {

			MigrationEventDispatcher.INSTANCE
					.fireBeginImportEvent(importRepositoryPath);
			if (tablesCreated) {

				/*
				 * ensure migration data store indices are in place before we try
				 * perform lookups
				 */
				createIndicesForMigrationStore();
			}

			// Read access control is disabled for the whole import and removed again in the outer
			// finally.
			disableReadAccessControl();

			/** Refresh the statistics timestamp */
			statsRefreshTime = System.currentTimeMillis();

			// A queue is built even when item queueing is off; it then stays empty and complete()
			// returns after stopping its executor.
			migrationQueue = new MigrationQueue(importDataMaxSize, this);

			try {
				// Flushing stays disabled while all tar files are read. The inner finally drains
				// the queue before flushing is re-enabled, so no queued item is stored after
				// flushing resumes.
				FlushingMediatorService.disableFlush();
				initializeImportMarshaller();
				/**
				 * set a flag to signal that an import is in progress...
				 */
				System.setProperty(
						"com.ibm.team.repository.migration.internal.service.AbstractMigrationService.importInProgress",
						"true");

				// More than one file in the locator means a split export, which is imported
				// base-first.
				List filesList = tarFileContentLocator.getFilesList();
				if (filesList.size() > 1) {
					processMultipleImportFiles(importRepositoryPath, filesList,
							importParameters, preserveRootId);
				} else {
					processSingleImportFile(importRepositoryPath, importParameters,
							preserveRootId);
				}

			} finally {
				/* finish the queued work and re-enable flushing */
				migrationQueue.complete();
				FlushingMediatorService.enableFlush();
			}

			// contentCollected is cleared on content entries and set again once an item entry is
			// handled. If it is false at this point, the archive is reported as ending early.
			if (!contentCollected) {
				MigrationEventDispatcher.INSTANCE
						.firePrematureEndOfFileFoundErrorEvent(importRepositoryPath);
				throwable = new RuntimeException();
			} else {
				if (!isOnline()) {
					// With CONCURRENT_REPOTOOLS set, deferred items are not imported here and the
					// migration data store is not cleaned up.
					boolean concurrent_repotools = Boolean
							.getBoolean("CONCURRENT_REPOTOOLS");

					if (!concurrent_repotools) {
						// Flushing is disabled while the deferred items are imported

						FlushingMediatorService.disableFlush();
						try {
							importDeferredItems(preserveRootId, importParameters);
						} finally {
							FlushingMediatorService.enableFlush();
						}
					}

					/*
					 * ensure all the relevant indices are built before
					 * post-import
					 */
					createIndices();
					// Indices are built before post-import handlers run, and verification happens
					// last.
					performPostImport(preserveRootId);

					if (tablesCreated && !concurrent_repotools) {
						cleanupMigrationDataStore();
					}

					if (verify) {
						IStatus status = verifyRepository();
						// Only an ERROR severity marks the verification as failed; warnings still
						// count as success.
						if (status.getSeverity() == IStatus.ERROR) {
							verificationSuccessful = false;
						}
					}

				}
			}

		} catch (FileNotFoundException fileNotFoundException) {
			// A missing archive is reported and recorded but not rethrown, so the method returns
			// false.
			throwable = fileNotFoundException;
			MigrationEventDispatcher.INSTANCE.fireCannotReadArchiveError(
					importRepositoryPath, fileNotFoundException);
		} catch (TeamRepositoryException teamRepositoryException) {
			throwable = teamRepositoryException;
			throw teamRepositoryException;
		} catch (RuntimeException e) {
			throwable = e;
			String message = Messages
					.getServerString("AbstractMigrationService.UnexpectedRuntimeException"); //$NON-NLS-1$
			throw new TeamRepositoryException(message, e);
		} catch (Throwable e) {
			throwable = e;
			throw new RuntimeException(e);
		} finally {
			// Success needs ImportStats to report success, no recorded throwable and a passing
			// verification; the end event fires with that result on every exit.
			MigrationUtil.INSTANCE.setLocalOptimized(isLocalOptimized);
			boolean isImportSuccessful = ImportStats.INSTANCE.isImportSuccessful();
			success = isImportSuccessful && throwable == null
					&& verificationSuccessful;
			MigrationEventDispatcher.INSTANCE.fireEndMigrationEvent(success);
			removeOverrideReadAccessControl();
		}
		return success;
	}

	protected void processSingleImportFile(String importRepositoryPath,
			Map<String, String> importParameters, boolean preserveRootId)
			throws Throwable {

		// Runs in the calling thread rather than on a pool; run() swallows and logs any failure.
		new ImportTarConcurrentMigrationRunnable(this, importParameters,
				preserveRootId, importRepositoryPath).run();
	}

	protected void processMultipleImportFiles(String importRepositoryPath,
			List<File> files, Map<String, String> importParameters,
			boolean preserveRootId) throws Throwable {
		MigrationEventDispatcher.INSTANCE.logExtraInfo("Processing Export Base");
		// The "._exp.tar" base is imported first and synchronously, because it carries the
		// metadata whose load options the other files reuse through masterLoadOptions.
		new ImportTarConcurrentMigrationRunnable(this, importParameters,
				preserveRootId, generateExportBaseName(importRepositoryPath)).run();

		MigrationEventDispatcher.INSTANCE.logExtraInfo(new StringBuilder(
				"Creating tar file import executor of size:").append(files.size())
				.toString());

		// The executor gets one thread per file in the list, so every selected file can be
		// imported at once.
		ConcurrentMigrationInternalExecutor tarFileImportExecutor = new ConcurrentMigrationInternalExecutor(
				files.size());

		File file = new File(importRepositoryPath);
		String importFileName = file.getName();
		for (File f : files) {
			try {
				String filename = f.getName();
				String filepath = f.getPath();
				// Only files named after the import file with "._pkg_" or "._raw_" are imported.
				// For "repo", "repo._pkg_x.tar" is kept, while "repo._exp.tar" is skipped because
				// it was already handled.
				if (!filename.startsWith(importFileName + "._pkg_")
						&& !filename.startsWith(importFileName + "._raw_")) {
					continue;
				}
				try {
					/** do import */
					MigrationEventDispatcher.INSTANCE.logExtraInfo(new StringBuilder(
							"Running tar file import:").append(filepath).toString());
					ImportTarConcurrentMigrationRunnable itcmr = new ImportTarConcurrentMigrationRunnable(
							this, importParameters, preserveRootId, filepath);
					if (concurrentImportOfTarFiles) {
						// ConcurrentMigrationRunnable.run catches every Throwable, so the catch
						// blocks here mainly see errors from building or submitting the runnable.
						tarFileImportExecutor.execute(itcmr);
					} else {
						itcmr.run();
					}

				} catch (Exception e) {
					MigrationEventDispatcher.INSTANCE.fireRetrieveContentError(
							filepath, e);
				}
			} catch (Exception e) {
				MigrationEventDispatcher.INSTANCE.fireRetrieveContentError(
						importFileName, e);
			}
		}
		// Blocks until every submitted tar import ends; in the sequential case the pool is empty
		// and this returns at once.
		tarFileImportExecutor.stopAndWait();

	}

	/**
	 * Reads the entries of a tar stream and imports metadata, raw data and
	 * items.
	 */
	protected void partiallyConcurrentImportData(TarInputStream tarInputStream,
			Map<String, String> importParameters, boolean preserveRootId)
			throws TeamRepositoryException {
		// Starts from the master options so a tar file without its own metadata entry can still
		// load items.
		Map loadOptions = null;
		if (masterLoadOptions != null) {
			loadOptions = masterLoadOptions;
		}
		boolean isArchiveSeparatorInitialized = false;
		TarEntry tarEntry = null;
		String tarEntryName = null;
		try {
			/*
			 * In order to support the current import model, we need to pass in
			 * the current TarEntry being imported. However, that object is
			 * highly mutable and changes on each call to
			 * TarInputStream.getNextEntry. We wrap the TarInputStream with a
			 * TarEntryInputStream which enforces the scope of the TarInputStream
			 * to within an entry. This effectively immutablizes that object and
			 * supports the current model.
			 */
			TarEntryInputStream tarEntryInputStream;
			// Opened once and reused for every entry; it limits reads to the current entry.
			tarEntryInputStream = new TarEntryInputStream(tarInputStream);
			while ((tarEntry = tarInputStream.getNextEntry()) != null) {
				tarEntryName = tarEntry.getName();
				isArchiveSeparatorInitialized = initializeArchiveSeparatorIfNecessary(
						tarEntryName, isArchiveSeparatorInitialized);

				// we skip directory entries
				if (tarEntryName.endsWith("/")) {
					continue;
				}

				// refresh the database statistics
				updateDatabaseStats();

				// A metadata entry checks model versions, stores the metadata, builds load options
				// and runs the pre-import handlers. A failed pre-import stops the whole file.
				if (isMetadata(tarEntryName)) {

					/*
					 * read repository metadata to get the model versions at
					 * export time
					 */
					Map<String, String> repositoryMetadata = loadExportedRepositoryMetadata(
							tarEntryInputStream, tarEntry);

					/*
					 * compare versions and throw exception if newer, call
					 * handlers
					 */
					getDispatcher().assertAllModelVersionsEqualToCurrent(
							repositoryMetadata);
					getInternalMigrationInfoService().setRepositoryMetadata(
							repositoryMetadata);
					loadOptions = loadMigrationMappings(repositoryMetadata,
							preserveRootId, importParameters);

					// Only the first metadata entry seen by this service becomes the master, so
					// later files reuse the base tar's options.
					if (masterLoadOptions == null) {
						masterLoadOptions = loadOptions;
					}

					// Initializing the package reorder version
					String reorderVersion = repositoryMetadata
							.get("com.ibm.team.packageReorder");
					if (reorderVersion != null) {
						getDispatcher().setPackageReorderVersion(reorderVersion);
					}
					boolean preImportSuccessful = performPreImport();
					if (preImportSuccessful == false) {
						throw new TeamRepositoryException(
								Messages.getServerString("AbstractMigrationService.ErrorOccurredRunningPreImportHandlers"));
					}
				} else if (isExportEndTime(tarEntryName)) {
					// export end time entries are skipped
				} else if (isExportType(tarEntryName)) {
					// Export-type entries are read from the raw stream to set the migration phase.
					readAndInitializeMigratePhase(tarInputStream, tarEntry);
				} else if (isContent(tarEntryName)) {
					// content is skipped here; it is handled differently
					// than IItem.
					contentCollected = false;
				} else if (isRawData(tarEntryName)) {
					importRawData(tarInputStream, tarEntryName);
				} else {

					// Each item gets its own copy of the options, because importItem may add a
					// per-type feature map to them and queued items must not share one mutable
					// map.
					Map copyLoadOptions = new HashMap();
					copyLoadOptions.putAll(loadOptions);
					importItem(tarEntryInputStream, tarEntry, copyLoadOptions,
							repositoryMetadataMap, preserveRootId, importParameters);
				}
			}
		} catch (MarshallingException marshallingException) {
			MigrationEventDispatcher.INSTANCE
					.fireImportRepositoryMetadataError(marshallingException);
		} catch (IOException e) {
			MigrationEventDispatcher.INSTANCE.fireCannotReadArchiveError(
					e.getMessage(), e);
		} catch (IllegalVersionException e) {
			// A version conflict is the only failure rethrown. Marshalling and IO errors are
			// reported, and reading of the file stops.
			MigrationEventDispatcher.INSTANCE
					.fireIllegalImportedVersionError(e.getMessage());
			throw e;
		} catch (Exception e) {
			MigrationEventDispatcher.INSTANCE.fireCannotReadArchiveError(
					e.getMessage(), e);
		} finally {
			/*
			 * make sure the flag is cleared after import is finished
			 */
			System.clearProperty("com.ibm.team.repository.migration.internal.service.AbstractMigrationService.importInProgress");
			MigrationEventDispatcher.INSTANCE.fireEndImportEvent();
		}
	}

	protected void doImportItemToStorage(IDynamicItemHandle handle,
			ExportedItem exportedItem, XMLResourceImpl xmlResource,
			boolean preserveRootId, Map<String, String> importParameters) {
		String id = handle.toString();

		// The handle's string form becomes the runnable id and shows up in the worker thread's
		// name.
		ItemImportToStorageRunnable iir = new ItemImportToStorageRunnable(id, this,
				exportedItem, xmlResource, preserveRootId, importParameters, handle);
		try {

			// Queued when item concurrency is on; otherwise it runs inline in the reading thread.
			if (concurrentImportDataItem) {

				migrationQueue.add(iir);
			} else {
				iir.run();
			}
		} catch (Exception e) {
			MigrationEventDispatcher.INSTANCE.fireCannotReadArchiveError(
					e.getMessage(), e);
		}
	}

	// These event helpers synchronize on the service so events from several worker threads reach
	// the dispatcher one at a time.
	protected synchronized void toStorageFireBeginImportItemEvent(
			IDynamicItemHandle handle) {
		MigrationEventDispatcher.INSTANCE.fireBeginImportItemEvent(handle);
	}

	protected synchronized void toStorageFireEndImportItemEvent(
			IDynamicItemHandle handle) {
		MigrationEventDispatcher.INSTANCE.fireEndImportItemEvent(handle);
	}

	protected synchronized void toStorageFirePauseImportItemEvent(
			IDynamicItemHandle handle) {
		MigrationEventDispatcher.INSTANCE.firePauseImportItemEvent(handle);
	}

	protected synchronized void toStorageFireResumeImportItemEvent(
			IDynamicItemHandle handle) {
		MigrationEventDispatcher.INSTANCE.fireResumeImportItemEvent(handle);
	}

	protected synchronized void toStorageFireImportItemError(
			IDynamicItemHandle handle, Exception exception) {
		MigrationEventDispatcher.INSTANCE.fireImportItemError(handle, exception);
	}

	protected synchronized void toStorageFireItemSkippedEvent(
			IDynamicItemHandle handle) {
		MigrationEventDispatcher.INSTANCE.fireItemSkippedEvent(handle);

	}

	protected void doConcurrentImportItemToStorage(IDynamicItemHandle handle,
			ExportedItem exportedItem, XMLResourceImpl xmlResource,
			boolean preserveRootId, Map<String, String> importParameters) {
		try {
			toStorageFireBeginImportItemEvent(handle);

			// The item is loaded into its final form here. A null result means it is skipped and
			// the skipped event is fired.
			boolean isCurrent = isCurrent(exportedItem);

			IItem itemToSave = processItemToBeImported(exportedItem, xmlResource,
					isCurrent, preserveRootId, importParameters);
			if (itemToSave == null) {
				toStorageFireItemSkippedEvent(handle);
				return;
			}

			// Prevent the loading of deferred items...
			importItem(itemToSave, isCurrent, handle, false, preserveRootId,
					importParameters);

			toStorageFireEndImportItemEvent(handle);
		} catch (Exception exception) {
			toStorageFireImportItemError(handle, exception);
		} finally {
			exportedItem = null;
			// Set on every exit, including skips and errors, so the caller does not report a
			// premature end of file.
			contentCollected = true;

		}// end-finally
	}

	@Override
	public synchronized IItem processItemToBeImported(ExportedItem exportedItem,
			XMLResource xmlResource, boolean isCurrent, boolean preserveRootId,
			Map<String, String> importParameters) throws TeamRepositoryException {
		// Synchronized so the inherited processing runs for one item at a time across threads.
		return super.processItemToBeImported(exportedItem, xmlResource, isCurrent,
				preserveRootId, importParameters);
	}

	/**
	 * Cache of XML name to feature maps, keyed by namespace URI and type name
	 * */
	protected Map<String, Map> itemTypeXmlNameToFeatureMap = new HashMap<String, Map>();

	protected synchronized Map getXmlNameToFeatureMap(IDynamicItemHandle handle) {
		// The key is namespace URI, "_", type name, for example "ns_Foo". The first call for a key
		// stores an empty map, and later calls return that same instance.
		String key = new StringBuilder()
				.append(handle.getNamespaceURI())
				.append('_')
				.append(handle.getTypeName())
				.toString();
		if (itemTypeXmlNameToFeatureMap.containsKey(key)) {
			return itemTypeXmlNameToFeatureMap.get(key);
		}
		Map xmlMap = new HashMap(10);
		itemTypeXmlNameToFeatureMap.put(key, xmlMap);
		return xmlMap;
	}

	@Override
	protected void importItem(InputStream archiveInputStream, TarEntry tarEntry,
			Map loadOptions, Map repositoryMetadata, boolean preserveRootId,
			Map<String, String> importParameters) {

		// Deleted entries, items created during database initialization and items that must not be
		// imported return early; the finally still sets contentCollected.
		String archiveEntryName = tarEntry.getName();
		IDynamicItemHandle handle = getDynamicItemHandle(archiveEntryName);
		try {

			if (isDeleted(archiveEntryName)) {
				handleDeletedItem(handle);
				return;
			}
			// do not re-import those just created during DB initialization
			if (isItemCreatedDuringDBInitialization(handle)) {
				return;
			}
			// skip items that should not be imported
			if (!shouldImportItem(handle, preserveRootId)) {
				MigrationEventDispatcher.INSTANCE.fireItemSkippedEvent(handle);
				return;
			}
		} finally {
			contentCollected = true;
		}// end try-finally

		ExportedItem exportedItem = null;
		try {

			MigrationEventDispatcher.INSTANCE.fireBeginImportItemEvent(handle);
			/**
			 * Share one XML name to feature map per item type between loads
			 */
			if (MIGRATION_PERFORMANCE_OPTIMIZATION) {
				// One map instance per item type is passed to every load of that type, so XML name
				// lookups filled by one load are reused by the next.
				Map localXmlNameToFeatureMap = getXmlNameToFeatureMap(handle);
				loadOptions.put("USE_XML_NAME_TO_FEATURE_MAP",
						localXmlNameToFeatureMap);
			}

			// Reads the entry through the scoped stream and parses it into a fresh resource for
			// each item.
			InputStream dataInputStream = this.getDataFromArchiveInputStream(
					archiveInputStream, tarEntry);
			XMLResourceImpl xmlResource = new MigrationXMLResourceImpl();
			exportedItem = this.getExportedItem(dataInputStream, loadOptions,
					xmlResource);

			boolean isCurrent = isCurrent(exportedItem);
			IItem itemToSave = processItemToBeImported(exportedItem, xmlResource,
					isCurrent, preserveRootId, importParameters);
			if (itemToSave == null) {
				MigrationEventDispatcher.INSTANCE.fireItemSkippedEvent(handle);
				return;
			}

			// Prevent the loading of deferred items...
			importItem(itemToSave, isCurrent, handle, false, preserveRootId,
					importParameters);
		} catch (Exception exception) {
			// A failure is reported against this item only, and reading continues with the next
			// entry.
			MigrationEventDispatcher.INSTANCE.fireImportItemError(handle, exception);
		} finally {
			exportedItem = null;

			contentCollected = true;

		}// end-finally

	}

	/**
	 * 
	 * Implement the import item
	 */
	@Override
	protected void importItem(IItem item, boolean isCurrent, IDynamicItemHandle handle, boolean isDeferred,
			boolean preserveRootId, Map<String, String> migrationParameters) {
		// The pause event pairs with the resume event fired in originalImportItem once the item is
		// actually stored.
		MigrationEventDispatcher.INSTANCE.firePauseImportItemEvent(handle);
		if (concurrentImportDataItem) {
			try {

				String id = handle.toString();

				// The queued runnable checks processedImportItems before running, so a second
				// version of an id waits for the first.
				ImportItemToStorageRunnable iir = new ImportItemToStorageRunnable(id,
						this, item, isCurrent, handle, isDeferred, preserveRootId,
						migrationParameters);

				migrationQueue.add(iir);

			} catch (Exception e) {
				MigrationEventDispatcher.INSTANCE.fireImportItemError(handle, e);
			}
		} else {
			// The inline path always passes false for isDeferred, whatever was given.
			originalImportItem(item, isCurrent, handle, false, preserveRootId,
					migrationParameters);
		}
	}

	/*** START - Concurrency infrastucture */

	/**
	 * 
	 * Export items for an individual item type in batches of threads
	 */
	protected void concurrentBatchExportItemsForType(ItemType itemType,
			String exportPath, boolean forceOverwrite) {
		/** Update the dbStats with the item type */
		updateDBStat(itemType);

		boolean shouldExportItemType = shouldExportItemType(itemType);
		if (shouldExportItemType) {

			fireBeginExportItemTypeEvent(itemType);

			// Blocks until the type's pool finishes, so the end-type event follows all item events
			// of the type.
			doConcurrentBatchExportItemsForType(itemType, exportPath, forceOverwrite);

			fireEndExportItemTypeEvent(itemType);
		} else {
			fireItemTypeSkippedEvent(itemType);
		}
	}

	/*** END - Concurrency infrastucture */

	/**********************************************************************
	 * export and import tar file setup *
	 **********************************************************************/

	protected TarOutputStream generateExportTarOutputStream(String exportPath,
			boolean forceOverwrite) throws Exception {

		String exportTarFile = exportPath;
		// An existing file is only replaced when forceOverwrite is true; otherwise a localized
		// "already exists" error names the path.
		File file = FileUtil.getFile(exportPath);

		if (!forceOverwrite && file.exists()) {

			String pattern = Messages
					.getServerString("AbstractMigrationService.FileAlreadyExists");
			String message = NLS.bind(pattern, exportPath, new Object[0]);
			throw new TeamRepositoryException(message);
		}

		TarOutputStream tarOutputStream = FileUtil.createNewTarFile(exportTarFile);

		return tarOutputStream;
	}

	protected TarOutputStream generateExportBaseTarOutputStream(String exportPath,
			boolean forceOverwrite) throws Exception {
		// The base file is exportPath + "._exp.tar"; for "repo" that is "repo._exp.tar".
		return this
				.generateExportTarOutputStream(generateExportBaseName(exportPath),
						forceOverwrite);
	}

	protected final static String generateExportBaseName(String exportPath) {
		// String.valueOf turns a null path into "null" instead of throwing.
		return new StringBuilder(String.valueOf(exportPath)).append("._exp").append(".tar")
				.toString();
	}

	protected final static String generateExportRawDataName(String exportPath) {
		return new StringBuilder(String.valueOf(exportPath)).append("._raw_").append(".tar")
				.toString();
	}

	protected final static String generateExportRawDataComponentName(
			String exportPath, String componentId) {
		// For example, path "repo" and component "c1" give "repo._raw_c1.tar".
		return new StringBuilder(String.valueOf(exportPath)).append("._raw_").append(componentId)
				.append(".tar").toString();
	}

	protected final static String generateExportPackageName(String exportPath,
			String packageName) {
		// For example, "repo" and package "p" give "repo._pkg_p.tar", the prefix the import side
		// looks for.
		return new StringBuilder(String.valueOf(exportPath)).append("._pkg_").append(packageName)
				.append(".tar").toString();
	}

	protected final static String generateExportItemTypeName(String exportPath,
			String packageName, String itemTypeName) {
		// For example, "repo", "p", "T" give "repo._pkg_p._typ_T.tar".
		return new StringBuilder(String.valueOf(exportPath)).append("._pkg_").append(packageName)
				.append("._typ_").append(itemTypeName).append(".tar").toString();
	}

	protected final static String generateExportItemTypeItemName(String exportPath,
			String packageName, String itemTypeName, String itemName) {
		return new StringBuilder(String.valueOf(exportPath)).append("._pkg_").append(packageName)
				.append("._typ_").append(itemTypeName).append("._itm_")
				.append(itemName).append(".tar").toString();
	}

	protected final static String generateExportItemTypeItemBatchName(
			String exportPath, String packageName, String itemTypeName, int batch,
			int batchsize) {
		// With batchsize 100 and batch 2 the part is "._bch_200...300", and the full name is path
		// + "._pkg_p._typ_T._bch_" + that part + ".tar". With batchsize 1 and batch 4 the part is
		// "._itm_5".
		String batchname = batchsize > 1 ? new StringBuilder("._bch_")
				.append(batch * batchsize).append("...")
				.append((batch + 1) * batchsize).toString() : new StringBuilder(
				"._itm_").append((batch + 1) * batchsize).toString();
		return new StringBuilder(String.valueOf(exportPath)).append("._pkg_").append(packageName)
				.append("._typ_").append(itemTypeName).append("._bch_")
				.append(batchname).append(".tar").toString();
	}

	protected final static String generateExportItemTypeItemPoolName(
			String exportPath, String packageName, String itemTypeName, int count) {
		// One file per pool thread; thread 3 of type T in package p gives
		// "repo._pkg_p._typ_T._pl_3.tar".
		return new StringBuilder(String.valueOf(exportPath)).append("._pkg_").append(packageName)
				.append("._typ_").append(itemTypeName).append("._pl_").append(count)
				.append(".tar").toString();
	}

	/**********************************************************************
	 * export and import tar file Creation function wrappers for concurrent
	 * *
	 **********************************************************************/

	/**
	 * 
	 * Create the concurrent Export base
	 * 
	 * @throws Throwable
	 */
	protected void createConcurrentExportBase(String exportPath,
			boolean forceOverwrite, boolean isLocalOptimized) throws Throwable {
		TarOutputStream tarOutputStream = null;

		try {

			tarOutputStream = generateExportBaseTarOutputStream(exportPath,
					forceOverwrite);

			// The base tar gets the export type, then the pre-export data, then the package info,
			// so an importer reading the base learns the export type first.
			addExportType(tarOutputStream);

			performPreExport(tarOutputStream);

			exportPackageInfo(tarOutputStream);

		} catch (IOException ioException) {
			MigrationEventDispatcher.INSTANCE.fireErrorOpeningArchiveFile(ioException);
			throw ioException;
		} catch (TeamRepositoryException e) {
			MigrationEventDispatcher.INSTANCE.fireErrorInitializingExportMetadata(e);
			throw e;
		} catch (Throwable e) {
			throw new TeamRepositoryException(e);
		} finally {
			// Restores the local-optimized flag even when writing the base fails.
			MigrationUtil.INSTANCE.setLocalOptimized(isLocalOptimized);

			try {
				if (tarOutputStream != null) {
					tarOutputStream.close();
				}
			} catch (IOException e) {
				// no exception raised... just ensure we can continue.
			}
		}
	}

	/**
	 * 
	 * Create the concurrent Raw data export
	 * 
	 * @throws Throwable
	 */
	protected void createConcurrentExportRawData(String exportPath,
			boolean shouldExportDataParameter, boolean forceOverwrite,
			boolean exportAllPackages, boolean isLocalOptimized,
			String[] packageURIOrComponentIdsToBeExported) throws Throwable {
		try {

			// Nothing is written unless shouldExportRawData allows it. A null id list means every
			// registered handler is exported, while a given list limits it to those components.
			if (shouldExportRawData(shouldExportDataParameter)) {
				if (exportAllPackages) {
					concurrentExportRawData(exportPath, forceOverwrite);
				} else {
					concurrentExportRawDataPartial(exportPath, forceOverwrite,
							packageURIOrComponentIdsToBeExported);
				}
			}

		} catch (Throwable e) {
			// Any failure, even a TeamRepositoryException, is wrapped again in a new
			// TeamRepositoryException.
			throw new TeamRepositoryException(e);
		} finally {

			MigrationUtil.INSTANCE.setLocalOptimized(isLocalOptimized);

		}
	}

	/**
	 * 
	 * Create the concurrent export of the packages
	 * 
	 * @throws Throwable
	 */
	protected void createConcurrentExportPackages(String exportPath,
			EPackage[] packagesToExport,
			Map<String, List<String>> itemTypesToBeExportedInPackage,
			boolean isLocalOptimized, boolean forceOverwrite) throws Throwable {

		for (EPackage packageToExport : packagesToExport) {

			String packageName = packageToExport.getName();

			if (concurrentExportPackages) {
				// Queued on the shared executor and not waited for here;
				// doConcurrentExportRepositoryPartial waits on that executor after the raw data
				// has also been queued. The runnable names its tar by the package namespace URI.
				threadExecutor.execute(new PackageExportConcurrentMigrationRunnable(
						this, packageToExport, itemTypesToBeExportedInPackage,
						exportPath, forceOverwrite));

			} else {

				TarOutputStream tarOutputStream = null;
				try {
					// The sequential path names the package tar by the package name and writes the
					// single package into it.
					tarOutputStream = generateExportTarOutputStream(
							generateExportPackageName(exportPath, packageName),
							forceOverwrite);
					EPackage[] singlePackageToExportArray = new EPackage[] { packageToExport };
					exportItems(tarOutputStream, singlePackageToExportArray,
							itemTypesToBeExportedInPackage);

				} catch (IOException ioException) {
					MigrationEventDispatcher.INSTANCE
							.fireErrorOpeningArchiveFile(ioException);
					throw ioException;
				} catch (TeamRepositoryException e) {
					MigrationEventDispatcher.INSTANCE
							.fireErrorInitializingExportMetadata(e);
					throw e;
				} catch (Throwable e) {
					throw new TeamRepositoryException(e);
				} finally {

					// Restored after each package, so later packages run with the saved flag
					// value.
					MigrationUtil.INSTANCE.setLocalOptimized(isLocalOptimized);
					try {
						if (tarOutputStream != null) {
							tarOutputStream.close();
						}
					} catch (IOException e) {
						// no exception raised... just ensure we can continue.
					}
				}
			}
		}

	}

	/**
	 * Start Concurrent load AND Batch Export - Partial
	 * 
	 * @throws TeamRepositoryException
	 */
	protected boolean doConcurrentExportRepositoryPartial(String exportPath,
			String[] packageURIOrComponentIdsToBeExported,
			Map<String, List<String>> itemTypesToBeExportedInPackage,
			boolean shouldExportDataParameter, boolean forceOverwrite)
			throws TeamRepositoryException {
		try {
			// A service set-up failure with IllegalArgumentException becomes a localized
			// TeamRepositoryException before any file is written.
			initializeServices();
		} catch (IllegalArgumentException e) {
			throw new TeamRepositoryException(
					Messages.getServerString("AbstractMigrationService.ErrorInitializingRepositoryServices"));
		}

		IItemCleanupService itemCleanupService = getService(
				IItemCleanupService.class);
		// Pending partial deletions are finished first so they are not exported half done.
		itemCleanupService.completePartialItemDeletions();
		// Fresh statistics map per export; initializeDBPackageStat and updateDBStat fill it per
		// package and type.
		this.dbStats = new HashMap<String, Map<String, ItemTypeStat>>(20);
		MigrationEventDispatcher.INSTANCE.addRepositoryImportExportListener(ExportStats.INSTANCE);
		this.marshaller = new EObjectMigrationMarshaller(
				constructExportOptionsMap());
		boolean isLocalOptimized = MigrationUtil.INSTANCE
				.checkAndSetLocalOptimized();

		// get the EPackages to be exported
		boolean exportAllPackages = true;
		// Passing a null array means every package and every raw-data handler is exported.
		if (packageURIOrComponentIdsToBeExported != null) {
			exportAllPackages = false;
		}
		List<EPackage> ePackageList = getEPackagesToExport(packageURIOrComponentIdsToBeExported);
		EPackage[] packagesToExport = sortPackages(ePackageList);

		// initialize model versions...
		IComponentService componentService = this
				.getService(IComponentService.class);
		// Sized from the package count; for 8 packages that is (int)(6.0 + 1) = 7.
		int mapSize = (int) (packagesToExport.length * 0.75 + 1);
		Map<String, String> allVersions = new HashMap<String, String>(mapSize);

		for (EPackage aPackage : packagesToExport) {
			String modelVersionString = componentService.getModelVersion(aPackage);
			allVersions.put(aPackage.getNsURI(), modelVersionString);
		}

		this.getDispatcher().initializeMigrationHandlers(allVersions);

		// execute pre-export
		IStatus status = this.getDispatcher().preExport(packagesToExport);
		// A failed pre-export returns false before any tar is written or any export event fires.
		if (status.isOK() == false) {
			MigrationEventDispatcher.INSTANCE
					.logExtraInfo(Messages
							.getServerString("AbstractMigrationService.ErrorOccurredRunningPreExportHandlers"));
			return false;
		}

		Throwable throwable = null;
		boolean success = false;
		boolean allItemsExported = true;
		try {
			MigrationEventDispatcher.INSTANCE.fireBeginExportEvent(getExportType());

			disableReadAccessControl();

			// The base tar must be written before the package and raw-data tars. Those two steps
			// only queue work when their concurrency flags are set.
			createConcurrentExportBase(exportPath, forceOverwrite, isLocalOptimized);

			createConcurrentExportPackages(exportPath, packagesToExport,
					itemTypesToBeExportedInPackage, isLocalOptimized, forceOverwrite);

			createConcurrentExportRawData(exportPath, shouldExportDataParameter,
					forceOverwrite, exportAllPackages, isLocalOptimized,
					packageURIOrComponentIdsToBeExported);

			/** stop running processes THEN finish */
			threadExecutor.stopAndWait();

			/*
			 * validate export
			 */
			if (shouldValidateExport()) {
				status = validateExportedItems();
				// Any severity other than OK counts as items not exported.
				if (status.getSeverity() != IStatus.OK) {
					MigrationEventDispatcher.INSTANCE
							.fireAllItemsNotExportedError(status.getMessage());
					allItemsExported = false;
				}
			}

		} catch (IOException ioException) {
			// IO and repository errors are recorded and reported but not rethrown; the method then
			// returns false.
			throwable = ioException;
			MigrationEventDispatcher.INSTANCE.fireErrorOpeningArchiveFile(ioException);
		} catch (TeamRepositoryException e) {
			throwable = e;
			MigrationEventDispatcher.INSTANCE.fireErrorInitializingExportMetadata(e);
		} catch (Throwable e) {
			throwable = e;
			throw new TeamRepositoryException(e);
		} finally {

			MigrationUtil.INSTANCE.setLocalOptimized(isLocalOptimized);

			long errorCount = ExportStats.INSTANCE.getExportItemErrorCount();
			long rawDataErrorCount = ExportStats.INSTANCE.getExportRawDataErrorCount();
			long contentErrorCount = ExportStats.INSTANCE.getExportContentErrorCOunt();
			long saveItemIntoArchiveErrorCount = ExportStats.INSTANCE
					.getSaveItemIntoArchiveErrorCount();
			long retrieveItemHandlesErrorCount = ExportStats.INSTANCE
					.getRetrieveItemHandlesErrorCount();
			long retrieveItemNotFoundErrorCount = ExportStats.INSTANCE
					.getRetrieveItemNotFoundErrorCount();
			long generalExporterrorCount = ExportStats.INSTANCE
					.getGeneralExportErrorCount();
			// Success requires zero counts in all seven ExportStats error counters, full
			// validation and no recorded throwable.
			success = errorCount == 0 && rawDataErrorCount == 0
					&& contentErrorCount == 0 && saveItemIntoArchiveErrorCount == 0
					&& retrieveItemHandlesErrorCount == 0
					&& retrieveItemNotFoundErrorCount == 0
					&& generalExporterrorCount == 0 && allItemsExported
					&& throwable == null;
			MigrationEventDispatcher.INSTANCE.fireEndExportEvent(success);

			removeOverrideReadAccessControl();
		}
		return success;
	}

	/**
	 * Run Pool execution
	 * */
	protected void runExecuteInPool(List<ItemHandle> itemHandles,
			boolean forceOverwrite, ConcurrentBatchMigrationService ms,
			String exportPath, ItemType itemType) {

		// The caller guarantees itemCount is at least 1.
		int itemCount = itemHandles.size();

		// maxThreadsPerBatch (batch controls the number of items queries within
		// the batch -hence the number of threads...)
		int maxThreadsPerBatch = exportPackageItemTypeBatchMaxSize;

		// With 2500 items and the default 1000 this gives 3 groups, so the pool gets 1000 threads.
		// With 400 items it is 1 group and 400 threads. With exactly 1000 items it is 2 groups and
		// 1000 threads.
		int groupsSize = (itemCount / maxThreadsPerBatch) + 1;

		// With a single group set the pool size to match the item count
		int threadPoolSizeLimit = groupsSize > 1 ? maxThreadsPerBatch : itemCount;

		ConcurrentMigrationInternalExecutor threadPool = new ConcurrentMigrationInternalExecutor(
				threadPoolSizeLimit);

		String itemTypePath = MigrationUtil.INSTANCE.getItemTypePath(itemType);

		String packageName = itemType.getNamespaceURI();
		String itemTypeName = itemType.getName();

		// store the itemHandles in a shared object
		ItemHandleHolder ihh = new ItemHandleHolder(itemHandles);

		// Every runnable pulls from the same holder and writes its own "._pl_<n>" tar, so the
		// number of pool tars equals the thread count, even for threads that get no item.
		SyncPullItemsExportConcurrentMigrationRunnable[] spiecmrArray = new SyncPullItemsExportConcurrentMigrationRunnable[threadPoolSizeLimit];
		// one runnable per pool thread, all pulling from the shared holder
		for (int threadcounter = 0; threadcounter < threadPoolSizeLimit; threadcounter++) {
			String name = generateExportItemTypeItemPoolName(exportPath, packageName,
					itemTypeName, threadcounter);

			spiecmrArray[threadcounter] = new SyncPullItemsExportConcurrentMigrationRunnable(
					name, ms, forceOverwrite, itemType, itemTypePath, ihh);

			threadPool.execute(spiecmrArray[threadcounter]);
		}

		try {
			// Blocks until all pool threads finish. An interrupt is logged and the method returns
			// without waiting further.
			threadPool.stopAndWait();
		} catch (InterruptedException ie) {
			MigrationEventDispatcher.INSTANCE.logExtraInfo(ie.getMessage());
		}
	}

	/**********************************************************************
	 * Thread Pool mechanism wrappers for concurrent execution... *
	 **********************************************************************/
	protected class ConcurrentMigrationInternalExecutor {
		/**
		 * Size kept so stopAndWait can rebuild a pool of the same size.
		 */
		int threadPoolSizeLimit = threadPoolMaxSizeLimit;
		ExecutorService threadPool;
		/**
		 * Counters of submitted runnables and pools built; only this class updates them.
		 */
		public long countruns = 0;
		public long countthreadpools = 0;

		public ConcurrentMigrationInternalExecutor(int threadPoolSizeLimit) {
			super();
			this.threadPoolSizeLimit = threadPoolSizeLimit;
			// One fixed pool per executor; the size must be at least 1 for
			// Executors.newFixedThreadPool.
			this.threadPool = Executors.newFixedThreadPool(threadPoolSizeLimit);
			countthreadpools = countthreadpools + 1;
		}

		public ConcurrentMigrationInternalExecutor() {
			super();
			// The no-argument form sizes the pool from importDataMaxSize and leaves
			// threadPoolSizeLimit at the shared limit, which later rebuilds use.
			this.threadPool = Executors.newFixedThreadPool(importDataMaxSize);
		}

		public void execute(ConcurrentMigrationRunnable r) {

			// A null runnable is ignored rather than submitted.
			if (r == null) {
				return;
			}
			threadPool.execute(r);
			countruns = countruns + 1;
		}

		public void executeAndWait(ConcurrentMigrationRunnable r)
				throws InterruptedException {
			execute(r);
			stopAndWait();
		}

		public void executeAndWait(ConcurrentMigrationRunnable rs[])
				throws InterruptedException {

			if (rs != null) {
				for (ConcurrentMigrationRunnable r : rs) {
					execute(r);
				}
			}
			stopAndWait();
		}

		/**
		 * Waits for the running tasks and then replaces the thread pool.
		 */
		public void stopAndWait() throws InterruptedException {
			// shutdown lets submitted tasks finish. The wait is capped at one day, and its timeout
			// result is ignored.
			threadPool.shutdown();
			threadPool.awaitTermination(1, TimeUnit.DAYS);

			// rebuild the threadpool for GC and dispose of the currently used
			// threads
			threadPool = Executors.newFixedThreadPool(threadPoolSizeLimit);
			countthreadpools = countthreadpools + 1;
		}

		// END : ConcurrentMigrationInternalExecutor
	}

	/**
	 * MigrationQueue
	 */
	protected class MigrationQueue {

		/**
		 * Runs the workers; its size equals the worker count, so every worker can run at once.
		 */
		private ConcurrentMigrationInternalExecutor exec;
		/**
		 * Pending runnables in arrival order. The worker queues track which workers are running
		 * and which are idle.
		 */
		ConcurrentLinkedQueue<ConcurrentMigrationRunnable> lq = null;
		ConcurrentLinkedQueue<MigrationQueueWorkerThread> activeWorkers;
		ConcurrentLinkedQueue<MigrationQueueWorkerThread> inactiveWorkers;
		int size = 1;

		// DEV info / notes
		long addCount = 0;
		long pullCount = 0;
		long runningCount = 0;
		long doneCount = 0;

		public MigrationQueue(int size, ConcurrentBatchMigrationService migrationService) {

			this.lq = new ConcurrentLinkedQueue<ConcurrentMigrationRunnable>();
			exec = new ConcurrentMigrationInternalExecutor(size);
			activeWorkers = new ConcurrentLinkedQueue<MigrationQueueWorkerThread>();
			inactiveWorkers = new ConcurrentLinkedQueue<MigrationQueueWorkerThread>();

			// Workers are created once and reused; each is submitted again whenever work arrives
			// and it is idle.
			for (int i = 0; i < size; i++) {
				MigrationQueueWorkerThread worker = new MigrationQueueWorkerThread(
						"MigrationWorker" + i, migrationService, this);
				inactiveWorkers.add(worker);
			}

			this.size = size;
			if (logger.isDebugEnabled()) {
				logger.debug(new StringBuilder(
						"-- start create MigrationQueue size:").append(this.size)
						.toString());
			}
		}

		/**
		 * Called by a worker when it starts, moving it from idle to active. Synchronized so
		 * complete() sees a consistent pair of lists.
		 */
		public synchronized void running(MigrationQueueWorkerThread worker) {
			runningCount++;
			inactiveWorkers.remove(worker);
			activeWorkers.add(worker);
		}

		/**
		 * Called by a worker when its loop ends, returning it to the idle list.
		 */
		public synchronized void done(MigrationQueueWorkerThread worker) {
			doneCount++;
			activeWorkers.remove(worker);
			inactiveWorkers.add(worker);
		}

		/**
		 * Each add tries to start an idle worker; a worker already running picks the item up on
		 * its next pull.
		 */
		public synchronized void add(ConcurrentMigrationRunnable cmr) {
			addCount++;

			lq.add(cmr);

			runWorker();
		}

		/**
		 * Must only be run under a synchronized tree of execution
		 */
		private synchronized void runWorker() {
			// The idle worker is only peeked, not removed; it moves itself to active when it calls
			// running.
			if (!inactiveWorkers.isEmpty() && !lq.isEmpty()) {
				exec.execute(inactiveWorkers.peek());
			} /* end-if */
		}

		public synchronized boolean hasMore() {
			return !lq.isEmpty();
		}

		/**
		 * 
		 * Pull the next runnable for a worker, or null if the queue is empty.
		 */
		public synchronized ConcurrentMigrationRunnable pull() {

			pullCount++;
			if (lq.isEmpty()) {
				return null;
			}

			ConcurrentMigrationRunnable cmr = null;
			try {
				// we have checked that it was not empty...
				cmr = lq.remove();
			} catch (Exception nse) {
				cmr = null;
			}// end-try-catch
			return cmr;
		}

		/**
		 * Drains the queue, waits for the active workers and stops the executor.
		 */
		public synchronized void complete() {
			try {
				// ensure the queued runnables are handed to workers
				while (!lq.isEmpty()) {
					// With no idle worker free, it waits up to 5 seconds before checking again;
					// otherwise it starts an idle worker to drain the rest.
					if (inactiveWorkers.isEmpty() || lq.isEmpty()) {
						// we come up for air:
						try {
							wait(5000);
						} catch (InterruptedException ie) {
							MigrationEventDispatcher.INSTANCE.logExtraInfo(ie
									.getMessage());
						}// end try-catch
					} else {
						exec.execute(inactiveWorkers.peek());
					}
				}// end-while

				// ensure all the workers complete
				while (!activeWorkers.isEmpty()) {
					try {
						wait(5000);
					} catch (InterruptedException ie) {
						MigrationEventDispatcher.INSTANCE.logExtraInfo(ie.getMessage());
					}// end-try-catch
				}// end-while

				// Stop and terminate the threads...
				exec.stopAndWait();

			} catch (InterruptedException ie) {
				MigrationEventDispatcher.INSTANCE.logExtraInfo(ie.getMessage());
			}// end-try-catch
		}// end complete

		/**
		 * Worker that runs queued runnables until the queue is empty.
		 */
		protected class MigrationQueueWorkerThread extends ConcurrentMigrationRunnable {

			MigrationQueue queue;
			protected boolean running = false;
			protected long processed = 0l;

			public MigrationQueueWorkerThread(String id,
					ConcurrentBatchMigrationService migrationService,
					MigrationQueue workerQueue) {
				super(id, migrationService);
				this.queue = workerQueue;
				this.processed = 0l;

				if (logger.isDebugEnabled()) {
					logger.debug(new StringBuilder(
							"-- start create MigrationQueueWorker:").append(id)
							.toString());
				}/* end-if */

			}

			public boolean isRunning() {
				return running;
			}

			public long getProcessed() {
				return processed;
			}

			/**
			 * When set, the worker runs items even when isReady is false.
			 */
			private boolean ignoreIsReady = false;

			public void ignoreIsReady() {
				ignoreIsReady = true;
			}

			@Override
			public void innerRun() throws Throwable {
				// Marks itself active before taking work so complete() does not finish while this
				// worker is running.
				queue.running(this);
				this.running = true;

				ConcurrentMigrationRunnable cmr = queue.pull();
				while (cmr != null) {
					// A not-ready item is re-added at the back. If nothing else is queued the
					// worker stops and leaves it for the next worker started by add or complete,
					// which avoids spinning on a single blocked item.
					if (cmr.isReady() || this.ignoreIsReady) {
						this.processed++;
						cmr.run();
						cmr = queue.pull();
					} else if (!queue.hasMore()) {
						// don't pull it if there is nothing more in the queue
						// - add it back...
						queue.add(cmr);
						cmr = null;
						break;
					} else {
						// Queue it again at the back of the line...
						queue.add(cmr);
						cmr = queue.pull();
					}// end-if-elseif-else

				}// end-while

				this.running = false;

				// Moving back to idle lets runWorker and complete() submit this worker again.
				queue.done(this);
			}// end- innerRun

		}// end:MigrationQueueWorkerThread

		// end-MigrationQueue
	}

	/**
	 * 
	 * 
	 * Enhanced Runnable class with migration service environment
	 */
	protected abstract class ConcurrentMigrationRunnable implements Runnable {

		/** allow the runnables to be identified by id */
		protected String id;

		/** the migration service the work is done for */
		protected ConcurrentBatchMigrationService migrationService;

		/** service context duplicated for background execution */
		protected TeamServiceContext tsc;

		/**
		 * Separator placed between the original thread name, the service hash and the id while a
		 * runnable runs.
		 */
		public static final String THREADAPPENDID = "$";
		public static final String THREADAPPENDMIGRATIONSERVICE = "_@";

		@Override
		public String toString() {
			return new StringBuilder(super.toString()).append("::id{").append(id)
					.append("}").toString();
		}

		public ConcurrentMigrationRunnable(String id,
				ConcurrentBatchMigrationService migrationService) {
			super();
			this.id = id;
			this.migrationService = migrationService;
			// The service context is duplicated in the constructing thread so pool threads run
			// with the creator's context.
			tsc = TeamServiceContext.duplicateContextForBackground();
		}

		public String getId() {
			return id;
		}

		/**
		 * Default is always ready; ImportItemToStorageRunnable overrides it to wait on the same
		 * item id.
		 */
		public boolean isReady() {
			return true;
		}

		public abstract void innerRun() throws Throwable;

		/**
		 * Runs innerRun with the captured service context and a thread name
		 * carrying the id.
		 */
		@Override
		public void run() {

			Thread thread = Thread.currentThread();
			String origThreadName = thread.getName();
			TeamServiceContext origTsc = TeamServiceContext.getCurrent();
			try {

				// For example, thread "pool-1-thread-2" running id "x" for a service whose hash is
				// 42 becomes "pool-1-thread-2$42$x". A null service gives 0.
				thread.setName(new StringBuilder(thread.getName())
						.append(THREADAPPENDID)
						.append(migrationService == null ? 0 : migrationService
								.hashCode()).append(THREADAPPENDID).append(id)
						.toString());
				TeamServiceContext.setCurrent(tsc);

				// Any Throwable from innerRun is logged by message only and never propagates to
				// the caller or the pool.
				innerRun();

			} catch (Throwable t) {
				MigrationEventDispatcher.INSTANCE.logExtraInfo(t.getMessage());
			} finally {
				// The thread's previous context and name are restored, so pool threads can be
				// reused safely.
				TeamServiceContext.setCurrent(origTsc);
				thread.setName(origThreadName);
			}
		}// end-run

		// end-ConcurrentMigrationRunnable
	}

	/**************************************************************************
	 * All the concurrent ConcurrentMigrationRunnables in a single location from
	 * here... *
	 **************************************************************************/

	/**
	 * Import Code...
	 */
	private class ImportItemToStorageRunnable extends ConcurrentMigrationRunnable {
		private boolean preserveRootId;
		private Map<String, String> importParameters;
		private IDynamicItemHandle handle;
		private boolean isDeferred;
		private boolean isCurrent;
		private IItem item;

		@Override
		public String toString() {
			return new StringBuilder(super.toString()).append("[ isDeferred:")
					.append(isDeferred).append(". isDeferred:").append(isDeferred)
					.append(", preserveRootId:").append(preserveRootId)
					.append(", importParameters:").append(importParameters)
					.append(", handle:").append(handle).append("]").toString();
		}

		public ImportItemToStorageRunnable(String id,
				ConcurrentBatchMigrationService migrationService, IItem item,
				boolean isCurrent, IDynamicItemHandle handle, boolean isDeferred,
				boolean preserveRootId, Map<String, String> importParameters) {
			super(id, migrationService);
			this.preserveRootId = preserveRootId;
			this.importParameters = importParameters;
			this.handle = handle;
			this.isCurrent = isCurrent;
			this.isDeferred = isDeferred;
			this.item = item;

		}

		/**
		 * Ready unless the item was loaded but not yet processed.
		 */
		@Override
		public boolean isReady() {
			// The override flag skips the ordering check entirely.
			if (overrideReadyForImportItems) {
				return true;
			}

			// Ready when the id was never claimed, or when the version that claimed it is
			// processed. A FALSE entry means a version is still being stored, so this one waits.
			UUID uuid = item.getItemId();
			return !migrationService.hasLoadedImportItem(uuid)
					|| migrationService.hasProcessedImportItem(uuid);
		}

		@Override
		public void innerRun() throws Throwable {
			try {

				// Always imports with isDeferred false; errors are caught inside
				// originalImportItem and reported as item errors.
				migrationService.originalImportItem(item, isCurrent, handle, false,
						preserveRootId, importParameters);

			} catch (Throwable t) {
				t.printStackTrace();
				throw t;
			}
		}

		// END: ImportItemToStorageRunnable
	}

	private class ItemImportToStorageRunnable extends ConcurrentMigrationRunnable {
		private ExportedItem exportedItem;
		private XMLResourceImpl xmlResource;
		private boolean preserveRootId;
		private Map<String, String> importParameters;
		private IDynamicItemHandle handle;

		@Override
		public String toString() {
			return new StringBuilder(super.toString()).append("[exportedItem:, ")
					.append(exportedItem).append(", xmlResource:")
					.append(xmlResource).append(" , preserveRootId:")
					.append(preserveRootId).append(", importParameters:")
					.append(importParameters).append(", handle:").append(handle)
					.append("]").toString();
		}

		public ItemImportToStorageRunnable(String id,
				ConcurrentBatchMigrationService migrationService,
				ExportedItem exportedItem, XMLResourceImpl xmlResource,
				boolean preserveRootId, Map<String, String> importParameters,
				IDynamicItemHandle handle) {
			super(id, migrationService);
			this.exportedItem = exportedItem;
			this.xmlResource = xmlResource;
			this.preserveRootId = preserveRootId;
			this.importParameters = importParameters;
			this.handle = handle;

		}

		@Override
		public void innerRun() throws Throwable {
			try {
				// Parses and processes the item in the worker thread, then passes it on to
				// importItem.
				migrationService.doConcurrentImportItemToStorage(handle, exportedItem,
						xmlResource, preserveRootId, importParameters);
			} catch (Throwable t) {
				throw t;
			}
		}

		// END: ItemImportToStorageRunnable
	}

	protected class ImportRawDataConcurrentMigrationRunnable extends
			ConcurrentMigrationRunnable {

		TarInputStream tarInputStream;

		public ImportRawDataConcurrentMigrationRunnable(
				ConcurrentBatchMigrationService migrationService, TarEntry tarEntry,
				TarInputStream tarInputStream) {
			// The tar entry name is used as the id, and innerRun passes it as the entry name.
			super(tarEntry.getName(), migrationService);
			this.tarInputStream = tarInputStream;
		}

		@Override
		public void innerRun() throws Throwable {

			migrationService.importRawData(tarInputStream, id);

		}

		// END: ImportRawDataConcurrentMigrationRunnable
	}

	/**
	 * Imports a single tar file; the id is the path of the file.
	 */
	protected class ImportTarConcurrentMigrationRunnable extends
			ConcurrentMigrationRunnable {

		Map<String, String> importParameters;
		boolean preserveRootId;

		public ImportTarConcurrentMigrationRunnable(
				ConcurrentBatchMigrationService migrationService,
				Map<String, String> importParameters, boolean preserveRootId,
				String importRepositoryPath) {
			super(importRepositoryPath, migrationService);
			this.importParameters = importParameters;
			this.preserveRootId = preserveRootId;
		}

		@Override
		public void innerRun() throws Throwable {
			TarInputStream tarInputStream = null;
			// The id is the file path, so the path also appears in the thread name.
			String importRepositoryPath = this.id;
			try {
				/*
				 * open a TAR input stream to the archive
				 */
				FileInputStream fileInputStream = new FileInputStream(importRepositoryPath);
				// A 32 KB buffer wraps the file stream before the tar reader.
				BufferedInputStream buf = new BufferedInputStream(fileInputStream,
						32 * 1024);
				tarInputStream = new TarInputStream(buf);
				migrationService.importData(tarInputStream, importParameters,
						preserveRootId);
			} catch (FileNotFoundException fileNotFoundException) {

				MigrationEventDispatcher.INSTANCE.fireCannotReadArchiveError(
						importRepositoryPath, fileNotFoundException);
				// A missing file is reported here and rethrown, then logged by run().
				throw fileNotFoundException;
			} catch (TeamRepositoryException teamRepositoryException) {
				throw teamRepositoryException;
			} catch (RuntimeException e) {
				String message = Messages
						.getServerString("AbstractMigrationService.UnexpectedRuntimeException"); //$NON-NLS-1$
				throw new TeamRepositoryException(message, e);
			} catch (Throwable e) {
				throw new RuntimeException(e);
			} finally {
				try {
					// The tar stream is always closed; a close error is ignored.
					if (tarInputStream != null) {
						tarInputStream.close();
					}
				} catch (IOException e) {
					// no exception raised... just ensure we can continue.
				}
			}
		}

	}

	/**
	 * Runnable that writes its export into a tar file of its own.
	 */
	protected abstract class ExportTarConcurrentMigrationRunnable extends
			ConcurrentMigrationRunnable {
		boolean forceOverwrite;

		public ExportTarConcurrentMigrationRunnable(String id,
				ConcurrentBatchMigrationService migrationService, boolean forceOverwrite) {
			super(id, migrationService);
			this.forceOverwrite = forceOverwrite;
		}

		@Override
		public void innerRun() {
			TarOutputStream tar = null;
			try {
				// A null stream means nothing is exported. Errors are printed, and the stream is
				// closed in every case.
				tar = createTarOutputStream();
				if (tar != null) {
					this.export(tar);
				}
			} catch (Throwable t) {
				t.printStackTrace();
			} finally {
				destroyTarOutputStream(tar);
			}
		}

		/**
		 * Creates the tar file named by generateTarName, failing if it exists
		 * and forceOverwrite is not set.
		 * 
		 * @return The TAR stream to write too. Requires to be closed after use.
		 */
		protected TarOutputStream createTarOutputStream()
				throws Throwable {

			String exportTarFile = generateTarName();
			File file = FileUtil.getFile(exportTarFile);
			// Same overwrite rule as generateExportTarOutputStream, applied to the subclass's tar
			// name.
			if (!forceOverwrite && file.exists()) {
				String pattern = Messages
						.getServerString("AbstractMigrationService.FileAlreadyExists");
				String message = NLS.bind(pattern, exportTarFile, new Object[0]);
				throw new TeamRepositoryException(message);
			}

			TarOutputStream tarOutputStream = FileUtil.createNewTarFile(exportTarFile);

			return tarOutputStream;
		}

		protected void destroyTarOutputStream(TarOutputStream tar) {
			try {
				// Close errors of any kind are ignored.
				if (tar != null) {
					tar.close();
				}
			} catch (Throwable t) {

			}
		}

		public abstract void export(TarOutputStream tarOutputStream) throws Throwable;

		public abstract String generateTarName();

	}

	protected class ItemTypeExportTarConcurrentMigrationRunnable extends
			ExportTarConcurrentMigrationRunnable {

		EPackage ePackage;
		ItemType itemType;
		String exportPath;

		public ItemTypeExportTarConcurrentMigrationRunnable(
				ConcurrentBatchMigrationService ams, String exportPath,
				boolean forceOverwrite, EPackage ePackage, ItemType itemType) {
			// The id and tar name are built from the package namespace URI and the item type's
			// namespace URI.
			super(
					ConcurrentBatchMigrationService.generateExportItemTypeName(
							exportPath, ePackage.getNsURI(), itemType.getNamespaceURI()),
					ams, forceOverwrite);
			this.ePackage = ePackage;
			this.itemType = itemType;
			this.exportPath = exportPath;
		}

		@Override
		public String generateTarName() {
			return ConcurrentBatchMigrationService.generateExportItemTypeName(
					exportPath, ePackage.getNsURI(), itemType.getNamespaceURI());
		}

		@Override
		public void export(TarOutputStream tarOutputStream) throws Throwable {

			// A null item type writes nothing; the tar opened for it is still created and closed.
			if (itemType == null) {
				return;
			}

			// In batch mode the type is exported into the "._pl_" pool tars, and the tar opened
			// for this runnable receives nothing.
			if (concurrentExportPackageItemTypeBatchItems) {
				migrationService.concurrentBatchExportItemsForType(itemType,
						exportPath, forceOverwrite);
			} else {
				migrationService.exportItemsForType(itemType, tarOutputStream);
			}
		}

		// ItemTypeExportTarConcurrentMigrationRunnable
	}

	private class RawItemExportTarConcurrentMigrationRunnable extends
			ExportTarConcurrentMigrationRunnable {

		IDataMigrationHandler dataMigrationHandler;
		String exportPath;

		public RawItemExportTarConcurrentMigrationRunnable(String id,
				ConcurrentBatchMigrationService migrationService, String exportPath,
				boolean forceOverwrite, IDataMigrationHandler dataMigrationHandler) {
			super(id, migrationService, forceOverwrite);
			this.dataMigrationHandler = dataMigrationHandler;
			this.exportPath = exportPath;
		}

		@Override
		public void export(TarOutputStream tarOutputStream) throws Throwable {
			// Writes one handler's raw data into the tar named for its component.
			migrationService.exportRawData(tarOutputStream, dataMigrationHandler);
		}

		@Override
		public String generateTarName() {
			return ConcurrentBatchMigrationService.generateExportRawDataComponentName(
					exportPath, dataMigrationHandler.getComponentId());
		}

		// END: RawItemExportTarConcurrentMigrationRunnable
	}

	/**
	 * Pulls item handles from a shared holder and writes them to its own tar.
	 */
	private class SyncPullItemsExportConcurrentMigrationRunnable extends
			ExportTarConcurrentMigrationRunnable {

		private ItemHandleHolder itemHandleHolder;
		private ItemType itemType;
		private String itemTypePath;
		protected long processed = 0l;
		protected long run = 0l;

		public SyncPullItemsExportConcurrentMigrationRunnable(String id,
				ConcurrentBatchMigrationService migrationService,
				boolean forceOverwrite, ItemType itemType, String itemTypePath,
				ItemHandleHolder itemHandleHolder) {
			super(id, migrationService, forceOverwrite);
			this.itemType = itemType;
			this.itemTypePath = itemTypePath;
			this.itemHandleHolder = itemHandleHolder;
			this.processed = 0l;
			this.run = 0l;
		}

		@Override
		public void export(TarOutputStream tarOutputStream) throws Throwable {

			// Counts runs of this runnable; each run drains the holder until it returns null.
			run++;

			// pull out the item to run...
			ItemHandle itemHandle = itemHandleHolder.pull();

			while (itemHandle != null) {
				// Every pulled handle is written to this runnable's own tar, so the items of a
				// type spread across the pool tars in pull order.
				fetchAndWrite(itemHandle, tarOutputStream);
				this.processed++;
				itemHandle = itemHandleHolder.pull();
			}// end-while
		}

		private void fetchAndWrite(ItemHandle itemHandle,
				TarOutputStream tarOutputStream) throws Throwable {
			UUID itemId = itemHandle.getItemId();
			try {
				// Begin and end events always come in pairs, even when writing fails; the failure
				// is printed and rethrown, which ends this runnable's loop.
				migrationService.fireBeginExportItemEvent(itemType, itemId);

				migrationService.fetchAndWriteItem(itemHandle, itemTypePath,
						tarOutputStream);
			} catch (Throwable t) {
				t.printStackTrace();
				throw t;
			} finally {
				migrationService.fireEndExportItemEvent(itemType, itemId);
			}

		}// end fetchAndWrite

		@Override
		public String generateTarName() {
			// The id is already the "._pl_<n>" tar name built in runExecuteInPool.
			return id;
		}

		// END: SyncPullItemsExportConcurrentMigrationRunnable
	}

	/** END: Concurrency infrastructure */
	/**
	 * Hands out the item handles one at a time to the export threads
	 * */
	protected static class ItemHandleHolder {
		private List<ItemHandle> itemHandles;
		private int index = 0;

		public ItemHandleHolder(List<ItemHandle> itemHandles) {
			this.itemHandles = itemHandles;
		}

		/**
		 * Returns the next handle, or clears the list and returns null when
		 * all were handed out.
		 */
		public synchronized ItemHandle pull() {
			// Synchronized, so each handle goes to exactly one thread. With 3 handles, pulls
			// return h0, h1 and h2 and then null. After that the list is cleared and every later
			// pull returns null.
			if (index < itemHandles.size()) {
				ItemHandle ih = itemHandles.get(index);
				index++;
				return ih;
			}
			itemHandles.clear();
			index = 0;
			return null;
		}

		// END: ItemHandleHolder
	}

	/**
	 * Runnable for exporting a package
	 */
	private class PackageExportConcurrentMigrationRunnable extends
			ExportTarConcurrentMigrationRunnable {

		EPackage ePackage;
		Map<String, List<String>> itemTypesToBeExportedInPackage;
		String exportPath;

		public PackageExportConcurrentMigrationRunnable(
				ConcurrentBatchMigrationService ams, EPackage ePackage,
				Map<String, List<String>> itemTypesToBeExportedInPackage,
				String exportPath, boolean forceOverwrite) {
			// The id comes from the namespace URI and matches the name returned by
			// generateTarName.
			super(generateExportPackageName(exportPath, ePackage.getNsURI()), ams,
					forceOverwrite);
			this.ePackage = ePackage;
			this.itemTypesToBeExportedInPackage = itemTypesToBeExportedInPackage;
			this.exportPath = exportPath;
			this.forceOverwrite = forceOverwrite;
		}

		@Override
		public void innerRun() {
			try {
				// At item-type level no package tar is opened here; each type runnable creates its
				// own file.
				if (concurrentExportPackageItemType) {
					executeItemTypeLevel();
				} else {
					// Otherwise the inherited flow writes the whole package into one "._pkg_" tar.
					super.innerRun();
				}
			} catch (IOException ioException) {
				MigrationEventDispatcher.INSTANCE.fireErrorOpeningArchiveFile(ioException);
				ioException.printStackTrace();
			} catch (TeamRepositoryException e) {
				MigrationEventDispatcher.INSTANCE
						.fireErrorInitializingExportMetadata(e);
				e.printStackTrace();
			} catch (Throwable e) {
				// Other failures are wrapped, printed and not rethrown, so the shared executor
				// keeps running other packages.
				try {
					throw new TeamRepositoryException(e);
				} catch (TeamRepositoryException e1) {
					e1.printStackTrace();
				}
			}
		}

		/**
		 * Exports the package one item type at a time.
		 * */
		protected void executeItemTypeLevel() throws Throwable {

			/** Init package statistics */
			migrationService.initializeDBPackageStat(ePackage);

			// Get a list of items
			List<ItemType> simpleItemTypeList = new ArrayList<ItemType>();
			List<ItemType> auditableItemTypeList = new ArrayList<ItemType>();
			List<ItemType> versionableItemTypeList = new ArrayList<ItemType>();
			ReplicationUtil.INSTANCE.computeItemTypes(ePackage, auditableItemTypeList,
					versionableItemTypeList, simpleItemTypeList);

			// execute export item types Multi-threaded
			exportItemTypes(simpleItemTypeList);

			exportItemTypes(versionableItemTypeList);

			// Attempt to reorder AuditableItemType
			IMigrationHandler handler = migrationService.getDispatcher()
					.getMigrationHandler(ePackage.getNsURI());
			// A null handler or a null order means the auditable types run in parallel in their
			// computed order.
			List<String> order = handler == null ? null : handler
					.getAuditableTypeExportOrder();

			if (order == null) {
				//execute export item types Multi-threaded
				exportItemTypes(auditableItemTypeList);
			} else {
				List<ItemType> reorderedAuditableItemTypeList = reorderAuditableItemTypeList(
						order, auditableItemTypeList);
				// multi-threaded only if the reorder is overridden,
				// otherwise in order
				if (overrideExportAuditableReorder) {
					exportItemTypes(reorderedAuditableItemTypeList);
				} else {
					// An order from the handler is honoured by exporting one type at a time in
					// this thread, unless OVERRIDE_AUDITABLE_ORDERED_THREAD is set.
					exportItemTypes(reorderedAuditableItemTypeList, false);
				}
			}

		}// end- executeItemTypeLevel

		private void exportItemTypes(List<ItemType> itemTypes) throws Throwable {
			exportItemTypes(itemTypes, true);
		}

		/**
		 * Exports each item type, in a thread pool or sequentially.
		 * */
		private void exportItemTypes(List<ItemType> itemTypes, boolean multiThread)
				throws Throwable {
			if (itemTypes == null || itemTypes.size() == 0) {
				return;
			}

			ConcurrentMigrationInternalExecutor threadExecutor_itemType = null;
			try {
				if (multiThread) {
					// The pool gets one thread per type, so every type starts at once.
					threadExecutor_itemType = new ConcurrentMigrationInternalExecutor(
							itemTypes.size());
				}
				for (ItemType itemType : itemTypes) {

					try {

						ItemTypeExportTarConcurrentMigrationRunnable itemTypeRunnable = new ItemTypeExportTarConcurrentMigrationRunnable(
								migrationService, exportPath, forceOverwrite, ePackage,
								itemType);
						if (multiThread) {
							threadExecutor_itemType.execute(itemTypeRunnable);
						} else {
							itemTypeRunnable.run();
						}

					} catch (Throwable t) {
						// A failure while building or starting one type is printed, and the loop
						// moves on to the next type.
						t.printStackTrace();
					}
				}
			} catch (Throwable t) {
				throw t;
			} finally {
				if (threadExecutor_itemType != null) {
					// The pool is always waited on, even after an error, before this group
					// returns.
					threadExecutor_itemType.stopAndWait();
				}
			}
		}// end private void exportItemTypes

		@Override
		public void export(TarOutputStream tarOutputStream) throws Throwable {
			// The whole package goes into this runnable's tar through the inherited package
			// export.
			migrationService.exportItemsForPackage(tarOutputStream, ePackage,
					itemTypesToBeExportedInPackage);
		}

		@Override
		public String generateTarName() {
			String packageName = ePackage.getNsURI();
			return generateExportPackageName(exportPath, packageName);
		}

		/**
		 * 
		 * Allows the reordering of Auditable Types for events where the
		 * configuration is important
		 */
		private List<ItemType> reorderAuditableItemTypeList(List<String> order,
				List<ItemType> auditableItemTypeList) {
			// Map capacity from the order size; 6 names give (int)(6 / 0.75) + 1 = 9.
			int mapSize = (int) ((order.size() / 0.75f)) + 1;
			Map<String, ItemType> typeMap = new HashMap<String, ItemType>(mapSize);

			for (ItemType type : auditableItemTypeList) {
				String typeName = type.getName();
				typeMap.put(typeName, type);
			}

			List<ItemType> reorderedList = new ArrayList<ItemType>(order.size());
			// The result follows the handler's order. Names with no matching type fire a conflict
			// event and are left out, and types missing from the order are dropped. Example: order
			// [B, A, X] with types [A, B, C] gives [B, A], fires an event for X and omits C.
			for (String typeName : order) {
				ItemType thisType = typeMap.get(typeName);
				if (thisType == null) {
					String pattern = "A migration handler included the type \"{0}\" in a list of ordered types, but that type cannot be found.";

					String message = NLS.bind(pattern, typeName, new Object[0]);
					MigrationEventDispatcher.INSTANCE
							.fireErrorMigrationHandlersConflict(message);

				} else {
					reorderedList.add(thisType);
				}
			}
			return reorderedList;
		}

		// END private class PackageExportConcurrentMigrationRunnable
	}

	@Override
	protected synchronized void initializeDBPackageStat(EPackage ePackage) {
		// Synchronized with updateDBStat because package runnables call both from different
		// threads; an existing map is kept.
		Map<String, ItemTypeStat> itemTypeStats = dbStats.get(ePackage.getNsURI());
		if (itemTypeStats == null) {
			itemTypeStats = new HashMap<String, ItemTypeStat>(20);
			dbStats.put(ePackage.getNsURI(), itemTypeStats);
		}
	}

	@Override
	protected synchronized void updateDBStat(IItemType itemType) {
		try {

			IDBTableSizeService sizeService = getService(IDBTableSizeService.class);
			// Counts of item states and unique items come from the table-size service for the
			// type.
			long numberOfItemStates = sizeService.getNumberOfItemStatesForType(itemType);
			long numberOfUniqueItems = sizeService
					.getNumberOfUniqueItemsForType(itemType);
			ItemTypeStat itemTypeStat = new ItemTypeStat();
			itemTypeStat.setItemCount(numberOfUniqueItems);
			itemTypeStat.setItemStatesCount(numberOfItemStates);
			itemTypeStat.setItemType(itemType.getName());
			Map<String, ItemTypeStat> itemTypeStats = dbStats.get(itemType
					.getNamespaceURI());
			// If initializeDBPackageStat has not created a map for the namespace, the exception is
			// caught and printed and no stat is stored.
			itemTypeStats.put(itemType.getName(), itemTypeStat);
		} catch (Exception exception) {
			exception.printStackTrace();
		}

	}

}
