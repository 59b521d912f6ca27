package com.ibm.team.enterprise.promotion.common;

import com.ibm.team.repository.common.transport.ITeamRestService;

/**
 * 
 * Interface
 * IPackagePromotionRestService is the internal REST service for package promotion.
 *
 */
public interface IPackagePromotionRestService extends ITeamRestService {
}
