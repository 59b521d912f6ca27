/*
 * Keeps filters on a stack, and each doFilter pops and runs one, passing itself so that filter can
 * continue the chain.
 */
package com.ibm.team.vvc.server.common.services.fronting.internal;

import com.ibm.team.vvc.server.common.services.RequestContext;

import java.util.Stack;

/**
 * Filters run in the reverse of the order they were pushed.
 */
public class FilterChainImpl implements FilterChain {

	private final Stack<Filter> chain = new Stack<Filter>();
	
	public void push(Filter filter) {
		this.chain.push(filter);
	}
	
	public Object doFilter(RequestContext context, RestMethodCall methodCall) {
		Object returnVal = null;
		if (!chain.isEmpty()) {
			// Popping uses the filter up, so a chain can run only once, and an empty stack ends it
			// with null.
			returnVal = chain.pop().doFilter(context, methodCall, this);
		}
		return returnVal;
	}

}
