/*
 * Starts the repository when the component is activated, then serves the basic item operations:
 * fetch, existence check, save and delete. Startup loads and caches the repository root, creating
 * it or completing its license state. It then compares each component package's model version with
 * the server version records stored in the database. A fresh database gets those records and runs
 * each component initializer in dependency order. Every public operation checks its arguments
 * first, then does its work inside a transaction through the internal transaction service and its
 * data mediator. The started flag and the cached root are static and guarded by two locks, and a
 * flush-on-write property decides whether saves and deletes go through the transaction's pending
 * changes or the mediator's direct calls.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.IManagedItem;
import com.ibm.team.repository.common.IManagedItemHandle;
import com.ibm.team.repository.common.IRepositoryRoot;
import com.ibm.team.repository.common.ISimpleItem;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.ComponentRegistry;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.common.model.AuditableHandle;
import com.ibm.team.repository.common.model.Contributor;
import com.ibm.team.repository.common.model.ContributorHandle;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.common.model.RepositoryFactory;
import com.ibm.team.repository.common.model.RepositoryRoot;
import com.ibm.team.repository.common.model.ServerVersionRecord;
import com.ibm.team.repository.common.model.SimpleItem;
import com.ibm.team.repository.common.model.SimpleItemHandle;
import com.ibm.team.repository.common.model.query.BaseServerVersionRecordQueryModel;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.IQuery;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.common.utils.ItemFetchUtils;
import com.ibm.team.repository.service.AbstractRepositoryComponentInitializer;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IComponentService;
import com.ibm.team.repository.service.IRepositoryInitializerContext;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.ITransactionService;
import com.ibm.team.repository.service.internal.nls.Messages;
import com.ibm.team.repository.service.internal.property.RepositoryServiceProperties;
import com.ibm.team.repository.service.internal.rdb.ItemsModifiedByTxnAndQueried;
import com.ibm.team.repository.service.internal.rdbmap.ItemTableMap;
import com.ibm.team.repository.service.internal.schemagen.IPersistentMappingService;
import com.ibm.team.repository.service.internal.util.EMFPackageUtil;
import com.ibm.team.repository.service.internal.util.ItemEmfUtils;
import com.ibm.team.repository.service.internal.verticalRegistry.BootstrapRegistry;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.Logger;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.sdo.EDataGraph;
import org.eclipse.emf.ecore.sdo.EDataObject;
import org.eclipse.emf.ecore.sdo.SDOFactory;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * Implements both the public and the internal item service interface. Because the started flag and
 * the root cache are static, every instance of this class shares them, so a second activated
 * instance finds the first one's started flag and skips startup.
 */
public class RepositoryItemService extends AbstractService implements IRepositoryItemService, IInternalRepositoryItemService {

    /**
     * Set true only after doStartup returns without throwing. isStarted reads it under
     * STARTUP_LOCK, but the save and delete paths read it directly to decide whether to check the
     * "JazzUsers" permission, so startup's own writes run without that check.
     */
    private static boolean started = false;
    /**
     * Non-null only while doStartup or updateServerVersionRecords is running.
     * internalGetAuthenticatedContributor returns it in place of the session contributor, and both
     * callers reset it to null in a finally block, even when startup fails.
     */
    private IContributorHandle startupAdminContributor = null;
    /**
     * Recomputed on every startup() call, even when startup has already run, as the negation of
     * the flush-on-write property. With that property at its default of true, this is false and
     * saves and deletes use the mediator's direct create, update and delete calls.
     */
    private boolean enableDeferredMode;

    /**
     * Guards the started flag and keeps startup and updateServerVersionRecords from running at the
     * same time.
     */
    private static Object STARTUP_LOCK = new Object();
    private static final Log logger = LogFactory.getLog(RepositoryItemService.class);
    /**
     * Compared with a difference of two Date.getTime() values, so it is in milliseconds.
     */
    protected static final long INITIALIZER_THRESHOLD = 500;
    /**
     * Shared zero-length result that fetchStates returns for an empty handle array, so no new
     * array is allocated per call.
     */
    private static final IAuditable[] EMPTY_AUDITABLE_ARRAY = new IAuditable[0];

    /**
     * Master copy of the root, loaded lazily by getRepositoryRoot, which only ever hands out
     * copies of it. It is set to null by deleteRepositoryRoot, uncacheRepositoryRoot and
     * deactivate, so the next getRepositoryRoot reads it again from the database.
     */
    private static RepositoryRoot root = null;
    private static Object REPO_ROOT_LOCK = new Object();

    public static boolean isStarted() {
        synchronized (STARTUP_LOCK) {
            boolean st = started;
            return st;
        }
    }

    /**
     * Runs the whole startup synchronously inside the component lifecycle hook, so a startup
     * failure reaches the caller of activate as a RuntimeException.
     */
    protected void activate() {
        startup();
    }

    /**
     * Clearing started lets the next activate run doStartup again, and clearing the cached root
     * makes that run reload it.
     */
    protected void deactivate() {
        synchronized (STARTUP_LOCK) {
            started = false;
        }
        root = null;
    }

    private IInternalTransactionService getInternalTransactionService() {
        return getService(IInternalTransactionService.class);
    }

    private ITransactionService getTransactionService() {
        return getService(ITransactionService.class);
    }

    /**
     * The property defaults to true, which keeps deferred mode off unless it is set to false.
     */
    private boolean isFlushOnWriteOn() {
        boolean state = RepositoryServiceProperties.INSTANCE.getBooleanProperty(
                "com.ibm.team.repository.service.internal.flushOnWrite", true);
        return state;
    }

    /**
     * The mode is taken before the started check, so a repeated call can still change it.
     * doStartup runs at most once per started=true period, because the flag is set only after
     * doStartup returns normally.
     */
    private void startup() {
        synchronized (STARTUP_LOCK) {
            boolean flushOnWrite = isFlushOnWriteOn();
            enableDeferredMode = !flushOnWrite;
            if (!started) {
                doStartup();
                started = true;
            }
        }
    }

    /**
     * The order of steps matters. The admin handle is set first, so the root and the server
     * version records written during startup are attributed to the admin contributor. The root is
     * settled before component versions are checked, and a fresh repository is seeded last.
     */
    private void doStartup() {

        boolean dbInited = false;

        try {
            // The handle carries no state id, only the admin item id, and is used as the modifier
            // for every write made during startup.
            this.startupAdminContributor = (IContributorHandle) IContributor.ITEM_TYPE.createItemHandle(
                    Contributor.ADMIN_UUID, null);

            // A stored root whose resetRequired flag is set counts as not initialized, so a new
            // root replaces it unless a migration is running.
            boolean repositoryRootInitialized = repositoryRootInitialized();

            // Create a new root item unless one is already initialized or a
            // migration is in progress
            if (!repositoryRootInitialized && !isMigrationInProgress()) {
                initializeRepositoryRoot();
            }
            else {
                // An existing root, or one kept during a migration, only has its license state
                // filled in when that state is unset.
                makeRootComplete();
            }

            // False only when none of the installed component packages matched a stored server
            // version record, which is how a fresh database is recognized.
            dbInited = validateInstalledComponents();

            // Initialize a fresh repository
            if (!dbInited) {
                // Writes a server version record for every component package and runs the
                // component initializers.
                initNewRepository();
            }

            // Notify the deferred/immediate mode
            if (logger.isDebugEnabled()) {
                String message = null;
                if (enableDeferredMode) {
                    message = Messages.getServerString("RepositoryItemService.DeferredModeEnabled");
                } else {
                    message = Messages.getServerString("RepositoryItemService.ImmediateModeEnabled");
                }
                logger.debug(message);
            }
        } catch (TeamRepositoryException e) {
            // Checked repository exceptions are logged and rethrown unchecked, so started stays
            // false and activation fails.
            handleExceptionAtStartup(e);
        } catch (RuntimeException e) {
            // The exception is logged and rethrown unchanged. started stays false, so a later
            // activate tries the whole startup again.
            logger.error(Messages.getServerString("RepositoryItemService.RuntimeExceptionDuringStartup"), e); //$NON-NLS-1$
            throw e;
        } finally {
            // Cleared even on failure, so later calls go back to the session's authenticated
            // contributor.
            this.startupAdminContributor = null;
        }
    }

    /**
     * When the stored root has no license state set, a successor state of the same root item is
     * built and saved. The old state is not deleted: updateRepoRoot with false only drops the
     * cache before saving.
     */
    private void makeRootComplete() throws TeamRepositoryException{
        RepositoryRoot root = (RepositoryRoot)getRepositoryRoot();
        if (!root.isSetLicenseState()){
            IRepositoryRoot newRoot = completeRootLicenseState(root);
            updateRepoRoot(newRoot, false);
        }
    }

    private boolean repositoryRootInitialized() throws TeamRepositoryException {
        IRepositoryRoot repoRoot = getRepositoryRoot();
        // Casts the returned copy to reach the resetRequired flag, which decides between creating
        // a new root and completing the existing one.
        return !((RepositoryRoot) repoRoot).isResetRequired();
    }

    private boolean isMigrationInProgress() {
        // Defaults to false, so a root needing reset is replaced unless this property is set.
        boolean migratingRepository = RepositoryServiceProperties.INSTANCE
                .getBooleanProperty("com.ibm.team.repository.service.internal.migratingRepository", false);
        return migratingRepository;
    }

