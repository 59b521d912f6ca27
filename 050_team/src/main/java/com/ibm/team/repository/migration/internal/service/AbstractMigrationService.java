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
import com.ibm.team.repository.common.model.ContributorRecord;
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
import com.ibm.team.repository.migration.internal.events.MigrationEventDispatcher;
import com.ibm.team.repository.migration.internal.export.ExportFactory;
import com.ibm.team.repository.migration.internal.export.ExportedItem;
import com.ibm.team.repository.migration.internal.export.Repository;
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
import com.ibm.team.repository.service.internal.dataaccess.FlushingMediatorService;
import com.ibm.team.repository.service.internal.permission.read.IInternalContextManagerService;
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
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.emf.mapping.ecore2xml.Ecore2XMLPackage;
import org.eclipse.emf.mapping.ecore2xml.Ecore2XMLRegistry;
import org.eclipse.emf.mapping.ecore2xml.XMLMap;
import org.eclipse.emf.mapping.ecore2xml.impl.Ecore2XMLRegistryImpl;
import org.eclipse.emf.mapping.ecore2xml.util.Ecore2XMLExtendedMetaData;

/**
 * Handles the exporting and importing of the repository.
 *
 */
public abstract class AbstractMigrationService extends AbstractService implements IMigrationService, IInternalMigrationService, IRepositoryMigrationService
{
	/**
	 * Set while importData runs and cleared in its finally block.
	 */
	public static final String SP_importInProgress = "com.ibm.team.repository.migration.internal.service.AbstractMigrationService.importInProgress";

	private static final String ERROR_VERIFYING_REPOSITORY = "AbstractMigrationService.ErrorVerifyingRepository";
	private static final String ERROR_CALCULATING_EXPORT_START_TIME = "AbstractMigrationService.ErrorCalculatingExportStartTime";
	private static final String ERROR_CALCULATING_EXPORT_TYPE = "AbstractMigrationService.ErrorCalculatingExportType";

	protected static final String FILE_ALREADY_EXISTS = "AbstractMigrationService.FileAlreadyExists";
	protected static final String ERROR_INITIALIZING_REPOSITORY_SERVICES = "AbstractMigrationService.ErrorInitializingRepositoryServices";

	/**
	 * Item kind codes, each one more than the previous: SIMPLE_ITEM 0, AUDITABLE 1, VERSIONABLE 2.
	 */
	protected static final int SIMPLE_ITEM = 0;
	protected static final int AUDITABLE = SIMPLE_ITEM + 1;
	protected static final int VERSIONABLE = AUDITABLE + 1;

	protected static final long OVERLAP_INTERVAL = 1000 * 60 * 30; // 30 minutes

	protected static final String ARCHIVE_FILE_SEPARATOR = "/";
	protected static final String REPOSITORY_METADATA_FILE_NAME = "repository.xml";

   // Version identifier for package re-order
   protected static final String REPOSITORY_METADATA_REORDER_NAME = "com.ibm.team.packageReorder";
   /**
    * Written as the version of the marker package. On import, any non-null value under
    * REPOSITORY_METADATA_REORDER_NAME is passed to setPackageReorderVersion.
    */
   protected static final String REPOSITORY_METADATA_REORDER_VERSION = "1";

	protected static final String CONTENTS_DIR_PATH = "core/Content";
	protected static final String CONTENT_FILE_EXTENSION = "bin";

	protected static final String DELETED_SUFFIX = "deleted";

	protected static final String XML_SUFFIX = "xml";

	protected static final String DOT = ".";

	protected static final String RAW_DATA = "jazz.rawData";

	/**
	 * Used once initializeArchiveSeparatorIfNecessary detects backslash-separated entry names.
	 * From then on they drive content detection and entry parsing.
	 */
	protected static final String OLD_ARCHIVE_FILE_SEPARATOR = "\\";
	protected static final String OLD_CONTENTS_DIR_PATH = "core\\Content";

	protected static final String EXPORT_TYPE = "jazz.exportType";
	protected static final String EXPORT_END_TIME = "jazz.exportEndTime";

	protected static final String UTF8_ENCODING = HttpUtil.CharsetEncoding.UTF8.toString();

	/**
	 * System property name. When its value is "true", readMigratePhaseData decodes the export type
	 * with the platform default charset instead of UTF-8.
	 */
	private static final String PRE_MAINTENANCE_RELEASE = "com.ibm.team.repository.usingpremaintenancerelease";

	protected IRepositoryImportService repositoryImportService = null;
	protected IMigrationDataStore migrationDataStore = null;
	protected IInternalMigrationDataStore internalMigrationDataStore = null;
	protected ITeamContentService contentService = null;
	protected IInternalContentService internalContentService = null;
	protected IRepositoryVerificationService verificationService = null;
	protected IDatabaseMaintenanceService databaseMaintenanceService = null;

	private ContentUtil contentUtil;

	/**
	 * This field is static, so all instances share one marshaller. Each export installs one built
	 * with export options, and each import installs a plain one. writeItemInTar and
	 * loadExportedRepositoryMetadata use whichever was set last.
	 */
	protected static Marshaller marshaller = null;
	protected Set<UUID> exportedContentIds;

	/**
	 * Filled lazily once by getIdsOfItemsCreatedDuringDBInitialization, then kept as an
	 * unmodifiable view.
	 */
	private Collection itemIdsCreatedDuringDBInit = null;

	protected boolean useOldArchiveSeparator = false;

	protected Map<String, Map<String, ItemTypeStat>> dbStats;

	protected Map<String, String> repositoryMetadataMap = null;

	/**
	 * Starts true. importData sets it to false on the first content entry, and no code in this
	 * class sets it back to true.
	 */
	protected boolean contentCollected = true;

	protected boolean isOnlineExport = false;

	protected long statsRefreshTime;

	protected static final boolean MIGRATION_PERFORMANCE_OPTIMIZATION = Boolean.valueOf(System.getProperty("migration.performance.optimization", Boolean.TRUE.toString()));


	protected static final boolean SHOULD_UPDATE_STATS = Boolean.valueOf(System.getProperty("migration.updateStats", Boolean.TRUE.toString()));
	/**
	 * Milliseconds between statistics refreshes during import; the default of 1800000 is 30
	 * minutes. The field is not final because updateDatabaseStats adds INCREMENT_STAT_INTERVAL
	 * (600000 ms, 10 minutes) after each refresh.
	 */
	protected static long UPDATE_STAT_INTERVAL = Long.parseLong(System.getProperty("migration.updateStatsInterval", "1800000"));
	protected static final long INCREMENT_STAT_INTERVAL = 600000l;


	@Override
	protected void activate() {
		super.activate();
		// The set exists only between activate and deactivate; 200 is an initial capacity hint.
		exportedContentIds = new HashSet<UUID>(200);
	}

	@Override
	protected void deactivate()
	{
	    exportedContentIds = null;
		super.deactivate();
	}

	protected void initializeImportMarshaller()
	{
         marshaller = new EObjectMigrationMarshaller();
	}

	public void initializeServices()
	 {
		 repositoryImportService = getService(IRepositoryImportService.class);
		 migrationDataStore = getService(IMigrationDataStore.class);
		 internalMigrationDataStore = getService(IInternalMigrationDataStore.class);
		 contentService = getService(IContentService.class);
		 internalContentService = getService(IInternalContentService.class);
		 verificationService = getService(IRepositoryVerificationService.class);
		 databaseMaintenanceService = getService(IDatabaseMaintenanceService.class);
		 // Must follow the content service lookup above, which it wraps.
		 contentUtil = new ContentUtil(contentService);
     }

