/*
 * Dispatches REST requests for RDF queries over a triple store. activate() builds the validator
 * and functor registries and wires one POST functor and one GET functor (the GET one also serves
 * HEAD) to the triple store service; both get the same urlCache map. Each perform_* method first
 * runs every validator matching the URI and stops as soon as one returns false. Otherwise it
 * serves the request with the first matching functor and always calls cleanup() on it. If no
 * functor matches, it falls back to the superclass.
 */
package com.ibm.team.repository.service.rdf.internal.tyto.query;

import com.ibm.team.repository.service.TeamRawService;
import com.ibm.team.repository.service.rdf.api.services.IRestFunctor;
import com.ibm.team.repository.service.rdf.api.services.IRestValidator;
import com.ibm.team.repository.service.rdf.api.services.RestFunctorException;
import com.ibm.team.repository.service.rdf.api.services.impl.AbstractRestValidator;
import com.ibm.team.repository.service.rdf.api.services.impl.InputExchangeProtocol;
import com.ibm.team.repository.service.rdf.api.services.impl.OutputExchangeProtocol;
import com.ibm.team.repository.service.rdf.api.services.registry.IRestFunctorRegistry;
import com.ibm.team.repository.service.rdf.api.services.registry.IRestValidatorRegistry;
import com.ibm.team.repository.service.rdf.api.services.registry.impl.RestFunctorRegistry;
import com.ibm.team.repository.service.rdf.api.services.registry.impl.RestValidatorRegistry;
import com.ibm.team.repository.service.rdf.internal.tyto.ITripleStoreService;
import com.ibm.team.repository.service.rdf.internal.tyto.query.functors.GetRdqlQueryExecFunctor;
import com.ibm.team.repository.service.rdf.internal.tyto.query.functors.PostTripleQueryExecFunctor;
import com.ibm.team.repository.service.rdf.internal.tyto.query.functors.RdqlQueryExecFunctor;
import com.ibm.team.repository.service.rdf.internal.tyto.query.functors.TripleQueryExecFunctor;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * RDFQueryRestService is the ITeamRawService implementation of IRDFQueryRestService and is 
 * responsible for managing the handling of incoming REST URI's following the regular expression
 * pattern defined by this class.  
 */
