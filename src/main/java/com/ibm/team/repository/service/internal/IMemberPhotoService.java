package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.transport.ITeamRestService;

/**
 * The service that serves the photos of contributors (GET, by contributorItemId or by
 * photoLocation) and takes an uploaded photo (POST). Web pages address it by this interface's
 * name under the server's service path.
 */
public interface IMemberPhotoService extends ITeamRestService {
}
