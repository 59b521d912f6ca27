/*
 * Converts a Jena RDF model for the repository by passing each call through a chain of lookups.
 * The chain runs from the primitive transaction service, to JPISDKMappingService.getInstance, to
 * RdfJPISDKMappingService.getInstance. The chain is resolved again on every conversion, and no
 * reference is kept in a field. Mapper failures come back as TeamRepositoryException.
 */
package com.ibm.team.repository.service.mapping.resource.format.internal;

import com.hp.hpl.jena.rdf.model.Model;
import com.ibm.team.jfs.app.resource.format.ILiteralJPIConverter;
import com.ibm.team.jfs.app.util.jpimapping.JPIMappingException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.internal.IInternalPrimitiveTransactionService;
import com.ibm.team.repository.service.mapping.internal.JPISDKMappingService;
import com.ibm.team.repository.service.mapping.resource.format.IRdfJPIMappingService;

/*
 * Service that converts the JPIs of an RDF model by delegating to the shared
 * RDF JPI mapper, which is built on top of the JPI SDK mapping service.
 */
@SuppressWarnings("nls")
public class RdfJPIMappingService extends AbstractService implements IRdfJPIMappingService {

	@Override
	protected void activate() {
		super.activate();
	}


	private IInternalPrimitiveTransactionService getInternalPrimitiveTransactionService() {
		return getService(IInternalPrimitiveTransactionService.class);
	}
	
	private JPISDKMappingService getJPISDKMappingService() throws TeamRepositoryException {
		return JPISDKMappingService.getInstance(getInternalPrimitiveTransactionService());
	}
	
	/**
	 * Once the RDF singleton exists, the mapping service passed in is ignored, but the transaction
	 * and SDK lookups still run on each call.
	 */
	private RdfJPISDKMappingService getRdfJPISDKMappingService() throws TeamRepositoryException {
		return RdfJPISDKMappingService.getInstance(getJPISDKMappingService());
	}



	@Override
	public void convertRdfModel(Model model,
			com.ibm.team.jfs.app.resource.format.IRdfJPIMappingService.MappingDirection mappingDirection,
			ILiteralJPIConverter literalJpiConverter, boolean convertPredicates)
			throws TeamRepositoryException {
		try {
			// The direction enum belongs to the jfs interface and is forwarded unchanged.
			getRdfJPISDKMappingService().convertRdfModel( model, mappingDirection,
					literalJpiConverter, convertPredicates);
		}catch (JPIMappingException e) {
			// Wrapping keeps this interface's checked exception limited to
			// TeamRepositoryException, with the mapper failure kept as its cause.
			throw new TeamRepositoryException(e);
		}
	}


}
