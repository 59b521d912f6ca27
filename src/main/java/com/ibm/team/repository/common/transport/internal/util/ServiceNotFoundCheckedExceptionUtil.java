/*
 * Reports whether a service registry failure was caused by a missing configuration-state service
 * whose lookup filter required a valid configuration. The registry-exception overload finds the
 * first ServiceNotFoundCheckedException in the cause chain and passes it to the overload that
 * checks the dependency name and filter.
 */
package com.ibm.team.repository.common.transport.internal.util;

import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.internal.registry.ServiceNotFoundCheckedException;

import java.util.Hashtable;

public class ServiceNotFoundCheckedExceptionUtil {

    public static boolean isInvalidJTSConfigurationException(
            TeamServiceRegistryException  exception) {
        // A null result from the cause search makes the check below return false.
        return isInvalidJTSConfigurationException(getServiceNotFoundCheckedException(exception));
    }
    
    public static boolean isInvalidJTSConfigurationException(
            ServiceNotFoundCheckedException filterNotFoundEx) {
        
        if (filterNotFoundEx!=null) {
            // The dependency must equal this fully qualified interface name exactly.
            boolean isIJtsConfigStateService = filterNotFoundEx.getServiceDependency()
                    .equals("com.ibm.team.repository.service.compatibility.internal.IJtsConfigurationStateService");
            
            // The sample properties map validJtsConfig to "true", so the check is true only for a
            // filter matching that value.
            Hashtable<String, String> validJTSConfigFilter = new Hashtable<String, String>();
            validJTSConfigFilter.put("validJtsConfig", Boolean.toString(true));
            // When hasFilter() is false, getFilter() is never called and the result is false.
            boolean isValidJTSConfigFilter = filterNotFoundEx.hasFilter()
                    && filterNotFoundEx.getFilter().match(validJTSConfigFilter);
            
            if (isIJtsConfigStateService && isValidJTSConfigFilter) {
                return true;
            }
        }
        return false;
    }

    
    
    public static ServiceNotFoundCheckedException getServiceNotFoundCheckedException(TeamServiceRegistryException exception) {
        // The search starts at the cause, so the given exception itself is never tested, and the
        // outermost matching cause is returned.
        Throwable cause = exception.getCause();
        for (;cause!=null; cause = cause.getCause()) {
            if (cause instanceof ServiceNotFoundCheckedException) {
                return (ServiceNotFoundCheckedException) cause;
            }
        }
        return null;
    }
    
    public static boolean hasServiceNotFoundCheckedException (TeamServiceRegistryException exception) {
        if (getServiceNotFoundCheckedException (exception)!=null) {
            return true;
        }
        return false;
    }
    
}
