/*
 * Keeps a map from secondary contributor identity ids to the primary identity id that replaces
 * each of them, and answers lookups by id or by contributor handle. Every read and write of the
 * map runs under this instance's monitor, and the map is created lazily on first use.
 */
package com.ibm.team.repository.migration.internal.service;

import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IContributorIdentity;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.AbstractService;

import java.util.HashMap;
import java.util.Map;

public class ContributorIdentityMappingService extends AbstractService implements IContributorIdentityMappingService {

    /**
     * Keyed by secondary identity id, with the primary id as the value. It stays null until
     * getAllIdentityReplacements first runs.
     */
    private Map<UUID, UUID> identityReplacements = null;

    /**
     * Returns the live map, not a copy, so changes made through it are unguarded unless the caller
     * also synchronises on this service.
     */
    protected Map<UUID, UUID> getAllIdentityReplacements() {
        synchronized (this) {
            if (this.identityReplacements == null) {
                this.identityReplacements = new HashMap<UUID, UUID>(50);
            }
            return identityReplacements;
        }
    }

    @Override
    public void addIdentityReplacement(IContributorIdentity primaryIdentity, IContributorIdentity secondaryIdentity) {
        if (primaryIdentity == null) {
            throw new IllegalArgumentException("Primary identity must not be null");
        }
        if (secondaryIdentity == null) {
            throw new IllegalArgumentException("Secondary identity must not be null");
        }
        UUID secondaryIdentityId = secondaryIdentity.getId();
        UUID primaryIdentityId = primaryIdentity.getId();
        synchronized (this) {
            // A second call with the same secondary identity overwrites the earlier primary, so
            // the last mapping wins.
            getAllIdentityReplacements().put(secondaryIdentityId, primaryIdentityId);
        }
    }

    @Override
    public UUID getReplacementIdentityId(UUID secondaryIdentityId) {
        if (secondaryIdentityId == null) {
            throw new IllegalArgumentException("Secondary identity id must not be null");
        }
        synchronized (this) {
            return getAllIdentityReplacements().get(secondaryIdentityId);
        }
    }

    @Override
    public IContributorHandle getReplacementContributorHandle(IContributorHandle secondaryContributor) {
        // The handle must be non-null and have a non-null item id, because
        // getReplacementIdentityId rejects a null id.
        UUID contributorIdentityId = secondaryContributor.getItemId();
        UUID primaryIdentityId = null;
        synchronized (this) {
            primaryIdentityId = getReplacementIdentityId(contributorIdentityId);
        }
        if (primaryIdentityId != null) {
            // Builds a fresh handle for the primary id with a null state id. The input handle is
            // left unchanged.
            return (IContributorHandle) IContributor.ITEM_TYPE.createItemHandle(primaryIdentityId, null);
        }
        return null;
    }

}
