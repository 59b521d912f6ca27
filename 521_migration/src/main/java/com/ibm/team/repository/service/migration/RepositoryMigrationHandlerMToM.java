/*
 * Adapts repository migration to hybrid-application data. When that mode is active, export,
 * pre-save and post-import decisions go to the service registered as
 * IHybridApplicationRepoMigrationHandler; otherwise the regular path applies. On a regular import,
 * preSave drops contributor records whose identities were created during database initialization.
 * On the same path, postImport rebuilds the queryable JPI mappings and, when the provider needs
 * URL hashes, writes and then indexes URL hashes across all component namespaces. postAddTables
 * adds the repo properties table before two inherited repair steps.
 */
package com.ibm.team.repository.service.migration;

import com.ibm.team.repository.common.IContributorIdentity;
import com.ibm.team.repository.common.IContributorRecord;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.migration.blackboard.IUnknownProperties;
import com.ibm.team.repository.migration.internal.impl.AbstractRepositoryMigrationHandler;
import com.ibm.team.repository.service.IComponentService;
import com.ibm.team.repository.service.internal.IRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryRunnable;
import com.ibm.team.repository.service.internal.IURLMappingMediator;
import com.ibm.team.repository.service.internal.MediatorDependencies;
import com.ibm.team.repository.service.internal.util.EMFPackageUtil;
import com.ibm.team.repository.service.jts.migration.IHybridApplicationRepoMigrationHandler;
import com.ibm.team.repository.service.mapping.IJPIMappingService;
import com.ibm.team.repository.service.mapping.internal.IInternalJPIMappingService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.ecore.EPackage;

public class RepositoryMigrationHandlerMToM extends AbstractRepositoryMigrationHandler {

    public RepositoryMigrationHandlerMToM() {
    }

    /**
     * Checks isHybridApplication, whereas preSave and postImport check
     * isHybridApplicationDataImportedIntoJTS, so export delegation can differ from import
     * delegation. When delegated, the hybrid handler's answer replaces the base decision entirely.
     */
    @Override
    public boolean shouldExportItemState(IItem itemState, boolean isCurrent) throws TeamRepositoryException {
    	// Special handling for Hybrid Applications
    	if (isHybridApplication()) {
    		IHybridApplicationRepoMigrationHandler handler = getService(IHybridApplicationRepoMigrationHandler.class);
    		return handler.shouldExportItem(itemState, isCurrent);
    		}
    	return super.shouldExportItemState(itemState, isCurrent);
    }

    @Override
    public boolean shouldImportItem(String itemType, String itemId) throws TeamRepositoryException {
        return super.shouldImportItem(itemType, itemId);
    }

    /**
     * Returns the item to persist, and may return null from the contributor-record path. Outside
     * hybrid import, only contributor records are examined and every other item comes back as is.
     * In hybrid import mode, the hybrid handler gets the item, the current flag, the unknown
     * properties and the migration parameters, and its result is used instead.
     */
    public IItem preSave(IItem item, boolean isCurrent, IUnknownProperties unknownProperties)
            throws TeamRepositoryException {
        if (!isHybridApplicationDataImportedIntoJTS()) {
            if (isContributorRecord(item)) { // account for any differences in contributor
                return preSaveContributorRecordForRegularImport((IContributorRecord)item);
            }
            return item;
        }

        // Leveraging Hybrid Applications to know how to preSave data
        IHybridApplicationRepoMigrationHandler handler = getHybridApplicationRepoMigrationHandler();
        return handler.preSave(item, isCurrent, unknownProperties, getMigrationParameters());
    }

    /**
     * Scans the record's identities and returns null as soon as one id is reported by
     * isItemCreatedDuringDBInitialization; otherwise it returns the same record object. For
     * example, with identities A and B where only B was created during initialization, the result
     * is null. With an empty identity list, the record itself is returned.
     */
    protected IContributorRecord preSaveContributorRecordForRegularImport(IContributorRecord contributorRecordToSave) {
        List<IContributorIdentity> identities = contributorRecordToSave.getIdentities();
        for (IContributorIdentity identity : identities) {
            UUID id = identity.getId();
            boolean isOldContrib = isItemCreatedDuringDBInitialization(id);
            if (isOldContrib) {
                return null;
            }
        }
        return contributorRecordToSave; // unchanged
    }

