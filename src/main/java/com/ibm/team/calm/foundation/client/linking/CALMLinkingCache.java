/*
 * Caches the service providers of a project area, found either by a source item type or by link
 * type IDs through the repository's service provider client. It answers which link types those
 * providers cover and which providers serve one link type. Queries and additions throw
 * IllegalArgumentException until initialize has run; the static factory runs it for link type IDs,
 * while the public constructor leaves the call to the caller. Per-link-type provider lists are
 * built on first request and kept in step when providers are added later.
 */
package com.ibm.team.calm.foundation.client.linking;

import com.ibm.team.calm.foundation.client.IServiceProviderClient;
import com.ibm.team.calm.foundation.common.ServiceProvider;
import com.ibm.team.calm.foundation.common.linking.CALMLinkTypeInformation;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

public class CALMLinkingCache {
    
    // Null when the cache is created from link type IDs
    private final IItemType  fSourceItemType;
    // Null when the cache is created from a source item type
    private final String[] fLinkTypeIds;
    private final IProjectAreaHandle fProjectArea;
    private final IServiceProviderClient fProviderClient;
    
    /**
     * Stays null until initialize runs, and the query and add methods treat null as "not
     * initialized".
     */
    private Collection<ServiceProvider> fServiceProviders;
    
    /**
     * Filled lazily by getServiceProviders, one entry per link type asked for, and holds lists
     * that addServiceProvider may append to.
     */
    private final Map<CALMLinkTypeInformation, Collection<ServiceProvider>> fLinkTypeToServiceProvidersMap;
    
    private CALMLinkingCache(/*Nullable*/ String[] linkTypeIds, /*Nullable*/ IItemType sourceItemType,
            IProjectAreaHandle projectArea) throws IllegalArgumentException {
        // At least one lookup key is required, and the project area is always required because its
        // origin supplies the repository and the client library.
        if ((linkTypeIds == null && sourceItemType == null) || projectArea == null) {
            throw new IllegalArgumentException();
        }
        
        fLinkTypeToServiceProvidersMap = new HashMap<CALMLinkTypeInformation, Collection<ServiceProvider>>();
        fSourceItemType = sourceItemType;
        fLinkTypeIds = linkTypeIds;
        fProjectArea = projectArea;
        // The handle's origin is cast to a client repository, from which the provider client is
        // obtained once per cache.
        final ITeamRepository teamRepository = (ITeamRepository) fProjectArea.getOrigin();
        fProviderClient = (IServiceProviderClient) teamRepository.getClientLibrary(IServiceProviderClient.class);
    }
    
    public CALMLinkingCache(IItemType sourceItemType, IProjectAreaHandle projectArea) throws IllegalArgumentException {
        this(null, sourceItemType, projectArea);
    }

    public static CALMLinkingCache cache(final String[] linkTypeIds, final IProjectAreaHandle projectArea, final IProgressMonitor monitor) throws TeamRepositoryException {
        final CALMLinkingCache cache = new CALMLinkingCache(linkTypeIds, null, projectArea);
        cache.initialize(monitor);
        return cache;
    }
    
    /**
     * Each constructor path sets exactly one of the two keys, so exactly one branch runs and its
     * result becomes the provider collection.
     */
    public void initialize(IProgressMonitor monitor) throws TeamRepositoryException {
        if (this.fSourceItemType != null)
            this.fServiceProviders = fProviderClient.findServiceProviders(this.fSourceItemType, this.fProjectArea, monitor);
        if (this.fLinkTypeIds != null) {
            final Collection<ServiceProvider> serviceProviders = fProviderClient.findServiceProviderByLinkIds(this.fLinkTypeIds, this.fProjectArea, monitor);
            if (fServiceProviders != null)
                fServiceProviders.addAll(serviceProviders);
            else
                fServiceProviders = serviceProviders;
        }
    }
    
    public IProjectAreaHandle getProjectArea() {
        return fProjectArea;
    }
    
    public Collection<CALMLinkTypeInformation> getAvailableLinkTypes() {
        if (fServiceProviders == null) {
            throw new IllegalArgumentException("CALMLinkingCache not initialzied");
        }
        
        // A set collapses repeats, so three providers spread over two link types yield two
        // entries.
        final HashSet<CALMLinkTypeInformation> result = new HashSet<CALMLinkTypeInformation>();
        for (final ServiceProvider serviceProvider : this.fServiceProviders) {
            result.add(serviceProvider.getLinkTypeInfo());
        }
        return result;
    }
    
    public Collection<ServiceProvider> getServiceProviders(final CALMLinkTypeInformation linkTypeInfo) {
        if (fServiceProviders == null) {
            throw new IllegalArgumentException("CALMLinkingCache not initialzied");
        }
        if (linkTypeInfo == null) {
            throw new IllegalArgumentException();
        }
        
        // A list is computed once per link type by filtering all providers on equal link type
        // info, then reused on later calls.
        Collection<ServiceProvider> result = fLinkTypeToServiceProvidersMap.get(linkTypeInfo);
        if (result == null) {
            result = new ArrayList<ServiceProvider>();
            for (final ServiceProvider serviceProvider : this.fServiceProviders) {
                if (serviceProvider.getLinkTypeInfo().equals(linkTypeInfo)) {
                    result.add(serviceProvider);
                }
            }
            fLinkTypeToServiceProvidersMap.put(linkTypeInfo, result);
        }
        
        // The caller gets a read-only view of the stored list, so providers added later through
        // addServiceProvider still show up in it.
        return Collections.unmodifiableCollection(result);
    }
    
    public void addServiceProvider(final ServiceProvider serviceProvider) {
        if (fServiceProviders == null) {
            throw new IllegalArgumentException("CALMLinkingCache not initialzied");
        }
        
        // Duplicates, judged by ServiceProvider equality, are ignored. A link type whose list has
        // not been built yet is left alone, since its first request will filter the full
        // collection, including this provider.
        if (!fServiceProviders.contains(serviceProvider)) {
            fServiceProviders.add(serviceProvider);
            final Collection<ServiceProvider> serviceProviders = fLinkTypeToServiceProvidersMap.get(serviceProvider.getLinkTypeInfo());
            if (serviceProviders != null) {
                serviceProviders.add(serviceProvider);
            }
        }
    }
}
