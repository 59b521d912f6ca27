/*
 * Keeps a store of source-to-target URL mappings for project moves and answers lookups of a target
 * URL by its source URL. addItemIdMapping turns two item handles into URLs and passes them to
 * addURLMapping. addURLMapping looks up an existing mapping by source URL with an item query, and
 * saves a new public-context mapping only when none is found. getTargetURL reads the stored target
 * through a data query that selects the target column. Both public entry points throw
 * UnsupportedOperationException while the static DISABLE_PROJECT_MOVE_APIS flag is true.
 */
package com.ibm.team.projectmove.internal.service.impl;

import com.ibm.team.projectmove.common.IProjectMoveStatusHandle;
import com.ibm.team.projectmove.common.IURLMapping;
import com.ibm.team.projectmove.common.IURLMappingHandle;
import com.ibm.team.projectmove.internal.nls.Messages;
import com.ibm.team.projectmove.internal.projectmove.query.BaseURLMappingQueryModel;
import com.ibm.team.projectmove.service.IProjectMoveMappingService;
import com.ibm.team.projectmove.util.ProjectMoveUtils;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IDataQueryResult;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;

public class ProjectMoveMappingService extends AbstractService implements IProjectMoveMappingService {
	/**
	 * Static and not final, so it is shared by every instance of the service; while it stays true,
	 * addURLMapping and getTargetURL never reach the repository.
	 */
	private static boolean DISABLE_PROJECT_MOVE_APIS = true;
	
	/**
	 * Each handle is turned into a URL against its own repository URL, so the stored mapping links
	 * two full URLs. projectMoveStatus is not checked and is passed through as given.
	 */
	public void addItemIdMapping(IItemHandle sourceHandle, IItemHandle targetHandle, String sourceRepositoryURL, 
			String targetRepositoryURL, IProjectMoveStatusHandle projectMoveStatus) throws TeamRepositoryException {
		if (sourceHandle == null) {
			throw new IllegalArgumentException("Source handle must not be null");
		}
		
		if (targetHandle == null) {
			throw new IllegalArgumentException("Target handle must not be null");
		}
		
		if (sourceRepositoryURL == null) {
			throw new IllegalArgumentException("Source public repo url must not be null");
		}	
					
		if (targetRepositoryURL == null) {
			throw new IllegalArgumentException("Target public repo url must not be null");
		}
		
		String sourceURL = ProjectMoveUtils.getURLFromItemHandle(sourceHandle, sourceRepositoryURL);
		String targetURL = ProjectMoveUtils.getURLFromItemHandle(targetHandle, targetRepositoryURL);
		
		addURLMapping(sourceURL, targetURL, projectMoveStatus);		
	}
	
	public void addURLMapping(String sourceURL, String targetURL, IProjectMoveStatusHandle projectMoveStatus) throws TeamRepositoryException {
		// The flag is checked before the null checks, so a null URL also gets
		// UnsupportedOperationException while the flag is set.
		if (DISABLE_PROJECT_MOVE_APIS) {
			throw new UnsupportedOperationException("Project move is not supported in 3.0");			
		}
		
		
		if (sourceURL == null) {
			throw new IllegalArgumentException("Source url must not be null");
		}
		
		if (targetURL == null) {
			throw new IllegalArgumentException("Target url must not be null");
		}
		
		// The source URL acts as the key. A new item is saved only when the lookup finds nothing,
		// so this method never adds a second mapping for a source that already has one.
		IURLMappingHandle urlMappingHandle = getURLMapping(sourceURL);
		if (urlMappingHandle == null) {
			// The mapping does not exist, so create and save one
			IURLMapping urlMapping = createURLMapping(sourceURL, targetURL);
			getItemService().saveItem(urlMapping);
			return;
		}
		
		// The mapping already exists
		// If the mapping matches the specified source and target url, we can ignore the error, otherwise block the move
		IURLMapping urlMapping = (IURLMapping) getItemService().fetchItem(urlMappingHandle, IRepositoryItemService.COMPLETE);
		boolean mappingExists = isSameURLMapping(sourceURL, targetURL, projectMoveStatus, urlMapping);
		if (mappingExists) {
			return;
		}
		
		String pattern = Messages.getString("ProjectMoveMediatorService.URLMappingAlreadyExists");
		// The message gets the source URL, then the target that is already stored, then the target
		// that was requested.
		String message = NLS.bind(pattern, sourceURL,
				 new Object[] {urlMapping.getTargetURL(), targetURL});
		throw new TeamRepositoryException(message);
	}
	
