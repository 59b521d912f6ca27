/*
 * Serves a request on a stored query URL by removing the query kept under that URL: status 404
 * when nothing is stored there, otherwise the entry is deleted from the named-query map. As in the
 * other functors, input is processed first, a RestFunctorException becomes status 400 and is
 * rethrown, and the finally block writes the output processor to the response.
 */
package com.ibm.team.repository.service.rdf.internal.tyto.query.functors;

import com.ibm.team.repository.service.rdf.api.services.RestFunctorException;
import com.ibm.team.repository.service.rdf.api.services.impl.InputExchangeProtocol;
import com.ibm.team.repository.service.rdf.api.services.impl.OutputExchangeProtocol;
import com.ibm.team.repository.service.rdf.internal.tyto.ITripleStoreProvider;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GetTripleQueryExecFunctor extends TripleQueryExecFunctor{

	public GetTripleQueryExecFunctor() {
		super();
	}

	public GetTripleQueryExecFunctor(String URI,
			InputExchangeProtocol inputExchnageProcessor,
			OutputExchangeProtocol outputExchnageProcessor,
			ITripleStoreProvider storeProvider) {
		super(URI, inputExchnageProcessor, outputExchnageProcessor,
				storeProvider);
	}

	public GetTripleQueryExecFunctor(String URI) {
		super(URI);
	}

	public void serve(String reqUrl, HttpServletRequest req,
			HttpServletResponse res) throws RestFunctorException {
		try {
			try {
				getInputExchnageProcessor().processInput(req);
			} catch (IOException e) {
				throw new RestFunctorException(e);
			}

			// One trailing slash is dropped before the URL is used as the map key, so both forms
			// reach the same entry.
			if (reqUrl.charAt(reqUrl.length() - 1) == '/') {
				reqUrl = reqUrl.substring(0, reqUrl.length() - 1);
			}

			// existsNamedQuery checks for the key, so an entry stored with a null value still
			// counts as present and is removed.
			if (!existsNamedQuery(reqUrl)) {
				getOutputExchnageProcessor().setStatus(404);
			} else {
				super.deleteNamedQuery(reqUrl);
			}

		} catch (RestFunctorException e) {
			getOutputExchnageProcessor().setStatus(400);
			throw e;
		} finally {
			try {
				getOutputExchnageProcessor().processOutput(res);
			} catch (IOException e) {
			}
		}
	}

}
