/*
 * Service that names its fronting and says whether root services include it.
 */
package com.ibm.team.vvc.server.common.services.fronting;

import com.ibm.team.vvc.server.common.services.Service;

public interface FrontingService extends Service {

    String getFrontingName();

    boolean includeInRootServices();

}
