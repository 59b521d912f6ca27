package com.ibm.team.rtc.common.internal.service.web.guard;

import com.ibm.team.repository.common.UUID;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Holds one process-wide map from guarded service name to a freshly generated UUID string, built
 * once when the singleton is first requested. Each process therefore makes its own tokens, which
 * is why WebServiceGuardService publishes them to a distributed map.
 */
public class Tokens 
{
    private static Tokens fInstance;
    
    public static synchronized Tokens getInstance()
    {
        if (fInstance == null) fInstance = new Tokens();
        return fInstance;
    }
    
    private Map<String,String> fTokens = new HashMap<String,String>();
    
    private Tokens()
    {
        GuardedServiceExtensionReader reader = 
            new GuardedServiceExtensionReader();
        for(Iterator<String> iter = reader.getServiceNames().iterator(); iter.hasNext(); )
        {
            String serviceName = iter.next();
            String token = UUID.generate().getUuidValue();
            fTokens.put(serviceName, token);
        }
    }
    
    public Map<String,String> getTokenMap()
    {
        return Collections.unmodifiableMap(fTokens);
    }
    
    /**
     * Returns null for a name that has no token.
     */
    public String getToken(String key)
    {
        return fTokens.get(key);
    }
}
