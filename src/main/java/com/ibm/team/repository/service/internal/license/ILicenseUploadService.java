/*
 * Empty extension of ITeamRestService, giving another distinct service type.
 */
package com.ibm.team.repository.service.internal.license;

import com.ibm.team.repository.common.transport.ITeamRestService;

public interface ILicenseUploadService extends ITeamRestService {
}
