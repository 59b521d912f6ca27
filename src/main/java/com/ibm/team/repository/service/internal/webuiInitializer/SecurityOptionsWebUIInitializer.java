/*
 * Supplies the web UI with one security setting: a JSON object whose
 * projectAreaNameSecurityEnforced key holds the boolean from ISecurityOptionsService, e.g.
 * {"projectAreaNameSecurityEnforced": true}.
 */
package com.ibm.team.repository.service.internal.webuiInitializer;

import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.ISecurityOptionsService;
import com.ibm.team.repository.service.IWebUIInitializer;

public class SecurityOptionsWebUIInitializer extends AbstractService implements IWebUIInitializer {
   
    private static final String PROJECT_AREA_NAME_SECURITY_ENFORCED = "projectAreaNameSecurityEnforced";

    @Override
    public JSONObject getInitializationData() {        
        JSONObject securityOptionsAsJSON = new JSONObject();        
        // The service is looked up on every call rather than cached, so each response reflects the
        // current setting.
        securityOptionsAsJSON.put(PROJECT_AREA_NAME_SECURITY_ENFORCED, this.getService(ISecurityOptionsService.class).isProjectAreaNameSecurityEnforced());
        return securityOptionsAsJSON;
    }
}
