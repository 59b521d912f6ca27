package com.ibm.team.repository.service.internal.setup;

import com.ibm.team.repository.service.setup.ISetupStatusService;

/**
 * An internal extension of {@link ISetupStatusService}.
 *
 */
public interface IInternalSetupStatusService extends ISetupStatusService {


}