public class RDFQueryRestService extends TeamRawService implements
		IRDFQueryRestService {

	/**
	 * Used to build both patterns, and searched for as a plain substring by containsSelfUrl and
	 * stripSelfUrl.
	 */
	private static final String SERVICENAME = "RDFQueryRestService";
	
	/**
	 * Regular Expression for just the service name.
	 */
	private static final String RDFQUERY_SERVICENAME_PATTERN = "^" + SERVICENAME + "/$";
	/**
	 * Regular expression for all of the valid request URI's for this service.
	 */
	private static final String RDFQUERY_PATTERN = "^" + SERVICENAME + "/.*$";

	private IRestFunctorRegistry functorRegistry;
	private IRestValidatorRegistry validatorRegistry;
	/**
	 * The same map instance is handed to both functors in activate(), so the POST and GET functors
	 * work against one shared cache.
	 */
	private Map<String,String> urlCache = new HashMap<String,String>(10);
	
	@Override
	protected void activate() {
		super.activate();

		functorRegistry = new RestFunctorRegistry();
		validatorRegistry = new RestValidatorRegistry();

		
		// Fetched once and passed to both functors, so they query the same store.
		ITripleStoreService tripleStoreService =
			getService( ITripleStoreService.class );
		
		// This literal has the same value as RDFQUERY_PATTERN but is written out separately here
		// and in the registrations below, so changing SERVICENAME does not update them.
		TripleQueryExecFunctor postFunctor = new PostTripleQueryExecFunctor("^RDFQueryRestService/.*$", new InputExchangeProtocol(), new OutputExchangeProtocol(),  tripleStoreService);
		postFunctor.setUrlCache(this.urlCache);
		
		RdqlQueryExecFunctor getFunctor = new GetRdqlQueryExecFunctor("^RDFQueryRestService/.*$", new InputExchangeProtocol(), new OutputExchangeProtocol(),  tripleStoreService);
		getFunctor.setUrlCache(this.urlCache);
		
		functorRegistry.putPostRestFunctor("^RDFQueryRestService/.*$",postFunctor);
		functorRegistry.putGetRestFunctor("^RDFQueryRestService/.*$",getFunctor);
		// HEAD requests reuse the GET functor instance, so they are served by the RDQL query
		// functor.
		functorRegistry.putHeadRestFunctor("^RDFQueryRestService/.*$",getFunctor);

		// POST is accepted only at exactly "RDFQueryRestService/" with no "?query=". For example,
		// "RDFQueryRestService/abc" fails isSelfUrl and gets 405.
		validatorRegistry.putPostRestValidator(".*", new AbstractRestValidator(".*"){
			public boolean validate(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
				if ( (containsQuery(uri)) || (!isSelfUrl(uri)) ) {
					response.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
					return false;
				}
				return true;
			}
		});
		
		// Accepts every GET.
		validatorRegistry.putGetRestValidator(".*", new AbstractRestValidator(".*"){
			public boolean validate(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
				return true;
			}
		});

		validatorRegistry.putHeadRestValidator(".*", new AbstractRestValidator(".*"){
			public boolean validate(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
				return true;
			}
		});

		// Rejects with 405 any PUT whose URI contains "?query=" or contains the service name
		// anywhere, e.g. "x/RDFQueryRestService/y".
		validatorRegistry.putPutRestValidator(".*",  new AbstractRestValidator(".*"){
			public boolean validate(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
				if ( (containsQuery(uri)) || (containsSelfUrl(uri)) ) {
					response.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
					return false;
				}
				return true;
			}
		});

		// Same rule as PUT: a query parameter or the service name anywhere in the URI gives 405.
		validatorRegistry.putDeleteRestValidator(".*",  new AbstractRestValidator(".*"){
			public boolean validate(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
				if ( (containsQuery(uri)) || (containsSelfUrl(uri)) ) {
					response.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
					return false;
				}
				return true;
			}
		});

		// A second HEAD validator under the same ".*" key. This one returns 405 for any URI
		// containing the service name.
		validatorRegistry.putHeadRestValidator(".*",  new AbstractRestValidator(".*"){
			public boolean validate(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
				if ( (containsSelfUrl(uri)) ) {
					response.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
					return false;
				}
				return true;
			}
		});
	}

	/**
	 * When a validator returns false, the response keeps whatever status that validator set and no
	 * functor runs. Only functors[0] is used, and any other matches are ignored.
	 */
	public void perform_POST(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {		
		for (IRestValidator validator : validatorRegistry.getMatchingPostRestValidators(uri)) {
			if (!validator.validate(uri, request, response) ) { 
				return;
			}
		}
		IRestFunctor[] functors = functorRegistry.getMatchingPostRestFunctors(uri);
		if(functors.length!=0){
			IRestFunctor functor = functors[0];
			try {
				functor.serve(uri, request, response);
			} catch (RestFunctorException e) {
				// The exception is only printed, not rethrown, so the client gets whatever the
				// functor had written before failing. cleanup() still runs in the finally block.
				e.printStackTrace();
			} finally {
				functor.cleanup();
			}
			return;
		}
		// Reached only when no registered POST functor matches the URI.
		super.perform_POST(uri, request, response);
	}

	public void perform_GET(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
		for (IRestValidator validator : validatorRegistry.getMatchingGetRestValidators(uri)) {
			if (!validator.validate(uri, request, response) ) { 
				return;
			}
		}
		IRestFunctor[] functors = functorRegistry.getMatchingGetRestFunctors(uri);
		if(functors.length!=0){
			IRestFunctor functor = functors[0];
			try {
				// The functor was chosen using the full URI, but it receives the stripped one. For
				// example, "RDFQueryRestService/foo" becomes "foo", and "RDFQueryRestService/"
				// becomes "".
				uri = stripSelfUrl(uri);
				functor.serve(uri, request, response);
			} catch (RestFunctorException e) {
				e.printStackTrace();
			} finally {
				functor.cleanup();
			}
			return;
		}
		super.perform_GET(uri, request, response);
	}
	
	/**
	 * Cuts off everything up to and including the service name and the one character after it. For
	 * "a/RDFQueryRestService/q", indexOf gives 2, and 2 + 19 + 1 = 22 leaves "q". A URI without
	 * the name is returned unchanged.
	 */
	private String stripSelfUrl(String uri) {
		if (isSelfUrl(uri))
			return "";
		if (containsSelfUrl(uri)) {
			int serviceNameIdx = uri.indexOf(SERVICENAME);
			return uri.substring(serviceNameIdx+SERVICENAME.length() + 1);		
		}
		return uri;
	}

	/**
	 * activate() registers no PUT functor, so a PUT that passes validation goes to the superclass
	 * unless the registry holds a matching functor from elsewhere.
	 */
	public void perform_PUT(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
		for (IRestValidator validator : validatorRegistry.getMatchingPutRestValidators(uri)) {
			if (!validator.validate(uri, request, response) ) { 
				return;
			}
		}
		IRestFunctor[] functors = functorRegistry.getMatchingPutRestFunctors(uri);
		if(functors.length!=0){
			IRestFunctor functor = functors[0];
			try {
				functor.serve(uri, request, response);
			} catch (RestFunctorException e) {
				e.printStackTrace();
			} finally {
				functor.cleanup();
			}
			return;
		}
		super.perform_PUT(uri, request, response);
	}

	/**
	 * Like PUT, activate() registers no DELETE functor, so requests that pass the validators go to
	 * super.perform_DELETE.
	 */
	public void perform_DELETE(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
		for (IRestValidator validator : validatorRegistry.getMatchingDeleteRestValidators(uri)) {
			if (!validator.validate(uri, request, response) ) { 
				return;
			}
		}
		IRestFunctor[] functors = functorRegistry.getMatchingDeleteRestFunctors(uri);
		if(functors.length!=0){
			IRestFunctor functor = functors[0];
			try {
				functor.serve(uri, request, response);
			} catch (RestFunctorException e) {
				e.printStackTrace();
			} finally {
				functor.cleanup();
			}
			return;
		}
		super.perform_DELETE(uri, request, response);
	}
	
	
	/**
	 * Validators run before functor lookup. A HEAD validator that rejects URIs containing the
	 * service name therefore stops a request before the HEAD functor, whose pattern begins with
	 * that name, is consulted.
	 */
	public void perform_HEAD(String uri, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		for (IRestValidator validator : validatorRegistry.getMatchingHeadRestValidators(uri)) {
			if (!validator.validate(uri, request, response) ) { 
				return;
			}
		}
		IRestFunctor[] functors = functorRegistry.getMatchingHeadRestFunctors(uri);
		if(functors.length!=0){
			IRestFunctor functor = functors[0];
			try {
				functor.serve(uri, request, response);
			} catch (RestFunctorException e) {
				e.printStackTrace();
			} finally {
				functor.cleanup();
			}
			return;
		}
		super.perform_HEAD(uri, request, response);
	}
	
	
	/**
	 * This predicate determines if the passed in url, the request URI,
	 * to THIS service.  This is done by checking if the request URI contains the 
	 * service name (ie, RDFQueryRestService).  
	 * 
	 *  @param url - The request URI. (ie, /jazz/service/RDFQueryRestService/
	 *  @return - True, if the request URI contains the service name
	 */
	protected boolean containsSelfUrl(String url) {
		// A case-sensitive substring test. "xRDFQueryRestServicex" counts, and
		// "rdfqueryrestservice/" does not.
		return ( url.contains(SERVICENAME) ); 	
	}
	
	/**
	 * This predicate determines if the passed in url, the request URI,
	 * matches to THIS service exactly.   
	 * 
	 *  @param url - The request URI. (ie, /jazz/service/RDFQueryRestService/
	 *  @return - True, if the request URI matches service name exactly
	 */
	protected boolean isSelfUrl(String url) {
		// The pattern is compiled on each call, and matches() requires the whole string. Only the
		// exact text "RDFQueryRestService/" passes; "/jazz/service/RDFQueryRestService/", with its
		// leading path, does not.
		Pattern p = Pattern.compile(RDFQUERY_SERVICENAME_PATTERN);
		Matcher m = p.matcher(url);
		if( m.matches() )
			return true;
		return false;
	}
	
	/**
	 * This predicate determines if the request URI has a query parameter.
	 * 
	 * @param uri - The request URI.
	 * @return - True, if the request URI contains "?query=". 
	 */
	protected boolean containsQuery(String uri) {
		// Looks for the literal "?query=" anywhere. "x?a=1&query=y" returns false because there
		// the parameter follows "&".
		return (uri.contains("?query="));
	}
}
