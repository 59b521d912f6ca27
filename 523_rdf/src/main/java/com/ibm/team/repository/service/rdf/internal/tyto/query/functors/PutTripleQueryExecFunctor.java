/*
 * Replaces the stored query under the request URL with the request body. After processing the
 * input and removing a trailing slash, it sets 404 when nothing is stored under that key, checks
 * the Content-Type and charset parameters, then sets status 201 and stores the body with
 * putNamedQuery. A RestFunctorException becomes status 400 and is rethrown; the finally block
 * writes the output processor to the response in every case.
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

public class PutTripleQueryExecFunctor extends TripleQueryExecFunctor{

	public PutTripleQueryExecFunctor() {
		super();
	}

	public PutTripleQueryExecFunctor(String URI,
			InputExchangeProtocol inputExchnageProcessor,
			OutputExchangeProtocol outputExchnageProcessor,
			ITripleStoreProvider storeProvider) {
		super(URI, inputExchnageProcessor, outputExchnageProcessor,
				storeProvider);
	}

	public PutTripleQueryExecFunctor(String URI) {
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

			// Only one trailing slash is removed; the trimmed URL is the map key both for the
			// existence check and for storing.
			if (reqUrl.charAt(reqUrl.length() - 1) == '/') {
				reqUrl = reqUrl.substring(0, reqUrl.length() - 1);
			}

			if (!super.existsNamedQuery(reqUrl)) {
				getOutputExchnageProcessor().setStatus(404);
			}

			String contentType = getInputExchnageProcessor().getParamter(
					"Content-Type");
			String charset = getInputExchnageProcessor().getParamter("charset");
			
			if (!HeaderUtils.isSparqlApp(contentType)
					|| HeaderUtils.isUTF8(charset)) {
				getOutputExchnageProcessor().setStatus(
						400);
			}

			// The body bytes are decoded with the platform default charset, since none is passed
			// to the String constructor.
			String body = new String(getInputExchnageProcessor().getBody());
			
			getOutputExchnageProcessor().setStatus(201);
			
			// putNamedQuery creates the entry when the key is absent and overwrites it when
			// present, returning the previous value, which is ignored here.
			super.putNamedQuery(reqUrl, body);
			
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
