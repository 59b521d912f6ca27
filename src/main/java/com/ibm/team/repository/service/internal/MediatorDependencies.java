/*
 * Holds the services artifact mediators use: four fixed at construction, plus a mapping service
 * that can be set afterwards through its setter. The two boolean queries combine the database
 * provider's need for URL hashes with whether that mapping service reports mappings, rethrowing
 * lookup failures as InternalRepositoryException.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.ITimeService;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.dataaccess.RepositoryQueryRewriter;
import com.ibm.team.repository.service.mapping.IJPIMappingService;

/**
 * Groups together the dependencies of artifact mediators so that they can be specified as a unit.
 */
public class MediatorDependencies {
	
	private final IComponentMetadataProviderManagerService cmpms;
	private final IDbProvider provider;
	private final RepositoryQueryRewriter rewriter;
	private final ITimeService timeService;
        /**
         * Not final and not set by the constructor, so it stays null until the setter runs;
         * hasJPIMappings treats null as having no mappings.
         */
        private IJPIMappingService jpiMappingService;
	
	public MediatorDependencies(IComponentMetadataProviderManagerService cmpms, IDbProvider provider,
			RepositoryQueryRewriter rewriter, ITimeService timeService) {
		this.cmpms = cmpms;
		this.provider = provider;
		this.rewriter = rewriter;
		this.timeService = timeService;
	}
	
	public final IComponentMetadataProviderManagerService getComponentMetadataProviderManagerService() {
		return cmpms;
	}
	
	public final IDbProvider getDbProvider() {
		return provider;
	}
	
	public final RepositoryQueryRewriter getQueryRewriter() {
		return rewriter;
	}
	
	public final ITimeService getTimeService(){
		return timeService;
	}

    public IJPIMappingService getJPIMappingService() {
        return jpiMappingService;
    }

    public void setJPIMappingService(IJPIMappingService jpiMappingService) {
        this.jpiMappingService = jpiMappingService;
    }
    
    public boolean hasJPIMappings() throws InternalRepositoryException {
        boolean hasMappings = false;
        IJPIMappingService mappingService = getJPIMappingService();
        if (mappingService != null) {
            try {
                // A TeamRepositoryException here is rethrown unchecked-style as
                // InternalRepositoryException, keeping the original as the cause.
                hasMappings = mappingService.hasMappings();
            } catch (TeamRepositoryException e) {
                throw new InternalRepositoryException("Could not retrieve JPI mappings from the database", e);
            }
        }
        return hasMappings;
    }

    /**
     * The provider check runs first, so the mapping lookup is skipped when hashes aren't needed;
     * for example, needsUrlHashes true with no mapping service set still gives false.
     */
    public boolean isUsingHashValuesForJPIURLS() throws InternalRepositoryException {
        if (!getDbProvider().needsUrlHashes()) {
            return false;
        }
        return hasJPIMappings();
    }
	
}
