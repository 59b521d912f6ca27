package com.ibm.team.repository.service.mapping.internal;

import com.ibm.team.repository.common.AllowAnonymousAccess;
import com.ibm.team.repository.common.transport.ITeamRestService;

/**
 * Rest service to enable or disable public URL changes
 *
 */
@AllowAnonymousAccess
public interface IInternalPrefixUrlLockRestService extends ITeamRestService {

	 /**
	  * Names of the two operations that allow or block public URL changes; the two values must
	  * stay distinct.
	  */
	 String ENABLE_PUBLIC_URL_CHANGES = "enablePublicUrlChanges";
	 String DISABLE_PUBLIC_URL_CHANGES = "disablePublicUrlChanges";
}
