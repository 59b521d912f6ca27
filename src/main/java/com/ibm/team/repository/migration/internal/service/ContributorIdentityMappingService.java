/*
 * Keeps an in-memory map from secondary contributor identity UUIDs to the primary identity UUIDs
 * that replace them. The map is created on first use and guarded by the instance lock. A later
 * addIdentityReplacement for the same secondary replaces the earlier primary. Lookups return null
 * for unmapped ids, and getReplacementContributorHandle wraps a found primary id in a new
 * contributor handle.
 */
package com.ibm.team.repository.migration.internal.service;

import com.ibm.team.foundation.documentation.annotation.ArchitecturalComment;
import com.ibm.team.foundation.documentation.annotation.Comment;
import com.ibm.team.foundation.documentation.annotation.ServiceDescription;
import com.ibm.team.foundation.documentation.annotation.ServiceMotivation;
import com.ibm.team.foundation.documentation.annotation.ServiceName;
import com.ibm.team.foundation.documentation.annotation.Visibility;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IContributorIdentity;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.AbstractService;

import java.util.HashMap;
import java.util.Map;

@ServiceName("Contributor Identity Mapping Service")
@Comment("This service is used by the migration services to" +
		"manage contributor identity in the repository.")
@ServiceDescription("Migration service for supporting contributor identity. " +
 "</br>This service is not intended for client library use. " +
 "</br>This class implements IContributorIdentityMappingService. The javadoc for that Interface contains the relevant method information. " +
 "</br>This class extends AbstractService. " +
 "</br>")
@ServiceMotivation(" To provide identity mapping.")
@ArchitecturalComment("")
@Visibility("public")
public class ContributorIdentityMappingService extends
		AbstractService implements IContributorIdentityMappingService {
	
	/**
	 * Null until the first call to getAllIdentityReplacements; keys are secondary identity ids and
	 * values are primary identity ids.
	 */
	private Map<UUID,UUID> identityReplacements = null; 
	
	protected Map<UUID,UUID> getAllIdentityReplacements() {
		// Creating the map under the instance lock makes concurrent first calls share one map
		// instead of each building its own.
		synchronized (this) {
			if (identityReplacements == null) { 
				identityReplacements = new HashMap<UUID,UUID>(50);
			}
			return identityReplacements;
		}
	}

    /* (non-Javadoc)
     * @see com.ibm.team.repository.migration.internal.service.IContributorIdentityMappingService#addIdentityReplacement(com.ibm.team.repository.common.IContributorIdentity, com.ibm.team.repository.common.IContributorIdentity)
     */
    public void addIdentityReplacement(IContributorIdentity primaryIdentity, IContributorIdentity secondaryIdentity) {
       	// Both identities are checked before the lock is taken, so a failed call leaves the map
       	// unchanged.
       	if (primaryIdentity == null) {
       		throw new IllegalArgumentException("Primary identity must not be null"); //$NON-NLS-1$
       	}
       	
    	if (secondaryIdentity == null) {
    		throw new IllegalArgumentException("Secondary identity must not be null"); //$NON-NLS-1$
    	}
    	
    	UUID secondaryIdentityId = secondaryIdentity.getId();
    	UUID primaryIdentityId = primaryIdentity.getId();

    	synchronized (this) {
    		// The last write wins: adding (P1, S) and then (P2, S) makes S resolve to P2. Mappings
    		// are one hop, so if P1 is itself mapped to P3, S still resolves to P1.
    		getAllIdentityReplacements().put(secondaryIdentityId, primaryIdentityId);    		
    	}
    	
    }

    /* (non-Javadoc)
     * @see com.ibm.team.repository.migration.internal.service.IContributorIdentityMappingService#getReplacementIdentityId(com.ibm.team.repository.common.UUID)
     */
    public UUID getReplacementIdentityId(UUID secondaryIdentityId) {
    	// HashMap would accept a null key, so null is rejected explicitly instead of being looked
    	// up.
    	if (secondaryIdentityId == null) {
    		throw new IllegalArgumentException("Secondary identity id must not be null"); //$NON-NLS-1$
    	}
    	
    	synchronized (this) {
        	// Java monitors are reentrant, so the nested synchronized in
        	// getAllIdentityReplacements does not block this thread.
        	return getAllIdentityReplacements().get(secondaryIdentityId);
    	}
    }
    
    /* (non-Javadoc)
     * @see com.ibm.team.repository.migration.internal.service.IContributorIdentityMappingService#getReplacementContributorHandle(com.ibm.team.repository.common.IContributorHandle)
     */
    public IContributorHandle getReplacementContributorHandle(IContributorHandle secondaryContributor) {
    	// A null handle fails here with a NullPointerException; a handle whose item id is null
    	// fails in getReplacementIdentityId with IllegalArgumentException.
    	UUID contributorIdentityId = secondaryContributor.getItemId();
    	UUID primaryIdentityId = null;
    	synchronized (this) {
    		primaryIdentityId = getReplacementIdentityId(contributorIdentityId);
    	}
    	if (primaryIdentityId != null) {
    		// Builds a fresh handle from the primary id with a null state id; no stored
    		// contributor is fetched.
    		return (IContributorHandle)IContributor.ITEM_TYPE.createItemHandle(primaryIdentityId, null);
    	} else {
    		// Null means the given contributor has no recorded replacement.
    		return null;
    	}
    }

}
