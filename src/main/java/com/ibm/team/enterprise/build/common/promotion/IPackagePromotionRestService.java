package com.ibm.team.enterprise.build.common.promotion;

import com.ibm.team.repository.common.transport.ITeamRestService;

/**
 * Declares nothing beyond ITeamRestService; it exposes no public REST methods of its own.
 */
public interface IPackagePromotionRestService extends ITeamRestService {
    
    // No public REST methods to expose.
    
}