    /**
     * In hybrid import mode, only the hybrid handler's status is returned, and the base postImport
     * does not run. Otherwise, a failure in any mapping or URL step is turned into an ERROR status
     * under getNamespaceURI instead of being thrown, and the base postImport is skipped. The base
     * runs only when there are no mappings or every step succeeded.
     */
    @Override
    public IStatus postImport() throws TeamRepositoryException {
        if (isHybridApplicationDataImportedIntoJTS()) {
            IHybridApplicationRepoMigrationHandler handler = getHybridApplicationRepoMigrationHandler();
            return handler.postImport(getMigrationParameters());
        }

        // Rebuild the queryable JPI mappings from the imported state
        IJPIMappingService service = getJPIMappingService();
        if (service.hasMappings()) {
            try {
                IInternalJPIMappingService iservice = getIInternalJPIMappingService();
                iservice.removeAllQueryableMappings(); // clear any existing queryable mappings
                iservice.loadInitialQueryableURLMappings(); // recreate mappings based upon current state
            }
            catch (TeamRepositoryException e) {
                return new Status(IStatus.ERROR, getNamespaceURI(), e.getLocalizedMessage(), e);
            }
            // URL hashing runs only when the provider asks for it, and only after the queryable
            // mappings have been reloaded successfully.
            if (getProvider().needsUrlHashes()) {
                // The JPI mapping service is placed on the shared mediator dependencies for the
                // duration of the URL work. The finally block sets it back to null whether the
                // steps succeed, return an error status or throw.
                MediatorDependencies deps = getComponentMetadataProviderManagerService().getMediatorDependencies();
                deps.setJPIMappingService(service);
                try {
                    List<String> components = getAllComponents();
                    try {
                        // Hashes are written first and indexed afterwards; an update failure
                        // returns an error status before indexing starts.
                        updateURLsWithHashes(components);
                    }
                    catch (TeamRepositoryException e) {
                        return new Status(IStatus.ERROR, getNamespaceURI(), e.getLocalizedMessage(), e);
                    }
                    try {
                        indexItemURLsWithHashes(components);
                    }
                    catch (TeamRepositoryException e) {
                        return new Status(IStatus.ERROR, getNamespaceURI(), e.getLocalizedMessage(), e);
                    }
                }
                finally {
                    deps.setJPIMappingService(null);
                }
            }

        }
        IStatus s = super.postImport();
        return s;
    }

    @Override
    public void postProcessChangeEvents() {
        super.postProcessChangeEvents();
    }

    private IHybridApplicationRepoMigrationHandler getHybridApplicationRepoMigrationHandler() {
        return getService(IHybridApplicationRepoMigrationHandler.class);
    }

    /**
     * Adds the repo properties table first, then runs two inherited repair steps, then returns the
     * base status. An exception from any step propagates and skips the base call.
     */
    @Override
    public IStatus postAddTables() throws TeamRepositoryException {
        addRepoPropertiesTable();
        doFixDefect305892();
        doFixDefect262994();
        return super.postAddTables();
    }

    /**
     * Returns the namespace URIs of all registered component packages, in the order produced by
     * EMFPackageUtil's dependency sort, so the update and index steps receive components in that
     * order.
     */
    private List<String> getAllComponents() {
        IComponentService cmpms = getService(IComponentService.class);
        Collection<EPackage> ePackages = cmpms.getComponentPackages();
        EPackage[] sorted = EMFPackageUtil.INSTANCE.asDependencySortedArray(
            ePackages.toArray(new EPackage[ePackages.size()]),
            true);
        List<String> packageStrings = new ArrayList<String>(sorted.length);
        for (EPackage ePackage : sorted) {
            packageStrings.add(ePackage.getNsURI());
        }
        return packageStrings;
    }

    /**
     * Runs the indexing through runExclusive rather than a transaction, casting the mediator to
     * IURLMappingMediator. Failure surfaces only as a thrown exception, so the OK status is the
     * only status it returns.
     */
    private IStatus indexItemURLsWithHashes(final List<String> components) throws TeamRepositoryException {
        getInternalPrimitiveTransactionService().runExclusive(new IRepositoryRunnable<Object>() {
            public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                ((IURLMappingMediator)txMediator).indexItemURLColumnsWithHashes(components);
                return null;
            }
        });
        return createOKStatus();
    }

    /**
     * Runs the URL rewrite inside runInTransaction with false as its first argument. Like the
     * index step, it reports failure only by throwing and otherwise returns an OK status.
     */
    private IStatus updateURLsWithHashes(final List<String> components) throws TeamRepositoryException {
        getInternalPrimitiveTransactionService().runInTransaction(false, new IRepositoryRunnable<Object>() {
            public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                ((IURLMappingMediator)txMediator).updateURLsWithHashes(components);
                return null;
            }
        });
        return createOKStatus();
    }

    private IJPIMappingService getJPIMappingService() {
        return (IJPIMappingService)getService(IJPIMappingService.class);
    }

    private IInternalJPIMappingService getIInternalJPIMappingService() {
        return (IInternalJPIMappingService)getService(IInternalJPIMappingService.class);
    }

}
