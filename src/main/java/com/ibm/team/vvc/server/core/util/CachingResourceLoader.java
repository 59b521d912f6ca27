/*
 * Memoizes models fetched by URI through a RequestContext service, so each URI reaches the service
 * once per loader.
 */
package com.ibm.team.vvc.server.core.util;

import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.core.AbstractModelCrudService;
import com.ibm.team.vvc.shared.core.models.AbstractModel;

import java.util.HashMap;
import java.util.Map;

/**
 * A loader that memoizes resources.
 * 
 */
public class CachingResourceLoader {
	private final RequestContext context; 
	Map<String, AbstractModel> cache = new HashMap<String, AbstractModel>();
	
	public CachingResourceLoader(RequestContext context) {
		this.context = context;
	}
	
	@SuppressWarnings("unchecked")
  public <T extends AbstractModel, S extends AbstractModelCrudService<T> > T load (String uri, Class<S> service) {
		// Entries are keyed by URI only, not by service class. The first element of get's list is
		// stored, and a null result is loaded again next time.
		T res = (T)cache.get(uri);
		if (res == null) {
			res = (T) ((S)context.getService(service)).get(uri).get(0);
			cache.put(uri, res);
		}
		return res;
	}
}