	/**
	 * Export the specific modules (packages) to an archive file.
	 *
	 * @param exportPath Absolute path of the archive file to create that will contain the exported repository.
	 * @param packageURIOrComponentIdsToBeExported Export these packages, specified as package URIs or component ids; null exports all packages.
	 * @param itemTypesToBeExportedInPackage package->list(itemTypes)
	 * @param shouldExportDataParameter true implies we should export schema specific (raw data) as well - false implies we skip the raw data processing.
	 * @param forceOverwrite true means that we should overwrite export archive if it already exists.
	 * @return true if the export completed without errors
	 * @throws TeamRepositoryException
	 */
	protected boolean doExportRepositoryPartial(String exportPath, String[] packageURIOrComponentIdsToBeExported, Map<String, List<String>> itemTypesToBeExportedInPackage, boolean shouldExportDataParameter, boolean forceOverwrite) throws TeamRepositoryException
	{
        // initialize repository service classes
        try
        {
            initializeServices();
        }
        catch (IllegalArgumentException e) {
            // Only the message is kept; the IllegalArgumentException is not attached as the cause.
            throw new TeamRepositoryException(Messages.getServerString(ERROR_INITIALIZING_REPOSITORY_SERVICES));
        }

        // complete any partially deleted items
        getService(IItemCleanupService.class).completePartialItemDeletions();

        // A fresh map for each export. initializeDBPackageStat adds one map per package nsURI, and
        // updateDBStat expects that map to exist.
        dbStats = new HashMap<String, Map<String, ItemTypeStat>>(20);

        // add exportStats as a repository import-export listener
		MigrationEventDispatcher.INSTANCE.addRepositoryImportExportListener(ExportStats.INSTANCE);

        // initialize the marshaller
        marshaller = new EObjectMigrationMarshaller(constructExportOptionsMap());

		// enable local optimization, restored when the export ends
		boolean isLocalOptimized = MigrationUtil.INSTANCE.checkAndSetLocalOptimized();

		// get the packages to export
		boolean exportAllPackages = true;
		// Any non-null array, even an empty one, means a partial export. If no entry resolves,
		// getEPackagesToExport returns RepositoryPackage alone.
		if (packageURIOrComponentIdsToBeExported != null) {
			exportAllPackages = false;
		}

		final List ePackageList = getEPackagesToExport(packageURIOrComponentIdsToBeExported);
		final EPackage[] packagesToExport = sortPackages(ePackageList);

		// get the client/eclipse schema version for each package
		IComponentService componentService = getService(IComponentService.class);

		// This is only an initial capacity hint and the HashMap grows as needed. Example: 20
		// packages give 16.
		final int mapSize = (int)((packagesToExport.length * .75) + 1);
		Map<String,String> allVersions = new HashMap<String,String>(mapSize);
		for (EPackage aPackage : packagesToExport)
		{
			String modelVersionString = componentService.getModelVersion(aPackage);
			allVersions.put(aPackage.getNsURI(), modelVersionString);
		}

		// initialize the migration handlers
		getDispatcher().initializeMigrationHandlers(allVersions);
		// Returns before the begin-export event and before the archive is created.
		IStatus status = getDispatcher().preExport(packagesToExport);
		if (!status.isOK())
		{
			MigrationEventDispatcher.INSTANCE.logExtraInfo(Messages.getServerString("AbstractMigrationService.ErrorOccurredRunningPreExportHandlers"));
			return false;
		}

        TarOutputStream tarOutputStream = null;
        Throwable throwable = null;
	    boolean success = false;
	    boolean allItemsExported = true;
        try
        {
            MigrationEventDispatcher.INSTANCE.fireBeginExportEvent(getExportType());

            File file = FileUtil.getFile(exportPath);
            // Without forceOverwrite, an existing file raises TeamRepositoryException. The catch
            // below turns it into an event and a false result instead of propagating it.
            if (!forceOverwrite && file.exists())
            {
                String pattern = Messages.getServerString(FILE_ALREADY_EXISTS);
                String message = NLS.bind(pattern, exportPath);
                throw new TeamRepositoryException(message);
            }

            tarOutputStream = FileUtil.createNewTarFile(exportPath);

            // The read-permission override is removed in the finally block on every path through
            // this try.
            disableReadAccessControl();

            //----------------------------
            // Export all required data
            //----------------------------

            addExportType(tarOutputStream);

            // Allow sub-classes to perform export operations before
            // other items are exported
            performPreExport(tarOutputStream);

            // Save the repository metadata information (namespace uri and the model version for each package) to the archive file
            exportPackageInfo(tarOutputStream);

            // Export the appropriate items
            // if this is a partial export, we will only consider the specified packages for the export
            // else if it is a full export, we will use all the packages available.
            exportItems(tarOutputStream, packagesToExport, itemTypesToBeExportedInPackage);

            // get the raw data
            if (shouldExportRawData(shouldExportDataParameter))
            {
                // A partial export passes the caller's original URIs or component ids, not the
                // resolved packages.
                if (exportAllPackages)
                {
                    exportRawData(tarOutputStream);
                }
                else
                {
                    exportRawDataPartial(tarOutputStream, packageURIOrComponentIdsToBeExported);
                }
            }

            if (shouldValidateExport())
            {
                status = validateExportedItems();
                if (status.getSeverity() != IStatus.OK)
                {
                    MigrationEventDispatcher.INSTANCE.fireAllItemsNotExportedError(status.getMessage());
                    allItemsExported = false;
                }
            }
        }
        catch (IOException e)
        {
            // IOException and TeamRepositoryException are recorded, not rethrown. The non-null
            // throwable makes success false.
            throwable = e;
            MigrationEventDispatcher.INSTANCE.fireErrorOpeningArchiveFile(e);
        }
        catch (TeamRepositoryException te)
        {
            throwable  = te;
            MigrationEventDispatcher.INSTANCE.fireErrorInitializingExportMetadata(te);
        }
        catch (Throwable t)
        {
            // Any other Throwable is rethrown wrapped in TeamRepositoryException. The finally
            // block still fires the end-export event with success false.
            throwable = t;
            throw new TeamRepositoryException(t);
        }
        finally
        {
            // Restores the flag returned by checkAndSetLocalOptimized.
            MigrationUtil.INSTANCE.setLocalOptimized(isLocalOptimized);
            try
            {
                if (tarOutputStream != null)
                {
                    tarOutputStream.close();
                }
            }
            catch (IOException e)
            {
                // ignore
            }

            // The success test uses these ExportStats error counters; warnings are not among them.
            long errorCount = ExportStats.INSTANCE.getExportItemErrorCount();
            long rawDataErrorCount = ExportStats.INSTANCE.getExportRawDataErrorCount();
            long contentErrorCount = ExportStats.INSTANCE.getExportContentErrorCOunt();
            long saveItemIntoArchiveErrorCount = ExportStats.INSTANCE.getSaveItemIntoArchiveErrorCount();
            long retrieveItemHandlesErrorCount = ExportStats.INSTANCE.getRetrieveItemHandlesErrorCount();
            long retrieveItemNotFoundErrorCount = ExportStats.INSTANCE.getRetrieveItemNotFoundErrorCount();
            long generalExporterrorCount = ExportStats.INSTANCE.getGeneralExportErrorCount();

            // if all errors (except warnings) are zero, then the export is successful
            success = (errorCount == 0 && rawDataErrorCount == 0 && contentErrorCount == 0 && saveItemIntoArchiveErrorCount == 0 &&
                    retrieveItemHandlesErrorCount == 0 && retrieveItemNotFoundErrorCount == 0 && generalExporterrorCount == 0 && allItemsExported && throwable == null);

            MigrationEventDispatcher.INSTANCE.fireEndExportEvent(success);

            removeOverrideReadAccessControl();
        }
        return success;
	}

	protected void addExportType(TarOutputStream tarOutputStream) throws TeamRepositoryException
	{
		// The export type serves both as the migration phase and as the EXPORT_TYPE entry, encoded
		// in UTF-8, which import reads back to set its phase.
		final String exportType = getExportType();
		getInternalMigrationInfoService().setPhase(exportType);
		try
		{
			addArchiveEntry(tarOutputStream, EXPORT_TYPE, new ByteArrayInputStream(exportType.getBytes(UTF8_ENCODING)));
		}
		catch (IOException e)
		{
			MigrationEventDispatcher.INSTANCE.fireSaveItemIntoArchiveError(EXPORT_TYPE, e);
			throw new TeamRepositoryException(Messages.getServerString(ERROR_CALCULATING_EXPORT_TYPE),e);
		}
	}

	/**
	 * Returns the type of export being performed; it is stored in the archive
	 * and used as the migration phase.
	 * @return the export type
	 */
	protected abstract String getExportType();

	/**
	 * If any export operations need to be performed before other items are exported
	 * they should be performed here
	 *
	 * @param tarOutputStream
	 * @throws TeamRepositoryException
	 */
	protected void performPreExport(TarOutputStream tarOutputStream) throws TeamRepositoryException
	{
		// empty method
	}

	/**
	 * Return true if we should export all schema specific raw data in the repository
	 * @return true to export the raw data
	 */
	protected abstract boolean shouldExportRawData(boolean shouldExportDataParameter);

	protected abstract boolean shouldValidateExport();

	protected void writeExportEndTimeToArchive(long timeStamp, TarOutputStream tarOutputStream) throws TeamRepositoryException
	{
		String valueString = String.valueOf(timeStamp);
		try
		{
			// Import skips this entry entirely (see isExportEndTime).
			addArchiveEntry(tarOutputStream, EXPORT_END_TIME, new ByteArrayInputStream(valueString.getBytes()));
		}
		catch (IOException e)
		{
			MigrationEventDispatcher.INSTANCE.fireSaveItemIntoArchiveError(EXPORT_END_TIME, e);
			throw new TeamRepositoryException(Messages.getServerString(ERROR_CALCULATING_EXPORT_START_TIME),e);
		}
	}

	protected boolean disableReadAccessControl()
	{
		IInternalContextManagerService contextService = getService(IInternalContextManagerService.class);
		return contextService.overrideReadPermissionConfiguration(false);
	}

	protected void removeOverrideReadAccessControl()
	{
		IInternalContextManagerService contextService = getService(IInternalContextManagerService.class);
		// Passing null removes the override that disableReadAccessControl set.
		contextService.overrideReadPermissionConfiguration(null);
	}

