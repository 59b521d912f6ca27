/*
 * Migrates repository data between two releases. After tables are added, it adds a content-storage
 * index and runs four inherited numbered data steps before the superclass step. On save, a
 * ContributorRecord is dropped by returning null when any of its identities has an id created
 * during database initialization. All other items pass through unchanged.
 */
package com.ibm.team.repository.service.migration;

import com.ibm.team.repository.common.IContributorIdentity;
import com.ibm.team.repository.common.IContributorRecord;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.migration.blackboard.IUnknownProperties;
import com.ibm.team.repository.migration.internal.impl.AbstractRepositoryMigrationHandler;

import java.util.List;

import org.eclipse.core.runtime.IStatus;

public class RepositoryMigrationHandlerRC1RC2 extends AbstractRepositoryMigrationHandler {

    public IStatus postAddTables() throws TeamRepositoryException {
        addContentStorageDeltaParentTableIndex();

        doFixDefect122300();
        doFixDefect141489();
        doFixDefect141494();
        doFixDefect191577();

        return super.postAddTables();
    }

    public IItem preSave(IItem item, boolean isCurrent, IUnknownProperties unknownProperties) throws TeamRepositoryException {
        if (!isContributorRecord(item)) {
            return item;
        }
        return preSaveContributorRecord((IContributorRecord) item);
    }

    /**
     * Stops at the first identity whose id was created during DB initialization and returns null,
     * so one such identity among several drops the whole record. For example, with identities [A,
     * B] where only B qualifies, the result is null. An empty identity list returns the record
     * itself.
     */
    private IContributorRecord preSaveContributorRecord(IContributorRecord contributorRecordToSave) {
        List<IContributorIdentity> identities = contributorRecordToSave.getIdentities();
        for (IContributorIdentity identity : identities) {
            UUID identityId = identity.getId();
            boolean itemCreatedDuringDbInitialization = isItemCreatedDuringDBInitialization(identityId);
            if (itemCreatedDuringDbInitialization) {
                return null;
            }
        }
        return contributorRecordToSave;
    }
}
