/*
 * Exports the repository into a tar archive and imports such an archive back into a repository,
 * reporting progress and errors as events through MigrationEventDispatcher. Export writes the
 * export-type entry first, then the package metadata entry, then the items of each
 * dependency-sorted package grouped as simple, auditable and versionable, with subclasses writing
 * the items themselves. Import reads entries in archive order: the metadata entry sets up
 * namespace mappings, load options and pre-import handlers, and other entries go to the subclass's
 * importItem. Offline imports then run deferred items, index rebuilding, post-import handlers,
 * migration-store cleanup and optional verification. Both directions report success only when
 * every relevant counter in ExportStats or ImportStats is zero and no exception was recorded.
 * Instances share the static marshaller, and on import they also keep the archive-separator flag,
 * migrationPhase and the metadata map.
 */
package com.ibm.team.repository.migration.internal.service;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.content.util.tar.TarEntry;
import com.ibm.team.repository.common.internal.content.util.tar.TarEntryInputStream;
import com.ibm.team.repository.common.internal.content.util.tar.TarInputStream;
import com.ibm.team.repository.common.internal.content.util.tar.TarOutputStream;
import com.ibm.team.repository.common.internal.marshal.MarshalFactory;
import com.ibm.team.repository.common.internal.marshal.Marshaller;
import com.ibm.team.repository.common.internal.marshal.MarshallerType;
import com.ibm.team.repository.common.internal.marshal.MarshallingException;
import com.ibm.team.repository.common.internal.marshal.impl.EObjectMigrationMarshaller;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.common.model.Contributor;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.common.transport.ITeamContentService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.migration.IMigrationInfoService;
import com.ibm.team.repository.migration.IMigrationPhase;
import com.ibm.team.repository.migration.blackboard.IDynamicItem;
import com.ibm.team.repository.migration.blackboard.IDynamicItemHandle;
import com.ibm.team.repository.migration.blackboard.IMigrationDataStore;
import com.ibm.team.repository.migration.internal.blackboard.dataaccess.BlackboardContentManager;
import com.ibm.team.repository.migration.internal.events.MigrationEventDispatcher;
import com.ibm.team.repository.migration.internal.export.ExportFactory;
import com.ibm.team.repository.migration.internal.export.ExportedItem;
import com.ibm.team.repository.migration.internal.export.Repository;
import com.ibm.team.repository.migration.internal.impl.BlackboardSchemaProvider;
import com.ibm.team.repository.migration.internal.impl.IMigrationHandler;
import com.ibm.team.repository.migration.internal.impl.TarFileContentLocator;
import com.ibm.team.repository.migration.internal.nls.Messages;
import com.ibm.team.repository.migration.internal.stats.ExportStats;
import com.ibm.team.repository.migration.internal.stats.IDBTableSizeService;
import com.ibm.team.repository.migration.internal.stats.ImportStats;
import com.ibm.team.repository.migration.internal.stats.ItemTypeStat;
import com.ibm.team.repository.migration.internal.util.ContentUtil;
import com.ibm.team.repository.migration.internal.util.FileUtil;
import com.ibm.team.repository.migration.internal.util.MigrationContentManager;
import com.ibm.team.repository.migration.internal.util.MigrationUtil;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IComponentService;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.db.provider.ISchema;
import com.ibm.team.repository.service.internal.IInternalContentService;
import com.ibm.team.repository.service.internal.IItemCleanupService;
import com.ibm.team.repository.service.internal.IRepositoryImportService;
import com.ibm.team.repository.service.internal.RepositoryInitalizerContext2;
import com.ibm.team.repository.service.internal.rdb.IDatabaseMaintenanceService;
import com.ibm.team.repository.service.internal.replication.util.ReplicationUtil;
import com.ibm.team.repository.service.internal.util.EMFPackageUtil;
import com.ibm.team.repository.service.internal.verifiers.IRepositoryVerificationService;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EPackageRegistryImpl;
import org.eclipse.emf.ecore.util.ExtendedMetaData;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.emf.mapping.ecore2xml.Ecore2XMLPackage;
import org.eclipse.emf.mapping.ecore2xml.Ecore2XMLRegistry;
import org.eclipse.emf.mapping.ecore2xml.XMLMap;
import org.eclipse.emf.mapping.ecore2xml.impl.Ecore2XMLRegistryImpl;
import org.eclipse.emf.mapping.ecore2xml.util.Ecore2XMLExtendedMetaData;