	protected Map constructExportOptionsMap()
	{
		Map result = new HashMap();
		result.put("SAVE_TYPE_INFORMATION",Boolean.TRUE);
		return result;
	}

	/**
	 * @param packageURIsToBeExported package URIs to export, or null for all packages
	 * @return the packages to export
	 */
	protected List getEPackagesToExport(String[] packageURIsToBeExported)
	{
		List<EPackage> packagesToBeExported = new ArrayList<EPackage>(20);
		// if a list of packages to be exported has been provided,
		// only the packages in the list would be retrieved, otherwise all
		// packages will be retrieved.
		if (packageURIsToBeExported != null)
		{
			for (int i = 0; i < packageURIsToBeExported.length; i++)
			{
				EPackage ePackage = getService(IComponentService.class).getPackage(packageURIsToBeExported[i]);
				// Strings that getPackage does not resolve are skipped without any event.
				if (ePackage != null)
				{
					packagesToBeExported.add(ePackage);
				}
			}

			//Add the RepositoryPackage
			if (!packagesToBeExported.contains(RepositoryPackage.eINSTANCE))
				packagesToBeExported.add(RepositoryPackage.eINSTANCE);

			return packagesToBeExported;
		}
		else
		{
			// For a full export, the component packages are used as returned; RepositoryPackage is
			// not added separately.
			packagesToBeExported.addAll(getService(IComponentService.class).getComponentPackages());
			return packagesToBeExported;
		}
	}

	/**
	 * Re-orders packages based on package interdependencies, moving packages delayed by
	 * migration handlers to the end
	 * @param packagesToExport
	 * @return the sorted packages
	 */
	protected EPackage[] sortPackages(Collection<EPackage> packagesToExport)
	{
		EPackage[] sortedPackages =
			EMFPackageUtil.INSTANCE.asDependencySortedArray(packagesToExport.toArray(new EPackage[ packagesToExport.size() ]), true);

		// Any delayed package sets packagesReordered. exportPackageInfo later reads that flag to
		// decide whether to write the reorder marker.
		final List<String> delayedPackageNsUris = getDispatcher().getAllDelayedPackages();

		// If any packages are delayed, then we have re-ordered packages
		if(delayedPackageNsUris.size() > 0)
			packagesReordered = true;

		// Build up a delayed packages map of 4/3 * numPackages + 1 to avoid a rehash in the event we add one additional package member
		final int delayedPackagesMapSize = (int) ((float)delayedPackageNsUris.size() / (float) .75) + 1;
		// Example: 3 delayed packages give (int)(3 / 0.75) + 1 = 5.
		Map<String, EPackage> delayedPackages = new HashMap<String, EPackage>(delayedPackagesMapSize);
		List<EPackage> resortedPackages = new ArrayList<EPackage>(delayedPackageNsUris.size());

		for (EPackage p : sortedPackages)
		{
			String nsUri = p.getNsURI();
			if (delayedPackageNsUris.contains(nsUri))
			{
				// If this package is delayed then put it in the map
				delayedPackages.put(nsUri, p);
			}
			else
			{
				// Collect all non-delayed packages (they should already be in dependency order)
				resortedPackages.add(p);
			}
		}

		// Delayed packages come after all others, in the order getAllDelayedPackages lists them,
		// not in dependency order. Example: sorted [R, A, B, C] with delayed [C, A] gives [R, B,
		// C, A].
		for (String uri : delayedPackageNsUris)
		{
			// remove() means a URI listed twice is placed once; the second lookup finds null and
			// fires the conflict event.
			EPackage p = delayedPackages.remove(uri);
			if(p == null)
			{
				// This should not happen. However, being a custom migration handler we cannot prevent it
				String pattern = "A migration handler specified that the package \"{0}\" be delayed until the end of the migration, but that package cannot be found.";
				String message = NLS.bind(pattern, uri);
				MigrationEventDispatcher.INSTANCE.fireErrorMigrationHandlersConflict(message);
			}
			else
			{
				resortedPackages.add(p);
			}
		}

		// The result array is sized from the dependency-sorted array.
		return resortedPackages.toArray(new EPackage[sortedPackages.length]);
	}

	/**
	 * true if any packages have been re-ordered
	 */
	private boolean packagesReordered = false;

	/**
	 * Creates the indices for the migration data store schema.
	 * @throws TeamRepositoryException
	 */
	protected void createIndicesForMigrationStore() throws TeamRepositoryException {
		ISchema schema = internalMigrationDataStore.getBlackboardSchema();
		databaseMaintenanceService.createIndicesForSchema(schema);
	}

	/**
	 * Save the repository metadata information (namespace uri and the model version for each package) to the archive file
	 * @param archiveOutputStream
	 */
	protected void exportPackageInfo(OutputStream archiveOutputStream)
	{
		Repository repository = ExportFactory.eINSTANCE.createRepository();
		Collection verticalPackages = getService(IComponentService.class).getComponentPackages();
		// The metadata lists every component package, even for a partial export.
		if (verticalPackages != null && verticalPackages.size() != 0)
		{
			Iterator i = verticalPackages.iterator();
			while(i.hasNext())
			{
				EPackage ePackage = (EPackage)i.next();
				com.ibm.team.repository.migration.internal.export.Package package1 = ExportFactory.eINSTANCE.createPackage();
				package1.setNamespaceURI(ePackage.getNsURI());
				String version = MigrationUtil.INSTANCE.getVersion(package1.getNamespaceURI());
				// A package with a missing version fires an event but is still written with that
				// value.
				if (version == null || "".equals(version))
					MigrationEventDispatcher.INSTANCE.firePackageVersionErrorEvent(package1.getNamespaceURI());
				package1.setVersion(version);
				repository.getPackages().add(package1);
			}
		}

		// The flag is read when this method runs. In doExportRepositoryPartial that is after
		// sortPackages and before exportItems.
		if(packagesReordered)
		{
			// A fake package (namespace and version) but enough to indicate reordering
			com.ibm.team.repository.migration.internal.export.Package reorderPkg = ExportFactory.eINSTANCE.createPackage();
			reorderPkg.setNamespaceURI(AbstractMigrationService.REPOSITORY_METADATA_REORDER_NAME);
			reorderPkg.setVersion(AbstractMigrationService.REPOSITORY_METADATA_REORDER_VERSION);
			repository.getPackages().add(reorderPkg);
		}

		saveRepositoryMetadata(repository, archiveOutputStream);
	}

	private void saveRepositoryMetadata(Repository repository, OutputStream archiveOutputStream)
	{
		// The metadata is marshalled into memory and then added as one entry. If marshalling or
		// writing fails, only an event is fired and the export goes on without repository.xml.
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		Marshaller marshal = MarshalFactory.eINSTANCE.getMarshaller(MarshallerType.MIGRATION_LITERAL);
		try
		{
			marshal.marshalObjectToOutputStream(repository, byteArrayOutputStream);
			addArchiveEntry(archiveOutputStream, REPOSITORY_METADATA_FILE_NAME, new ByteArrayInputStream(byteArrayOutputStream.toByteArray()));
		}
		catch (MarshallingException e)
		{
			MigrationEventDispatcher.INSTANCE.fireMarshallingError(e);
		}
		catch (IOException e)
		{
			MigrationEventDispatcher.INSTANCE.fireSaveItemIntoArchiveError(REPOSITORY_METADATA_FILE_NAME, e);
		}
		finally
		{
			try {
				byteArrayOutputStream.close();
			} catch (IOException e) {
				// should never get this exception
			}
			byteArrayOutputStream = null;
		}
	}

	/**
	 * Export the items into the archive file(archiveOutputStream).
	 *
	 * @param archiveOutputStream archive file that will contain the exported repository
	 * @param packagesToExport packages whose items are exported
	 * @param itemTypesToExportInPackage map storing for each package in packagesToExport which items should be (part of) exported
	 */
	protected void exportItems(OutputStream archiveOutputStream, EPackage[] packagesToExport, Map<String, List<String>> itemTypesToExportInPackage)
	{
		boolean itemTypesToExportInPackageSpecified = false;
		// A null or empty map exports every item type of every package. Otherwise the abstract
		// overload decides per package.
		if (itemTypesToExportInPackage != null && itemTypesToExportInPackage.size() != 0)
		{
			itemTypesToExportInPackageSpecified = true;
		}

		for (EPackage ePackage : packagesToExport)
		{
			if (itemTypesToExportInPackageSpecified)
			{
				exportItemsForPackage(archiveOutputStream, ePackage, itemTypesToExportInPackage);
			}
			else
			{
				exportItemsForPackage(archiveOutputStream, ePackage);
			}
		}
	}

