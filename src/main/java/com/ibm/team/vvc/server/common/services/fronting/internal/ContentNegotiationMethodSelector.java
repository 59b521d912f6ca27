package com.ibm.team.vvc.server.common.services.fronting.internal;

import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.fronting.annotation.Produces;
import com.ibm.team.vvc.server.common.services.fronting.internal.ContentNegotiationFilter.ContentMatch;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 
 * This filter is meant to be placed at the top of a filter chain.  This filter will take
 * the list of possible rest methods and select the one that best suits the Accept content
 * header of the request.
 */
public class ContentNegotiationMethodSelector implements Filter {

	/**
	 * Narrows the methodCall's compatible methods in place to at most one, and leaves the choice
	 * to the caller.
	 */
	public Object doFilter(RequestContext context, RestMethodCall methodCall, FilterChain chain) {
		Collection<RestMethod> compatibleMethods = methodCall.getCompatibleMethods();
		//Track the content types for each method
		Map<RestMethod, ContentMatch> matches = new HashMap<RestMethod, ContentMatch>();

		//Collect up content types for each method
		//Methods without an @Produces annotation are left in the list without content type negotiation
		boolean hasExact = false;
		Iterator<RestMethod> methodIterator = compatibleMethods.iterator();
		while (methodIterator.hasNext()) {
			RestMethod restMethod = methodIterator.next();
			Method method = restMethod.getMethod();
			Produces produces = ContentNegotiationFilter.getProduces(method);
			// Methods without Produces are kept, but they get no entry in matches, so they are
			// removed whenever any other method matched exactly.
			if (produces != null) {
				ContentMatch contentType = ContentNegotiationFilter.getContentType(context.getRequest(), method,
						produces);
				if (contentType != null) {
					matches.put(restMethod, contentType);
					if (contentType.isExact()) {
						hasExact = true;
					}
				} else {
					//If the method won't produce appropriate content type, removed from list of possible matches
					methodIterator.remove();
					continue;
				}
			}
		}

		//run the rest of the filter chain, it might eliminate more methods
		chain.doFilter(context, methodCall);

		//Recalculate the list of possible methods based on each content type match
		if (hasExact) {
			//Use exact matches over wild card matches
			methodIterator = compatibleMethods.iterator();
			while (methodIterator.hasNext()) {
				RestMethod methodDeclaration = methodIterator.next();
				ContentMatch contentMatch = matches.get(methodDeclaration);
				if (contentMatch == null || !contentMatch.isExact()) {
					methodIterator.remove();
				}
			}
		}

		// Remaining ties are broken by the collection's iteration order.
		if (compatibleMethods.size() > 1) {
			//TODO: we should do something more sophisticated, such as 
			//1: Log this to a file to be reviewed, we can't affect the customer at this point as a temporary measure
			//2: Look at the order of the method parameters as seen from the client, and the order of declared arguments in the
			//client, ideally these two should match
			RestMethod first = compatibleMethods.iterator().next();
			compatibleMethods.clear();
			compatibleMethods.add(first);
		}

		return null; // do not invoke any service methods
	}

}
