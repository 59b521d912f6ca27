/*
 * Serves one OSLC service provider catalog for the repository, built on the first request and then
 * cached. getCatalog accepts only an empty path and, under the instance lock, builds the catalog
 * once through setupRTCCatalog. The catalog holds either one repository-wide provider or one
 * provider per unarchived project area. Those project areas are found by a paged query whose
 * handles are fetched as complete items.
 */
package com.ibm.team.rtc.service.internal.oslc.handlers;

import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.internal.common.query.BaseProjectAreaQueryModel;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IItemServiceIterator;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.ItemServiceIteratorFactory;
import com.ibm.team.rtc.service.internal.oslc.resources.IServiceProviderCatalog;
import com.ibm.team.rtc.service.internal.oslc.resources.ServiceProvider;
import com.ibm.team.rtc.service.internal.oslc.resources.ServiceProviderCatalog;
import com.ibm.team.rtc.service.oslc.ICatalogHandler;
import com.ibm.team.rtc.service.oslc.OslcException;
import com.ibm.team.rtc.service.oslc.OslcNotFoundException;
import com.ibm.team.rtc.service.oslc.util.Factories;
import com.ibm.team.rtc.service.oslc.util.ResourceUtils;

import java.net.URI;
import java.util.Collection;

import javax.servlet.http.HttpServletResponse;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IPath;

public final class RTCCatalogHandler extends AbstractService implements ICatalogHandler {
	//When true, the catalog holds one repository-wide provider instead of one per project area
	private static final boolean SINGLE_PROVIDER = true;
	/**
	 * Used as the page size for both the first query and every later fetchPage call.
	 */
	private static final int QUERY_PAGE_SIZE = 100;
	
	/**
	 * Guarded by this; null until the first getCatalog call and assigned only once, so project
	 * areas created later are not reflected.
	 */
	private ServiceProviderCatalog rtcCatalog;
	
	public IServiceProviderCatalog getCatalog(IPath catalogPath) throws OslcException {
		// Only the empty path names this catalog; any other path is reported as not found.
		if (!catalogPath.isEmpty()) {
			throw new OslcNotFoundException();			
		}
		// Holding the lock across the null check and the assignment keeps concurrent first
		// requests from building two catalogs.
		synchronized (this) {
			if (rtcCatalog == null) {
				rtcCatalog = setupRTCCatalog();
			}
			return rtcCatalog;
		}
	}
	
	private ServiceProviderCatalog setupRTCCatalog() throws OslcException {
		// These asserts state the precondition: the caller holds the lock and no catalog exists
		// yet.
		Assert.isTrue(Thread.holdsLock(this));
		Assert.isTrue(rtcCatalog == null);
		String repositoryUri= getPublicRepositoryURL();
		URI catalogURI= ResourceUtils.createResourceUri(repositoryUri, "catalog");			
		ServiceProviderCatalog catalog = ServiceProviderCatalog.create(catalogURI);
		
		if (SINGLE_PROVIDER) {
			catalog.registerProvider(ServiceProvider.getProvider(ServiceProvider.getFactory(getPublicRepositoryURL())));
			
		} else {
			Collection<IProjectArea> pas;
			try {
				pas = getAllProjectAreas();
			} catch (TeamRepositoryException e) {
				// A repository failure while listing project areas is reported as an HTTP 500.
				throw new OslcException(e, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
			for (IProjectArea pa : pas) {
				catalog.registerProvider(ServiceProvider.getProvider(pa.getName()));
			}
		}
		
		return catalog;
	}
	
	private Collection<IProjectArea> getAllProjectAreas() throws TeamRepositoryException {
		IRepositoryItemService itemsApi = (IRepositoryItemService) getService(IRepositoryItemService.class);
		IQueryService queryService = (IQueryService) getService(IQueryService.class);
				
		BaseProjectAreaQueryModel.ProjectAreaQueryModel queryModel = BaseProjectAreaQueryModel.ProjectAreaQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);
		// Archived project areas get no provider.
		query.filter(queryModel.projectArea().archived()._eq(Boolean.FALSE));
		IItemQueryPage qPage = queryService.queryItems(query, IQueryService.EMPTY_PARAMETERS, QUERY_PAGE_SIZE);		
		
		Collection<IProjectArea> projectAreas = Factories.arrayList();		
		do {
			Collection<?> pageItemHandles = qPage.getItemHandles();
			// Each page's handles are resolved to full items before the next page is requested.
			IItemServiceIterator result= ItemServiceIteratorFactory.INSTANCE.createFetchItemsIterator(
					itemsApi,
					pageItemHandles.toArray(new IItemHandle[pageItemHandles.size()]),
					IRepositoryItemService.COMPLETE);
			while (result.hasNext()) {
				projectAreas.add((IProjectArea)result.next());
			}
			
			// The loop ends when no further page exists; an empty first page yields an empty
			// collection.
			if (qPage.hasNext()) {
				qPage = (IItemQueryPage)queryService.fetchPage(qPage.getToken(), qPage.getNextStartPosition(), QUERY_PAGE_SIZE);	
			} else {
				break;
			}				
		} while (true);
		return projectAreas;
	}	
}