	protected void exportItemsForPackage(OutputStream archiveOutputStream, EPackage ePackage)
	{

		// initialize the stats info for each package
		initializeDBPackageStat(ePackage);

		List<ItemType> auditableItemTypeList = new ArrayList<ItemType>();
		List<ItemType> versionableItemTypeList = new ArrayList<ItemType>();
		List<ItemType> simpleItemTypeList = new ArrayList<ItemType>();

		// computeItemTypes splits the package's types into the three lists, which are then
		// exported as simple, auditable, then versionable.
		ReplicationUtil.INSTANCE.computeItemTypes(ePackage, auditableItemTypeList, versionableItemTypeList, simpleItemTypeList);

		exportItems(archiveOutputStream, simpleItemTypeList);

		exportAuditableItems(ePackage.getNsURI(), archiveOutputStream, auditableItemTypeList);

		exportItems(archiveOutputStream, versionableItemTypeList);
	}

	/*
	 * NOTE: This method exports only those items whose types are specified in itemTypesToExportInPackage
	 *
	 */
	protected abstract void exportItemsForPackage(OutputStream archiveOutputStream, EPackage ePackage, Map<String, List<String>> itemTypesToExportInPackage);

	protected void exportAuditableItems(String nsURI, OutputStream archiveOutputStream, List<ItemType> auditableItemTypeList)
	{
		// A handler's auditable order replaces the computed list. Types that the order does not
		// name are not exported, and the reordering sets packagesReordered.
		IMigrationHandler handler = getDispatcher().getMigrationHandler(nsURI);
		List<String> order = handler == null ? null : handler.getAuditableTypeExportOrder();
		if (order == null)
		{
			exportItems(archiveOutputStream, auditableItemTypeList);
		}
		else
		{
			// Arbitrary reordering may require special support during the import phase
			packagesReordered = true;
			List<ItemType> reorderedList = reorderAuditableItemTypeList(order, auditableItemTypeList);
			exportItems(archiveOutputStream, reorderedList);
		}
	}

	/**
	 * Applies the same selection as exportAuditableItems, but returns the list instead of
	 * exporting it.
	 */
	protected List<ItemType> prepareAuditableItemTypeList(String nsURI, List<ItemType> auditableItemTypeList)
	{
		IMigrationHandler handler = getDispatcher().getMigrationHandler(nsURI);
		List<String> order = handler == null ? null : handler.getAuditableTypeExportOrder();

		List<ItemType> reorderedList;
		if (order == null)
		{
			// If this list of types is not being re-ordered then we can just export it
			return auditableItemTypeList;
		}
		else
		{
			// Arbitrary reordering may require special support during the import phase
			packagesReordered = true;
			reorderedList = reorderAuditableItemTypeList(order, auditableItemTypeList);
		}

		return reorderedList;
	}

	protected List<ItemType> reorderAuditableItemTypeList(List<String> order, List<ItemType> auditableItemTypeList)
	{
		final int mapSize = (int) (order.size() / (float) .75) + 1;
		Map<String, ItemType> typeMap = new HashMap<String, ItemType>(mapSize);
		for(ItemType type : auditableItemTypeList)
		{
			String typeName = type.getName();
			// If two types share a name, the later ItemType wins.
			typeMap.put(typeName, type);
		}

		List<ItemType> reorderedList = new ArrayList<ItemType>(order.size());
		// A name listed twice in the order puts that type in the result twice.
		for(String typeName : order)
		{
			ItemType thisType = typeMap.get(typeName);
			if(thisType == null)
			{
				// The order comes from a migration handler and may name unknown types
				String pattern = "A migration handler included the type \"{0}\" in a list of ordered types, but that type cannot be found.";
				String message = NLS.bind(pattern, typeName);
				MigrationEventDispatcher.INSTANCE.fireErrorMigrationHandlersConflict(message);
			}
			else
			{
				reorderedList.add(thisType);
			}

		}
		return reorderedList;
	}

	/**
	 * Initialize the stats info for each package of items to be exported.
	 * @param ePackage
	 */
	protected void initializeDBPackageStat(EPackage ePackage)
	{
		// Calling this again for the same nsURI keeps the existing map.
		Map<String, ItemTypeStat> itemTypeStats = dbStats.get(ePackage.getNsURI());
		if (itemTypeStats == null)
		{
			itemTypeStats = new HashMap<String, ItemTypeStat>(20);
			dbStats.put(ePackage.getNsURI(), itemTypeStats);
		}
	}

	protected void exportItems(OutputStream archiveOutputStream, List<ItemType> itemTypes)
	{
		if (itemTypes == null || itemTypes.size() == 0) {
			return;
		}
		for (ItemType itemType : itemTypes)
		{
			exportItemsForType(itemType, archiveOutputStream);
		}
	}

	protected void fireSkippedExportHistoricalStates(IItemType itemType, int amount) {
		MigrationEventDispatcher.INSTANCE.fireSkippedExportHistoricalStates(itemType.getName(), amount);
	}
	protected void firePredictedNumItemsOfTypeEvent(IItemType itemType, int numItems) {
		MigrationEventDispatcher.INSTANCE.firePredictedNumItemsOfTypeEvent(itemType.getName(), numItems);
	}

	/**
	 * Export items of the type specified.
	 *
	 * @param itemType type of items to be exported
	 * @param archiveOutputStream archive file that will contain the exported repository
	 */
	protected void exportItemsForType(ItemType itemType, OutputStream archiveOutputStream)
	{
		updateDBStat(itemType);
		if (shouldExportItemType(itemType))
		{
			fireBeginExportItemTypeEvent(itemType);
			doExportItemsForType(itemType, archiveOutputStream);
			fireEndExportItemTypeEvent(itemType);
		}
		else
		{
			fireItemTypeSkippedEvent(itemType);
		}
	}

