/*
 * Creates a named query from a POST body. The name comes from the "name" parameter or a generated
 * time-based one, the response gets a "location" value made of the request URL plus that name, and
 * the body is stored with putNamedQuery. If an "execute" parameter is present, the body is also
 * run through execute and its result becomes the content; otherwise status 201 is set. A request
 * carrying an inline "query" parameter is answered with status 400 and nothing is stored.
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

public class PostTripleQueryExecFunctor extends TripleQueryExecFunctor {

	public PostTripleQueryExecFunctor() {
		super();
	}

	public PostTripleQueryExecFunctor(String URI,
			InputExchangeProtocol inputExchnageProcessor,
			OutputExchangeProtocol outputExchnageProcessor,
			ITripleStoreProvider storeProvider) {
		super(URI, inputExchnageProcessor, outputExchnageProcessor,
				storeProvider);
	}

	public PostTripleQueryExecFunctor(String URI) {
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

			String queryString = getInputExchnageProcessor().getParamter(
					"query");
			if (queryString != null) {
				getOutputExchnageProcessor().setStatus(
						400);
				return;
			}

			String slug = getInputExchnageProcessor().getParamter("name");

			String execStr = getInputExchnageProcessor().getParamter("execute");

			if (slug == null) {
				slug = generateLocationUrl();
			}
			// Example: a request URL ending in "/queries" with name "q1" gives a location ending
			// in "/queries/q1"; a generated name already begins with "/query/".
			getOutputExchnageProcessor().setParamter("location",
					decorateLocationUrl(req.getRequestURL(), slug));

			String contentType = getInputExchnageProcessor().getParamter(
					"Content-Type");
			String charset = getInputExchnageProcessor().getParamter("charset");
			if (!HeaderUtils.isSparqlApp(contentType)
					|| HeaderUtils.isUTF8(charset)) {
				getOutputExchnageProcessor().setStatus(
						400);
			}

			if (super.existsNamedQuery(slug)) {
				getOutputExchnageProcessor().setStatus(
						405);
			}
			// The body bytes are decoded with the platform default charset, since none is passed
			// to the String constructor.
			String body = new String(getInputExchnageProcessor().getBody());

			if (execStr != null) {
				super.execute(body);
			} else {
				getOutputExchnageProcessor().setStatus(201);
			}
			// Storing happens after any execution, so an execute that throws skips putNamedQuery
			// and nothing is stored; an existing entry under the same name is replaced.
			super.putNamedQuery(slug, body);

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

	private String decorateLocationUrl(StringBuffer reqUrl, String slug) {
		return new StringBuilder(reqUrl.toString()).append("/").append(slug)
				.toString();
	}

	/**
	 * Names are "/query/" followed by the current time in milliseconds, so two posts in the same
	 * millisecond get the same name and the later one replaces the earlier entry.
	 */
	protected String generateLocationUrl() {
		return new StringBuilder("/query/").append(
				System.currentTimeMillis()).toString();
	}
}
