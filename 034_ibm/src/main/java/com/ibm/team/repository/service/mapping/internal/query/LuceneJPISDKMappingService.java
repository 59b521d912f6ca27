/*
 * Holds one shared adapter that forwards Lucene query mapping calls to a mapper obtained from
 * QueryJPIMappingServiceFactory. getInstance creates the adapter under a lock the first time and
 * returns that same adapter afterwards. Each instance method passes its arguments straight to the
 * mapper and returns its result or exception unchanged.
 */
package com.ibm.team.repository.service.mapping.internal.query;

import com.ibm.team.jfs.app.query.jpimapping.ILuceneJPIMappingService;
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
 * The JFS Lucene JPI mapping service.
 */
public class LuceneJPISDKMappingService implements ILuceneJPIMappingService {

	/**
	 * Guards the creation of impl so that concurrent first calls build only one adapter.
	 */
	private static Object lock = new Object();

	/**
	 * Shared adapter, null until the first getInstance call and never reset in this class.
	 */
	private static LuceneJPISDKMappingService impl;

	/**
	 * Set once by the constructor; every interface method delegates to it.
	 */
	private ILuceneJPIMappingService mapper;

	public LuceneJPISDKMappingService(ILuceneJPIMappingService mapper) {
		super();
		this.mapper = mapper;
	}

	/**
	 * Make a new Lucene JFS mapping service instance if needed
	 *
	 * @param mappingService
	 * @return LuceneJPISDKMappingService
	 * @throws TeamRepositoryException
	 */
	public static LuceneJPISDKMappingService getInstance(IJPIMappingService mappingService) throws TeamRepositoryException {
		synchronized (lock) {
			if (impl == null) {
				// Only the mapping service passed on this first call shapes the mapper; the
				// arguments of later calls are ignored.
				ILuceneJPIMappingService mapper = QueryJPIMappingServiceFactory.getLuceneJPIMappingService(mappingService);
				impl = new LuceneJPISDKMappingService(mapper);
			}
		}
		return impl;
	}

	@Override
	public String convertTextQuery(String textQuery) throws JPIMappingException {
		return this.mapper.convertTextQuery(textQuery);
	}

	@Override
	public void convertTextSearchResultXml(InputStream is, String encoding, OutputStream os) throws IOException, JPIMappingException {
		this.mapper.convertTextSearchResultXml(is, encoding, os);
	}

	@Override
	public IQueryResults getQueryResults(InputStream in) throws IOException, JPIMappingException {
		return this.mapper.getQueryResults(in);
	}

	@Override
	public ContentProducer getAtomQueryResultsContentProducer(String requestUri, HttpResponse jfsResponse, String frontingQueryService) throws JPIMappingException {
		return this.mapper.getAtomQueryResultsContentProducer(requestUri, jfsResponse, frontingQueryService);
	}
}
