/*
 * Holds one lazily built, process-wide wrapper around the mapper that RdfJPIMappingServiceFactory
 * creates, and forwards each conversion to it. getInstance builds the wrapper under a static lock
 * on its first call.
 */
package com.ibm.team.repository.service.mapping.resource.format.internal;

import com.hp.hpl.jena.rdf.model.Model;
import com.ibm.team.jfs.app.resource.format.ILiteralJPIConverter;
import com.ibm.team.jfs.app.resource.format.IRdfJPIMappingService;
import com.ibm.team.jfs.app.resource.format.RdfJPIMappingServiceFactory;
import com.ibm.team.jfs.app.util.jpimapping.IJPIMappingService;
import com.ibm.team.jfs.app.util.jpimapping.JPIMappingException;
import com.ibm.team.repository.common.TeamRepositoryException;

public class RdfJPISDKMappingService implements IRdfJPIMappingService {

	private static Object lock = new Object();
	private static RdfJPISDKMappingService impl;
	private IRdfJPIMappingService mapper;

	private RdfJPISDKMappingService(IRdfJPIMappingService mapper) {
		this.mapper = mapper;
	}

	/**
	 * Only the first call's mappingService shapes the mapper, and later arguments have no effect.
	 */
	public static RdfJPISDKMappingService getInstance(IJPIMappingService mappingService) throws TeamRepositoryException {
		synchronized (lock) {			
			// The null check runs inside the lock, so concurrent first calls create only one
			// instance.
			if (impl== null){
				IRdfJPIMappingService mapper = RdfJPIMappingServiceFactory.getRdfJPIMappingService(mappingService);
				impl = new RdfJPISDKMappingService(mapper);
			}
		}
		return impl;

	}
	@Override
	public void convertRdfModel(Model model, MappingDirection mappingDirection,
			ILiteralJPIConverter literalJpiConverter, boolean convertPredicates)
			throws JPIMappingException {
				// JPIMappingException propagates unchanged, and RdfJPIMappingService wraps it.
				mapper.convertRdfModel( model, mappingDirection,
						literalJpiConverter, convertPredicates);
	}
}
