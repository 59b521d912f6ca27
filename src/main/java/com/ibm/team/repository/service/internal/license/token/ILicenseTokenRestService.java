package com.ibm.team.repository.service.internal.license.token;

import com.ibm.team.repository.common.transport.ITeamRestService;

/**
 * License token REST service interface.
 * 
 * <p><b>This interface is not part of an API. It may be changed or removed without any notice.</b></p> 
 */
public interface ILicenseTokenRestService extends ITeamRestService {



	
}
