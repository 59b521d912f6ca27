/*
 * Exposes the token map from the shared Tokens instance as the "webServiceGuard" entry. The tag is
 * a constant empty string whatever the tokens are.
 */
package com.ibm.team.qp.server.internal.initialization;

import com.ibm.team.json.JSONObject;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.server.initialization.IInitializationService;
import com.ibm.team.rtc.common.internal.service.web.guard.Tokens;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class WebServiceGuardInitializationService implements IInitializationService {

    @Override
    public String getETag(String uri, HttpServletRequest request, ISessionContext sessionContext) {
        return ""; //$NON-NLS-1$
    }

    @Override
    public Data getInitializationData(String uri, HttpServletRequest request, ISessionContext sessionContext) {
        JSONObject value = new JSONObject();
        Map<String, String> map = Tokens.getInstance().getTokenMap();
        // Each map entry becomes one property of the JSON object under the same key.
        value.putAll(map);
        return new Data("webServiceGuard", value); //$NON-NLS-1$
    }
    
}
