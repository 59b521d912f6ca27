/*
 * Checked registry exception that records which service dependency could not be found and,
 * optionally, the OSGi filter used in the lookup, so callers can inspect both. The shorter
 * constructors delegate to the four-argument one, passing null for whichever of filter or cause
 * they lack.
 */
package com.ibm.team.repository.common.transport.internal.registry;

import com.ibm.team.repository.common.transport.TeamServiceRegistryException;

import org.osgi.framework.Filter;

/** 
 * Signals that a required service dependency could not be found, optionally
 * together with the filter used for the lookup.
 */
public class ServiceNotFoundCheckedException extends TeamServiceRegistryException{

    private static final long serialVersionUID = 7820039856199231129L;
    
    private String serviceDependency; 
    private Filter filter;

    
    public ServiceNotFoundCheckedException(String message, String serviceDependency,
            Filter filter, TeamServiceRegistryException exp) {
        super(message, exp);
        this.serviceDependency = serviceDependency;
        this.filter = filter;
    }
    
    
    
    public ServiceNotFoundCheckedException(String message, String serviceDependency,
            TeamServiceRegistryException exp) {
        this(message, serviceDependency,null,exp);
    }
    
    public ServiceNotFoundCheckedException(String message, String serviceDependency,
            Filter filter) {
        this(message, serviceDependency,filter,null);
    }
    
    
    
    public String getServiceDependency() {
        return serviceDependency;
    }
    
    public Filter getFilter() {
        return this.filter;
    }

    /**
     * True only when a filter was supplied; the constructor that takes a cause but no filter
     * leaves it null, so callers test this before using getFilter.
     */
    public boolean hasFilter() {
        if(filter!=null) {
            return true;
        }
        return false;
    }
    
}
