/*
 * Handles a read request against stored or inline SPARQL queries. It first runs the input exchange
 * processor over the request, then either executes a "query" parameter directly or looks up a
 * named query keyed by the request URI. Depending on the "Accepts" value, it returns that query's
 * text or executes it. Status codes are set on the output exchange processor, which writes to the
 * response in the finally block after early returns and errors alike.
 */
package com.ibm.team.repository.service.rdf.internal.tyto.query.functors.na;

import com.ibm.team.repository.service.rdf.api.services.RestFunctorException;
import com.ibm.team.repository.service.rdf.api.services.impl.InputExchangeProtocol;
import com.ibm.team.repository.service.rdf.api.services.impl.OutputExchangeProtocol;
import com.ibm.team.repository.service.rdf.internal.tyto.ITripleStoreProvider;
import com.ibm.team.repository.service.rdf.internal.tyto.query.functors.TripleQueryExecFunctor;
import com.ibm.team.repository.service.rdf.utils.HeaderUtils;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GetTripleQueryExecFunctor extends TripleQueryExecFunctor{
	
	
	public GetTripleQueryExecFunctor(String URI, InputExchangeProtocol inputExchnageProcessor,
             OutputExchangeProtocol outputExchnageProcessor,
             ITripleStoreProvider storeProvider) {
		super(URI,inputExchnageProcessor,
		     outputExchnageProcessor,
		     storeProvider);
	}


	public GetTripleQueryExecFunctor() {
		super();
	}


	public GetTripleQueryExecFunctor(String URI) {
		super(URI);
	}

	public void serve(String uri,HttpServletRequest request,
			           HttpServletResponse response) throws RestFunctorException {
		try {
			//process the request and get the input
			
			try {
				// Runs before any getParamter lookup; an IOException is wrapped so the outer catch
				// turns it into a 400.
				getInputExchnageProcessor().processInput(request);
			} catch (IOException e) {
				throw new RestFunctorException(e);
			}
			String query=getInputExchnageProcessor().getParamter("query");
			
			if(query!=null){
				// An inline query wins: the URI and Accepts value are not consulted on this path.
				execute(query);
				
				
			}else{
				// Drops one trailing slash so "/q/" and "/q" map to the same named-query key.
				if(uri.charAt(uri.length()-1)=='/'){
					uri=uri.substring(0, uri.length()-1);
				}
				String accepts = getInputExchnageProcessor().getParamter("Accepts");
				if (accepts==null) {
					getOutputExchnageProcessor().setStatus(HttpServletResponse.SC_BAD_REQUEST);
				}else if(HeaderUtils.isSparqlApp(accepts)){
					// A SPARQL media type asks for the stored query text itself, not its results;
					// an unknown name gives 400.
					String sparql=super.getNamedQuery(uri);
					if (sparql==null) {
						getOutputExchnageProcessor().setStatus(HttpServletResponse.SC_BAD_REQUEST);
						return;
					}
					getOutputExchnageProcessor().setContent(sparql);
					System.out.println("The Sparql query is "+sparql);
				}else if(HeaderUtils.isAtomApp(accepts)||HeaderUtils.isAnyApp(accepts)){
					// Atom or any-type requests run the stored query instead of returning its
					// text.
					String sparql=super.getNamedQuery(uri);
					if (sparql==null) {
						getOutputExchnageProcessor().setStatus(HttpServletResponse.SC_BAD_REQUEST);
						return;
					}
					execute(sparql);
				}else{
					// Any other Accepts value gives 415.
					getOutputExchnageProcessor().setStatus(HttpServletResponse.SC_UNSUPPORTED_MEDIA_TYPE);
				}
			
			}
							
		} catch (RestFunctorException re) {
			// Any functor failure is reported as 400 before rethrowing; the finally block still
			// writes the output.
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
