/*
 * Handles a GET on the query endpoint: after reading the request through the input exchange
 * processor it either runs an inline "query" parameter or looks up the query stored under the
 * request URL. The "Accepts" parameter chooses the answer: a SPARQL type returns the stored query
 * text, an Atom or any type runs it through execute, and any other value gets status 415. On every
 * path the finally block writes the output processor's state to the servlet response.
 */
package com.ibm.team.repository.service.rdf.internal.tyto.query.functors;

import com.ibm.team.repository.service.rdf.api.services.RestFunctorException;
import com.ibm.team.repository.service.rdf.api.services.impl.InputExchangeProtocol;
import com.ibm.team.repository.service.rdf.api.services.impl.OutputExchangeProtocol;
import com.ibm.team.repository.service.rdf.internal.tyto.ITripleStoreProvider;
import com.ibm.team.repository.service.rdf.utils.HeaderUtils;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GetRdqlQueryExecFunctor extends RdqlQueryExecFunctor{

	public GetRdqlQueryExecFunctor() {
		super();
	}

	public GetRdqlQueryExecFunctor(String URI,
			InputExchangeProtocol inputExchnageProcessor,
			OutputExchangeProtocol outputExchnageProcessor,
			ITripleStoreProvider storeProvider) {
		super(URI, inputExchnageProcessor, outputExchnageProcessor,
				storeProvider);
	}

	public GetRdqlQueryExecFunctor(String URI) {
		super(URI);
	}

	public void serve(String reqUrl, HttpServletRequest req,
			HttpServletResponse res) throws RestFunctorException {
		// A failure in processInput is wrapped as a RestFunctorException, which the outer catch
		// turns into status 400 before rethrowing.
		try {
			try {
				getInputExchnageProcessor().processInput(req);
			} catch (IOException e) {
				throw new RestFunctorException(e);
			}

			String queryString = getInputExchnageProcessor().getParamter("query");
			// An inline query takes precedence: it is run at once and the stored queries are not
			// consulted.
			if (queryString != null) {
				execute(queryString);
				return;
			}

			// One trailing slash is removed, so "/q/abc/" and "/q/abc" look up the same key; an
			// empty reqUrl would throw StringIndexOutOfBoundsException here.
			if (reqUrl.charAt(reqUrl.length() - 1) == '/') {
				reqUrl = reqUrl.substring(0, reqUrl.length() - 1);
			}

			String accept = getInputExchnageProcessor().getParamter("Accepts");
			
			// Without an Accepts parameter, status 400 is set and no lookup is made.
			if (accept == null) {
				getOutputExchnageProcessor().setStatus(400);
				return;
			} 

			if (HeaderUtils.isSparqlApp(accept)) {
				String sql = super.getNamedQuery(reqUrl);
				if (sql == null) {
					getOutputExchnageProcessor().setStatus(400);					
				}	
				getOutputExchnageProcessor().setContent(sql);
				System.out.println("The Sparql query is " + sql);
				
			} else if (HeaderUtils.isAtomApp(accept) || HeaderUtils.isAnyApp(accept)) {
				String sql = super.getNamedQuery(reqUrl);
				if (sql == null) {
					getOutputExchnageProcessor().setStatus(400);					
				}	
				execute(sql);
			} else {
				getOutputExchnageProcessor().setStatus(415);
				return;
			}
			
		} catch (RestFunctorException e) {
			getOutputExchnageProcessor().setStatus(400);
			throw e;
		} finally {
			// An IOException while writing the response is swallowed, so a RestFunctorException
			// from the try block still reaches the caller.
			try {
				getOutputExchnageProcessor().processOutput(res);
			} catch (IOException e) {
			}
		}		
	}
}
