/*
 * Exposes Lucene text-query mapping as a repository service by forwarding each call to a shared
 * LuceneJPISDKMappingService. Each public method reaches that delegate through the same chain:
 * getService supplies the transaction service, that feeds JPISDKMappingService.getInstance, and
 * the result feeds LuceneJPISDKMappingService.getInstance. Any JPIMappingException from the
 * delegate is wrapped in a TeamRepositoryException, while IOException passes through unchanged.
 * The class keeps no state of its own, so its methods can be called in any order.
 */
package com.ibm.team.repository.service.mapping.internal.query;

import com.ibm.team.jfs.app.query.results.IQueryResults;
import com.ibm.team.jfs.app.util.jpimapping.JPIMappingException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.internal.IInternalPrimitiveTransactionService;
import com.ibm.team.repository.service.mapping.internal.JPISDKMappingService;
import com.ibm.team.repository.service.mapping.query.ILuceneJPIMappingService;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.entity.ContentProducer;

/**
 * The Lucene query JPI mapping service.
 */
public class LuceneJPIMappingService extends AbstractService implements ILuceneJPIMappingService {

	/**
	 * Get the internal primitive transaction service
	 */
	private IInternalPrimitiveTransactionService getInternalPrimitiveTransactionService() {
		return getService(IInternalPrimitiveTransactionService.class);
	}

	/**
	 * Get the internal JFS mapping service to be reused throughout service calls
	 * @return JFS mapping service
	 * @throws TeamRepositoryException
	 */
	private JPISDKMappingService getJPISDKMappingService() throws TeamRepositoryException {
		return JPISDKMappingService.getInstance(getInternalPrimitiveTransactionService());
	}

	/**
	 * Get the Lucene JFS mapping service
	 * @return LuceneJPISDKMappingService
	 */
	private LuceneJPISDKMappingService getLuceneJPISDKMappingService() throws TeamRepositoryException {
		// The argument only matters on the first call; later calls get the instance already built,
		// so passing a different mapping service here has no effect once it exists.
		return LuceneJPISDKMappingService.getInstance(getJPISDKMappingService());
	}

	@Override
	public String convertTextQuery(String textQuery) throws TeamRepositoryException {
		// The delegate chain is resolved again on every call rather than kept in a field, and the
		// catch turns mapping errors into the repository exception type callers expect.
		try {
			return getLuceneJPISDKMappingService().convertTextQuery(textQuery);
		} catch (JPIMappingException e) {
			throw new TeamRepositoryException(e);
		}
	}

	@Override
	public void convertTextSearchResultXml(InputStream is, String encoding, OutputStream os) throws IOException, TeamRepositoryException {
		try {
			// IOException from reading is or writing os is rethrown as is, unlike mapping errors,
			// which are wrapped.
			getLuceneJPISDKMappingService().convertTextSearchResultXml(is, encoding, os);
		} catch (JPIMappingException e) {
			throw new TeamRepositoryException(e);
		}
	}

	@Override
	public IQueryResults getQueryResults(InputStream in) throws IOException, TeamRepositoryException {
		try {
			return getLuceneJPISDKMappingService().getQueryResults(in);
		} catch (JPIMappingException e) {
			throw new TeamRepositoryException(e);
		}
	}

	@Override
	public ContentProducer getAtomQueryResultsContentProducer(String requestUri, HttpResponse jfsResponse, String frontingQueryService) throws TeamRepositoryException {
		try {
			return getLuceneJPISDKMappingService().getAtomQueryResultsContentProducer(requestUri, jfsResponse, frontingQueryService);
		} catch (JPIMappingException e) {
			throw new TeamRepositoryException(e);
		}
	}
}
