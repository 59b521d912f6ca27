package com.ibm.team.rtc.common.internal.service.web.guard;

import com.ibm.team.jfs.app.distributed.StringValueSerializer;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IDistributedOperationService;
import com.ibm.team.rtc.internal.common.service.IWebServiceGuardService;

import java.util.Iterator;
import java.util.Map;

/**
 * Checks that a call to a guarded service carries a token issued for that service. On activation
 * it publishes this process's token-to-service-name pairs into a shared distributed map.
 * validateCall looks the token up there, so a token published by any process is accepted, and
 * throws WebServiceUsageException otherwise.
 */
public class WebServiceGuardService extends AbstractService implements IWebServiceGuardService 
{
    private static final String MAP_KEY = WebServiceGuardService.class.getName();
    private IDistributedOperationService.IDistributedMap<String,String> fDistributedMap;
    
    protected void activate()
    {
        final IDistributedOperationService service =
            (IDistributedOperationService) getService(IDistributedOperationService.class);
        try
        {
            // If this fails, or publishing below fails, activation aborts with an unchecked
            // exception.
            fDistributedMap = service.getStringKeyedMap(MAP_KEY, new StringValueSerializer());
        }
        catch(TeamRepositoryException e)
        {
            throw new RuntimeException(e);
        }
        final Map<String,String> tokens = Tokens.getInstance().getTokenMap();
        for(Iterator<Map.Entry<String,String>> iter = tokens.entrySet().iterator(); iter.hasNext(); )
        {
            final Map.Entry<String,String> entry = iter.next();
            try
            {
                // The map is keyed by token, so validateCall looks up token to name. putIfAbsent
                // keeps an entry that is already present for the same token.
                fDistributedMap.putIfAbsent(entry.getValue(), entry.getKey());
            }
            catch(TeamRepositoryException e)
            {
                throw new RuntimeException(e);
            }
        }
    }
    
    /**
     * Relies on activate having set the map first.
     */
    protected void deactivate()
    {
        fDistributedMap.destroy();
    }
    
    public void validateCall(Class<?> service, String token) throws TeamRepositoryException 
    {
        if (service == null)
        {
            throw new IllegalArgumentException("SERVICE CLASS MUST BE PROVIDED");
        }
        final String serviceName = service.getName();
        if (token == null || token.trim().length() == 0)
        {
            throw new WebServiceUsageException(serviceName, null);
        }
        
        // The call is accepted only when the token maps to exactly this service's class name; a
        // token issued for another service fails.
        final String value = fDistributedMap.get(token);
        if (value != null && value.equals(serviceName))
        {
            return;
        }
        
        // A token that does not parse as a UUID gets no hint. A well-formed but unknown token gets
        // this process's token for the service in the error data.
        try
        {
            UUID.valueOf(token);
        }
        catch(IllegalArgumentException e)
        {
            throw new WebServiceUsageException(serviceName, null);
        }
        
        final String storedToken = Tokens.getInstance().getToken(serviceName);
        throw new WebServiceUsageException(serviceName, storedToken);
    }
}
