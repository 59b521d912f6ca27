/*
 * Implements the cleanup operation by creating three collectors in a fixed order, each built from
 * services fetched with getService, and calling cleanup on each one. Every collector is also
 * handed the repository item service. The order is buildable subsets, then source code data, then
 * build maps.
 */
package com.ibm.team.enterprise.internal.cleanup.service;

import com.ibm.team.enterprise.buildablesubset.common.IBuildableSubsetService;
import com.ibm.team.enterprise.buildmap.common.IBuildMapService;
import com.ibm.team.enterprise.cleanup.common.IEnterpriseResourceCleanupService;
import com.ibm.team.enterprise.internal.cleanup.collectors.BuildMapsGarbageCollector;
import com.ibm.team.enterprise.internal.cleanup.collectors.BuildableSubsetsGarbageCollector;
import com.ibm.team.enterprise.internal.cleanup.collectors.SourceCodeDataGarbageCollector;
import com.ibm.team.enterprise.metadata.collection.common.service.IMetadataCollectionService;
import com.ibm.team.enterprise.rdf.query.common.IDependencyQueryService;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;

public class EnterpriseResourceCleanupService extends AbstractService implements IEnterpriseResourceCleanupService {

	/**
	 * The collectors run one after another on the calling thread, so if one of them throws, the
	 * later ones in this method are never reached.
	 */
	@Override
	public void cleanupObsoleteResources() {
		
		// A new collector is created on every call, and this method keeps no reference to it
		// afterwards.
		new BuildableSubsetsGarbageCollector(getService(IBuildableSubsetService.class),
											 getService(IRepositoryItemService.class)).cleanup();
		
		// Source code data collection needs the metadata collection service and the dependency
		// query service as well as the repository item service.
		new SourceCodeDataGarbageCollector(getService(IMetadataCollectionService.class),
										   getService(IDependencyQueryService.class),
										   getService(IRepositoryItemService.class)).cleanup();
		
		// Build maps are collected last.
		new BuildMapsGarbageCollector(getService(IBuildMapService.class),
									  getService(IRepositoryItemService.class)).cleanup();
	}
}
