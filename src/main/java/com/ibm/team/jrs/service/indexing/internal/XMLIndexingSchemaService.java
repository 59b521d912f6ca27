/*
 * Keeps XML schemas, their index descriptions and their indexer handles in the repository, with a
 * read-through cache in front. Every cache entry is keyed by the schema namespace, inside one of
 * three regions. Reads check the cache first. On a miss they fetch or query the repository and
 * cache any non-null result. Saves write the repository item and then refresh or evict the cache,
 * while deletes evict first and then remove the item. A cache TimeoutException is always
 * swallowed, so the repository result is still returned and the cache acts only as a shortcut.
 */
package com.ibm.team.jrs.service.indexing.internal;

import com.ibm.team.jrs.IIndexDescription;
import com.ibm.team.jrs.IIndexDescriptionHandle;
import com.ibm.team.jrs.IIndexer;
import com.ibm.team.jrs.IIndexerHandle;
import com.ibm.team.jrs.IXMLSchema;
import com.ibm.team.jrs.service.cache.ICacheService;
import com.ibm.team.jrs.service.indexing.IXMLIndexingSchemaService;
import com.ibm.team.jrs.service.internal.JRSSchemaIndexerService;
import com.ibm.team.jrs.service.internal.util.Queries;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

public class XMLIndexingSchemaService extends AbstractService implements IXMLIndexingSchemaService {

	/**
	 * Each region name is the simple name of an interface, so the three kinds of entry never
	 * collide even though all of them use the namespace as the key.
	 */
	private static final String	SCHEMA_CACHE_KEY		= IXMLSchema.class.getSimpleName();
	private static final String	DESCRIPTION_CACHE_KEY	= IIndexDescription.class.getSimpleName();
	private static final String	INDEXER_CACHE_KEY		= IIndexer.class.getSimpleName();

	public XMLIndexingSchemaService() {
	}

	public void deleteXMLSchema(IXMLSchema schema) throws TeamRepositoryException {
		// clear any cached version of the schema and its child data
		try {
			ICacheService cacheService = (ICacheService) getService(ICacheService.class);
			// The cached description list belongs to the schema's namespace, so it is dropped
			// together with the schema rather than left behind for a later schema with the same
			// namespace.
			cacheService.remove(DESCRIPTION_CACHE_KEY, schema.getNamespace());
			cacheService.remove(SCHEMA_CACHE_KEY, schema.getNamespace());
		} catch (TimeoutException e) {
			// :( do nothing
		}

		IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
		// delete schema
		itemService.deleteItem(schema);
	}

	@SuppressWarnings("unchecked")
	public List<IIndexDescription> getIndexDescriptionsFor(IXMLSchema schema) throws TeamRepositoryException {
		ICacheService cacheService = (ICacheService) getService(ICacheService.class);
		List<IIndexDescription> ret = null;
		try {
			// A timeout leaves ret null, which is handled exactly like a cache miss and leads to a
			// repository fetch.
			ret = (List<IIndexDescription>) cacheService.get(DESCRIPTION_CACHE_KEY, schema.getNamespace());
		} catch (TimeoutException e) {
			// :( do nothing
		}

		if (ret == null) {
			// fetch all the descriptions
			IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
			List<IIndexDescription> handles = schema.getIndexDescriptions();
			// The description handles are resolved into full items with COMPLETE, so the cached
			// list holds complete descriptions rather than bare handles.
			IItem[] descriptions = itemService.fetchItems(handles.toArray(new IIndexDescriptionHandle[handles.size()]),
					IRepositoryItemService.COMPLETE);
			// When the fetch yields null, nothing is cached and null is returned, so the next call
			// fetches again.
			if (descriptions != null) {
				try {
					ret = new ArrayList<IIndexDescription>(descriptions.length);
					for (IItem item : descriptions) {
						ret.add((IIndexDescription) item);
					}
					// The list is built before set is called, so a timeout here still returns the
					// fetched descriptions; they just aren't cached.
					cacheService.set(DESCRIPTION_CACHE_KEY, schema.getNamespace(), ret);
				} catch (TimeoutException e) {
					// :( do nothing
				}
			}
		}
		return ret;
	}

