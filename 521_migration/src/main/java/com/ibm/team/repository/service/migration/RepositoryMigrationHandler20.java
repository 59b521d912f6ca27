/*
 * Adjusts repository migration for two modes, chosen on each call by isApplicationDataImport. In
 * data-import mode, preImport, preSave, preDeferredSave and postImport look up the
 * IAppDataImportRepoMigrationHandler20 service each time and return its result. Otherwise they
 * fall back to the inherited behaviour or to local steps. In both modes, saving a Contributor
 * turns it into a ContributorRecord first. postAddTables runs a chain of inherited table and data
 * steps, plus the local license-key deletion, before returning the superclass result.
 */
package com.ibm.team.repository.service.migration;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.Contributor;
import com.ibm.team.repository.common.model.ContributorRecord;
import com.ibm.team.repository.common.model.query.BaseLicenseKeyQueryModel;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.migration.blackboard.IUnknownProperties;
import com.ibm.team.repository.migration.internal.impl.AbstractRepositoryMigrationHandler;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.jts.migration.IAppDataImportRepoMigrationHandler20;

import org.eclipse.core.runtime.IStatus;

public class RepositoryMigrationHandler20 extends AbstractRepositoryMigrationHandler {

    /**
     * In data-import mode the superclass preImport is skipped entirely, and the service's status
     * is returned unchanged.
     */
    public IStatus preImport() {
        if (!isApplicationDataImport()) {
            return super.preImport();
        }
        IAppDataImportRepoMigrationHandler20 appDataImportRepoMigrationHandler20 =
                (IAppDataImportRepoMigrationHandler20) getService(IAppDataImportRepoMigrationHandler20.class);
        return appDataImportRepoMigrationHandler20.preImport();
    }

    public IItem preSave(IItem item, boolean isCurrent, IUnknownProperties unknownProperties) throws TeamRepositoryException {
        // A null item short-circuits to null before the import mode is checked or any service is
        // looked up.
        if (null == item) {
            return null;
        }
        if (!isApplicationDataImport()) {
            // Outside data-import mode, only Contributor items change: they become
            // ContributorRecord items, with isCurrent passed to the conversion. Every other item
            // is returned as given.
            if (isContributor(item)) {
                return convertToContributorRecord((Contributor) item, isCurrent);
            }
            return item;
        }
        IAppDataImportRepoMigrationHandler20 appDataImportRepoMigrationHandler20 =
                (IAppDataImportRepoMigrationHandler20) getService(IAppDataImportRepoMigrationHandler20.class);
        if (isContributor(item)) {
            // The conversion comes before the service call, so the service receives the
            // ContributorRecord, never the original Contributor, together with the migration
            // parameters.
            ContributorRecord rec = convertToContributorRecord((Contributor) item, isCurrent);
            return appDataImportRepoMigrationHandler20.preSave(rec, isCurrent, unknownProperties, getMigrationParameters());
        }
        return appDataImportRepoMigrationHandler20.preSave(item, isCurrent, unknownProperties, getMigrationParameters());
    }

    public IStatus postImport() throws TeamRepositoryException {
        // These three steps run in both modes, before the branch, so they happen even when the
        // service later supplies the returned status.
        unescapeOAuthConsumerNames();
        addDeletedItemTableIndex();
        addContentStorageDeltaParentTableIndex();
        if (isApplicationDataImport()) {
            IAppDataImportRepoMigrationHandler20 appDataImportRepoMigrationHandler20 = (IAppDataImportRepoMigrationHandler20) getService(IAppDataImportRepoMigrationHandler20.class);
            // Returning here means data-import mode never deletes persisted license keys and never
            // reaches createOKStatus; the service decides the status.
            return appDataImportRepoMigrationHandler20.postImport(getMigrationParameters());
        } else {
            deletePersistedLicenseKeys();
        }
        return createOKStatus();
    }

    /**
     * Intentionally empty: no change events are post-processed for this migration step.
     */
    public void postProcessChangeEvents() {
    }

    public IStatus postAddTables() throws TeamRepositoryException {
        // Runs its steps in sequence; if any of them throws TeamRepositoryException, the later
        // steps and super.postAddTables are not run.
        addRepoPropertiesTable();
        addDeletedItemTableIndex();
        addContentStorageDeltaParentTableIndex();
        doFixDefect141494();
        doContributorToContributorRecordRefactoring();
        deletePersistedLicenseKeys();
        unescapeOAuthConsumerNames();
        return super.postAddTables();
    }

    /**
     * Queries all items of the license-key model root with no parameters and deletes each handle
     * through the repository item service as it is read. An empty result deletes nothing.
     */
    private void deletePersistedLicenseKeys() throws TeamRepositoryException {
        IServerQueryService queryService = (IServerQueryService) getService(IServerQueryService.class);
        BaseLicenseKeyQueryModel.LicenseKeyQueryModel model = BaseLicenseKeyQueryModel.LicenseKeyQueryModel.ROOT;
        IItemQuery query = IItemQuery.FACTORY.newInstance(model);

        IItemQueryResult queryItems = queryService.queryItems(query, IServerQueryService.EMPTY_PARAMETERS);
        try {
            while (queryItems.hasNext()) {
                IItemHandle keyHandle = queryItems.nextHandle();
                getRepositoryItemService().deleteItem(keyHandle);
            }
        } finally {
            // Closing in finally releases the query result even when a deleteItem call throws
            // partway through.
            queryItems.close();
        }

    }

    public IItem preDeferredSave(IItem item, boolean isCurrent, IUnknownProperties unknownProperties, boolean preserveRootId) throws TeamRepositoryException {
        // Same dispatch as preImport: the superclass handles normal migration, while data-import
        // mode goes to the service with all four arguments, including preserveRootId.
        if (!isApplicationDataImport()) {
            return super.preDeferredSave(item, isCurrent, unknownProperties, preserveRootId);
        }
        IAppDataImportRepoMigrationHandler20 appDataImportRepoMigrationHandler20 = (IAppDataImportRepoMigrationHandler20) getService(IAppDataImportRepoMigrationHandler20.class);
        return appDataImportRepoMigrationHandler20.preDeferredSave(item, isCurrent, unknownProperties, preserveRootId);
    }

}