	/**
	 * Returns the first matching handle, or null when there is none. The finally block closes the
	 * result on both of these return paths.
	 */
	private IURLMappingHandle getURLMapping(String sourceURL) throws TeamRepositoryException {
		IItemQuery query = createURLMappingQuery(sourceURL);
		IServerQueryService queryService = getServerQueryService();
		IItemQueryResult queryResult = queryService.queryItems(query, IServerQueryService.EMPTY_PARAMETERS);
		
		try {
			if (!queryResult.hasNext()) {
				return null;
			} 
			
			return (IURLMappingHandle) queryResult.nextHandle();
		} finally {
			if (queryResult != null) {
				queryResult.close();
			}
		}
	}
	
	private IURLMapping createURLMapping(String sourceURL, String targetURL) {
		IURLMapping urlMapping = (IURLMapping) IURLMapping.ITEM_TYPE.createItem();
		urlMapping.setContextId(IContext.PUBLIC);
		urlMapping.setSourceURL(sourceURL);
		urlMapping.setTargetURL(targetURL);
		return urlMapping;
	}
	
	/**
	 * Only the targets are compared, because the item was found by a filter on sourceURL, so its
	 * source already matches. For example, a stored A->B with a request for A->B gives true; a
	 * request for A->C gives false, and addURLMapping then throws.
	 */
	private boolean isSameURLMapping(String sourceURL, String targetURL, IProjectMoveStatusHandle projectMoveStatus,
			IURLMapping urlMapping) {	
		return targetURL.equals(urlMapping.getTargetURL());		
	}
	
	public String getTargetURL(String sourceURL) throws TeamRepositoryException {
		// Here the null check comes before the flag check, so a null source gives
		// IllegalArgumentException even while the flag is set.
		if (sourceURL == null) {
			throw new IllegalArgumentException("Source url must not be null");
		}
		
		if (DISABLE_PROJECT_MOVE_APIS) {
			throw new UnsupportedOperationException("Project move is not supported in 3.0");			
		}
		
		return doGetTargetRepositoryURL(sourceURL);
	}
	
	private String doGetTargetRepositoryURL(String sourceURL) throws TeamRepositoryException {
		IDataQuery query = createGetTargetRepositoryURLQuery(sourceURL);
		IServerQueryService queryService = getServerQueryService();
		IDataQueryResult result = queryService.queryData(query, IServerQueryService.EMPTY_PARAMETERS);
		// Column 0 is targetURL, the only column the query selects. If no row matches, the method
		// returns null.
		if (result.hasNext()) {
			return result.nextDataRow().getString(0);
		} 
		
		return null;	
	}
		
	
	/**
	 * Asserts that the user is authorized to invoke the specified operation. If
	 * not the user is not authorized an exception is thrown.
	 * 
	 * @param roleName
	 *            - The name of the role
	 * @exception PermissionDeniedException
	 *                Thrown if user is not authorized.
	 */
	protected void assertPermission(String roleName) throws PermissionDeniedException {
		IPermissionService permissionService = (IPermissionService) getService(IPermissionService.class);
		permissionService.assertPermission(roleName);
	}	
	
	/**
	 * Builds an item query that keeps only the mappings whose sourceURL equals the given value. It
	 * returns handles, not full items.
	 */
	protected IItemQuery createURLMappingQuery(String sourceURL) {
		BaseURLMappingQueryModel.URLMappingQueryModel model = BaseURLMappingQueryModel.URLMappingQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
		query.filter(model.sourceURL()._eq(sourceURL));
		return query;		
	}
	
	private IDataQuery createGetTargetRepositoryURLQuery(String sourceURL) {
		BaseURLMappingQueryModel.URLMappingQueryModel model = BaseURLMappingQueryModel.URLMappingQueryModel.ROOT;
		IDataQuery query = (IDataQuery) IDataQuery.FACTORY.newInstance(model);
		query.filter(model.sourceURL()._eq(sourceURL));
		// Selecting only targetURL returns a plain string row, so no mapping item has to be
		// fetched.
		query.select(model.targetURL());
		return query;		
	}
		
	private IRepositoryItemService getItemService() {
		// The service is looked up through getService on each call, not cached in a field.
		return (IRepositoryItemService) getService(IRepositoryItemService.class);
	}
	
	private IServerQueryService getServerQueryService() {
		return (IServerQueryService) getService(IServerQueryService.class);
	}
}
