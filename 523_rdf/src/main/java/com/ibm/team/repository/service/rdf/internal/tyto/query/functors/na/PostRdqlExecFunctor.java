/*
 * Registers a named SPARQL query sent as the request body, optionally running it straight away. A
 * "query" parameter is refused, and a "name" is required. The content type must be SPARQL with a
 * UTF-8 charset, and the name must not already be stored. Statuses are set on the output exchange
 * processor, which the finally block writes to the response on every exit path. The query is
 * stored only after the execute step returns, so an execution that throws leaves the name
 * unregistered.
 */
package com.ibm.team.repository.service.rdf.internal.tyto.query.functors.na;

import com.ibm.team.repository.service.rdf.api.services.RestFunctorException;
import com.ibm.team.repository.service.rdf.api.services.impl.InputExchangeProtocol;
import com.ibm.team.repository.service.rdf.api.services.impl.OutputExchangeProtocol;
import com.ibm.team.repository.service.rdf.internal.tyto.ITripleStoreProvider;
import com.ibm.team.repository.service.rdf.internal.tyto.query.functors.RdqlQueryExecFunctor;
import com.ibm.team.repository.service.rdf.utils.HeaderUtils;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PostRdqlExecFunctor extends RdqlQueryExecFunctor{

	private static final String HEADER_NAME="name";
	private static final String HEADER_QUERY="query";
	private static final String HEADER_EXECUTE="execute";
	
	public PostRdqlExecFunctor(String URI, InputExchangeProtocol inputExchnageProcessor,
            OutputExchangeProtocol outputExchnageProcessor,
            ITripleStoreProvider storeProvider) {
		super(URI,inputExchnageProcessor,
		     outputExchnageProcessor,
		     storeProvider);
	}


	public PostRdqlExecFunctor() {
		super();
	}


	public PostRdqlExecFunctor(String URI) {
		super(URI);
	}

	public void serve(String url,HttpServletRequest request,
			           HttpServletResponse response) throws RestFunctorException {
		try {
			//process the request and get the input
			
			try {
				getInputExchnageProcessor().processInput(request);
			} catch (IOException e) {
				throw new RestFunctorException(e);
			}
			String query=getInputExchnageProcessor().getParamter(HEADER_QUERY);
			
			if(query!=null){
				// This endpoint only takes queries from the body, so an inline query parameter
				// gives 400.
				getOutputExchnageProcessor().setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return;				
			}else{
				 //check for name
				 String name = getInputExchnageProcessor().getParamter(HEADER_NAME);
				 String execute = getInputExchnageProcessor().getParamter(HEADER_EXECUTE);
				 // Without a name there is nothing to store it under, so the result is 405.
				 if (name == null) {
					 getOutputExchnageProcessor().setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
					 return;
				 }

				 String contentType = getInputExchnageProcessor().getParamter("Content-Type");
				 String charset = getInputExchnageProcessor().getParamter("charset");
				 // Both checks must pass; for example, a SPARQL content type with a non-UTF-8
				 // charset still gets 400.
				 if (!(HeaderUtils.isSparqlApp(contentType) && HeaderUtils.isUTF8(charset))) {
					 getOutputExchnageProcessor().setStatus(HttpServletResponse.SC_BAD_REQUEST);
					 return;
				 }
				  
				 // Existing names are never overwritten; a repeat name gives 405.
				 if (super.existsNamedQuery(name)) {
					 getOutputExchnageProcessor().setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
					 return;
				 }
				 				 
				 // The String(byte[]) constructor turns the body bytes into the query text using
				 // the platform default charset.
				 String sparql= new String(getInputExchnageProcessor().getBody());
				 
				 // Any non-null execute value, even an empty one, runs the query; otherwise the
				 // response is 201 Created.
				 if (execute != null) {
					 super.execute(sparql);					 
				 } else {
					 getOutputExchnageProcessor().setStatus(HttpServletResponse.SC_CREATED);
				 }

				 //keep the named query for later use
				 super.putNamedQuery(name, sparql);
				
			}
							
		} catch (RestFunctorException re) {
			// Failures from input or execution become 400 before being rethrown.
			getOutputExchnageProcessor().setStatus(HttpServletResponse.SC_BAD_REQUEST);
			throw re;								
		}finally {
			try {
				getOutputExchnageProcessor().processOutput(response);
			} catch (IOException e) {
			}
		}
	}

}
