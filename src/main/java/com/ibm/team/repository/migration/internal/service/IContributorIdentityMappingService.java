/*
 * Records which primary contributor identity replaces a secondary one and looks up the replacement
 * by secondary id or by contributor handle; ContributorIdentityMappingService implements it.
 */
package com.ibm.team.repository.migration.internal.service;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IContributorIdentity;
import com.ibm.team.repository.common.UUID;

public interface IContributorIdentityMappingService {

    public void addIdentityReplacement(IContributorIdentity primaryIdentity, IContributorIdentity secondaryIdentity);

    public UUID getReplacementIdentityId(UUID secondaryIdentityId);

    public IContributorHandle getReplacementContributorHandle(IContributorHandle secondaryContributorHandle);

}