	/**
	 * Update the stat info for each type of item to be exported.
	 * @param itemType
	 */
	protected void updateDBStat(IItemType itemType) {
		// Any failure, including a NullPointerException when the type's package map is missing,
		// only prints a stack trace. The export continues with no stat for this type.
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

	protected boolean shouldExportItemType(IItemType itemType) {
		// Server version records and contributors are never exported by this rule; subclasses may
		// override it.
		if (isServerVersionRecord(itemType) || isContributor(itemType)) {
			return false;
		}
		return true;
	}
	protected void fireItemTypeSkippedEvent(IItemType itemType) {
		MigrationEventDispatcher.INSTANCE.fireItemTypeSkippedEvent(itemType);
	}
	protected void fireBeginExportItemTypeEvent(IItemType itemType) {
		MigrationEventDispatcher.INSTANCE.fireBeginExportItemTypeEvent(itemType.getNamespaceURI(), itemType.getName());
	}
	protected void fireEndExportItemTypeEvent(IItemType itemType) {
		MigrationEventDispatcher.INSTANCE.fireEndExportItemTypeEvent(itemType.getNamespaceURI(), itemType.getName());
	}
	protected void fireRetrieveItemHandlesError(IItemType itemType, Exception exception) {
		fireRetrieveItemHandlesError(itemType.getName(), exception);
	}
	protected void fireRetrieveItemHandlesError(String itemTypePath, Exception exception) {
		MigrationEventDispatcher.INSTANCE.fireRetrieveItemHandlesError(itemTypePath, exception);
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

	protected abstract void doExportItemsForType(ItemType itemType, OutputStream fileContainer);

	protected void exportRawData(TarOutputStream tarOutputStream)
	{
	   // Do nothing
	}

	protected void exportRawDataPartial( TarOutputStream tarOutputStream, String[] packageURIsOrComponentIdsToExport )
	{
	   // Do nothing
	}

	/**
	 * Validate the export to check if all the items in the database have been exported (schema specific implementation)
	 * @return the validation status
	 */
	protected IStatus validateExportedItems()
	{
		return new Status(IStatus.OK, "com.ibm.team.repository", "");
	}

	protected void writeItemInTar(EObject eObject, String itemPath, OutputStream outputStream)
	{
		TarOutputStream tarOutputStream = (TarOutputStream) outputStream;
		GZIPOutputStream gzipOutputStream = null;
		try
		{
			createArchiveEntry(tarOutputStream, itemPath);
			// Each item becomes its own gzip stream inside its own tar entry. This subclass
			// finishes the gzip data without closing the tar stream, so later entries can still be
			// written. 8192 is the buffer size.
			gzipOutputStream = new NonClosingGzipOutputStream(tarOutputStream, 8192);
			marshaller.marshalObjectToOutputStream(eObject, gzipOutputStream);
		}
		catch (IllegalStateException ise)
		{
			MigrationEventDispatcher.INSTANCE.fireSaveItemIntoArchiveError(itemPath, ise);
		}
		catch (MarshallingException e)
		{
			MigrationEventDispatcher.INSTANCE.fireSaveItemIntoArchiveError(itemPath, e);
		}
		catch (IOException e)
		{
			MigrationEventDispatcher.INSTANCE.fireSaveItemIntoArchiveError(itemPath, e);
		}
		finally
		{
			try
			{
					// The gzip data must be finished before closeEntry, so that its trailer is
					// written inside this entry.
					closeGZipOutputStream(gzipOutputStream);
					closeTarOutputStream(tarOutputStream);

			}
			catch (IOException e)
			{
				// ignore
			}
		}
	}

	/**
	 * Closes only the current entry; the tar stream stays open.
	 */
	protected void closeTarOutputStream(TarOutputStream tarOutputStream) throws IOException {
		if (tarOutputStream != null) {
			tarOutputStream.closeEntry();
		}
	}

	protected void closeGZipOutputStream(GZIPOutputStream gzipOutputStream) throws IOException {
		if (gzipOutputStream != null)
		{
			gzipOutputStream.close();
		}
	}

	/**
	 * Clearing the item drops the reference held by exportedItem; assigning null to the parameter
	 * has no effect for the caller.
	 */
	protected void disposeExportedItem(ExportedItem exportedItem) {
		exportedItem.setItem(null);
		exportedItem = null;
	}

	/*********************************
	 * Import Section *
	 *********************************/
	public boolean importRepository(String importRepositoryPath)
            throws TeamRepositoryException
    {
        // Defaults: verify, create the migration tables, and the hybrid flag false.
        Map<String, String> importParameters = new HashMap<String, String>();
		importParameters.put("fromFile", importRepositoryPath);
		// do data restore and verify repository
		importParameters.put("verify", Boolean.TRUE.toString());
		// default value
		importParameters.put("hybridApplicationDataImportedIntoJTS", Boolean.FALSE.toString());
		importParameters.put("createTables", Boolean.TRUE.toString());
        return importRepositoryOptionalVerify(importParameters);
    }

	public boolean importRepositoryOptionalVerify(Map<String, String> importParameters) throws TeamRepositoryException {
        // Preserving the root id is the default.
        return importRepositoryOptionalVerifyPreserve(importParameters, true);
    }

    public boolean importRepositoryOptionalVerifyPreserve(Map<String, String> importParameters, boolean preserveRootId) throws TeamRepositoryException
	{
    	boolean isLocalOptimized = MigrationUtil.INSTANCE.checkAndSetLocalOptimized();
        // initialize repository service classes
		initializeServices();

		//add importStats as a repository import-export listener
		MigrationEventDispatcher.INSTANCE.addRepositoryImportExportListener(ImportStats.INSTANCE);

		String importRepositoryPath = importParameters.get("fromFile");
		// A missing value, or anything other than "true" ignoring case, parses as false.
		boolean verify = Boolean.parseBoolean(importParameters.get("verify"));
		boolean tablesCreated = Boolean.parseBoolean(importParameters.get("createTables"));

		if (importRepositoryPath == null) {
			throw new TeamRepositoryException("Import repository path must be specified");
		}

		// Create a TarContentLocator over this tar file, that will be used to
		// retrieve content as it is referenced throughout the import process.
		TarFileContentLocator tarFileContentLocator = new TarFileContentLocator(importRepositoryPath);
		// The same locator goes to the content manager, the content service and the blackboard, so
		// all of them read content from this archive.
		MigrationContentManager.INSTANCE.setContentLocator(tarFileContentLocator);
		internalContentService.setContentLocator(tarFileContentLocator);
		internalContentService.setIsInImportMode(true);
		internalMigrationDataStore.setBlackboardContentLocator(tarFileContentLocator);

		logPerformanceTuningChanges();


		TarInputStream tarInputStream = null;
		Throwable throwable = null;
		boolean success = false;
		boolean verificationSuccessful = true;
		try
		{
            FileInputStream fileInputStream = new FileInputStream(importRepositoryPath);
            // 32 KB read buffer over the archive file.
            BufferedInputStream buf = new BufferedInputStream(fileInputStream,
                    32768);
            tarInputStream = new TarInputStream(buf);

			MigrationEventDispatcher.INSTANCE.fireBeginImportEvent(importRepositoryPath);

			// Create table indices and perform a verification operation
			if (tablesCreated) {
				// Migration store indices are created only when this import also created its
				// tables.
				createIndicesForMigrationStore();
			}

			disableReadAccessControl();

			// Starts the interval that updateDatabaseStats measures.
			statsRefreshTime = System.currentTimeMillis();

			// Import data into the migration store
			FlushingMediatorService.disableFlush();
			try
			{
				importData(tarInputStream, importParameters, preserveRootId);
			} finally {
				// Flushing is turned back on even when importData throws.
				FlushingMediatorService.enableFlush();
			}

			// Content entries found in the archive are reported as a premature end of file
			if (!contentCollected)
			{
			    MigrationEventDispatcher.INSTANCE.firePrematureEndOfFileFoundErrorEvent(importRepositoryPath);
			    // This exception is only recorded to make success false; it is never thrown.
			    throwable = new RuntimeException();
			}
			else if (!isOnline())
			{
			    // Run as a separate method that can be overriden for potentially unsupported hybrid export scenarios
			    boolean concurrent_repotools = Boolean.getBoolean("CONCURRENT_REPOTOOLS");
			    // Boolean.getBoolean reads the system property CONCURRENT_REPOTOOLS. When it is
			    // true, deferred items are not imported and the migration store is kept. Online
			    // phases skip this whole block: deferred items, indices, post-import, cleanup and
			    // verification.
			    if (!concurrent_repotools)
			    {
				    FlushingMediatorService.disableFlush();
				    try {
					    importDeferredItems(preserveRootId, importParameters);
					} finally {
					    FlushingMediatorService.enableFlush();
					}
			    }

		        // create the indices
		        createIndices();

		        // Allow subclasses and migration handlers to perform operations after the import is done
		        performPostImport(preserveRootId);

		        // drop the migration data store if its tables were created for this import
		        if (tablesCreated && !concurrent_repotools)
		        {
		        	cleanupMigrationDataStore();
		        }

		        if (verify) {
					// verify the repository
					IStatus status = verifyRepository();
					// Only ERROR severity fails the import; warnings do not.
					if(status.getSeverity() == IStatus.ERROR)
					{
					    verificationSuccessful = false;
					}
				}
			}
		}
		catch (FileNotFoundException e)
		{
			throwable = e;
			MigrationEventDispatcher.INSTANCE.fireCannotReadArchiveError(importRepositoryPath, e);
		}
		catch (TeamRepositoryException e)
		{
			// Rethrown unchanged. The finally block still fires the end event with success false.
			throwable = e;
			throw e;
		}
		catch (RuntimeException e) {
			// RuntimeExceptions become TeamRepositoryException, and any other Throwable becomes
			// RuntimeException. This catch must stay ahead of the Throwable catch.
			throwable = e;
			final String message = Messages.getServerString("AbstractMigrationService.UnexpectedRuntimeException"); //$NON-NLS-1$
			throw new TeamRepositoryException(message, e);
		}
		catch (Throwable t)
		{
		    throwable = t;
			throw new RuntimeException(t);
		}
		finally
		{
		    MigrationUtil.INSTANCE.setLocalOptimized(isLocalOptimized);
			try
			{
				if (tarInputStream != null) {
					tarInputStream.close();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}

			final boolean isImportSuccessful = ImportStats.INSTANCE.isImportSuccessful();

			// Success needs the ImportStats verdict, no recorded throwable, and no verification
			// error.
			success = isImportSuccessful && throwable == null && verificationSuccessful;

			MigrationEventDispatcher.INSTANCE.fireEndMigrationEvent(success);

			removeOverrideReadAccessControl();
		}

		return success;
	}

	protected void logPerformanceTuningChanges() {

		// log the performance tuning changes
		if (MIGRATION_PERFORMANCE_OPTIMIZATION)
			MigrationEventDispatcher.INSTANCE.logExtraInfo(Messages.getServerString("_NoId.AbstractMigrationService.UsingDeserializerCachingOptions"));
		else
			MigrationEventDispatcher.INSTANCE.logExtraInfo(Messages.getServerString("_NoId.AbstractMigrationService.NotUsingMigrationPerformanceOptions"));

		// log if we are updating stats
		if (SHOULD_UPDATE_STATS) {
			String message = NLS.bind(
					Messages.getServerString("_NoId.AbstractMigrationService.UpdatingDBStats"),
					Long.valueOf(UPDATE_STAT_INTERVAL));
			MigrationEventDispatcher.INSTANCE.logExtraInfo(message);
		} else {
			String message = Messages.getServerString("_NoId.AbstractMigrationService.NotUpdatingDBStats");
			MigrationEventDispatcher.INSTANCE.logExtraInfo(message);
		}
	}



	/**
	 * Subclasses can override this method to do any operations they need before importing the items from the
	 * archive.
	 *
	 * @return <b>true</b> if the pre-import is successful, <b>false</b> otherwise.
	 */
	protected boolean performPreImport()
	{
		Collection<EPackage> allPackages = getService(IComponentService.class).getComponentPackages();
		// Per-package hooks run in sorted order with delayed packages last, and stop at the first
		// package that fails. The global hook runs after them.
		EPackage[] sortedPackages = sortPackages(allPackages);
		for (EPackage ePackage : sortedPackages)
		{

		IStatus status = getDispatcher().preImport(ePackage);
		if (!status.isOK())
		{
			return false;
		}
		}
		IStatus status = getDispatcher().preImport();
		return status.isOK();
	}

	protected MigrationHandlerDispatcher getDispatcher()
	{
		return getInternalMigrationInfoService().getMigrationHandlerDispatcher();
	}

	/**
	 * Entry order matters. Item entries read before repository.xml are passed null load options,
	 * because handlers and mappings are only set up when the metadata entry is seen.
	 */
	protected void importData(TarInputStream tarInputStream, Map<String, String> importParameters, boolean preserveRootId) throws TeamRepositoryException
	{
	    // Replaces the static marshaller with one that has no export options.
	    initializeImportMarshaller();

	    // Indicate that an import operation is in progress
	    System.setProperty(SP_importInProgress, "true");

	    boolean isArchiveSeparatorInitialized = false;
	    Map loadOptions = null;
		TarEntry tarEntry = null;
	    try
		{
			TarEntryInputStream tin = new TarEntryInputStream(tarInputStream);

			// Read one exported item at a time from the archive file and import it,
			// unless the entry is metadata, content or raw data.
			while ((tarEntry = tarInputStream.getNextEntry()) != null)
			{

				String tarEntryName = tarEntry.getName();
				// Entries read before the separator is decided are classified with the default "/"
				// paths.
				isArchiveSeparatorInitialized = initializeArchiveSeparatorIfNecessary(tarEntryName, isArchiveSeparatorInitialized);

				// do not read directories
				if (tarEntryName.endsWith(ARCHIVE_FILE_SEPARATOR))
				{
					continue;
				}

				// Called once per non-directory entry; the database statistics refresh only when
				// the interval has elapsed.
				updateDatabaseStats();

				if (isMetadata(tarEntryName))
				{
					// Load repository metadata information and create the appropriate migration handlers before starting the importing
					Map<String, String> repositoryMetadata = loadExportedRepositoryMetadata(tin, tarEntry);
					getDispatcher().assertAllModelVersionsEqualToCurrent(repositoryMetadata);
					getInternalMigrationInfoService().setRepositoryMetadata(repositoryMetadata);
					loadOptions = loadMigrationMappings(repositoryMetadata, preserveRootId, importParameters);

					// If the archive explicitly declares a re-ordering requirement then enable more general support for re-ordering
					final String reorderVersion = repositoryMetadata.get(AbstractMigrationService.REPOSITORY_METADATA_REORDER_NAME);
					if(reorderVersion != null)
					{
						getDispatcher().setPackageReorderVersion(reorderVersion);
					}

					boolean preImportSuccessful = performPreImport();
					if (!preImportSuccessful)
					{
						throw new TeamRepositoryException(Messages.getServerString("AbstractMigrationService.ErrorOccurredRunningPreImportHandlers"));
					}
				}
				else if (isExportEndTime(tarEntryName))
				{
					// Do nothing
				}
				else if (isExportType(tarEntryName))
				{
					readAndInitializeMigratePhase(tarInputStream, tarEntry);
				}
				else if (isContent(tarEntryName))
				{
				    // content is not collected from the archive
				    contentCollected = false;
				}
				else if(isRawData(tarEntryName))
				{
					importRawData(tarInputStream, tarEntryName);
				}
				else
				{
					// import the item
					importItem(tin, tarEntry, loadOptions, repositoryMetadataMap, preserveRootId, importParameters);
				}
			}
		}
		catch (MarshallingException e)
		{
			MigrationEventDispatcher.INSTANCE.fireImportRepositoryMetadataError(e);
		}
		catch (IOException e)
		{
			// Read failures end the loop with an event and are not rethrown. Whether the caller
			// reports success then depends on ImportStats.
			MigrationEventDispatcher.INSTANCE.fireCannotReadArchiveError(e.getMessage(), e);
		}
		catch (IllegalVersionException e)
		{
			// A version error is reported and then rethrown to the caller.
			MigrationEventDispatcher.INSTANCE.fireIllegalImportedVersionError(e.getMessage());
			throw e;
		}
		finally
		{
		    // The property is cleared and the end-import event fires on every exit from this
		    // method.
		    System.clearProperty(SP_importInProgress);
			MigrationEventDispatcher.INSTANCE.fireEndImportEvent();
		}
	}

	/**
	 * Decides the separator from the first entry name that contains either one, then returns true
	 * so later calls do nothing. The old backslash separator is chosen only when a name contains
	 * "\\" and no "/". Example: "core\\Content\\x.bin" selects it, "repository.xml" leaves the
	 * choice open, and a name containing both keeps "/".
	 */
	protected boolean initializeArchiveSeparatorIfNecessary(String tarEntryName, boolean isArchiveSeparatorInitialized)
    {
        if (isArchiveSeparatorInitialized)
        {
            return true;
        }
        int newArchiveSeparatorIndex = tarEntryName.indexOf(ARCHIVE_FILE_SEPARATOR);
        int oldArchiveSeparatorIndex = tarEntryName.indexOf(OLD_ARCHIVE_FILE_SEPARATOR);
        if (newArchiveSeparatorIndex == -1 && oldArchiveSeparatorIndex == -1)
        {
            return false;
        }
        else if (newArchiveSeparatorIndex == -1 && oldArchiveSeparatorIndex != -1)
        {
            useOldArchiveSeparator = true;
            return true;
        }

        return true;
    }

    protected boolean isMetadata(String tarEntryName)
    {
        return tarEntryName.equals(REPOSITORY_METADATA_FILE_NAME);
    }

    protected boolean isExportEndTime(String tarEntryName)
    {
        return tarEntryName.equals(EXPORT_END_TIME);
    }

    protected boolean isExportType(String tarEntryName)
    {
        return tarEntryName.equals(EXPORT_TYPE);
    }

    protected void updateDatabaseStats()
    {
        if (shouldUpdateStats(statsRefreshTime))
        {
            doUpdateStats();
            statsRefreshTime = System.currentTimeMillis();
            // The interval grows by 10 minutes after every refresh: the default 30 minutes becomes
            // 40, then 50. The field is static and nothing here resets it, so the grown value
            // carries over to later imports in the same JVM.
            UPDATE_STAT_INTERVAL += INCREMENT_STAT_INTERVAL;
        }
    }

	/**
	 * Return <b>true</b> is stats should be updated, i.e. if the configured number of milliseconds has elapsed, else <b>false</b>
	 */
	private boolean shouldUpdateStats(long startTime) {


		if (!SHOULD_UPDATE_STATS) {
			return false;
		}

		long currentTime = System.currentTimeMillis();
		long duration = currentTime - startTime;
		// The comparison is strict, so a refresh happens only once more than UPDATE_STAT_INTERVAL
		// ms have passed since statsRefreshTime.
		if (duration > UPDATE_STAT_INTERVAL) {
			return true;
		}
		return false;
	}

	/**
	 * Updates the database statistics.
	 */
	private void doUpdateStats() {
		try {
			MigrationEventDispatcher.INSTANCE.fireBeginUpdateStats();
			IDatabaseMaintenanceService service = getService(IDatabaseMaintenanceService.class);
			boolean updateStatsForContributedSchema = shouldUpdateStatsForContributorSchema();
			service.updateStats(updateStatsForContributedSchema);
			MigrationEventDispatcher.INSTANCE.fireEndUpdateStats();
		} catch (Exception e) {
			MigrationEventDispatcher.INSTANCE.fireErrorUpdatingStats(e);
		}
	}

	protected boolean shouldUpdateStatsForContributorSchema() {
		return true;
	}

	protected Map loadExportedRepositoryMetadata(InputStream archiveInputStream, TarEntry tarEntry) throws MarshallingException, IOException
	{
		InputStream dataInputStream = getDataFromArchiveInputStream(archiveInputStream, tarEntry);
		Repository repository = (Repository) ((EObjectMigrationMarshaller)marshaller).demarshalInputStreamToObject(dataInputStream);
		Map<String, String> exportedRepositoryMetadataMap = new HashMap<String, String>(28);
		Iterator i = repository.getPackages().iterator();
		while(i.hasNext())
		{
			com.ibm.team.repository.migration.internal.export.Package package1 = (com.ibm.team.repository.migration.internal.export.Package)i.next();
			// If a namespace URI appears twice, the last version wins. The reorder marker also
			// lands in this map.
			exportedRepositoryMetadataMap.put(package1.getNamespaceURI(), package1.getVersion());
		}

		MigrationEventDispatcher.INSTANCE.logExportModelVersions(exportedRepositoryMetadataMap);

		return exportedRepositoryMetadataMap;
	}

	protected Map loadMigrationMappings(Map exportedRepositoryMetadata, boolean preserveRootId, Map<String, String> importParameters)
	{
		// Handlers must be initialized and started before getMapping asks them for their XML maps.
		Map<String, EPackage> namespaceMappings = getDispatcher().initializeMigrationHandlers(exportedRepositoryMetadata);
		getDispatcher().setMigrationParameters(importParameters);
		getDispatcher().start();
		// Delegates to the global Ecore2XML registry, so maps added here do not change the global
		// one.
		Ecore2XMLRegistryImpl impl = new Ecore2XMLRegistryImpl(Ecore2XMLRegistry.INSTANCE);
		// get the mappings from the migration handlers
		Map<String, XMLMap> mappings = getDispatcher().getMapping(preserveRootId);
		List mappingNamespaces = new ArrayList();
		if (mappings != null && mappings.size() > 0)
		{
			Iterator<Map.Entry<String, XMLMap>> i = mappings.entrySet().iterator();
			while (i.hasNext())
			{
				// each entry is the  namespace and the XMlMap for that namespace
				Map.Entry<String, XMLMap> entry = i.next();
				String uri = entry.getKey();
				// get the xmlmap
				XMLMap xmlMap = entry.getValue();
				// register the platform mapping for the namespace and the xmlMap.
				impl.put(uri, xmlMap);
				// add the namespace in the list so we can initialize the meta data for this namespace later
				mappingNamespaces.add(uri);
			}
		}

		// create the package registry
		EPackage.Registry ePackageRegistry = new EPackageRegistryImpl(EPackage.Registry.INSTANCE);

		// The package registry likewise delegates to the global registry and holds only the
		// additions made here.
		ePackageRegistry.put(Ecore2XMLPackage.eINSTANCE.getNsURI(), Ecore2XMLPackage.eINSTANCE);
		// add all the mappings
		if (namespaceMappings != null && namespaceMappings.size() > 0)
		{
			for (Map.Entry<String, EPackage> entry : namespaceMappings.entrySet())
			{
				// each entry is the old namespaceURI and the mapped EPackage
				String oldNamespaceURI = entry.getKey();
				EPackage ePackage = entry.getValue();
				// Old URIs mapped to null are not registered.
				if (ePackage != null)
				{
					ePackageRegistry.put(oldNamespaceURI, ePackage);
				}
			}
		}

		// create the meta data for extended meta data
		Ecore2XMLExtendedMetaData data = new Ecore2XMLExtendedMetaData(ePackageRegistry, impl);

		// load the packages into the registry
		Iterator i = mappingNamespaces.iterator();
		while(i.hasNext())
		{
			String namespaceURI = (String)i.next();
			data.getPackage(namespaceURI);
		}

		// options for the ResourceSet
		Map loadOptions = new HashMap();
		// record unknown features
	    loadOptions.put(XMLResource.OPTION_RECORD_UNKNOWN_FEATURE, Boolean.TRUE);
		// the extended meta data
		loadOptions.put(XMLResource.OPTION_EXTENDED_META_DATA, data);

		// These options are used unless the migration.performance.optimization system property is
		// "false".
		if(MIGRATION_PERFORMANCE_OPTIMIZATION) {
			loadOptions.put(XMLResource.OPTION_USE_DEPRECATED_METHODS, Boolean.FALSE);
			loadOptions.put(XMLResource.OPTION_DEFER_IDREF_RESOLUTION, Boolean.TRUE);
			loadOptions.put(XMLResource.OPTION_DEFER_ATTACHMENT, Boolean.TRUE);
		}

		getDispatcher().initializeAuditableToSimpleItemMapping();

		return loadOptions;
	}

	protected void readAndInitializeMigratePhase(InputStream archiveInputStream, TarEntry tarEntry)
	{
		try
		{
			InputStream dataInputStream = getDataFromArchiveInputStream(archiveInputStream, tarEntry);
			String exportType = readMigratePhaseData(dataInputStream);
			getInternalMigrationInfoService().setPhase(exportType);
		}
		catch (IOException e)
		{
			MigrationEventDispatcher.INSTANCE.fireErrorInitializingExportMetadata(e);
			// If the entry cannot be read, the phase falls back to "fullOfflineExport" instead of
			// failing the import.
			getInternalMigrationInfoService().setPhase("fullOfflineExport");
		}
	}

	private String readMigratePhaseData(InputStream dataInputStream) throws IOException {
		// Reads in 20-byte chunks into a 200-byte buffer, so the whole entry must fit in 200
		// bytes. Example: a 35-byte export type arrives as 20 and then 15 bytes, and count ends at
		// 35.
		byte[] b = new byte[20];
		byte[] migrationPhaseAsBytes = new byte[200]; // room for the export type name

		int count = 0;
		int numberOfBytesRead = 0;
		while ((numberOfBytesRead = dataInputStream.read(b,0,20)) != -1) {
			System.arraycopy(b, 0, migrationPhaseAsBytes, count, numberOfBytesRead);
			count += numberOfBytesRead;
		}

		String exportType = null;

		// If the export was performed using a pre-maintenance release version, decode with the default charset
		final String preMaintenanceReleaseVersionUsedToExport = System.getProperty(PRE_MAINTENANCE_RELEASE, Boolean.FALSE.toString());
		// The export side writes this entry in UTF-8. The platform default charset is used only
		// when the pre-maintenance system property is exactly "true".
		if(preMaintenanceReleaseVersionUsedToExport.equals(Boolean.TRUE.toString()))
		{
			exportType = new String(migrationPhaseAsBytes, 0, count); // only the bytes actually read
		}
		else
		{
			exportType = new String(migrationPhaseAsBytes, 0, count, UTF8_ENCODING);
		}
		return exportType;
	}

	protected boolean isContent(String tarEntryName)
	{
		if (useOldArchiveSeparator)
		{
			return tarEntryName.startsWith(OLD_CONTENTS_DIR_PATH);
		}
		else
		{
			return tarEntryName.startsWith(CONTENTS_DIR_PATH);
		}
	}

	protected boolean isRawData(String tarEntryName)
	{
		return tarEntryName.startsWith(RAW_DATA);
	}

	protected void importRawData(TarInputStream tarInputStream, String tarEntryName) {
		//do nothing
	}

	protected void addContentsToContentsTempDir(TarEntry tarEntry, InputStream inputStream) throws IOException {
		String entryName = tarEntry.getName();
		// only retain the uuid of the extracted content, from the archive entry name
		String uuidString = entryName.substring(entryName.lastIndexOf(getArchiveFileSeparator()) + 1, entryName.lastIndexOf(DOT));
		String contentId = uuidString;

		if (contentId == null || contentId.length() == 0)
		{
			return;
		}

		try
		{
			MigrationEventDispatcher.INSTANCE.fireBeginSaveContentToTempDirEvent(contentId);
			InputStream dataInputStream = getDataFromArchiveInputStream(inputStream, tarEntry);
			getContentUtil().addContentsInTempDir(contentId, dataInputStream);
		}
		finally
		{
			MigrationEventDispatcher.INSTANCE.fireEndSaveContentToTempDirEvent(contentId);
		}
	}

	protected ContentUtil getContentUtil()
	{
		return contentUtil;
	}

	protected String getArchiveFileSeparator()
	{
		String archiveFileSeparator = ARCHIVE_FILE_SEPARATOR;

		if (useOldArchiveSeparator)
		{
			archiveFileSeparator = OLD_ARCHIVE_FILE_SEPARATOR;
		}
		return archiveFileSeparator;
	}

	protected abstract void importItem(InputStream archiveInputSteram, TarEntry tarEntry, Map loadOptions,
			Map repositoryMetadataMap, boolean preserveRootId, Map<String, String> importParameters);

	protected IDynamicItemHandle getDynamicItemHandle(String archiveEntryName)
	{
		String archiveSeparator = ARCHIVE_FILE_SEPARATOR;
		if (useOldArchiveSeparator)
		{
			archiveSeparator = OLD_ARCHIVE_FILE_SEPARATOR;
		}

		return MigrationUtil.INSTANCE.parseEntryString(archiveEntryName, archiveSeparator);
	}

	/**
	 * Perform import actions on any optionally deferred items.
	 */
	protected abstract void importDeferredItems(boolean preserveRootId, Map<String, String> importParameters);

	/**
	 * Does this item already exist in the repository? It was probably created while the repository was initialized.
	 *
	 * @param handle item handle to be checked for existence
	 * @return <b>true</b> if this item already exists in the repository, <b>false</b> otherwise.
	 */
	protected boolean isItemCreatedDuringDBInitialization(IDynamicItemHandle handle)
	{
		Collection<String> itemsCreatedDuringDBInitialization = getIdsOfItemsCreatedDuringDBInitialization();
		// Ids are compared by their UUID string value.
		return itemsCreatedDuringDBInitialization.contains(handle.getItemId().getUuidValue());
	}

	protected Collection<String> getIdsOfItemsCreatedDuringDBInitialization()
	{
		if (itemIdsCreatedDuringDBInit == null)
		{
			// The admin and guest contributors and their records count as created during
			// initialization. The list is built once per instance.
			Collection anItemIdsCreatedDuringDBInit = RepositoryInitalizerContext2.getItemsCreated();

			// add the admin and guest contributors and their records
			anItemIdsCreatedDuringDBInit.add(Contributor.ADMIN_UUID.getUuidValue());
			anItemIdsCreatedDuringDBInit.add(Contributor.GUEST_UUID.getUuidValue());
			anItemIdsCreatedDuringDBInit.add(ContributorRecord.ADMIN_UUID.getUuidValue());
			anItemIdsCreatedDuringDBInit.add(ContributorRecord.GUEST_UUID.getUuidValue());
			itemIdsCreatedDuringDBInit = Collections.unmodifiableCollection(anItemIdsCreatedDuringDBInit);
		}
		return itemIdsCreatedDuringDBInit;
	}

	protected void handleUnknownItem(XMLResource xmlResource, boolean isCurrent) throws TeamRepositoryException
	{
		// handle the unknown item found
		IDynamicItem dynamicItem = MigrationUtil.INSTANCE.findUnknownItem(xmlResource, isCurrent);
		getDispatcher().handleUnknownItem(dynamicItem, isCurrent);
	}


	/**
	 * Method used to perform cleanup activities once the old items have been imported.
	 *
	 * @param preserveRootId
	 */
	protected void performPostImport(boolean preserveRootId)
	{
		Collection<EPackage> allPackages = getService(IComponentService.class).getComponentPackages();
		// Per-package post-import hooks run in sorted order with delayed packages last. The global
		// hook follows, then change-event processing.
		EPackage[] sortedPackages = sortPackages(allPackages);
		for (EPackage ePackage : sortedPackages)
		{
			getDispatcher().postImport(ePackage, preserveRootId);
		}

		getDispatcher().postImport(preserveRootId);

		postProcessChangeEvents();
	}

	protected void postProcessChangeEvents() {
		// post process the change events
		try {
		    MigrationEventDispatcher.INSTANCE.fireBeginPostProcessChangeEvents();
		    getDispatcher().postProcessChangeEvents();
		} finally {
		    MigrationEventDispatcher.INSTANCE.fireEndPostProcessChangeEvents();
		}
	}

	protected void cleanupMigrationDataStore() throws TeamRepositoryException
	{
		try {
			MigrationEventDispatcher.INSTANCE.fireBeginDeletingMigrationDataStore();
			// drop the schema used for the migration data store
			databaseMaintenanceService.dropContributedSchema("BLACKBOARD");
		} finally {
		    MigrationEventDispatcher.INSTANCE.fireEndDeletingMigrationDataStore();
		}
	}

	protected IStatus verifyRepository() {
		try {
			return verificationService.verify(1);

		} catch (Exception e) {
			// An exception from verification becomes an ERROR status, which marks the import as
			// failed.
			return new Status(IStatus.ERROR, "com.ibm.team.repository.service", Messages.getServerString(ERROR_VERIFYING_REPOSITORY), e);
		}
	}

	protected void createIndices()  {
		MigrationEventDispatcher.INSTANCE.fireBeginRebuildIndices();
		try
		{
			// The blackboard schema is excluded; its indices come from
			// createIndicesForMigrationStore. Index failures only fire an event and the import
			// continues.
			databaseMaintenanceService.createAllIndicesExcept(new ISchema[] { internalMigrationDataStore.getBlackboardSchema()});
		}
		catch (Exception e) {
			MigrationEventDispatcher.INSTANCE.fireRebuildIndexError(e);
		} finally {
			MigrationEventDispatcher.INSTANCE.fireEndRebuildIndices();
		}
	}

	/**
	 * Orders all states of one auditable as a depth-first walk of the predecessor graph, starting
	 * from states whose predecessor is null, and returns their UUID string values. Only states
	 * reachable from such a root are returned. As a side effect, stateIdAuditableMap is filled
	 * with each state keyed by its state id string. Example: A (no predecessor), B and C
	 * (predecessor A, listed in that order) give the graph {null: [A], A: [C, B]}, so the result
	 * is A, C, B.
	 */
	protected List arrangeAuditableStates(List allStatesOfAuditable, Map stateIdAuditableMap)
	{
		// map each predecessor state id to its descendant state ids
		Map descGraph = new HashMap((int) (allStatesOfAuditable.size() / .75));
		Iterator i = allStatesOfAuditable.iterator();
		while(i.hasNext())
		{
			Auditable auditable = (Auditable)i.next();
			UUID predecessor = auditable.getPredecessor();
			List descendents = (List)descGraph.get(predecessor);
			if ( descendents == null ) {
				descendents = new LinkedList();
				descGraph.put( predecessor, descendents );
			}
			// Inserting at index 0 reverses the list order, so of two siblings the one listed
			// later is visited first.
			descendents.add( 0, auditable.getStateId() );
			stateIdAuditableMap.put(auditable.getStateId().getUuidValue(), auditable);
		}
		List arrangedAuditableStateIds = new ArrayList(allStatesOfAuditable.size());
		List current = (List)descGraph.get( null );
		if ( current == null )
			current = Collections.EMPTY_LIST;
		LinkedList todo = new LinkedList(current);
		while ( todo.size() != 0 ) {
			UUID id = (UUID)todo.removeFirst();
			arrangedAuditableStateIds.add(id.getUuidValue());
			List desc = (List)descGraph.get( id );
			// Descendants go to the front of the queue, so a state's whole subtree is emitted
			// before its next sibling.
			if ( desc != null )
				todo.addAll( 0, desc );
		}
		return arrangedAuditableStateIds;
	}

	/**
	 * Every entry body is read as gzip, matching how writeItemInTar writes items. The tar entry
	 * argument is not consulted in this class.
	 */
	protected InputStream getDataFromArchiveInputStream(InputStream inputStream, TarEntry tarEntry) throws IOException
	{
		return new GZIPInputStream(new BufferedInputStream(inputStream, 8192));
	}

	protected boolean isContributor(IItemType itemType) {
		// Matches the repository namespace literal and the model's own type name.
		if (itemType.getNamespaceURI().equals("com.ibm.team.repository")
				&& itemType.getName().equals(RepositoryPackage.eINSTANCE.getContributor().getName())) {
			return true;
		}
		return false;
	}

	protected boolean isServerVersionRecord(IItemType itemType) {
		if (itemType.getNamespaceURI().equals("com.ibm.team.repository")
				&& itemType.getName().equals(RepositoryPackage.eINSTANCE.getServerVersionRecord().getName())) {
			return true;
		}
		return false;
	}

	protected boolean isRepositoryRoot(IItemType itemType) {
		if (itemType.getNamespaceURI().equals("com.ibm.team.repository")
				&& itemType.getName().equals(RepositoryPackage.eINSTANCE.getRepositoryRoot().getName())) {
			return true;
		}
		return false;
	}

	protected void addArchiveEntry(OutputStream outputStream, String archiveName, InputStream inputStream) throws IOException
	{
		FileUtil.addTarEntry((TarOutputStream) outputStream, archiveName, inputStream);
	}

	protected void addArchiveEntry(OutputStream outputStream, String archiveName) throws IOException
	{
		FileUtil.addTarEntry((TarOutputStream) outputStream, archiveName);
	}

	protected TarEntry createArchiveEntry(TarOutputStream tarOutputStream, String fileName) throws IOException
	{
		// Size 0 is only a placeholder, since the entry is added through putNextEntryUnknownSize.
		return createArchiveEntry(tarOutputStream, 0L, fileName);
	}

	protected TarEntry createArchiveEntry(TarOutputStream tarOutputStream, long size, String fileName) throws IOException
	{
		// regular file entry with mode 0644; the size is not known until the entry is written
		TarEntry tarEntry = new TarEntry(fileName, 420, 0, 0, size, (System.currentTimeMillis() / 1000), (byte)48,"", "", "", 0, 0, 0, 0);
		tarOutputStream.putNextEntryUnknownSize(tarEntry);
		return tarEntry;
	}

	/**
	 * A subclass of GZIPOutputStream that does not actually close the underlying output stream when closed.
	 */
	protected static class NonClosingGzipOutputStream extends GZIPOutputStream {
		/**
		 * By default close() leaves the underlying stream open; setSkipClose(false) makes it close
		 * that stream too.
		 */
		private boolean skipClose = true;
		private boolean closed = false;

        public NonClosingGzipOutputStream(OutputStream out, int size) throws IOException
        {
            super(out, size);
        }

		public void setSkipClose(boolean skipClose) {
			this.skipClose = skipClose;
		}

		@Override
		public void close() throws IOException {
			if (!closed) {
				finish();
				// super.close() is skipped because it would also close the tar stream, so the
				// deflater is ended here.
				def.end();
				if (!skipClose) {
					out.close();
				}
				closed = true; // the deflater cannot be ended twice
			}
		}
	}

	protected boolean isOnline() {
		return getPhase().isOnline();
	}
	protected IMigrationPhase getPhase() {
		return getMigrationInfoService().getPhase();
	}
	protected IInternalMigrationInfoService getInternalMigrationInfoService() {
		return getService(IInternalMigrationInfoService.class);
	}

	protected IMigrationInfoService getMigrationInfoService() {
		return getService(IMigrationInfoService.class);
	}


}
