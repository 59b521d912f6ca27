package com.ibm.team.enterprise.promotion.common;

import com.ibm.team.repository.common.transport.ITeamRestService;

/**
 * REST API for Promotion Service
 * <p>
 * Programmatic access to promotion functionality is provided by
 * {@link IPromotionService}.
 */
public interface IPromotionRestService extends ITeamRestService {

}
