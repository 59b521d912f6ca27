/*
 * Resolves a service provider for a provider path. The empty path yields the single
 * repository-wide provider built from the public repository URL. Every other path ends in
 * OslcNotFoundException. Each call builds the provider through ServiceProvider's static methods,
 * and nothing is cached in this class.
 */
package com.ibm.team.rtc.service.internal.oslc.handlers;

import com.ibm.team.process.internal.common.query.BaseProjectAreaQueryModel;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.rtc.service.internal.oslc.IProviderHandler;
import com.ibm.team.rtc.service.internal.oslc.resources.IServiceProvider;
import com.ibm.team.rtc.service.internal.oslc.resources.ServiceProvider;
import com.ibm.team.rtc.service.oslc.OslcException;
import com.ibm.team.rtc.service.oslc.OslcNotFoundException;

import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.util.URIUtil;
import org.eclipse.core.runtime.IPath;

/**
 * Provider handler that resolves an Oslc service provider from a provider path.
 * 
 * An empty path yields the repository-wide service provider.
 */
public final class RTCServiceProviderHandler extends AbstractService implements IProviderHandler {
	private static final int QUERY_PAGE_SIZE = 10;
	
	public IServiceProvider getProvider(IPath providerPath) throws OslcException {
		if (providerPath.isEmpty()) {
			// This is the same construction RTCCatalogHandler registers when it runs in
			// single-provider mode, so a client following the catalog reaches this provider.
			return ServiceProvider.getProvider(ServiceProvider.getFactory(getPublicRepositoryURL()));
		}
		
		// Only a non-empty path reaches this check, so it always throws. Any named provider path,
		// such as a project area name, is answered with not-found.
		if (!providerPath.isEmpty()) {
			throw new OslcNotFoundException();			
		}
		
		try {
			String providerName= URIUtil.decode(providerPath.lastSegment());	
			if (providerPath.segmentCount() != 1 || !projectAreaExists(providerName)) {
				throw new OslcNotFoundException();
			}
			return ServiceProvider.getProvider(providerName);		
		} catch (TeamRepositoryException e) {
			throw new OslcNotFoundException(e);
		} catch (URIException e) {
			throw new OslcNotFoundException(e);
		} 		
	}

	private boolean projectAreaExists(String pareaName) throws TeamRepositoryException, OslcException {
		IQueryService queryService = (IQueryService) getService(IQueryService.class);
		BaseProjectAreaQueryModel.ProjectAreaQueryModel queryModel = BaseProjectAreaQueryModel.ProjectAreaQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);
		query.filter(queryModel.projectArea().name()._eq(pareaName));
		IItemQueryPage qPage = queryService.queryItems(query, IQueryService.EMPTY_PARAMETERS, QUERY_PAGE_SIZE);		
		if (qPage.getSize() == 1) {
			return true;
		}
		return false;
	}
}
