package com.ibm.team.qp.services;

import java.util.List;

/**
 * This is the super interface for declarative service providers. It simply encapsulates the {@link #getService(Class)} and
 * the {@link #getServices(Class)} methods.
 */
public interface IDeclartiveServiceProvider {
    
    /**
     * Gets the first available service for a class.
     * 
     * @param clazz The services class.
     * @return The first available service or <code>null</code>.
     */
    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> clazz);
    
    
    /**
     * Gets all available services for a class.
     * 
     * @param clazz The services class.
     * @return All available services for the given class. Will never be <code>null</code>. Returned list is defensive and should be considered as read-only.
     */
    @SuppressWarnings("unchecked")
    public <T> List<T> getServices(Class<T> clazz);
    
}
