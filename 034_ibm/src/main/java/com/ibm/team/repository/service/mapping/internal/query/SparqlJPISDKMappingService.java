/*
 * Holds one shared adapter that forwards SPARQL query mapping calls to a mapper from
 * QueryJPIMappingServiceFactory. getInstance builds the adapter under a lock on first use and
 * returns that same adapter later. Each instance method passes its arguments through to the mapper
 * and returns its result, leaving exceptions unchanged for the repository-level wrapper to
 * translate.
 */
package com.ibm.team.repository.service.mapping.internal.query;

import com.ibm.team.jfs.app.query.jpimapping.ISparqlJPIMappingService;
import com.ibm.team.jfs.app.query.jpimapping.QueryJPIMappingServiceFactory;
import com.ibm.team.jfs.app.query.results.IQueryResults;
import com.ibm.team.jfs.app.util.jpimapping.IJPIMappingService;
import com.ibm.team.jfs.app.util.jpimapping.JPIMappingException;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.entity.ContentProducer;

/**
 * The JFS SPARQL JPI mapping service.
 *
 */
public class SparqlJPISDKMappingService implements ISparqlJPIMappingService {

	/**
	 * This lock is separate from the one in the Lucene class, so the two adapters are created
	 * independently.
	 */
	private static Object lock = new Object();

	/**
	 * Null until the first getInstance call; once set it is never cleared here.
	 */
	private static SparqlJPISDKMappingService impl;

	/**
	 * Supplied by the constructor, which is public, so instances besides the shared one can also
	 * be made with any mapper.
	 */
	private ISparqlJPIMappingService mapper;

	public SparqlJPISDKMappingService(ISparqlJPIMappingService mapper) {
		super();
		this.mapper = mapper;
	}

	/**
	 * Make a new SPARQL JFS mapping service instance if needed
	 *
	 * @param mappingService
	 * @return SparqlJPISDKMappingService
	 * @throws TeamRepositoryException
	 */
	public static SparqlJPISDKMappingService getInstance(IJPIMappingService mappingService) throws TeamRepositoryException {
		synchronized (lock) {
			if (impl == null) {
				// The factory call runs only while impl is null, so at most once; a different
				// mappingService argument later does not rebuild the mapper.
				ISparqlJPIMappingService mapper = QueryJPIMappingServiceFactory.getSparqlJPIMappingService(mappingService);
				impl = new SparqlJPISDKMappingService(mapper);
			}
		}
		return impl;
	}

	@Override
	public String convertSparqlQuery(String sparqlQuery) throws JPIMappingException {
		return this.mapper.convertSparqlQuery(sparqlQuery);
	}

	@Override
	public void convertSparqlResultXml(InputStream is, String encoding, OutputStream os) throws IOException, JPIMappingException {
		this.mapper.convertSparqlResultXml(is, encoding, os);
	}

	@Override
	public IQueryResults getQueryResults(InputStream in) throws IOException, JPIMappingException {
		return this.mapper.getQueryResults(in);
	}

	@Override
	public ContentProducer getAtomQueryResultsContentProducer(String requestUri, HttpResponse jfsResponse, String frontingQueryService) throws JPIMappingException {
		return this.mapper.getAtomQueryResultsContentProducer(requestUri, jfsResponse, frontingQueryService);
	}

	@Override
	public ContentProducer getJsonQueryResultsContentProducer(String requestUri, HttpResponse jfsResponse, String frontingQueryService) throws JPIMappingException {
		return this.mapper.getJsonQueryResultsContentProducer(requestUri, jfsResponse, frontingQueryService);
	}
}
