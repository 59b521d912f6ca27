/*
 * One anonymous check of OIDC enablement, returning a StatusDTO, with fetchContributor false and
 * no checked exception.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.AllowAnonymousAccess;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;
import com.ibm.team.repository.service.internal.dto.StatusDTO;

@AllowAnonymousAccess(fetchContributor=false)
public interface IOidcEnablementStatusService extends ITeamModelledRestService{
	public StatusDTO getIsOIDCEnabled();
}