public abstract class AbstractMigrationService extends AbstractService implements IMigrationService,
		IRepositoryMigrationService, IMigrationInfoService {

	/**
	 * Message keys looked up through Messages.getServerString to build localized error texts; the
	 * constants down to HANDLER_NOT_REGISTERED are all such keys.
	 */
	private static final String ERROR_VERIFYING_REPOSITORY = "AbstractMigrationService.ErrorVerifyingRepository"; //$NON-NLS-1$

	private static final String NAMESPACE_URI_MUST_NOT_BE_NULL = "AbstractMigrationService.NamespaceURIMustNotBeNull"; //$NON-NLS-1$

	private static final String ERROR_CALCULATING_EXPORT_START_TIME = "AbstractMigrationService.ErrorCalculatingExportStartTime"; //$NON-NLS-1$

	private static final String ERROR_CALCULATING_EXPORT_TYPE = "AbstractMigrationService.ErrorCalculatingExportType"; //$NON-NLS-1$

	private static final String FILE_ALREADY_EXISTS = "AbstractMigrationService.FileAlreadyExists"; //$NON-NLS-1$

	private static final String ERROR_INITIALIZING_REPOSITORY_SERVICES = "AbstractMigrationService.ErrorInitializingRepositoryServices"; //$NON-NLS-1$

	private static final String HANDLER_NOT_REGISTERED = "AbstractMigrationService.HandlerNotRegistered"; //$NON-NLS-1$

	/**
	 * Codes for the three item kinds, open to subclasses; exportItems groups item types into these
	 * same three kinds.
	 */
	protected static final int SIMPLE_ITEM = 0;

	protected static final int AUDITABLE = 1;

	protected static final int VERSIONABLE = 2;

	/**
	 * 30 * 60 * 1000 = 1,800,000 milliseconds, which is thirty minutes.
	 */
	protected static final long OVERLAP_INTERVAL = 30 * 60 * 1000;

	/**
	 * Separator used in entry names by current archives; initializeArchiveSeparatorIfNecessary
	 * switches reading to OLD_ARCHIVE_FILE_SEPARATOR for archives that use only backslashes.
	 */
	protected static final String ARCHIVE_FILE_SEPARATOR = "/"; //$NON-NLS-1$

	/**
	 * Entry holding every component package's namespace URI and version; isMetadata matches it by
	 * exact name.
	 */
	protected static final String REPOSITORY_METADATA_FILE_NAME = "repository.xml"; //$NON-NLS-1$

	/**
	 * Prefix of content entries, tested with startsWith by isContent; OLD_CONTENTS_DIR_PATH is
	 * used instead once the old separator has been detected.
	 */
	protected static final String CONTENTS_DIR_PATH = "core/Content"; //$NON-NLS-1$

	protected static final String CONTENT_FILE_EXTENSION = "bin"; //$NON-NLS-1$

	protected static final String DELETED_SUFFIX = "deleted"; //$NON-NLS-1$

	protected static final String XML_SUFFIX = "xml"; //$NON-NLS-1$

	protected static final String DOT = "."; //$NON-NLS-1$

	/**
	 * Prefix of raw-data entries, tested with startsWith, so any entry name beginning with it is
	 * routed to importRawData.
	 */
	protected static final String RAW_DATA = "jazz.rawData"; //$NON-NLS-1$

	protected static final String OLD_ARCHIVE_FILE_SEPARATOR = "\\"; //$NON-NLS-1$

	protected static final String OLD_CONTENTS_DIR_PATH = "core\\Content"; //$NON-NLS-1$

	/**
	 * Name of the entry that addExportType writes first; on import its data sets migrationPhase.
	 */
	protected static final String EXPORT_TYPE = "jazz.exportType"; //$NON-NLS-1$

	/**
	 * Entry written by writeExportEndTimeToArchive; importData recognizes it and does nothing with
	 * it.
	 */
	protected static final String EXPORT_END_TIME = "jazz.exportEndTime"; //$NON-NLS-1$

	/**
	 * Charset name used both to encode the export type on export and to decode it on import.
	 */
	protected static final String UTF8_ENCODING = HttpUtil.CharsetEncoding.UTF8.toString();

	/**
	 * System property; when it is "true", readMigratePhaseData decodes the export type with the
	 * platform default charset instead of UTF-8.
	 */
	private static final String PRE_MAINTENANCE_RELEASE = "com.ibm.team.repository.usingpremaintenancerelease"; //$NON-NLS-1$

	/**
	 * The service fields below stay null until initializeServices runs, and both export and import
	 * call it first.
	 */
	protected IRepositoryImportService repositoryImportService = null;

	protected IMigrationDataStore migrationDataStore = null;

	protected IInternalMigrationDataStore internalMigrationDataStore = null;

	protected ITeamContentService contentService = null;

	protected IInternalContentService internalContentService = null;

	protected IRepositoryVerificationService verificationService = null;

	protected IDatabaseMaintenanceService databaseMaintenanceService = null;

	/**
	 * Built from contentService at the end of initializeServices, so it exists only after that
	 * call.
	 */
	private ContentUtil contentUtil;

	/**
	 * Static, so it is shared by every instance: export replaces it with a marshaller that has
	 * export options, and import replaces it with the default one.
	 */
	protected static Marshaller marshaller;

	/**
	 * Created with room for 200 ids in activate and set to null in deactivate.
	 */
	protected Set<UUID> exportedContentIds;

	/**
	 * Filled lazily by getIdsOfItemsCreatedDuringDBInitialization and then kept as an unmodifiable
	 * view.
	 */
	private Collection itemIdsCreatedDuringDBInit = null;

	/**
	 * This class only ever sets it to true; it then selects backslash separators for content
	 * detection, content ids and item handles.
	 */
	protected boolean useOldArchiveSeparator = false;

	/**
	 * Maps a package namespace URI to item type name to row counts; it is replaced on every
	 * export.
	 */
	protected Map<String, Map<String, ItemTypeStat>> dbStats;

	private MigrationHandlerDispatcher dispatcher;

	private MigrationPhase migrationPhase;

	/**
	 * Package namespace URI to exported version, filled when the metadata entry is read; null
	 * before that.
	 */
	protected Map<String, String> repositoryMetadataMap = null;

	/**
	 * Cleared when importData meets a content entry, which makes
	 * importRepositoryOptionalVerifyPreserve report a premature end of file; this class never sets
	 * it back to true.
	 */
	protected boolean contentCollected = true;

	protected boolean isOnlineExport = false;

	@Override
	protected void activate() {
		super.activate();
		exportedContentIds = new HashSet<UUID>(200);
		dispatcher = new MigrationHandlerDispatcher();
		migrationPhase = new MigrationPhase();
	}

	@Override
	protected void deactivate() {
		exportedContentIds = null;
		dispatcher = null;
		migrationPhase = null;
		super.deactivate();
	}

	/**
	 * Import uses a marshaller without options; loadExportedRepositoryMetadata later casts the
	 * static field to EObjectMigrationMarshaller, which holds because importData calls this first.
	 */
	protected void initializeImportMarshaller() {
		marshaller = new EObjectMigrationMarshaller();
	}

	/**
	 * Looks up every collaborating service; contentUtil is built last because it needs
	 * contentService. Export turns an IllegalArgumentException from a lookup into a
	 * TeamRepositoryException, while import lets it propagate.
	 */
	protected void initializeServices() {
		repositoryImportService = getService(IRepositoryImportService.class);
		migrationDataStore = getService(IMigrationDataStore.class);
		internalMigrationDataStore = getService(IInternalMigrationDataStore.class);
		contentService = getService(IContentService.class);
		internalContentService = getService(IInternalContentService.class);
		verificationService = getService(IRepositoryVerificationService.class);
		databaseMaintenanceService = getService(IDatabaseMaintenanceService.class);
		contentUtil = new ContentUtil(contentService);
	}

	/**
	 * Returns false without throwing when opening or writing the archive fails with an IOException
	 * or a TeamRepositoryException. Any other exception is rethrown wrapped. A null URI array
	 * exports all component packages. In every case the finally block restores the local-optimized
	 * flag, closes the archive and fires the end event.
	 */
	protected boolean exportRepositoryPartial(String exportPath, String[] packageURIsToBeExported, boolean forceOverwrite)
			throws TeamRepositoryException {
		try {
			initializeServices();
		} catch (IllegalArgumentException e) {
			throw new TeamRepositoryException(Messages.getServerString(ERROR_INITIALIZING_REPOSITORY_SERVICES));
		}

		// Completes partial item deletions before any item type is read for export.
		getService(IItemCleanupService.class).completePartialItemDeletions();
		dbStats = new HashMap<String, Map<String, ItemTypeStat>>(20);
		// Registers ExportStats as a listener; the finally block decides success from its error
		// counters.
		MigrationEventDispatcher.INSTANCE.addRepositoryImportExportListener(ExportStats.INSTANCE);

		// Replaces the shared marshaller with one built from constructExportOptionsMap, so every
		// item written by writeItemInTar uses these options.
		marshaller = new EObjectMigrationMarshaller(constructExportOptionsMap());
		// The previous flag value is kept so the finally block can restore it whatever way the
		// export ends.
		boolean isLocalOptimized = MigrationUtil.INSTANCE.checkAndSetLocalOptimized();

		List<EPackage> ePackageList = getEPackagesToExport(packageURIsToBeExported);
		// Packages are exported in dependency order as computed by EMFPackageUtil.
		EPackage[] packagesToExport = sortPackages(ePackageList);

		TarOutputStream tarOutputStream = null;
		Exception exception = null;
		boolean success = false;
		try {
			MigrationEventDispatcher.INSTANCE.fireBeginExportEvent(getExportType());
			File file = FileUtil.getFile(exportPath);
			// Without forceOverwrite, an existing file raises an error before the archive is
			// created; the catch below turns it into a false result.
			if ((!forceOverwrite) && file.exists()) {
				String pattern = Messages.getServerString(FILE_ALREADY_EXISTS);
				String message = NLS.bind(pattern, new Object[] { exportPath });
				throw new TeamRepositoryException(message);
			}
			tarOutputStream = FileUtil.createNewTarFile(exportPath);
			/* add export type as the first entry of the tar file */
			addExportType(tarOutputStream);
			// Subclass hook that runs after the export-type entry and before repository.xml.
			performPreExport(tarOutputStream);
			exportPackageInfo(tarOutputStream);
			exportItems(tarOutputStream, packagesToExport);
			if (shouldExportRawData()) {
				exportRawData(tarOutputStream);
			}
			if (shouldValidateExport()) {
				validateExportedItems();
			}
		} catch (IOException ioException) {
			exception = ioException;
			MigrationEventDispatcher.INSTANCE.fireErrorOpeningArchiveFile(ioException);
			return success;
		} catch (TeamRepositoryException e) {
			exception = e;
			MigrationEventDispatcher.INSTANCE.fireErrorInitializingExportMetadata(e);
			return success;
		} catch (Exception e) {
			exception = e;
			throw new TeamRepositoryException(e);
		} finally {
			MigrationUtil.INSTANCE.setLocalOptimized(isLocalOptimized);
			try {
				if (tarOutputStream != null) {
					tarOutputStream.close();
				}
			} catch (IOException ioException) {
				// ignore
			}
			// Success needs all five counters at zero and no recorded exception; for example, a
			// single content error gives false even though no exception escaped.
			long errorCount = ExportStats.INSTANCE.getExportItemErrorCount();
			long rawDataErrorCount = ExportStats.INSTANCE.getExportRawDataErrorCount();
			long contentErrorCount = ExportStats.INSTANCE.getExportContentErrorCOunt();
			long saveItemIntoArchiveErrorCount = ExportStats.INSTANCE.getSaveItemIntoArchiveErrorCount();
			long retrieveItemHandlesErrorCount = ExportStats.INSTANCE.getRetrieveItemHandlesErrorCount();
			success = errorCount == 0 && rawDataErrorCount == 0 && contentErrorCount == 0
					&& saveItemIntoArchiveErrorCount == 0 && retrieveItemHandlesErrorCount == 0
					&& exception == null;
			MigrationEventDispatcher.INSTANCE.fireEndExportEvent(success);
		}
		return success;
	}

	/**
	 * Sets migrationPhase from the export type before writing it as UTF-8 bytes. A write failure
	 * fires an archive error event and throws, and exportRepositoryPartial catches that throw and
	 * returns false.
	 */
	protected void addExportType(TarOutputStream tarOutputStream) throws TeamRepositoryException {
		String exportType = getExportType();
		migrationPhase.setPhase(exportType);
		try {
			addArchiveEntry(tarOutputStream, EXPORT_TYPE, new ByteArrayInputStream(exportType.getBytes(UTF8_ENCODING)));
		} catch (IOException e) {
			MigrationEventDispatcher.INSTANCE.fireSaveItemIntoArchiveError(EXPORT_TYPE, e);
			throw new TeamRepositoryException(Messages.getServerString(ERROR_CALCULATING_EXPORT_TYPE), e);
		}
	}

	protected abstract String getExportType();

	protected void performPreExport(TarOutputStream tarOutputStream) throws TeamRepositoryException {
		// default is no-op
	}

	protected abstract boolean shouldExportRawData();

	protected abstract boolean shouldValidateExport();

	/**
	 * Writes the timestamp as decimal text with the platform default charset; for example 1234
	 * becomes the four bytes of "1234". A write failure is reported and thrown like in
	 * addExportType.
	 */
	protected void writeExportEndTimeToArchive(long timeStamp, TarOutputStream tarOutputStream)
			throws TeamRepositoryException {
		String valueString = String.valueOf(timeStamp);
		try {
			addArchiveEntry(tarOutputStream, EXPORT_END_TIME, new ByteArrayInputStream(valueString.getBytes()));
		} catch (IOException e) {
			MigrationEventDispatcher.INSTANCE.fireSaveItemIntoArchiveError(EXPORT_END_TIME, e);
			throw new TeamRepositoryException(Messages.getServerString(ERROR_CALCULATING_EXPORT_START_TIME), e);
		}
	}

	/**
	 * Saving type information makes the marshaller record each object's type in the serialized
	 * output.
	 */
	protected Map constructExportOptionsMap() {
		Map exportOptionsMap = new HashMap();
		exportOptionsMap.put(XMLResource.OPTION_SAVE_TYPE_INFORMATION, Boolean.TRUE);
		return exportOptionsMap;
	}

	/**
	 * With a URI array, each URI is resolved through IComponentService and unknown ones are
	 * dropped silently, then RepositoryPackage is appended if missing. For example ["a", "b"] with
	 * only "a" known gives [a, RepositoryPackage], and an empty array gives [RepositoryPackage].
	 * With null, all component packages are returned as they are.
	 */
	private List getEPackagesToExport(String[] packageURIsToBeExported) {
		List<EPackage> packagesToBeExported = new ArrayList<EPackage>(20);
		if (packageURIsToBeExported != null) {
			for (int i = 0; i < packageURIsToBeExported.length; i++) {
				EPackage ePackage = getService(IComponentService.class).getPackage(packageURIsToBeExported[i]);
				if (ePackage != null) {
					packagesToBeExported.add(ePackage);
				}
			}
			if (!packagesToBeExported.contains(RepositoryPackage.eINSTANCE)) {
				packagesToBeExported.add(RepositoryPackage.eINSTANCE);
			}
			return packagesToBeExported;
		} else {
			packagesToBeExported.addAll(getService(IComponentService.class).getComponentPackages());
			return packagesToBeExported;
		}
	}

	/**
	 * Copies the collection into an array and returns it sorted by package dependencies.
	 */
	protected EPackage[] sortPackages(Collection<EPackage> packagesToExport) {
		EPackage[] sorted = EMFPackageUtil.INSTANCE.asDependencySortedArray(packagesToExport
				.toArray(new EPackage[packagesToExport.size()]), true);
		return sorted;
	}

	/**
	 * Builds the indices of the migration data store schema; import calls this only when the phase
	 * is offline, before entries are read.
	 */
	protected void createIndicesForMigrationStore() throws TeamRepositoryException {
		ISchema schema = BlackboardSchemaProvider.getSchema();
		databaseMaintenanceService.createIndicesForSchema(schema);
	}

	/**
	 * Lists every component package, not just those being exported, with its namespace URI and
	 * version. A missing or empty version fires an error event, but the package is still recorded
	 * with that version.
	 */
	private void exportPackageInfo(OutputStream archiveOutputStream) throws TeamRepositoryException {

		/* set repository metadata */
		Repository repository = ExportFactory.eINSTANCE.createRepository();

		Collection verticalPackages = getService(IComponentService.class).getComponentPackages();
		if (verticalPackages != null && verticalPackages.size() != 0) {
			Iterator i = verticalPackages.iterator();
			while (i.hasNext()) {
				EPackage ePackage = (EPackage) i.next();
				com.ibm.team.repository.migration.internal.export.Package exportedPackage = ExportFactory.eINSTANCE
						.createPackage();
				exportedPackage.setNamespaceURI(ePackage.getNsURI());
				String version = MigrationUtil.INSTANCE.getVersion(exportedPackage.getNamespaceURI());
				if (version == null || "".equals(version)) { //$NON-NLS-1$
					MigrationEventDispatcher.INSTANCE.firePackageVersionErrorEvent(exportedPackage.getNamespaceURI());
				}
				exportedPackage.setVersion(version);
				repository.getPackages().add(exportedPackage);
			}
		}

		saveRepositoryMetadata(repository, archiveOutputStream);
	}

	/**
	 * Marshals into memory first so the entry is added with its full data in one call. Marshalling
	 * and archive errors are reported as events and not thrown, so the export carries on without
	 * metadata. The local marshaller hides the static field.
	 */
	private void saveRepositoryMetadata(Repository repository, OutputStream archiveOutputStream) {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		Marshaller marshaller = MarshalFactory.eINSTANCE.getMarshaller(MarshallerType.MIGRATION_LITERAL);
		try {
			marshaller.marshalObjectToOutputStream(repository, byteArrayOutputStream);
			addArchiveEntry(archiveOutputStream, REPOSITORY_METADATA_FILE_NAME, new ByteArrayInputStream(
					byteArrayOutputStream.toByteArray()));
		} catch (MarshallingException marshallingException) {
			MigrationEventDispatcher.INSTANCE.fireMarshallingError(marshallingException);
		} catch (IOException ioException) {
			MigrationEventDispatcher.INSTANCE.fireSaveItemIntoArchiveError(REPOSITORY_METADATA_FILE_NAME, ioException);
		} finally {
			try {
				byteArrayOutputStream.close();
			} catch (IOException e) {
				// ignore
			}
			byteArrayOutputStream = null;
		}
	}

	/**
	 * For each package, creates its stats map, splits its item types by kind and exports simple
	 * types first, then auditable, then versionable.
	 */
	private void exportItems(OutputStream archiveOutputStream, EPackage[] packagesToExport) {
		for (EPackage ePackage : packagesToExport) {
			initializeDBPackageStat(ePackage);
			List<ItemType> auditableItemTypeList = new ArrayList<ItemType>();
			List<ItemType> versionableItemTypeList = new ArrayList<ItemType>();
			List<ItemType> simpleItemTypeList = new ArrayList<ItemType>();
			ReplicationUtil.INSTANCE.computeItemTypes(ePackage, auditableItemTypeList, versionableItemTypeList,
					simpleItemTypeList);
			exportItems(archiveOutputStream, simpleItemTypeList);
			exportItems(archiveOutputStream, auditableItemTypeList);
			exportItems(archiveOutputStream, versionableItemTypeList);
		}
	}

	/**
	 * updateDBStat puts into the map found under the item type's namespace URI without a null
	 * check, so this map is created beforehand.
	 */
	private void initializeDBPackageStat(EPackage ePackage) {
		Map<String, ItemTypeStat> itemTypeStats = dbStats.get(ePackage.getNsURI());
		if (itemTypeStats == null) {
			itemTypeStats = new HashMap(20);
			dbStats.put(ePackage.getNsURI(), itemTypeStats);
		}
	}

	/**
	 * Records table statistics for every item type, including skipped ones, then exports it
	 * between begin and end events or reports it as skipped.
	 */
	private void exportItems(OutputStream archiveOutputStream, List<ItemType> itemTypes) {
		if (itemTypes == null || itemTypes.size() == 0) {
			return;
		}
		for (ItemType itemType : itemTypes) {
			updateDBStat(itemType);
			if (shouldExportItemType(itemType)) {
				fireBeginExportItemTypeEvent(itemType);
				exportItemsForType(itemType, archiveOutputStream);
				fireEndExportItemTypeEvent(itemType);
			} else {
				fireItemTypeSkippedEvent(itemType);
			}
		}
	}

	protected void fireItemTypeSkippedEvent(IItemType itemType) {
		MigrationEventDispatcher.INSTANCE.fireItemTypeSkippedEvent(itemType);

	}

	/**
	 * Stores item and item-state counts under the type's namespace URI and name. Any failure, such
	 * as a missing namespace map, is printed and ignored, so statistics never stop the export.
	 */
	private void updateDBStat(IItemType itemType) {
		try {
			IDBTableSizeService sizeService = getService(IDBTableSizeService.class);
			long numberOfItemStates = sizeService.getNumberOfItemStatesForType(itemType);
			long numberOfUniqueItems = sizeService.getNumberOfUniqueItemsForType(itemType);
			ItemTypeStat itemTypeStat = new ItemTypeStat();
			itemTypeStat.setItemCount(numberOfUniqueItems);
			itemTypeStat.setItemStatesCount(numberOfItemStates);
			itemTypeStat.setItemType(itemType.getName());
			Map<String, ItemTypeStat> itemTypeStats = dbStats.get(itemType.getNamespaceURI());
			itemTypeStats.put(itemType.getName(), itemTypeStat);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Every item type is exported except the server version record; subclasses may narrow this
	 * further.
	 */
	protected boolean shouldExportItemType(IItemType itemType) {
		if (isServerVersionRecord(itemType)) {
			return false;
		}
		return true;
	}

	private void fireBeginExportItemTypeEvent(IItemType itemType) {
		MigrationEventDispatcher.INSTANCE.fireBeginExportItemTypeEvent(itemType.getNamespaceURI(), itemType.getName());
	}

	private void fireEndExportItemTypeEvent(IItemType itemType) {
		MigrationEventDispatcher.INSTANCE.fireEndExportItemTypeEvent(itemType.getNamespaceURI(), itemType.getName());
	}

	/**
	 * The event wrappers below pass item type names and UUID string values to the shared
	 * dispatcher.
	 */
	protected void fireRetrieveItemHandlesError(IItemType itemType, Exception e) {
		fireRetrieveItemHandlesError(itemType.getName(), e);
	}

	protected void fireRetrieveItemHandlesError(String itemTypePath, Exception e) {
		MigrationEventDispatcher.INSTANCE.fireRetrieveItemHandlesError(itemTypePath, e);
	}

	protected void fireBeginExportItemEvent(IItemType itemType, UUID itemId) {
		MigrationEventDispatcher.INSTANCE.fireBeginExportItemEvent(itemType.getName(), itemId.getUuidValue());
	}

	protected void fireBeginExportItemStateEvent(IItemType itemType, UUID itemId) {
		MigrationEventDispatcher.INSTANCE.fireBeginExportItemStateEvent(itemType.getName(), itemId.getUuidValue());
	}

	protected void fireEndExportItemStateEvent(IItemType itemType, UUID itemId) {
		MigrationEventDispatcher.INSTANCE.fireEndExportItemStateEvent(itemType.getName(), itemId.getUuidValue());
	}

	protected void fireEndExportItemEvent(IItemType itemType, UUID itemId) {
		MigrationEventDispatcher.INSTANCE.fireEndExportItemEvent(itemType.getName(), itemId.getUuidValue());
	}

	protected void fireRetrieveItemError(UUID itemId, Exception e) {
		MigrationEventDispatcher.INSTANCE.fireRetrieveItemError(itemId.getUuidValue(), e);
	}

	/**
	 * Subclasses write every item of the given type into the archive stream, for example through
	 * writeItemInTar.
	 */
	protected abstract void exportItemsForType(ItemType itemType, OutputStream archiveOutputStream);

	protected void exportRawData(TarOutputStream tarOutputStream) {
		// default is no-op
	}

	protected void validateExportedItems() {
		// default is no-op
	}

	/**
	 * The stream must be a TarOutputStream, or the cast fails. The entry is opened with unknown
	 * size and the item is marshalled through gzip. Errors are reported as events and swallowed.
	 * The finally block finishes the gzip data and then closes the tar entry, even when the entry
	 * could not be created.
	 */
	protected void writeItemInTar(EObject eObject, String itemPath, OutputStream outputStream) {
		TarOutputStream tarOutputStream = (TarOutputStream) outputStream;
		GZIPOutputStream gzipOutputStream = null;
		try {
			createArchiveEntry(tarOutputStream, itemPath);
			// The 8192-byte buffer gzip stream leaves the tar stream open when closed, so the next
			// entry can follow in the same archive.
			gzipOutputStream = new NonClosingGzipOutputStream(tarOutputStream, 8192);
			marshaller.marshalObjectToOutputStream(eObject, gzipOutputStream);
		} catch (MarshallingException marshallingException) {
			MigrationEventDispatcher.INSTANCE.fireSaveItemIntoArchiveError(itemPath, marshallingException);
		} catch (IOException ioException) {
			MigrationEventDispatcher.INSTANCE.fireSaveItemIntoArchiveError(itemPath, ioException);
		} finally {
			try {
				if (gzipOutputStream != null) {
					gzipOutputStream.close();
				}
				tarOutputStream.closeEntry();
			} catch (IOException ioException) {
				// ignore
			}
		}
	}

	/**
	 * Detaches the item from its wrapper; setting the parameter to null only changes this local
	 * variable.
	 */
	protected void disposeExportedItem(ExportedItem exportedItem) {
		exportedItem.setItem(null);
		exportedItem = null;
	}

	/**
	 * Imports with verification on and the root id preserved.
	 */
	public boolean importRepository(String importRepositoryPath) throws TeamRepositoryException {
		return importRepositoryOptionalVerify(importRepositoryPath, true);
	}

	public	boolean importRepositoryOptionalVerify(String importRepositoryPath, boolean verify)
		throws TeamRepositoryException {
		return importRepositoryOptionalVerifyPreserve(importRepositoryPath, verify, true);
	}

	/**
	 * Routes every content lookup to the archive file and then reads the archive. A missing file
	 * is reported and gives false without throwing. A TeamRepositoryException is rethrown, and
	 * other exceptions are rethrown as RuntimeException. The finally block always restores the
	 * local-optimized flag, closes the stream and fires the end event with the computed success.
	 */
	public boolean importRepositoryOptionalVerifyPreserve(String importRepositoryPath, boolean verify, boolean preserveRootId) throws TeamRepositoryException {
		boolean isLocalOptimized = MigrationUtil.INSTANCE.checkAndSetLocalOptimized();
		initializeServices();
		MigrationEventDispatcher.INSTANCE.addRepositoryImportExportListener(ImportStats.INSTANCE);
		TarFileContentLocator tarFileContentLocator = new TarFileContentLocator(importRepositoryPath);
		// The content locator is set in four places, covering migration content, the content
		// service and blackboard content, so all of them read content from the same tar file.
		MigrationContentManager.INSTANCE.setContentLocator(tarFileContentLocator);
		internalContentService.setContentLocator(tarFileContentLocator);
		internalContentService.setMustClaimContentFromTempDir(false);
		BlackboardContentManager.INSTANCE.setContentLocator(tarFileContentLocator);
		TarInputStream tarInputStream = null;
		Exception exception = null;
		boolean success = false;
		boolean verificationSuccessful = true;
		try {
			// The file is read through a 32 KB buffer beneath the tar reader.
			FileInputStream fileInputStream = new FileInputStream(importRepositoryPath);
			BufferedInputStream buf = new BufferedInputStream(fileInputStream, 32768);
			tarInputStream = new TarInputStream(buf);
			MigrationEventDispatcher.INSTANCE.fireBeginImportEvent(importRepositoryPath);
			// isOnline reads migrationPhase at this point, before importData reads the export-type
			// entry of this archive.
			if (!isOnline()) {
				createIndicesForMigrationStore();
			}
			importData(tarInputStream, preserveRootId);
			if (!contentCollected) {
				MigrationEventDispatcher.INSTANCE.firePrematureEndOfFileFoundErrorEvent(importRepositoryPath);
				// Any non-null exception is enough to make the finally block compute success as
				// false.
				exception = new RuntimeException();
			} else {
				// Offline imports run deferred items, index rebuilding and post-import handlers
				// before cleanupMigrationDataStore drops the BLACKBOARD schema, and only then
				// verify.
				if (!isOnline()) {
					importDeferredItems(preserveRootId);
					createIndices();
					performPostImport(preserveRootId);
					cleanupMigrationDataStore();
					if (verify) {
						IStatus status = verifyRepository();
						// Only ERROR severity fails the import; warnings and lower still count as
						// success.
						if (status.getSeverity() == IStatus.ERROR) {
							verificationSuccessful = false;
						}
					}
				}
			}
		} catch (FileNotFoundException fileNotFoundException) {
			exception = fileNotFoundException;
			MigrationEventDispatcher.INSTANCE.fireCannotReadArchiveError(importRepositoryPath, fileNotFoundException);
		} catch (TeamRepositoryException teamRepositoryException) {
			exception = teamRepositoryException;
			throw teamRepositoryException;
		} catch (Exception e) {
			exception = e;
			throw new RuntimeException(e);
		} finally {
			MigrationUtil.INSTANCE.setLocalOptimized(isLocalOptimized);
			try {
				if (tarInputStream != null) {
					tarInputStream.close();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			long errorCount = ImportStats.INSTANCE.getImportItemErrorCount();
			long preImportErrorCount = ImportStats.INSTANCE.getPreImportErrorCount();
			long postImportErrorCount = ImportStats.INSTANCE.getPostImportErrorCount();
			long deferredItemErrorCount = ImportStats.INSTANCE.getDeferredItemErrorCount();
			long deferredItemProcessingErrorCount = ImportStats.INSTANCE.getDeferredItemProcessingErrorCount();
			long rawDataErrorCount = ImportStats.INSTANCE.getRawDataErrorCount();
			boolean rebuildIndexError = ImportStats.INSTANCE.hasErrorRebuildIndices();
			// Every counter must be zero, no rebuild-index error may be flagged, no exception
			// recorded and verification must not have failed; any one of these turns the result to
			// false.
			success = errorCount == 0 && preImportErrorCount == 0 && postImportErrorCount == 0 && deferredItemErrorCount == 0
					&& deferredItemProcessingErrorCount == 0 && rawDataErrorCount == 0 && !rebuildIndexError && exception == null
					&& verificationSuccessful;
			MigrationEventDispatcher.INSTANCE.fireEndMigrationEvent(success);
		}
		return success;
	}

	/**
	 * Reflects migrationPhase, which readAndInitializeMigratePhase updates when the export-type
	 * entry is read.
	 */
	protected boolean isOnline() {
		return getPhase().isOnline();
	}

	/**
	 * Runs each package's pre-import handler in dependency order, then the global one;
	 * loadMigrationMappings calls this when the metadata entry is reached.
	 */
	protected void performPreImport() {
		Collection<EPackage> allPackages = getService(IComponentService.class).getComponentPackages();
		EPackage[] sortedPackages = sortPackages(allPackages);
		for (EPackage ePackage : sortedPackages) {
			getDispatcher().preImport(ePackage);
		}
		getDispatcher().preImport();
	}

	protected MigrationHandlerDispatcher getDispatcher() {
		return dispatcher;
	}

	/**
	 * Dispatches each entry by name. Metadata and items are read through tin, while export type
	 * and raw data use tarInputStream directly. loadOptions stays null until the metadata entry,
	 * which archives written by this class place before any item. A marshalling or read error ends
	 * the loop, and the end-import event fires in any case.
	 */
	protected void importData(TarInputStream tarInputStream, boolean preserveRootId) {
		initializeImportMarshaller();
		boolean isArchiveSeparatorInitialized = false;
		Map loadOptions = null;
		TarEntry tarEntry = null;
		try {
			TarEntryInputStream tin  = new TarEntryInputStream(tarInputStream);
			while ((tarEntry = tarInputStream.getNextEntry()) != null) {
				String tarEntryName = tarEntry.getName();
				isArchiveSeparatorInitialized = initializeArchiveSeparatorIfNecessary(tarEntryName,
						isArchiveSeparatorInitialized);
				// Names ending in the separator are directory entries and carry no data.
				if (tarEntryName.endsWith(ARCHIVE_FILE_SEPARATOR)) {
					// this entry has stored a directory
					continue;
				}
				if (isMetadata(tarEntryName)) {
					repositoryMetadataMap = loadExportedRepositoryMetadata(tin, tarEntry);
					loadOptions = loadMigrationMappings(repositoryMetadataMap, preserveRootId);
				} else if (isExportEndTime(tarEntryName)) {
					// do nothing
				} else if (isExportType(tarEntryName)) {
					readAndInitializeMigratePhase(tarInputStream, tarEntry);
				} else if (isContent(tarEntryName)) {
					// Content entries are not imported here; meeting one marks the import as ended
					// prematurely.
					contentCollected = false;
				} else if (isRawData(tarEntryName)) {
					importRawData(tarInputStream, tarEntryName);
				} else {
					importItem(tin, tarEntry, loadOptions, repositoryMetadataMap, preserveRootId);
				}
			}
		} catch (MarshallingException marshallingException) {
			MigrationEventDispatcher.INSTANCE.fireImportRepositoryMetadataError(marshallingException);
		} catch (IOException ioException) {
			MigrationEventDispatcher.INSTANCE.fireCannotReadArchiveError(ioException.getMessage(), ioException);
		} finally {
			MigrationEventDispatcher.INSTANCE.fireEndImportEvent();
		}
	}

	/**
	 * Decides once per import, at the first entry name containing either separator. "a/b" keeps
	 * the new separator. "a\\b" switches to the old one. A name with both keeps the new one. A
	 * name with neither, such as "jazz.exportType", returns false so the next entry is checked.
	 */
	private boolean initializeArchiveSeparatorIfNecessary(String tarEntryName, boolean isArchiveSeparatorInitialized) {
		if(isArchiveSeparatorInitialized) {
			return true;
		}
		int newArchiveSeparatorIndex = tarEntryName.indexOf(ARCHIVE_FILE_SEPARATOR);
		int oldArchiveSeparatorIndex = tarEntryName.indexOf(OLD_ARCHIVE_FILE_SEPARATOR);
		if(newArchiveSeparatorIndex == -1 && oldArchiveSeparatorIndex == -1) {
			return false;
		}
		if(newArchiveSeparatorIndex == -1 && oldArchiveSeparatorIndex != -1) {
			useOldArchiveSeparator = true; // embedded entries contain old
			// separator as backslash (\)
			return true;
		}
		return true;
	}

	/**
	 * Each of these three tests needs an exact match of the whole entry name.
	 */
	protected boolean isMetadata(String tarEntryName) {
		return tarEntryName.equals(REPOSITORY_METADATA_FILE_NAME);
	}

	protected boolean isExportEndTime(String tarEntryName) {
		return tarEntryName.equals(EXPORT_END_TIME);
	}

	protected boolean isExportType(String tarEntryName) {
		return tarEntryName.equals(EXPORT_TYPE);
	}

	/**
	 * Decompresses the entry, demarshals a Repository and maps each package namespace URI to its
	 * version; if a URI appears twice, the later version wins. The versions are logged before the
	 * map is returned.
	 */
	protected Map loadExportedRepositoryMetadata(InputStream archiveInputStream, TarEntry tarEntry)
			throws MarshallingException, IOException {
		InputStream dataInputStream = getDataFromArchiveInputStream(archiveInputStream, tarEntry);
		Repository repository = (Repository) ((EObjectMigrationMarshaller) marshaller)
				.demarshalInputStreamToObject(dataInputStream);
		Map<String, String> exportedRepositoryMetadataMap = new HashMap<String, String>(28);
		Iterator i = repository.getPackages().iterator();
		while (i.hasNext()) {
			com.ibm.team.repository.migration.internal.export.Package exportedPackage = (com.ibm.team.repository.migration.internal.export.Package) i
					.next();
			exportedRepositoryMetadataMap.put(exportedPackage.getNamespaceURI(), exportedPackage.getVersion());
		}
		MigrationEventDispatcher.INSTANCE.logExportModelVersions(exportedRepositoryMetadataMap);
		return exportedRepositoryMetadataMap;
	}

	/**
	 * Starts the migration handlers for the exported versions, then builds the registries used to
	 * read old data. XML maps go into an Ecore2XML registry, and old namespace URIs are mapped to
	 * current packages in a package registry; both fall back to the global registries. Each mapped
	 * namespace is resolved once through the extended metadata. Pre-import runs before the options
	 * are returned.
	 */
	protected Map loadMigrationMappings(Map exportedRepositoryMetadata, boolean preserveRootId) {
		Map<String, EPackage> namespaceMappings = getDispatcher().initializeMigrationHandlers(
				exportedRepositoryMetadata);
		// The dispatcher is started before getMapping is asked for the XML maps.
		getDispatcher().start();
		Ecore2XMLRegistry ecore2xmlRegistry = new Ecore2XMLRegistryImpl(Ecore2XMLRegistry.INSTANCE);
		Map<String, XMLMap> mappings = getDispatcher().getMapping(preserveRootId);
		List mappingNamespaces = new ArrayList<String>();
		if (mappings != null && mappings.size() > 0) {
			Iterator<String> i = mappings.keySet().iterator();
			while (i.hasNext()) {
				String uri = i.next();
				XMLMap xmlMap = mappings.get(uri);
				ecore2xmlRegistry.put(uri, xmlMap);
				mappingNamespaces.add(uri);
			}
		}
		EPackage.Registry ePackageRegistry = new EPackageRegistryImpl(EPackage.Registry.INSTANCE);
		ePackageRegistry.put(Ecore2XMLPackage.eINSTANCE.getNsURI(), Ecore2XMLPackage.eINSTANCE);
		if (namespaceMappings != null && namespaceMappings.size() > 0) {
			for (String oldNamespaceURI : namespaceMappings.keySet()) {
				EPackage ePackage = namespaceMappings.get(oldNamespaceURI);
				if (ePackage != null) {
					ePackageRegistry.put(oldNamespaceURI, ePackage);
				}
			}
		}
		ExtendedMetaData extendedMetaData = new Ecore2XMLExtendedMetaData(ePackageRegistry, ecore2xmlRegistry);
		Iterator i = mappingNamespaces.iterator();
		while (i.hasNext()) {
			extendedMetaData.getPackage((String) i.next());
		}
		Map loadOptions = new HashMap();
		// Unknown features are recorded instead of failing the load, and the extended metadata
		// redirects old namespaces to current packages.
		loadOptions.put(XMLResource.OPTION_RECORD_UNKNOWN_FEATURE, Boolean.TRUE);
		loadOptions.put(XMLResource.OPTION_EXTENDED_META_DATA, extendedMetaData);
		getDispatcher().initializeAuditableToSimpleItemMapping();
		performPreImport();
		return loadOptions;
	}

	/**
	 * On a read error the event is fired and the phase falls back to "fullOfflineExport".
	 */
	private void readAndInitializeMigratePhase(InputStream archiveInputStream, TarEntry tarEntry) {
		String exportType = null;
		try {
			InputStream dataInputStream = getDataFromArchiveInputStream(archiveInputStream, tarEntry);
			exportType = readMigratePhaseData(dataInputStream);
			migrationPhase.setPhase(exportType);
		} catch (IOException e) {
			MigrationEventDispatcher.INSTANCE.fireErrorInitializingExportMetadata(e);
			migrationPhase.setPhase("fullOfflineExport"); //$NON-NLS-1$
		}
	}

	/**
	 * Reads the decompressed data in chunks of up to 20 bytes into a 200-byte buffer, which the
	 * data must fit; for example "fullOfflineExport" leaves count at 17. The bytes are decoded
	 * with UTF-8 unless the pre-maintenance-release property is "true".
	 */
	private String readMigratePhaseData(InputStream dataInputStream) throws IOException {
		byte[] b = new byte[20];
		byte[] migrationPhaseAsBytes = new byte[200];
		int count = 0;
		int numberOfBytesRead = 0;
		while ((numberOfBytesRead = dataInputStream.read(b, 0, 20)) != -1) {
			System.arraycopy(b, 0, migrationPhaseAsBytes, count, numberOfBytesRead);
			count = count + numberOfBytesRead;
		}
		String exportType = null;
		String preMaintenanceReleaseVersionUsedToExport = System.getProperty(PRE_MAINTENANCE_RELEASE, Boolean.FALSE
				.toString());
		if (preMaintenanceReleaseVersionUsedToExport.equals(Boolean.TRUE.toString())) {
			exportType = new String(migrationPhaseAsBytes, 0, count);
		} else {
			exportType = new String(migrationPhaseAsBytes, 0, count, UTF8_ENCODING);
		}
		return exportType;
	}

	/**
	 * The prefix tested depends on the separator detected for this archive.
	 */
	private boolean isContent(String tarEntryName) {
		if (useOldArchiveSeparator) {
			return tarEntryName.startsWith(OLD_CONTENTS_DIR_PATH);
		} else {
			return tarEntryName.startsWith(CONTENTS_DIR_PATH);
		}
	}

	private boolean isRawData(String tarEntryName) {
		return tarEntryName.startsWith(RAW_DATA);
	}

	/**
	 * The content id is the text between the last separator and the last dot, so
	 * "core/Content/abc.bin" gives "abc". An empty id is skipped, and the end event fires even
	 * when storing the content fails.
	 */
	protected void addContentsToContentsTempDir(TarEntry tarEntry, InputStream inputStream) throws IOException {
		String entryName = tarEntry.getName();
		int index = entryName.lastIndexOf(getArchiveFileSeparator());
		String contentId = entryName.substring(index + 1, entryName.lastIndexOf(DOT));
		if (contentId == null || contentId.length() == 0) {
			return;
		}
		try {
			MigrationEventDispatcher.INSTANCE.fireBeginSaveContentToTempDirEvent(contentId);
			InputStream dataInputStream = getDataFromArchiveInputStream(inputStream, tarEntry);
			getContentUtil().addContentsInTempDir(contentId, dataInputStream);
		} finally {
			MigrationEventDispatcher.INSTANCE.fireEndSaveContentToTempDirEvent(contentId);
		}
	}

	protected ContentUtil getContentUtil() {
		return contentUtil;
	}

	/**
	 * Returns the backslash once old-style entry names have been detected, otherwise the slash.
	 */
	protected String getArchiveFileSeparator() {
		String archiveFileSeparator = ARCHIVE_FILE_SEPARATOR;
		if (useOldArchiveSeparator) {
			archiveFileSeparator = OLD_ARCHIVE_FILE_SEPARATOR;
		}
		return archiveFileSeparator;
	}

	/**
	 * Subclass hook for raw-data entries; by default the entry is left unread.
	 */
	protected void importRawData(TarInputStream tarInputStream, String tarEntryName) {
		// default is no-op
	}

	protected abstract void importItem(InputStream archiveInputStream, TarEntry tarEntry, Map loadOptions,
			Map repositoryMetadataMap, boolean preserveRootId);

	/**
	 * Splits the entry name with the separator detected for this archive to find the item the
	 * entry holds.
	 */
	protected IDynamicItemHandle getDynamicItemHandle(String archiveEntryName) {
		String archiveSeparator = ARCHIVE_FILE_SEPARATOR;
		if (useOldArchiveSeparator) {
			archiveSeparator = OLD_ARCHIVE_FILE_SEPARATOR;
		}
		return MigrationUtil.INSTANCE.parseEntryString(archiveEntryName, archiveSeparator);
	}

	protected abstract void importDeferredItems(boolean preserveRootId);

	/**
	 * Compares the handle's item UUID string with the ids in
	 * getIdsOfItemsCreatedDuringDBInitialization.
	 */
	protected boolean isItemCreatedDuringDBInitialization(IDynamicItemHandle handle) {
		Collection<String> itemsCreatedDuringDBInitialization = getIdsOfItemsCreatedDuringDBInitialization();
		return itemsCreatedDuringDBInitialization.contains(handle.getItemId().getUuidValue());
	}

	/**
	 * On first call, adds the admin and guest contributor ids to the items recorded by
	 * RepositoryInitalizerContext2 and caches an unmodifiable view for later calls.
	 */
	protected Collection<String> getIdsOfItemsCreatedDuringDBInitialization() {
		if (itemIdsCreatedDuringDBInit == null) {
			Collection anItemIdsCreatedDuringDBInit = RepositoryInitalizerContext2.getItemsCreated();
			anItemIdsCreatedDuringDBInit.add(Contributor.ADMIN_UUID.getUuidValue());
			anItemIdsCreatedDuringDBInit.add(Contributor.GUEST_UUID.getUuidValue());
			itemIdsCreatedDuringDBInit = Collections.unmodifiableCollection(anItemIdsCreatedDuringDBInit);
		}
		return itemIdsCreatedDuringDBInit;
	}

	/**
	 * Finds the item that the resource could not map and passes it to the migration handlers.
	 */
	protected void handleUnknownItem(XMLResource xmlResource, boolean isCurrent) throws TeamRepositoryException {
		IDynamicItem dynamicItem = MigrationUtil.INSTANCE.findUnknownItem(xmlResource, isCurrent);
		getDispatcher().handleUnknownItem(dynamicItem, isCurrent);
	}

	/**
	 * Runs each package's post-import handler in dependency order, then the global one.
	 */
	protected void performPostImport(boolean preserveRootId) {
		Collection<EPackage> allPackages = getService(IComponentService.class).getComponentPackages();
		EPackage[] sortedPackages = sortPackages(allPackages);
		for (EPackage ePackage : sortedPackages) {
			getDispatcher().postImport(ePackage, preserveRootId);
		}
		getDispatcher().postImport(preserveRootId);
	}

	/**
	 * Throws IllegalArgumentException for a null URI or for a URI without a registered migration
	 * handler.
	 */
	public String getExportedModelVersion(String namespaceURI) {
		if (namespaceURI == null) {
			throw new IllegalArgumentException(Messages.getServerString(NAMESPACE_URI_MUST_NOT_BE_NULL));
		}
		IMigrationHandler handler = getDispatcher().getMigrationHandler(namespaceURI);
		if (handler == null) {
			String pattern = Messages.getServerString(HANDLER_NOT_REGISTERED);
			String message = NLS.bind(pattern, new Object[] { namespaceURI });
			throw new IllegalArgumentException(message);
		}
		return handler.getVersionOfExportedData();
	}

	public IMigrationPhase getPhase() {
		return migrationPhase;
	}

	public String getNewNamespaceURI(String oldNamespaceURI) {
		return getDispatcher().getNewNamespaceURI(oldNamespaceURI);
	}

	/**
	 * Drops the BLACKBOARD schema. A failure propagates to the import and becomes its thrown
	 * exception, but the end event still fires.
	 */
	private void cleanupMigrationDataStore() throws TeamRepositoryException {
		try {
			MigrationEventDispatcher.INSTANCE.fireBeginDeletingMigrationDataStore();
			databaseMaintenanceService.dropContributedSchema("BLACKBOARD"); //$NON-NLS-1$
		} finally {
			MigrationEventDispatcher.INSTANCE.fireEndDeletingMigrationDataStore();
		}
	}

	/**
	 * Any exception from verification becomes an ERROR status, which makes the import report
	 * failure.
	 */
	private IStatus verifyRepository() {
		try {
			return verificationService.verify(1);
		} catch (Exception e) {
			return new Status(IStatus.ERROR, "com.ibm.team.repository.service", Messages //$NON-NLS-1$
					.getServerString(ERROR_VERIFYING_REPOSITORY));
		}
	}

	/**
	 * Rebuilds every index except those of the migration store schema; a failure is reported as an
	 * event instead of being thrown.
	 */
	protected void createIndices() {
		MigrationEventDispatcher.INSTANCE.fireBeginRebuildIndices();
		try {
			databaseMaintenanceService.createAllIndicesExcept(new ISchema[] { BlackboardSchemaProvider.getSchema() });
		} catch (Exception e) {
			MigrationEventDispatcher.INSTANCE.fireRebuildIndexError(e);
		} finally {
			MigrationEventDispatcher.INSTANCE.fireEndRebuildIndices();
		}
	}

	/**
	 * @param stateIdAuditableMap
	 *            Must not be null.
	 */
	protected List arrangeAuditableStates(List allStatesOfAuditable, Map stateIdAuditableMap) {
		/*
		 * Arrange the auditable states in a depth first manner where the
		 * stateId (the artifact identifier) is mapped by predecessor. This
		 * makes sure that predecessors are not imported later than their
		 * successors.
		 */
		Map descGraph = new HashMap((int) (allStatesOfAuditable.size() / 0.75));
		// For example, input A (no predecessor), B and C (predecessor A), and D (predecessor B)
		// gives null to [A], A to [C, B] and B to [D]. The result is A, C, B, D, with siblings in
		// reverse input order.
		Iterator i = allStatesOfAuditable.iterator();
		while (i.hasNext()) {
			Auditable auditable = (Auditable) i.next();
			UUID predecessor = auditable.getPredecessor();
			// States are grouped by predecessor UUID, and root states fall under the null key,
			// which HashMap allows.
			List descendents = (List) descGraph.get(predecessor);
			if (descendents == null) {
				descendents = new LinkedList();
				descGraph.put(predecessor, descendents);
			}
			// put the item in the front so we can just add all at the end ..
			descendents.add(0, auditable.getStateId());

			stateIdAuditableMap.put(auditable.getStateId().getUuidValue(), auditable);
		}

		/*
		 * now log from top (null) over the list, then the list behind ... till
		 * all is done
		 */
		List arrangedAuditableStateIds = new ArrayList(allStatesOfAuditable.size());

		// States whose predecessor is neither null nor a state in the list are never reached, so
		// they stay out of the result, though stateIdAuditableMap still holds them.
		List current = (List) descGraph.get(null);
		if (current == null) {
			current = Collections.EMPTY_LIST;
		}
		LinkedList todo = new LinkedList(current);
		while (todo.size() != 0) {
			UUID id = (UUID) todo.removeFirst();
			arrangedAuditableStateIds.add(id.getUuidValue());

			List desc = (List) descGraph.get(id);
			if (desc != null) {
				todo.addAll(0, desc); // attention: first are the nested childs,
				// then all others of the current level,
				// => Depth first
			}
		}

		return arrangedAuditableStateIds;
	}

	/**
	 * Treats the bytes of every entry as gzip data through an 8 KB buffer; the tar entry argument
	 * is not consulted here.
	 */
	protected InputStream getDataFromArchiveInputStream(InputStream inputStream, TarEntry tarEntry)
			throws IOException {
		return new GZIPInputStream(new BufferedInputStream(inputStream, 8192));
	}

	/**
	 * True only for the server version record type in the repository namespace;
	 * shouldExportItemType skips it.
	 */
	protected boolean isServerVersionRecord(IItemType itemType) {
		if (itemType.getNamespaceURI().equals("com.ibm.team.repository") //$NON-NLS-1$
				&& itemType.getName().equals(RepositoryPackage.eINSTANCE.getServerVersionRecord().getName())) {
			return true;
		}
		return false;
	}

	/**
	 * True only for the repository root type in the repository namespace.
	 */
	protected boolean isRepositoryRoot(IItemType itemType) {
		if (itemType.getNamespaceURI().equals("com.ibm.team.repository") //$NON-NLS-1$
				&& itemType.getName().equals(RepositoryPackage.eINSTANCE.getRepositoryRoot().getName())) {
			return true;
		}
		return false;
	}

	/**
	 * Both overloads need a TarOutputStream and delegate the entry writing to FileUtil.
	 */
	protected void addArchiveEntry(OutputStream outputStream, String archiveName, InputStream inputStream)
			throws IOException {
		FileUtil.addTarEntry((TarOutputStream) outputStream, archiveName, inputStream);
	}

	protected void addArchiveEntry(OutputStream outputStream, String archiveName) throws IOException {
		FileUtil.addTarEntry((TarOutputStream) outputStream, archiveName);
	}

	/**
	 * Passes size 0, since the entry is opened with unknown size anyway.
	 */
	protected TarEntry createArchiveEntry(TarOutputStream tarOutputStream, String fileName) throws IOException {
		return createArchiveEntry(tarOutputStream, 0, fileName);
	}

	protected TarEntry createArchiveEntry(TarOutputStream tarOutputStream, long size, String fileName)
			throws IOException {
		// Mode 0644 is octal rw-r--r--, owner and group ids are 0, and type flag 0x30 is the
		// character '0', a regular file in the tar format.
		TarEntry tarEntry = new TarEntry(fileName, 0644, 0, 0, size, 0, (byte) 0x30, "", "", "", 0, 0, 0, 0); //$NON-NLS-1$ //$NON-NLS-2$
		// Unknown size lets the compressed data be streamed without knowing its length in advance.
		tarOutputStream.putNextEntryUnknownSize(tarEntry);
		return tarEntry;
	}

	/**
	 * Gzip stream that, by default, finishes its own data on close but leaves the underlying
	 * stream open; the closed flag makes repeated close calls do nothing.
	 */
	protected static class NonClosingGzipOutputStream extends GZIPOutputStream {
		private boolean skipClose;

		private boolean closed;

		public NonClosingGzipOutputStream(final OutputStream out, final int size) throws IOException {
			super(out, size);
			// Closing leaves the underlying stream open unless setSkipClose(false) is called.
			skipClose = true;
			closed = false;
		}

		public void setSkipClose(final boolean skipClose) {
			this.skipClose = skipClose;
		}

		@Override
		public void close() throws IOException {
			if (!closed) {
				// finish writes the remaining compressed data and the gzip trailer, and end
				// releases the deflater's native resources.
				finish();
				def.end();
				if (!skipClose) {
					out.close();
				}
				closed = true;
			}
		}
	}

}
