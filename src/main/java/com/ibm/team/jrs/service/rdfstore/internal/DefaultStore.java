/*
 * Acts as a placeholder store: it reports itself unavailable and supports no query language, and
 * its remove, store, get, query and validate methods throw. RDFStoreService holds it until a
 * configured provider initializes, and its createRDFFromIndexes checks isAvailable before calling
 * remove or store.
 */
package com.ibm.team.jrs.service.rdfstore.internal;

import com.ibm.team.jrs.service.ICacheableQueryResults;
import com.ibm.team.jrs.service.IRDFQueryPage;
import com.ibm.team.jrs.service.rdfstore.IRDFStore;
import com.ibm.team.jrs.service.rdfstore.IRDFStoreService;
import com.ibm.team.jrs.service.rdfstore.QueryLanguage;
import com.ibm.team.jrs.service.rdfstore.RDFStoreException;
import com.ibm.team.repository.common.UUID;

import java.util.List;

import org.apache.commons.logging.Log;

public class DefaultStore implements IRDFStore {

	private static String NOT_IMPLEMENTED = "Not implemented.";
	
	public void initialize(IRDFStoreService service) throws RDFStoreException {
		
	}

	public void setLog(Log log) {
		// The log is only used for this warning and is not kept, so later calls log nothing.
		log.warn("Using the default, null, RDF Store implementation.");
	}

	public boolean isAvailable() {
		return false;
	}
	
	public void remove(String forResourceUrl, boolean andSecondaries)
			throws RDFStoreException {
		// The exception is always thrown; callers must check isAvailable first to avoid it.
		throw new RDFStoreException(DefaultStore.NOT_IMPLEMENTED);		
	}

	public void store(String resourceUri, UUID jurisdiction, String content)
			throws RDFStoreException {
		throw new RDFStoreException(DefaultStore.NOT_IMPLEMENTED);
	}

	public String get(String forResourceUrl) throws RDFStoreException {
		throw new RDFStoreException(DefaultStore.NOT_IMPLEMENTED);
	}

	public boolean isQuerySupported(QueryLanguage language) {
		return false;
	}

	public void validate(String query, QueryLanguage language)
			throws IllegalArgumentException {
		throw new IllegalArgumentException(DefaultStore.NOT_IMPLEMENTED);
	}

	public ICacheableQueryResults<IRDFQueryPage> query(String query,
			String requestUri, List<UUID> jurisdictions, int limit,
			QueryLanguage language, List<String> parameters)
			throws RDFStoreException {
		throw new RDFStoreException(DefaultStore.NOT_IMPLEMENTED);
	}

}