    /**
     * With delete true, the old root item is removed in its own transaction before the new one is
     * saved. With false, only the cached copy is dropped. The new root then goes through
     * saveItemInTxn, which skips the permission check while started is false. The last call
     * reloads the cache, and its result is discarded.
     */
    private void updateRepoRoot(IRepositoryRoot newRoot, boolean delete) throws TeamRepositoryException {
        IRepositoryRoot repoRoot = getRepositoryRoot();
        if (delete) {
            deleteRepositoryRoot(repoRoot);
        } else {
            uncacheRepositoryRoot();
        }
        saveItemInTxn(newRoot);
        getRepositoryRoot();
    }

    /**
     * The current root is fetched, and so loaded into the cache, inside updateRepoRoot before it
     * is deleted and replaced by a brand-new root item.
     */
    private void initializeRepositoryRoot() throws TeamRepositoryException {
        IRepositoryRoot newRoot = createNewRepositoryRoot();
        updateRepoRoot(newRoot, true);
    }

    /**
     * During startup and server version record updates, this returns the admin handle, so every
     * save and delete made then is attributed to the admin contributor rather than to a session
     * user.
     */
    protected IContributorHandle internalGetAuthenticatedContributor() {
        if (this.startupAdminContributor == null)
            return super.getAuthenticatedContributor();
        else
            return this.startupAdminContributor;
    }

    protected void assertPermission(String roleName) throws PermissionDeniedException {
        IPermissionService permissionService = getService(IPermissionService.class);
        permissionService.assertPermission(roleName);
    }

    /**
     * The component count is taken before doValidateInstalledComponents removes each package that
     * has a matching record. Example: with 5 packages and 3 matched, 2 remain, each is logged as
     * not installed, and the result is true. If all 5 remain, nothing matched, so the database is
     * treated as fresh and false is returned. An empty map, including the case of no packages at
     * all, gives true. A version mismatch throws before any of this when the stop-on-mismatch
     * property allows it.
     */
    private boolean validateInstalledComponents() throws TeamRepositoryException {
        Map urisToPackages = getComponentPackages();
        int componentCount = urisToPackages.size();
        boolean samePackageVersions = doValidateInstalledComponents(urisToPackages);
        if (!samePackageVersions && dontStartServerOnVersionMismatchErrors()) {
            String message = Messages.getServerString("RepositoryItemService.ServerCannotStartComponentMistmatchError");
            throw new RuntimeException(message);
        }
        if (!urisToPackages.isEmpty()) {
            if (urisToPackages.size() == componentCount) {
                return false;
            }
            logErrorForUninstalledComponents(urisToPackages.keySet());
            return true;
        }
        return true;
    }

    private boolean dontStartServerOnVersionMismatchErrors() {
        // Compares the property with "true" using a case-sensitive equals. An absent property
        // counts as "true", and any other value, including "TRUE" or "false", lets the server
        // start despite mismatches.
        String dontStartServer = System.getProperty("com.ibm.team.repository.service.internal.dontStartServerOnVersionMismatchErrors", Boolean.TRUE.toString());
        return dontStartServer.equals(Boolean.TRUE.toString());
    }

    /**
     * Pages through every server version record, 10 handles at a time, and fetches each page
     * completely in its own transaction. The argument map is changed in place: every package that
     * has a record is removed, so afterwards it holds only packages without records.
     * checkServerVersionRecords runs on every page even after a mismatch, because the result is
     * combined after the call, so all mismatches are logged and all matched packages removed.
     */
    private boolean doValidateInstalledComponents(final Map urisToPackages) throws TeamRepositoryException {
        IQueryService queryService = getQueryService();
        IItemQuery allServerVersionRecordsQuery = createAllServerVersionRecordsQuery();

        IItemQueryPage itemQueryPage = queryService.queryItems(allServerVersionRecordsQuery, IQueryService.EMPTY_PARAMETERS, 10);
        boolean samePackageVersions = true;

        boolean hasMoreItems = true;
        while (hasMoreItems) {
            List serverVersionRecordHandles = itemQueryPage.getItemHandles();

            //If there are server version records to fetch
            if (serverVersionRecordHandles != null && serverVersionRecordHandles.size() > 0) {
                final IItemHandle[] itemHandles = (IItemHandle[]) serverVersionRecordHandles
                    .toArray(new IItemHandle[serverVersionRecordHandles.size()]);
                // Fetches the whole page in one transaction through the complete-item path, which
                // fetches by handle.
                IItem[] serverVersionRecords = (IItem[]) getInternalTransactionService().runInTransaction(true, new IRepositoryRunnable() {

                    public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                        return internalDoFetchItems(itemHandles, COMPLETE, txMediator);
                    }

                });
                boolean sameComponentVersionRecords = checkServerVersionRecords(urisToPackages, serverVersionRecords);
                samePackageVersions = samePackageVersions && sameComponentVersionRecords;
            }

            // The query token and next start position carry the paging. The loop ends on the first
            // page that reports no next page, even if it held no handles.
            hasMoreItems = itemQueryPage.hasNext();
            if (hasMoreItems) {
                itemQueryPage = (IItemQueryPage)queryService.fetchPage(itemQueryPage.getToken(),
                    itemQueryPage.getNextStartPosition(), 10);
            }

        }