	public IIndexerHandle getIndexerHandleFor(IXMLSchema schema) {
		ICacheService cacheService = (ICacheService) getService(ICacheService.class);
		IIndexerHandle ret = null;
		try {
			ret = (IIndexerHandle) cacheService.get(INDEXER_CACHE_KEY, schema.getNamespace());
		} catch (TimeoutException e) {
			// don't care
		}

		if (ret == null) {
			IQueryService queryService = (IQueryService) getService(IQueryService.class);
			// The indexer is found by a name derived from the schema but cached under the
			// namespace. A null result is not cached, so a schema without an indexer is queried
			// again on every call.
			ret = Queries.queryForIndexer(queryService, getLog(), JRSSchemaIndexerService.getIndexerName(schema));
			if (ret != null) {
				try {
					cacheService.set(INDEXER_CACHE_KEY, schema.getNamespace(), ret);
				} catch (TimeoutException e) {
					// don't care
				}
			}
		}
		return ret;
	}

	public IXMLSchema getSchemaByNS(String nsUri) throws TeamRepositoryException {
		ICacheService cacheService = (ICacheService) getService(ICacheService.class);
		IXMLSchema ret = null;
		try {
			ret = (IXMLSchema) cacheService.get(SCHEMA_CACHE_KEY, nsUri);
		} catch (TimeoutException e) {
			// don't care
		}

		if (ret == null) {
			IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
			IQueryService queryService = (IQueryService) getService(IQueryService.class);
			// Only the query uses the quoted namespace; the cache key stays the raw nsUri.
			// String.valueOf turns a null nsUri into the text "null" before quoting.
			String uriFriendlyNamespace = JRSSchemaIndexerService.onewayQuoteUrl(new StringBuilder(String.valueOf(nsUri))
					.toString());
			ret = Queries.queryForSchemaByNS(queryService, itemService, uriFriendlyNamespace);
			if (ret != null) {
				try {
					cacheService.set(SCHEMA_CACHE_KEY, nsUri, ret);
				} catch (TimeoutException e) {
					// don't care
				}
			}
		}
		return ret;
	}

	public IXMLSchema saveXMLSchema(IXMLSchema schema) throws TeamRepositoryException {
		IXMLSchema saved = null;
		IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
		// The item returned by saveItem is what gets cached, not the argument. The descriptions
		// are evicted so that the next getIndexDescriptionsFor refetches them for the saved
		// schema.
		saved = (IXMLSchema) itemService.saveItem(schema);
		if (saved != null) {
			try {
				ICacheService cacheService = (ICacheService) getService(ICacheService.class);
				cacheService.remove(DESCRIPTION_CACHE_KEY, schema.getNamespace());
				cacheService.set(SCHEMA_CACHE_KEY, schema.getNamespace(), saved);
			} catch (TimeoutException e) {
				// don't care
			}
		}
		return saved;
	}

	public void deleteIndexerFor(IXMLSchema schema) throws TeamRepositoryException {
		// clear any cached indexer handle for the schema
		try {
			ICacheService cacheService = (ICacheService) getService(ICacheService.class);
			// Evicting first makes the lookup below go to the repository instead of returning a
			// handle from the cache.
			cacheService.remove(INDEXER_CACHE_KEY, schema.getNamespace());
		} catch (TimeoutException e) {
			// :( do nothing
		}

		IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
		IIndexerHandle handle = getIndexerHandleFor(schema);
		itemService.deleteItem(handle);
	}

	public IIndexer saveXmlIndexer(IIndexer indexer, IXMLSchema schema) throws TeamRepositoryException {
		IIndexer saved = null;
		IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
		saved = (IIndexer) itemService.saveItem(indexer);
		if (saved != null) {
			try {
				ICacheService cacheService = (ICacheService) getService(ICacheService.class);
				// Caching the saved indexer under the schema namespace lets getIndexerHandleFor
				// return it without running a query.
				cacheService.set(INDEXER_CACHE_KEY, schema.getNamespace(), saved);
			} catch (TimeoutException e) {
				// don't care
			}
		}
		return saved;
	}

}