        return samePackageVersions;
    }

    private List<String> getInstalledPackages() throws TeamRepositoryException {
        // Lists the package URIs whose schemas exist in the database. This is used only when
        // deciding which packages without records can be given records now.
        IPersistentMappingService mappingService = (IPersistentMappingService)getService(IPersistentMappingService.class);
        return mappingService.getInstalledPackages();
    }

    private IItemQuery createAllServerVersionRecordsQuery() {
        // A query over the root model of server version records with no condition, so it matches
        // every record.
        BaseServerVersionRecordQueryModel.ServerVersionRecordQueryModel serverVersionRecordQueryModel = BaseServerVersionRecordQueryModel.ServerVersionRecordQueryModel.ROOT;
        IItemQuery allServerVersionRecordsQuery = (IItemQuery) IItemQuery.FACTORY.newInstance(serverVersionRecordQueryModel);
        return allServerVersionRecordsQuery;
    }

    /**
     * Each record's vertical id is removed from the map. A record with no matching package, either
     * because the package is not installed or because an earlier record with the same id already
     * removed it, only logs a warning and does not change the result. A package whose loaded model
     * version differs from the stored version logs a detailed error and makes the result false.
     */
    private boolean checkServerVersionRecords(final Map urisToPackages, IItem[] serverVersionRecords) {
        ServerVersionRecord serverVersionRecord = null;
        boolean samePackageVersions = true;

        for (int i = 0; i < serverVersionRecords.length; i++) {
            serverVersionRecord = (ServerVersionRecord) serverVersionRecords[i];
            EPackage ePackage = (EPackage) urisToPackages.remove(serverVersionRecord.getVerticalId());
            Logger versionMismatchLogger = Logger.getLogger("ComponentVersionMismatch");
            if (ePackage == null) {
                versionMismatchLogger.warn(Messages.getServerString("RepositoryItemService.ComponentNotInstalledButInDB")
                        + serverVersionRecord.getVerticalId());
            } else {
                String loadedVersion = getModelVersion(ePackage);
                // A plain string equals on the two versions, so any difference in text, even in
                // formatting, counts as a mismatch.
                if (!loadedVersion.equals(serverVersionRecord.getVerticalVersion())) {
                    StringBuffer buffer = new StringBuffer();
                    buffer.append(Messages.getServerString("RepositoryItemService.ComponentVersionMismatch")); //$NON-NLS-1$
                    buffer.append("\n\t"); //$NON-NLS-1$
                    buffer.append(NLS
                            .bind(Messages.getServerString("_NoId.RepositoryItemService.PackageURI"), new Object[] { serverVersionRecord.getVerticalId() })); //$NON-NLS-1$
                    buffer.append("\n\t"); //$NON-NLS-1$
                    buffer
                            .append(NLS
                                    .bind(Messages
                                            .getServerString("_NoId.RepositoryItemService.InstalledComponentVersion"), new Object[] { loadedVersion })); //$NON-NLS-1$
                    buffer.append("\n\t"); //$NON-NLS-1$
                    buffer
                            .append(NLS.bind(Messages.getServerString("_NoId.RepositoryItemService.DBComponentVersion"), //$NON-NLS-1$
                                    new Object[] { serverVersionRecord.getVerticalVersion() }));
                    versionMismatchLogger.error(buffer.toString());
                    samePackageVersions = false;
                }
            }
        }
        return samePackageVersions;
    }

    /**
     * Logs the cause and rethrows it as a RuntimeException with the same message, which aborts
     * doStartup before started is set.
     */
    private void handleExceptionAtStartup(TeamRepositoryException e) {
        String message = Messages.getServerString("RepositoryItemService.ExceptionDuringStartup");
        logger.error(message, e); //$NON-NLS-1$
        throw new RuntimeException(message, e); //$NON-NLS-1$
    }

    private void initNewRepository() throws TeamRepositoryException {
        // Seeds records and initializers for every package the component service reports, not only
        // those without records.
        Collection componentPackages = getService(IComponentService.class).getComponentPackages();
        initNewRepository(componentPackages);
    }

    /**
     * All server version records are written in a single transaction first. The initializers then
     * run, each in its own transaction. If any record fails to save, no initializer runs. If an
     * initializer fails, the records and earlier initializers remain.
     */
    private void initNewRepository(final Collection componentPackages) throws TeamRepositoryException {

        getInternalTransactionService().runInTransaction(false, new IRepositoryRunnable() {

            public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                Iterator iter = componentPackages.iterator();
                EPackage aPackage = null;
                while (iter.hasNext()) {
                    aPackage = (EPackage) iter.next();
                    createServerVersionRecord(aPackage, txMediator);
                }
                return null;
            }

        });
        invokeInitializers(componentPackages);
    }

    /**
     * Holds REPO_ROOT_LOCK through both the delete transaction and the cache clear, so a
     * concurrent getRepositoryRoot cannot reload the old root in between. The delete is attributed
     * to startupAdminContributor, so it is meant for use while that field is set.
     */
    private void deleteRepositoryRoot(final IRepositoryRoot repoRoot) throws TeamRepositoryException {
        synchronized (REPO_ROOT_LOCK) {
            getInternalTransactionService().runInTransaction(false, new IRepositoryRunnable() {
                public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                    txMediator.deleteItemInTxn(repoRoot, startupAdminContributor);
                    return null;
                }
            });
            root = null;
        }
    }

    private void uncacheRepositoryRoot() {
        synchronized (REPO_ROOT_LOCK) {
            root = null;
        }
    }

    /**
     * Builds a complete root in memory with new item and state ids, the admin contributor as
     * modifier and the current time. resetRequired is false, so a later repositoryRootInitialized
     * check returns true. Nothing is saved here.
     */
    private IRepositoryRoot createNewRepositoryRoot() throws TeamRepositoryException {
        RepositoryRoot repoRoot = (RepositoryRoot) IRepositoryRoot.ITEM_TYPE.createItem();
        repoRoot.setName("Repo"); //$NON-NLS-1$
        repoRoot.setItemId(UUID.generate());
        repoRoot.setStateId(UUID.generate());
        repoRoot.setModifiedBy(this.startupAdminContributor);
        repoRoot.setModified(new Timestamp(System.currentTimeMillis()));
        repoRoot.setResetRequired(false);
        repoRoot.setLicenseState(null);
        return repoRoot;
    }

    /**
     * Keeps the old item id and name, takes a new state id, and records the old state id as the
     * working-copy predecessor, so the save stores it as the next state of the same root item. The
     * modifier, timestamp and reset flag are copied from the old state, not taken from the current
     * contributor or time.
     */
    private IRepositoryRoot completeRootLicenseState(RepositoryRoot oldRoot) throws TeamRepositoryException {
        RepositoryRoot repoRoot = (RepositoryRoot) IRepositoryRoot.ITEM_TYPE.createItem();
        repoRoot.setName(oldRoot.getName());
        repoRoot.setItemId(oldRoot.getItemId());
        repoRoot.setStateId(UUID.generate());
        repoRoot.setWorkingCopyPredecessor(oldRoot.getStateId());
        repoRoot.setModifiedBy(oldRoot.getModifiedBy());
        repoRoot.setModified(oldRoot.getModified());
        repoRoot.setResetRequired(oldRoot.isResetRequired());
        repoRoot.setLicenseState(null);
        return repoRoot;
    }
    

    /**
     * Sorts the packages by dependency, so a package's initializer runs after those of the
     * packages it depends on. The bootstrap registry is stopped in finally even if an initializer
     * throws. The first failure is wrapped in a RuntimeException naming that package's URI and
     * stops the remaining packages.
     */
    private void invokeInitializers(Collection componentPackages) {
        final EPackage[] pkgArray = (EPackage[]) componentPackages.toArray(new EPackage[componentPackages.size()]);
        EPackage[] sortedPkgs = EMFPackageUtil.INSTANCE.asDependencySortedArray(pkgArray, true);
        BootstrapRegistry registry = new BootstrapRegistry();
        registry.start();
        try {
            for (int i = 0; i < sortedPkgs.length; i++) {
                String packageUri = sortedPkgs[i].getNsURI();
                try {
                    String componentId = ComponentRegistry.INSTANCE.getComponentId(packageUri);
                    // The context is built for every package, but an initializer is invoked only
                    // when the registry returns one.
                    final RepositoryInitalizerContext2 ctx = new RepositoryInitalizerContext2(this, componentId);
                    final AbstractRepositoryComponentInitializer initializer = registry.getInitializer(sortedPkgs[i]);
                    if (initializer != null) {
                        invokeInitializer(sortedPkgs[i], initializer, ctx);
                    }
                } catch (final Exception e) {
                    String message = NLS.bind(Messages.getServerString("RepositoryItemService.ExceptionInitializingComponent"), //$NON-NLS-1$
                            new Object[] { packageUri });
                    throw new RuntimeException(message, e);
                }
            }
        } finally {
            registry.stop();
        }
    }

    /**
     * Each initializer runs in its own transaction, and only its initializeNewRepository call is
     * timed. Example: a run taking 620 ms exceeds 500 and logs a warning with both numbers and the
     * package URI. A run of exactly 500 ms does not.
     */
    @SuppressWarnings("boxing")
    private void invokeInitializer(final EPackage componentPackage, final AbstractRepositoryComponentInitializer initializer,
            final IRepositoryInitializerContext ctx
                    ) throws TeamRepositoryException {
        getInternalTransactionService().runInTransaction(false, new IRepositoryRunnable() {
            public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                long now = new Date().getTime();
                initializer.initializeNewRepository(ctx);
                long initializationTime = new Date().getTime() - now;
                if (initializationTime > INITIALIZER_THRESHOLD) {
                    String message = NLS.bind(Messages.getServerString("RepositoryItemService.InitializerExceededTimeThreshold"), //$NON-NLS-1$
                            new Object[] { initializationTime, INITIALIZER_THRESHOLD, componentPackage.getNsURI() });
                    logger.warn(message);
                }
                return null;
            }
        });
    }

    private IQueryService getQueryService() {
        return getService(IQueryService.class);
    }

    /**
     * Builds a new mutable map on every call, because the validation methods remove entries from
     * it. Packages are keyed by namespace URI, so a second package with the same URI replaces the
     * first.
     */
    private Map getComponentPackages() {
        Map urisToPackages = new HashMap();
        Collection componentPackages = getService(IComponentService.class).getComponentPackages();
        Iterator iterator = componentPackages.iterator();
        while (iterator.hasNext()) {
            EPackage ePackage = (EPackage) iterator.next();
            String packageNsUri = ePackage.getNsURI();
            urisToPackages.put(packageNsUri, ePackage);
        }
        return urisToPackages;
    }

    /**
     * Logs each URI on the dedicated component logger. Returns nothing and throws nothing, so
     * callers continue after reporting.
     */
    private void logErrorForUninstalledComponents(Collection<String> packageURIs) {
        Logger componentNotInstalledLogger = Logger.getLogger("ComponentNotInstalled");
        for (String packageURI : packageURIs) {
            String message = NLS
                    .bind("Component has not been installed in the database: {0}", new Object[] { packageURI }); //$NON-NLS-1$
            componentNotInstalledLogger.error(message);
        }
    }

    /**
     * Attributes the record to the startup admin contributor, so it is only called while that
     * field is set.
     */
    private void createServerVersionRecord(EPackage pkg, IRepositoryDataMediator txMediator) throws TeamRepositoryException {
        createServerVersionRecord(pkg, this.startupAdminContributor, txMediator);
    }

    /**
     * Creates a new record keyed by the package namespace URI and holding the component service's
     * model version for it. It is added to the transaction's pending saves with no content
     * service.
     */
    @SuppressWarnings("boxing")
    private void createServerVersionRecord(EPackage pkg, IContributorHandle ownerHandle, IRepositoryDataMediator txMediator)
            throws TeamRepositoryException {
        String verticalVersion = getModelVersion(pkg);
        ServerVersionRecord record = RepositoryFactory.eINSTANCE.createServerVersionRecord();
        record.initNew();
        record.setVerticalId(pkg.getNsURI());
        record.setVerticalVersion(verticalVersion);
        txMediator.saveItemInTxn(record, ownerHandle, null);
    }

    private String getModelVersion(EPackage pkg) {
        IComponentService componentService = getService(IComponentService.class);
        String version = componentService.getModelVersion(pkg);
        return version;
    }

    /**
     * Loads the root once, under REPO_ROOT_LOCK, and keeps the loaded object as the cache. Every
     * caller gets an EcoreUtil copy, so changes a caller makes never reach the cached root. If the
     * mediator returns no root, null is returned and the next call tries to load it again.
     */
    public IRepositoryRoot getRepositoryRoot() throws TeamRepositoryException {
        synchronized (REPO_ROOT_LOCK) {
            if (root == null) {
                root = (RepositoryRoot) getInternalTransactionService().runInTransaction(true, new IRepositoryRunnable() {
                    public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                        return txMediator.getRepositoryRoot(getComponentMetadataProviderManagerService(), getMappingService());
                    }
                });
            }
        }

        if (root == null)
            return null;
        else
            return (RepositoryRoot) EcoreUtil.copy(root);
    }

    private IComponentMetadataProviderManagerService getComponentMetadataProviderManagerService() {
        return (IComponentMetadataProviderManagerService) getService(IComponentMetadataProviderManagerService.class);
    }

    private IMappingService getMappingService() {
        return (IMappingService) getService(IMappingService.class);
    }

    /**
     * The checks run in a fixed order: null handle, then kind (only auditable or simple items),
     * then item id, then property names for the handle's type. Each failure throws
     * IllegalArgumentException before any transaction starts. The property list is then expanded
     * for state extensions, and a missing item surfaces as ItemNotFoundException from inside the
     * transaction.
     */
    public IItem fetchItem(final IItemHandle itemHandle, final String[] properties) throws TeamRepositoryException {

        if (itemHandle == null) {
            throw new IllegalArgumentException("Item Handle must not be null"); //$NON-NLS-1$
        }

        if (!itemHandle.isAuditable() && !itemHandle.isSimple()) {
            throw new IllegalArgumentException("fetchItem() must be used to fetch an Auditable or a Simple Item"); //$NON-NLS-1$
        }

        if (!isValidItemHandle(itemHandle)) {
            throw new IllegalArgumentException("Item id must not be null"); //$NON-NLS-1$
        }

        // COMPLETE is matched by reference in isValidPropertyNames. Another array with the same
        // contents is checked name by name against the type's valid fetch properties.
        if (!isValidPropertyNames(itemHandle.getItemType(), properties)) {
            throw new IllegalArgumentException("Invalid property name list"); //$NON-NLS-1$
        }

        final String[] expandedProperties = ItemUtil.expandPropertiesForStateExtensions(itemHandle.getItemType(), properties);
        Object finalResult = getInternalTransactionService().runInTransaction(true, new IRepositoryRunnable() {
            public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                Object result = doFetchItem((ItemHandle)itemHandle, expandedProperties, txMediator);
                return result;
            }
        });
        return (IItem) finalResult;

    }

    private Item doFetchItem(ItemHandle itemHandle, String[] properties, IRepositoryDataMediator txMediator)
            throws TeamRepositoryException {
        return internalDoFetchItem(itemHandle, properties, txMediator);
    }

    /**
     * The mediator returns null for an unknown item, which is turned into ItemNotFoundException so
     * callers never receive null.
     */
    private Item internalDoFetchItem(ItemHandle itemHandle, String[] properties, IRepositoryDataMediator txMediator)
            throws TeamRepositoryException {
        Item anItem = (Item) txMediator.fetchItem(itemHandle, properties);
        if (anItem == null) {
            throw new ItemNotFoundException(itemHandle);
        }
        return anItem;
    }

    /**
     * Null input throws and empty input returns an empty array. Null entries or missing ids throw,
     * and more than 2048 handles throws: 2048 is accepted, 2049 is not. Handles from different
     * table hierarchies are allowed only for COMPLETE fetches, and unmanaged handles are always
     * rejected. The common type used to expand properties is the shared type, or the base type of
     * the first handle's table.
     */
    public IItem[] fetchItems(final IItemHandle[] itemHandles, final String[] properties) throws TeamRepositoryException {

        if (itemHandles == null) {
            throw new IllegalArgumentException("Item Handles must not be null");
        }

        if (itemHandles.length == 0) {
            return new Item[0];
        }

        if (!isValidItemHandles(itemHandles)) {
            throw new IllegalArgumentException("Item ids  must not be null");
        }

        if (itemHandles.length > 2048) {
            String msg = "Item Handle array cannot exceed {0} elements.";
            throw new IllegalArgumentException(NLS.bind(msg, new Object[]{Integer.valueOf(2048)}));
        }

        if (isSameItemType(itemHandles)) {
            if (!isValidPropertyNames(itemHandles, properties)) {
                throw new IllegalArgumentException("Invalid property name list");
            }
        } else {
            // COMPLETE is compared by identity, so only the shared constant allows mixing
            // hierarchies. Any explicit property list requires every handle to share the first
            // handle's table.
            if (properties != COMPLETE) {
                throw new IllegalArgumentException("Item Handles must be of the same item type or in the same hierarchy");
            }
        }

        for (IItemHandle itemHandle : itemHandles) {
            if (itemHandle.isUnmanaged()) {
                throw new IllegalArgumentException("fetchItems must be used to retrieve Auditables or Simple Items");
            }
        }

        final String[] expandedProperties = ItemUtil.expandPropertiesForStateExtensions(getCommonItemType(itemHandles), properties);
        Object finalResult = getInternalTransactionService().runInTransaction(true, new IRepositoryRunnable() {

            public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                Object result = doFetchItems(itemHandles, expandedProperties, txMediator);
                return result;
            }

        });
        return (IItem[]) finalResult;
    }

    private IItem[] doFetchItems(IItemHandle[] itemHandles, String[] properties, IRepositoryDataMediator txMediator)
            throws TeamRepositoryException {
        return internalDoFetchItems(itemHandles, properties, txMediator);
    }

    /**
     * Collects the distinct item types. If all handles share one type, that type is returned.
     * Otherwise the base type of the table mapped for the first handle's type is returned.
     * Example: two subtypes stored in one table yield the item type of that table's item class. It
     * reads index 0, so callers reach it only with a non-empty array.
     */
    private IItemType getCommonItemType(IItemHandle[] itemHandles) {
        Set distinctTypes = new HashSet(3);
        IItemType firstType = itemHandles[0].getItemType();
        for (int i = 0; i < itemHandles.length; i++) {
            IItemHandle handle = itemHandles[i];
            distinctTypes.add(handle.getItemType());
        }
        if (distinctTypes.size() == 1) {
            return itemHandles[0].getItemType();
        } else {
            return baseType(firstType);
        }
    }

    /**
     * COMPLETE fetches go through the mediator by handle. Partial fetches take the common type and
     * pass only the item ids, so any state ids on the handles play no part in that path. A null
     * list from the mediator is passed on as null rather than as an empty array.
     */
    private IItem[] internalDoFetchItems(IItemHandle[] itemHandles, String[] properties, IRepositoryDataMediator txMediator)
            throws TeamRepositoryException {
        if (properties == COMPLETE) {
            List<IItemHandle> handleList = Arrays.asList(itemHandles);
            List<Item> items = txMediator.fetchItems(handleList);
            return (IItem[]) items.toArray(new IItem[items.size()]);
        }
        // Use the common item type of the handles, and pull the ids out into
        // a separate list to find the items by ID rather than handle.
        ItemType itemType = (ItemType) getCommonItemType(itemHandles);

        List itemIds = new ArrayList(itemHandles.length);

        for (int i = 0; i < itemHandles.length; i++) {
            IItemHandle itemHandle = itemHandles[i];
            itemIds.add(itemHandle.getItemId());
        }
        List items = txMediator.fetchItems(itemType, itemIds, properties);
        if (items == null) {
            return null;
        }
        return (IItem[]) items.toArray(new IItem[items.size()]);
    }

    /**
     * Unlike fetchItem, both the item id and the state id must be present, since a particular
     * state is fetched. Properties are checked and expanded against the handle's own type.
     */
    public IAuditable fetchState(final IAuditableHandle auditableHandle, final String[] properties) throws TeamRepositoryException {

        if (auditableHandle == null) {
            throw new IllegalArgumentException("Item Handle must not be null");
        }

        if (!isValidStateHandle(auditableHandle)) {
            throw new IllegalArgumentException("Item id and State id must not be null");
        }

        if (!isValidPropertyNames(auditableHandle.getItemType(), properties)) {
            throw new IllegalArgumentException("Invalid property name list");
        }

        final String[] expandedProperties = ItemUtil.expandPropertiesForStateExtensions(auditableHandle.getItemType(), properties);
        Object finalResult = getInternalTransactionService().runInTransaction(true, new IRepositoryRunnable() {
            public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                Object result = doFetchAuditableState((AuditableHandle)auditableHandle, expandedProperties, txMediator);
                return result;
            }
        });
        return (IAuditable) finalResult;

    }

    private IAuditable doFetchAuditableState(AuditableHandle auditableHandle, String[] properties,
            IRepositoryDataMediator txMediator) throws TeamRepositoryException {
        // The mediator's null result for an unknown state becomes ItemNotFoundException.
        IAuditable anAuditableState = (IAuditable) txMediator.fetchState(auditableHandle, properties);
        if (anAuditableState == null) {
            throw new ItemNotFoundException(auditableHandle);
        }
        return anAuditableState;
    }

    /**
     * Needs only the item id. The handle's state id is not checked, because all recorded states of
     * the item are returned as handles.
     */
    public IAuditableHandle[] fetchAllStates(final IAuditableHandle auditableHandle) throws TeamRepositoryException {

        if (auditableHandle == null) {
            throw new IllegalArgumentException("Auditable Handle must not be null");
        }

        if (!isValidItemHandle(auditableHandle)) {
            throw new IllegalArgumentException("Item Id must not be null");
        }

        Object finalResult = getInternalTransactionService().runInTransaction(true, new IRepositoryRunnable() {

            public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                Object result = doFetchAllAuditableStates((AuditableHandle)auditableHandle, txMediator);
                return result;
            }


        });
        return (IAuditableHandle[]) finalResult;
    }

    /**
     * A null or empty history is reported as ItemNotFoundException, so a normal return always
     * holds at least one handle.
     */
    private IAuditableHandle[] doFetchAllAuditableStates(AuditableHandle auditableHandle, IRepositoryDataMediator txMediator)
            throws TeamRepositoryException {
        IItemHandle[] historiedItems = txMediator.fetchAllStates(auditableHandle);
        if ((historiedItems == null) || (historiedItems.length == 0)) {
            throw new ItemNotFoundException(auditableHandle);
        }
        return convertToAuditableArray(historiedItems);
    }

    /**
     * Copies element by element because the array's runtime type is IItemHandle[], which cannot be
     * cast to IAuditableHandle[] as a whole. Each element is cast on its own.
     */
    private IAuditableHandle[] convertToAuditableArray(IItemHandle[] historiedItems) {
        IAuditableHandle[] auditables = new IAuditableHandle[historiedItems.length];
        for (int i = 0; i < historiedItems.length; i++) {
            auditables[i] = (IAuditableHandle)historiedItems[i];
        }
        return auditables;
    }

    /**
     * Null input throws and empty input returns the shared empty array. The size limit of 2048 is
     * checked before the per-handle ids. Unlike fetchItems, handles from different table
     * hierarchies are rejected even for COMPLETE fetches.
     */
    public IAuditable[] fetchStates(final IAuditableHandle[] auditableHandles, final String[] properties)
            throws TeamRepositoryException {

        if (auditableHandles == null) {
            throw new IllegalArgumentException("Item State Handles must not be null");
        }

        if (auditableHandles.length == 0)
            return EMPTY_AUDITABLE_ARRAY;

        if (auditableHandles.length > 2048) {
            String msg = "Auditable State Handle array cannot exceed {0} elements.";
            throw new IllegalArgumentException(NLS.bind(msg, new Object[]{Integer.valueOf(2048)}));
        }

        if (!isValidStateHandles(auditableHandles)) {
            throw new IllegalArgumentException("Item ID and State ID must not be null");
        }

        if (!isSameItemType(auditableHandles)) {
            throw new IllegalArgumentException("Item Handles must be of the same item type or in the same hierarchy");
        }

        if (!isValidPropertyNames(auditableHandles, properties)) {
            throw new IllegalArgumentException("Invalid property name list");
        }

        // Uses the common type across the handles, so mixed subtypes of one table are expanded
        // against their base type.
        final String[] expandedProperties = ItemUtil
                .expandPropertiesForStateExtensions(getCommonItemType(auditableHandles), properties);
        Object finalResult = getInternalTransactionService().runInTransaction(true, new IRepositoryRunnable() {
            public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                Object result = doFetchStates(auditableHandles, expandedProperties, txMediator);
                return result;
            }
        });
        return (IAuditable[]) finalResult;
    }

    /**
     * Two types count as one hierarchy when the mapping service stores them in the same table.
     * Their class relationship does not matter.
     */
    private boolean sameHierarchy(IItemHandle firstHandle, IItemHandle secondHandle) {
        return getMappingService().sharesTable(firstHandle.getItemType(), secondHandle.getItemType());
    }

    private EClass baseClass(IItemType itemType) {
        // The item class of the table mapped for the type is the base class of all types stored in
        // that table.
        ItemTableMap tblMap = getMappingService().getTableMapFor(itemType);
        return tblMap.getItemClass();

    }

    /**
     * Looks up the registered item type by the base EClass's name and its package's namespace URI.
     */
    private IItemType baseType(IItemType itemType) {
        EClass baseClass = baseClass(itemType);
        return IItemType.IRegistry.INSTANCE.getItemType(baseClass.getName(), baseClass.getEPackage()
                .getNsURI());
    }

    /**
     * Each handle is compared only with the first. A null or empty array counts as one hierarchy.
     */
    private boolean isSameItemType(IItemHandle[] itemStateHandles) {
        if (itemStateHandles == null || itemStateHandles.length == 0) {
            return true;
        }

        IItemHandle first = itemStateHandles[0];
        IItemHandle next = null;
        for (int i = 1; i < itemStateHandles.length; i++) {
            next = itemStateHandles[i];
            if (!sameHierarchy(first, next)) {
                return false;
            }
        }
        return true;

    }

    /**
     * The mediator receives the handles as a fixed-size list view of the array. A null result is
     * passed on as null.
     */
    private IAuditable[] doFetchStates(IAuditableHandle[] auditableHandles, String[] properties, IRepositoryDataMediator txMediator)
            throws TeamRepositoryException {
        List<IAuditableHandle> handles = Arrays.asList(auditableHandles);
        List<Item> itemStates = txMediator.fetchStates(handles, properties);

        if (itemStates == null) {
            return null;
        }
        return (IAuditable[])itemStates.toArray(new IAuditable[itemStates.size()]);
    }

    /**
     * @deprecated Don't use this method; handles of SimpleItems are not
     *             supported.
     */
    @Deprecated
    public IItem[] fetchStates2(final IItemHandle[] itemStateHandles, final String[] properties)
            throws TeamRepositoryException {

        // Unlike fetchStates, each handle is checked one by one, with the offending handle in the
        // message, and simple items are refused.
        if (itemStateHandles == null) {
            throw new IllegalArgumentException("Item State Handles must not be null");
        }

        if (itemStateHandles.length == 0)
            return new IItem[0];

        if (itemStateHandles.length > 2048) {
            String msg = "Item State Handles array cannot exceed {0} elements.";
            throw new IllegalArgumentException(NLS.bind(msg, new Object[]{Integer.valueOf(2048)}));
        }

        for (int i = 0; i < itemStateHandles.length; i++) {
            IItemHandle handle = itemStateHandles[i];
            if (handle == null) {
                throw new IllegalArgumentException("Item State Handle must not be null");
            }
            if (handle.getItemId() == null) {
                throw new IllegalArgumentException("Item ID not be null: " + handle.toString());
            }
            if (handle.getStateId() == null) {
                throw new IllegalArgumentException("State ID not be null: " + handle.toString());
            }
            if (handle.isSimple()) {
                throw new IllegalArgumentException("SimpleItems not supported: " + handle.toString());
            }

        }

        // The properties go to the mediator as given: they are neither validated nor expanded for
        // state extensions.
        final List<IItemHandle> handlesList = java.util.Arrays.asList(itemStateHandles);
        IRepositoryRunnable<List<Item>> block = new IRepositoryRunnable<List<Item>>() {
            public List<Item> run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                List<Item> itemStates = txMediator.fetchStates(handlesList, properties);
                return itemStates;
            }
        };
        IInternalTransactionService svc = getInternalTransactionService();
        List<Item> itemsList = svc.runInTransaction(true, block);

        // A null result becomes an empty array here, whereas fetchStates passes null on.
        if (itemsList == null) {
            return new IItem[0];
        }

        IItem[] results = new IItem[itemsList.size()];
        results = itemsList.toArray(results);
        return results;
    }

    /**
     * Checks null, then the item id, then the kind, before a transaction starts. The permission
     * check and the choice between deferred and direct delete happen inside doDeleteItem.
     */
    public void deleteItem(final IItemHandle itemHandle) throws TeamRepositoryException {
        if(itemHandle == null) {
            throw new IllegalArgumentException("Item to be deleted must not be null");
        }

        if(!isValidItemHandle(itemHandle)) {
            throw new IllegalArgumentException("Item ID must not be null");
        }

        if (!itemHandle.isAuditable() && !itemHandle.isSimple()) {
            throw new IllegalArgumentException("DeleteItem() must be used on an Auditable or a Simple Item");
        }

        getInternalTransactionService().runInTransaction(false, new IRepositoryRunnable() {
            public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                doDeleteItem(itemHandle, txMediator);
                return null;
            }
        });

    }

    /**
     * The "JazzUsers" permission is checked on every call, with no started check. In deferred mode
     * the delete joins the transaction's pending changes. Otherwise it goes straight to the
     * mediator's typed delete, chosen by whether the handle is auditable.
     */
    private void doDeleteItem(IItemHandle itemHandle, IRepositoryDataMediator txMediator)
            throws TeamRepositoryException {
        assertPermission("JazzUsers");

        ContributorHandle authenticatedContributorHandle = (ContributorHandle) internalGetAuthenticatedContributor();

        if (enableDeferredMode) {
            txMediator.deleteItemInTxn(itemHandle, authenticatedContributorHandle);
        } else {

            if (itemHandle.isAuditable()) {
                    txMediator.delete((AuditableHandle) itemHandle, authenticatedContributorHandle);
            } else {
                    txMediator.delete((SimpleItemHandle) itemHandle, authenticatedContributorHandle);
            }
        }
    }

    /**
     * The runnable returns the handle as a non-null marker when the item exists and null
     * otherwise, and that marker is turned into the boolean result.
     */
    public boolean itemExists(final IItemHandle itemHandle) throws TeamRepositoryException {

        if (itemHandle == null)
            throw new IllegalArgumentException("Item Handle must not be null");

        if (!isValidItemHandle(itemHandle))
            throw new IllegalArgumentException("Item ID must not be null");

        Object result = getInternalTransactionService().runInTransaction(false, new IRepositoryRunnable() {

            public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                if (txMediator.itemExists(itemHandle)) {
                    return itemHandle;
                }
                return null;
            }
        });

        if (result == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * The contributor is captured before the transaction starts. The mediator returns the new
     * state id, and the result is a new handle built from the working copy's type and item id with
     * that id. The working copy itself is not changed.
     */
    public IItemHandle saveItemInTxn(final IItem workingCopy) throws TeamRepositoryException {
        if (workingCopy == null)
            throw new IllegalArgumentException("Item must not be null");

        if (!isValidItemHandle(workingCopy))
            throw new IllegalArgumentException("Item id must not be null");

        if (!workingCopy.isWorkingCopy())
            throw new IllegalArgumentException("Item to be saved must be a working copy");

        final IContributorHandle authenticatedContributorHandle = internalGetAuthenticatedContributor();

        Object result = getInternalTransactionService().runInTransaction(false, new IRepositoryRunnable() {

            public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                return doSaveItemInTxn(workingCopy, authenticatedContributorHandle, txMediator);
            }

        });
        UUID stateId = (UUID) result;
        return (IItemHandle) workingCopy.getItemType().createItemHandle(workingCopy.getItemId(), stateId);
    }

    /**
     * The "JazzUsers" permission is checked only after startup completes, so startup saves of the
     * root and the version records are not blocked by it.
     */
    private UUID doSaveItemInTxn(IItem item, IContributorHandle authenticatedContributorHandle, IRepositoryDataMediator txMediator)
            throws TeamRepositoryException {
        if (started) {
            assertPermission("JazzUsers");
        }
        return txMediator.saveItemInTxn(item, authenticatedContributorHandle, getContentService());
    }

    /**
     * Needs only a non-null item id. Unlike deleteItem, it does not restrict the handle's kind,
     * and its permission check depends on the started flag.
     */
    public void deleteItemInTxn(final IItemHandle itemHandle) throws TeamRepositoryException {
        if (itemHandle == null) {
            throw new IllegalArgumentException("Handle must not be null");
        }

        if (!isValidItemHandle(itemHandle)) {
            throw new IllegalArgumentException("Item id must not be null");
        }

        final IContributorHandle authenticatedContributorHandle = internalGetAuthenticatedContributor();

        getInternalTransactionService().runInTransaction(false, new IRepositoryRunnable() {
            public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                doDeleteItemInTxn(itemHandle, authenticatedContributorHandle, txMediator);
                return null;
            }
        });

    }

    /**
     * Skips the permission check before startup completes, like the in-transaction save.
     */
    private void doDeleteItemInTxn(IItemHandle itemHandle, IContributorHandle authContributorHandle,
            IRepositoryDataMediator txMediator) throws TeamRepositoryException {
        if (started) {
            assertPermission("JazzUsers");
        }
        txMediator.deleteItemInTxn(itemHandle, authContributorHandle);
    }

    /**
     * The current transaction is validated first, then the permission is checked only once
     * started, and then the handles of states saved so far in this transaction are read.
     */
    public List<IItemHandle> statesSavedInTxn() throws TeamRepositoryException {
        getTransactionService().checkValidTransaction(4);

        if (started) {
            assertPermission("JazzUsers");
        }

        IRepositoryRunnable block = new IRepositoryRunnable() {
            public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                List<IItemHandle> result = txMediator.statesSavedInTxn();
                return result;
            }


        };
        Object finalResult = getInternalTransactionService().runInTransaction(false, block);
        return (List<IItemHandle>) finalResult;
    }

    /**
     * The caller's two lists receive the results, which are added to them rather than replacing
     * them. A null filter accepts every change. An item type filter accepts instances of that type
     * or its subtypes. A query filter is delegated to ItemsModifiedByTxnAndQueried. Any other
     * filter throws before the transaction runs. Deletes are reported as handles without a state
     * id, and saved states only when they are the latest state.
     */
    public void itemsModifiedInTxn(Object filter, final List<IItemHandle> itemsSaved, final List<IItemHandle> itemsDeleted)
            throws TeamRepositoryException {
        if (started) {
            assertPermission("JazzUsers");
        }

        final IRepositoryDataMediator.PendingChangesVisitor visitor;
        if (filter == null) {
            // handle all item states
            visitor = new IRepositoryDataMediator.PendingChangesVisitor() {

                public void acceptDelete(IItemHandle handle) {
                    IItemType type = handle.getItemType();
                    // Rebuilds the handle with a null state id, so deletes are reported per item
                    // rather than per state.
                    IItemHandle h2 = type.createItemHandle(handle.getItemId(), null);
                    itemsDeleted.add(h2);
                }

                public void acceptState(IItem state, boolean isLatest) {
                    // Skips states later replaced in the same transaction, so each saved item is
                    // reported once, by its latest state.
                    if (!isLatest)
                        return;
                    final IItemHandle handle = state.getItemHandle();
                    itemsSaved.add(handle);
                }

            };
        } else if (filter instanceof IItemType) {
            // handle all item states specified, or subclasses of
            // specified handles
            final IItemType typeFilter = (IItemType) filter;
            visitor = new IRepositoryDataMediator.PendingChangesVisitor() {

                public void acceptDelete(IItemHandle handle) {
                    if (!ItemUtil.isInstanceOf(typeFilter, handle))
                        return;

                    IItemType type = handle.getItemType();
                    IItemHandle h2 = type.createItemHandle(handle.getItemId(), null);

                    itemsDeleted.add(h2);
                }

                public void acceptState(IItem state, boolean isLatest) {
                    if (!isLatest)
                        return;
                    if (!ItemUtil.isInstanceOf(typeFilter, state))
                        return;

                    final IItemHandle handle = state.getItemHandle();
                    itemsSaved.add(handle);
                }

            };
        } else if (filter instanceof IQuery) {
            visitor = new ItemsModifiedByTxnAndQueried((IQuery) filter, itemsSaved, itemsDeleted);
        } else {
            throw new IllegalArgumentException("filter must be an IItemType or an IQuery, or null");
        }

        IRepositoryRunnable block = new IRepositoryRunnable() {

            public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                txMediator.visitPendingChanges(visitor);
                return null;
            }

        };
        getInternalTransactionService().runInTransaction(true, block);
    }

    /**
     * Checks the transaction, then requires both the item id and the state id. The mediator
     * decides whether the item has moved past that state and aborts the transaction if so.
     */
    public void abortTxnIfModified(final IManagedItemHandle requiredItemState) throws TeamRepositoryException {
        getTransactionService().checkValidTransaction(4);

        if (requiredItemState == null)
            throw new IllegalArgumentException("Handle must not be null");

        if (!isValidStateHandle(requiredItemState))
            throw new IllegalArgumentException("itemId and stateId must not be null");

        IRepositoryRunnable block = new IRepositoryRunnable() {

            public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                txMediator.abortTxnIfModified(requiredItemState);
                return null;
            }
        };
        getInternalTransactionService().runInTransaction(false, block);
    }

    /**
     * Checks null, then the item id, then that it is a working copy, then its kind. A new item
     * must also be complete, while an existing item may be partial, because the save combines it
     * with its stored state.
     */
    public IManagedItem saveItem(final IManagedItem itemWorkingCopy) throws TeamRepositoryException {
        if (itemWorkingCopy == null) {
            throw new IllegalArgumentException("Item must not be null");
        }

        if (!isValidItemHandle(itemWorkingCopy)) {
            throw new IllegalArgumentException("Item id must not be null");
        }

        if (!itemWorkingCopy.isWorkingCopy()) {
            throw new IllegalArgumentException("Item to be saved must be a working copy");
        }

        if (!itemWorkingCopy.isSimple() && !itemWorkingCopy.isAuditable()) {
            throw new IllegalArgumentException("saveItem() must be used on an Auditable or a Simple Item");
        }

        if (itemWorkingCopy.isNewItem() && !itemWorkingCopy.isComplete()) {
            throw new IllegalArgumentException("New item to be saved must be complete");
        }

        IManagedItem finalResult = getInternalTransactionService().runInTransaction(false, new IRepositoryRunnable<IManagedItem>() {

            public IManagedItem run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                return doSaveItem(itemWorkingCopy, txMediator);
            }
        });
        return finalResult;

    }

    /**
     * In deferred mode the save is only recorded in the transaction, and the saved state is
     * fetched back with the properties ItemFetchUtils picks for the working copy. In direct mode
     * the caller's working copy is updated to describe the saved state, then made immutable and
     * protected before it is returned.
     */
    private IManagedItem doSaveItem(IItem workingCopy, IRepositoryDataMediator txMediator)
            throws TeamRepositoryException {
        if (enableDeferredMode) {
            IContributorHandle authenticatedContributorHandle = internalGetAuthenticatedContributor();
            UUID stateId = doSaveItemInTxn(workingCopy, authenticatedContributorHandle, txMediator);
            IItemType type = workingCopy.getItemType();
            IItemHandle handle = type.createItemHandle(workingCopy.getItemId(), stateId);
            String[] propertiesToFetch = ItemFetchUtils.getFetchItemProperties(workingCopy);
            Item item = txMediator.fetchItem((ItemHandle) handle, propertiesToFetch);
            return (IManagedItem) item;
        } else {
            IItem item = null;
            if (workingCopy.isAuditable()) {
                    item = doSaveAuditable((Auditable) workingCopy, txMediator);
            } else {
                    item = doSaveSimpleItem((SimpleItem) workingCopy, txMediator);
            }
            if (item != null) {
                item.makeImmutable();
                item.protect();
            }

            return (IManagedItem) item;
        }
    }

    /**
     * Save a new Auditable or a new state of an Auditable.
     * 
     * @param auditableWorkingCopy
     *            The Auditable working copy to be saved; it is updated to
     *            describe the saved state
     * @param txMediator
     *            The mediator of the current transaction
     * 
     * @throws PermissionDeniedException
     *             if the authenticated contributor lacks the "JazzUsers" role
     * @throws TeamRepositoryException
     * @return The passed in Auditable, no longer a working copy, with the
     *         state id, modifier and modification date of the saved state
     */

    private Auditable doSaveAuditable(Auditable auditableWorkingCopy, IRepositoryDataMediator txMediator)
            throws TeamRepositoryException {
        if (started) {
            assertPermission("JazzUsers");
        }

        // Assigns ids to the helper objects, using whether the item is new, before the working
        // copy is cloned, so the clone and the stored state share them.
        ItemEmfUtils.setIdOfAllHelpers(auditableWorkingCopy, auditableWorkingCopy.isNewItem());

        // Keep a copy of the partial state, so that the caller's working copy
        // can be fixed up afterwards (see fixAuditableHistory())
        final Auditable workingCopyPartialClone = cloneAuditable(auditableWorkingCopy);
        ContributorHandle authenticatedContributorHandle = (ContributorHandle) internalGetAuthenticatedContributor();

        // Recording is off, so a partial working copy is just laid over a copy of its complete
        // base state.
        Auditable fullItem = (Auditable) convertItemToFullState(workingCopyPartialClone, txMediator, false);

        // The successor gets a new state id, the current contributor and the current time. It
        // takes its predecessors from the working-copy predecessors of the partial clone rather
        // than from the merged full state.
        final Auditable newState = (Auditable) createAuditableSuccessor(fullItem, workingCopyPartialClone,
                    authenticatedContributorHandle);

        // Only process the depth zero helper references
        ItemEmfUtils.INSTANCE.dissolveAndBundleReferencesDepthZero((EDataObject) newState, null);

            // A new item has no earlier state, so its predecessor is cleared before it is created.
            // In both cases the working copy's content is saved before the item itself.
            if (auditableWorkingCopy.isNewItem()) {
                newState.setPredecessor(null);
                getContentService().saveAllContent(auditableWorkingCopy, txMediator);
                txMediator.createAuditable(newState);
            } else {
                getContentService().saveAllContent(auditableWorkingCopy, txMediator);
                txMediator.saveAuditable(newState);
            }

        // The caller's working copy is updated only after the write succeeds, so a failed save
        // leaves it unchanged.
        fixAuditableHistory(auditableWorkingCopy, newState);
        return auditableWorkingCopy;
    }

    /**
     * The working-copy predecessors and flag are set explicitly on the EcoreUtil copy, so the
     * clone carries them whether or not the generic copy includes them.
     */
    private Auditable cloneAuditable(Auditable auditable) {
        Auditable clonedAuditable = (Auditable) EcoreUtil.copy(auditable);
        clonedAuditable.setWorkingCopyMergePredecessor(auditable.getWorkingCopyMergePredecessor());
        clonedAuditable.setWorkingCopyPredecessor(auditable.getWorkingCopyPredecessor());
        clonedAuditable.setWorkingCopy(auditable.isWorkingCopy());
        return clonedAuditable;
    }

    /**
     * Turns the working copy into a description of the saved state. Example: a working copy whose
     * workingCopyPredecessor is S1, saved as S2, ends with predecessor S1, stateId S2, no
     * working-copy predecessors and the working-copy flag off.
     */
    private void fixAuditableHistory(Auditable auditableWorkingCopy, Auditable newState) {
        auditableWorkingCopy.setWorkingCopy(false);
        auditableWorkingCopy.setModifiedBy(newState.getModifiedBy());
        auditableWorkingCopy.setModified(newState.getModified());
        // Transfer unusual (merges, copies...) prior predecessors to regular
        // predecessors
        auditableWorkingCopy.setPredecessor(auditableWorkingCopy.getWorkingCopyPredecessor());
        auditableWorkingCopy.setMergePredecessor(auditableWorkingCopy.getWorkingCopyMergePredecessor());

        auditableWorkingCopy.setWorkingCopyPredecessor(null);
        auditableWorkingCopy.setWorkingCopyMergePredecessor(null);

        auditableWorkingCopy.setStateId(newState.getStateId());
    }

    /**
     * A complete item is returned as is, not copied. Otherwise the base is the state named by the
     * working-copy predecessor for an auditable working copy, and the item itself in every other
     * case. The base is fetched complete through the public fetch methods, which open their own
     * transactions, so the mediator argument is not used. Every persistent feature set on the
     * partial state then overwrites the base copy. With recording on, changes are logged on a
     * local data graph rooted at the copy, but every caller here passes false.
     */
    private Item convertItemToFullState(Item partialState, IRepositoryDataMediator txMediator, boolean recordChanges) throws TeamRepositoryException {
        if (partialState.isComplete()) {
            return partialState;
        }

        ItemHandle baseState = null;
        if (partialState instanceof Auditable) {
            if (((Auditable) partialState).isWorkingCopy()) {
                    baseState = ItemUtil.createItemHandle((ItemType) partialState.getItemType(), partialState.getItemId(),
                            ((Auditable) partialState).getWorkingCopyPredecessor());
            } else {
                baseState = partialState;
            }
        } else {
            baseState = partialState;
        }
        Item fullBaseState = null;
        if (baseState.isAuditable())
            fullBaseState = (Item)fetchState((IAuditableHandle) baseState, COMPLETE);
        else
            fullBaseState = (Item)fetchItem(baseState, COMPLETE);

        // Both are copied, so neither the fetched base nor the caller's partial object is changed
        // by the merge below.
        EObject fullBaseStateEObject = EcoreUtil.copy(fullBaseState);
        EObject partialStateEObject = EcoreUtil.copy(partialState);

        // Take the predecessor from the partial state
        if (fullBaseState.isSimple()) {
            ((SimpleItem) fullBaseStateEObject).setPredecessor(((SimpleItem) partialState).getPredecessor());
        }

        if (recordChanges) {
            EDataGraph dg = SDOFactory.eINSTANCE.createEDataGraph();
            dg.setERootObject(fullBaseStateEObject);
            dg.getChangeSummary().beginLogging();
        }

        // Unset features keep the base state's values. Features that are not persistent for the
        // base class are skipped even when set.
        Iterator iter = partialStateEObject.eClass().getEAllStructuralFeatures().iterator();
        while (iter.hasNext()) {
            EStructuralFeature feature = (EStructuralFeature) iter.next();
            if (ItemUtil.isPersistent(fullBaseStateEObject.eClass(), feature)
                    && partialStateEObject.eIsSet(feature)) {
                fullBaseStateEObject.eSet(feature, partialStateEObject.eGet(feature));
            }
        }

        return (Item) fullBaseStateEObject;
    }

    /**
     * The generic successor copy is marked as no longer a working copy, and the working-copy
     * predecessors become its regular predecessors.
     */
    private Auditable createAuditableSuccessor(Auditable fullWorkingCopy, Auditable passedInWorkingCopy,
            ContributorHandle contributorHandle) {
        Auditable successorState = (Auditable) createItemSuccessor(fullWorkingCopy, contributorHandle);
        successorState.setWorkingCopy(false);

        // Preserve any unusual type of predecessor
        successorState.setPredecessor(passedInWorkingCopy.getWorkingCopyPredecessor());
        successorState.setMergePredecessor(passedInWorkingCopy.getWorkingCopyMergePredecessor());
        return successorState;
    }

    /**
     * Only the state id, modifier and timestamp differ from the copied item, and the item id is
     * kept, so the result is a new state of the same item.
     */
    private Item createItemSuccessor(Item aItem, ContributorHandle contributorHandle) {
        Item successorState = (Item) EcoreUtil.copy(aItem);
        successorState.setStateId(UUID.generate());
        successorState.setModifiedBy(contributorHandle);
        successorState.setModified(new Timestamp(System.currentTimeMillis()));
        return successorState;
    }

    /**
     * Works on a clone, so the caller's object is changed only by the final history update. An
     * initial state is created, anything else is updated, and the caller's item, now describing
     * the saved state, is returned.
     */
    private SimpleItem doSaveSimpleItem(ISimpleItem item, IRepositoryDataMediator txMediator) throws TeamRepositoryException {

        if (started) {
            assertPermission("JazzUsers");
        }

        ItemEmfUtils.setIdOfAllHelpers((Item)item, item.isNewItem());

        // Clone the item, as we are going to make changes to it that should not
        // affect the caller's partial state.

        SimpleItem itemData = cloneSimpleItem((SimpleItem) item);

        SimpleItem result = null;

        if (itemData.isInitialState()) {
            result = doCreateSimpleItem(itemData, txMediator);
        } else {
            result = doUpdateSimpleItem(itemData, txMediator);
        }

        fixSimpleItemHistory((SimpleItem) item, result);
        return (SimpleItem) item;
    }

    /**
     * Sets the predecessor and working-copy flag explicitly on the EcoreUtil copy, as
     * cloneAuditable does for auditables.
     */
    private SimpleItem cloneSimpleItem(SimpleItem simpleItem) {
        SimpleItem clonedSimpleItem = (SimpleItem) EcoreUtil.copy(simpleItem);
        clonedSimpleItem.setPredecessor(simpleItem.getPredecessor());
        clonedSimpleItem.setWorkingCopy(simpleItem.isWorkingCopy());
        return clonedSimpleItem;
    }

    /**
     * Changes the clone it is given: new state id, current contributor and time. Depth-zero
     * references are dissolved, and the content is saved before the item is created.
     */
    private SimpleItem doCreateSimpleItem(final SimpleItem simpleItem, IRepositoryDataMediator txMediator) throws TeamRepositoryException {

        ContributorHandle contributorHandle = (ContributorHandle) internalGetAuthenticatedContributor();

        simpleItem.setModified(new Timestamp(System.currentTimeMillis()));
        simpleItem.setModifiedBy(contributorHandle);
        simpleItem.setStateId(UUID.generate());
        ItemEmfUtils.INSTANCE.dissolveAndBundleReferencesDepthZero((EDataObject) simpleItem, null);

        getContentService().saveAllContent(simpleItem, txMediator);
        txMediator.createSimpleItem(simpleItem);

        return simpleItem;
    }

    /**
     * The full state gets a new state id, the current contributor and the current time. The
     * content is saved from the partial state passed in, and the mediator's returned object, not
     * the locally built state, is what the caller receives.
     */
    private SimpleItem doUpdateSimpleItem(final SimpleItem simpleItem, IRepositoryDataMediator txMediator)
            throws TeamRepositoryException {
        ContributorHandle authenticatedContributorHandle = (ContributorHandle) internalGetAuthenticatedContributor();
        SimpleItem newState = (SimpleItem) convertItemToFullState(simpleItem, txMediator, false);
        newState.setModified(new Timestamp(System.currentTimeMillis()));
        newState.setModifiedBy(authenticatedContributorHandle);
        newState.setStateId(UUID.generate());

        ItemEmfUtils.INSTANCE.dissolveAndBundleReferencesDepthZero((EDataObject) newState, null);
        getContentService().saveAllContent(simpleItem, txMediator);

        newState = txMediator.updateSimpleItem(newState);

        return newState;
    }

    private IInternalContentService getContentService() {
        return getService(IInternalContentService.class);
    }

    /**
     * Unlike the auditable case, the predecessor is left as it was, and only the modifier, time,
     * state id and working-copy flag are updated.
     */
    private void fixSimpleItemHistory(SimpleItem simpleItemWorkingCopy, SimpleItem newState) {
        simpleItemWorkingCopy.setModifiedBy(newState.getModifiedBy());
        simpleItemWorkingCopy.setModified(newState.getModified());
        simpleItemWorkingCopy.setWorkingCopy(false);
        simpleItemWorkingCopy.setStateId(newState.getStateId());
    }

    private boolean isValidItemHandle(IItemHandle itemHandle) {
        if (itemHandle == null || itemHandle.getItemId() == null) {
            return false;
        }
        return true;
    }

    /**
     * Any null entry or missing item id fails the whole array. An empty array passes.
     */
    private boolean isValidItemHandles(IItemHandle[] itemHandles) {
        for (int i = 0; i < itemHandles.length; i++) {
            IItemHandle itemHandle = itemHandles[i];
            if (itemHandle == null || itemHandle.getItemId() == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Needs both ids, because the callers address one particular state.
     */
    private boolean isValidStateHandle(IItemHandle handle) {
        if (handle == null || handle.getItemId() == null || handle.getStateId() == null) {
            return false;
        }
        return true;
    }

    private boolean isValidStateHandles(IAuditableHandle[] auditableHandles) {
        for (int i = 0; i < auditableHandles.length; i++) {
            IAuditableHandle auditableHandle = auditableHandles[i];
            if (auditableHandle == null || auditableHandle.getItemId() == null || auditableHandle.getStateId() == null) {
                return false;
            }
        }
        return true;

    }

    /**
     * For a list other than COMPLETE, the names are checked against the common type of the
     * handles, which may be the base type of their table.
     */
    private boolean isValidPropertyNames(IItemHandle[] handles, String[] properties) {
        if (properties == COMPLETE)
            return true;
        IItemType commonType = getCommonItemType(handles);
        return isValidPropertyNames(commonType, properties);
    }

    /**
     * Every name must appear in the type's valid fetch property list, so one unknown name fails
     * the whole list. An empty array passes.
     */
    private boolean isValidPropertyNames(IItemType itemType, String[] properties) {
        if (properties == COMPLETE)
            return true;

        List validPropertyNames = ItemUtil.getValidFetchPropertyNames((ItemType) itemType);
        for (int i = 0; i < properties.length; i++) {
            if (!validPropertyNames.contains(properties[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Repeats the startup version check without logging or throwing, in pages of 30. It collects
     * one message per mismatched package URI and returns those messages in no set order.
     * Components with no record, and records with no component, produce nothing. An empty array
     * means every stored version matches.
     */
    public String[] validatePackages() throws TeamRepositoryException {
        Map urisToPackages = getComponentPackages();
        IQueryService queryService = getQueryService();
        IItemQuery allServerVersionRecordsQuery = createAllServerVersionRecordsQuery();
        IItemQueryPage itemQueryPage = queryService.queryItems(allServerVersionRecordsQuery, IQueryService.EMPTY_PARAMETERS, 30);

        Map<String, String> allErrors = new HashMap<String, String>(5);

        boolean hasMoreItems = true;
        while (hasMoreItems) {
            List serverVersionRecordHandles = itemQueryPage.getItemHandles();
            if (serverVersionRecordHandles != null && serverVersionRecordHandles.size() > 0) {
                final IItemHandle[] itemHandles = (IItemHandle[]) serverVersionRecordHandles
                        .toArray(new IItemHandle[serverVersionRecordHandles.size()]);

                IItem[] serverVersionRecords = (IItem[]) getInternalTransactionService().runInTransaction(true, new IRepositoryRunnable() {
                    public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                        return internalDoFetchItems(itemHandles, COMPLETE, txMediator);
                    }
                });

                Map<String, String> versionMismatchErrors = compareDatabaseAndServerVersions(urisToPackages, serverVersionRecords);
                allErrors.putAll(versionMismatchErrors);
            }

            hasMoreItems = itemQueryPage.hasNext();
            if (hasMoreItems) {
                itemQueryPage = (IItemQueryPage)queryService.fetchPage(itemQueryPage.getToken(),
                        itemQueryPage.getNextStartPosition(), 30);
            }

        }

        return (allErrors.values()).toArray(new String[allErrors.values().size()]);

    }

    /**
     * Removes matched packages from the map, like checkServerVersionRecords, but records only
     * mismatches, keyed by package URI, so later records for the same URI are ignored once it has
     * been removed.
     */
    private Map<String, String> compareDatabaseAndServerVersions(final Map urisToPackages, IItem[] serverVersionRecords) {
        Map<String, String> errors = new HashMap<String, String>(5);
        ServerVersionRecord serverVersionRecord = null;
        for (int i = 0; i < serverVersionRecords.length; i++) {
            serverVersionRecord = (ServerVersionRecord) serverVersionRecords[i];
            EPackage ePackage = (EPackage) urisToPackages.remove(serverVersionRecord.getVerticalId());
            if (ePackage != null) {
                String loadedVersion = getModelVersion(ePackage);
                if (!loadedVersion.equals(serverVersionRecord.getVerticalVersion())) {
                    StringBuffer buffer = new StringBuffer();
                    String pattern = Messages.getServerString("RepositoryItemService.ComponentVersionMismatchInfo");
                    String message = NLS.bind(pattern, new Object[] { serverVersionRecord.getVerticalId(), loadedVersion,
                            serverVersionRecord.getVerticalVersion() });
                    buffer.append(message);
                    errors.put(ePackage.getNsURI(), buffer.toString());
                }
            }
        }
        return errors;

    }

    /**
     * Runs under STARTUP_LOCK with the admin contributor in place, as startup does, and resets
     * that contributor in finally. New records and initializers are added only when no stored
     * version disagrees, and only for packages that had no record.
     */
    public void updateServerVersionRecords() throws TeamRepositoryException {
        synchronized (STARTUP_LOCK) {
            this.startupAdminContributor = (IContributorHandle) IContributor.ITEM_TYPE.createItemHandle(
                    Contributor.ADMIN_UUID, null);
            try {
                Map urisToPackages = getComponentPackages();
                boolean samePackageVersions = doValidateInstalledComponents(urisToPackages);
                if (samePackageVersions) {
                    doUpdateServerVersionRecordsAndInitializeComponents(urisToPackages);
                }
            } finally {
                this.startupAdminContributor = null;
            }
        }
    }

    /**
     * The map has already lost every package that has a record. The rest are split by whether
     * their schema exists in the database. Example: remaining {A, B} with only A's schema
     * installed gives A a record and its initializer, and logs B as not installed.
     */
    private void doUpdateServerVersionRecordsAndInitializeComponents(Map<String, EPackage> urisToPackages)
            throws TeamRepositoryException {

        // Packages whose schemas are installed in the database
        List<String> installedPackages = getInstalledPackages();

        // Collect packages that are installed in db and don't have server
        // version records
        final List<EPackage> packagesToInstall = new ArrayList<EPackage>(5);
        List<String> schemasNotPresentInDatabase = new ArrayList<String>(5);
        Set<String> packagesWithNoServerVersionRecords = urisToPackages.keySet();

        for (String packageURI : packagesWithNoServerVersionRecords) {
            if (installedPackages.contains(packageURI)) {
                EPackage packageToInstall = urisToPackages.get(packageURI);
                packagesToInstall.add(packageToInstall);
            } else {
                schemasNotPresentInDatabase.add(packageURI);
            }
        }

        // Skipped when the list is empty, so no empty transaction or registry start happens.
        if (packagesToInstall.size() != 0) {
            initNewRepository(packagesToInstall);
        }
        if (schemasNotPresentInDatabase.size() == 0)
            return;

        logErrorForUninstalledComponents(schemasNotPresentInDatabase);
    }

}
