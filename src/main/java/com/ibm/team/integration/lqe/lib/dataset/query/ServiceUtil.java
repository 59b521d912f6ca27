/*
 * Stores per-query values in a Jena ARQ Context under fixed symbols and reads them back: a user
 * principal, an HTTP context factory, an HTTP client provider, a federated-query flag and metric
 * URIs. A caller sets a value with a setter, and later code reads it with the matching getter on
 * the same Context. The federated flag is a mutable AtomicBoolean that initFederatedQueryFlag must
 * put in place first. Setting or reading it before that throws IllegalStateException.
 */
package com.ibm.team.integration.lqe.lib.dataset.query;

import com.hp.hpl.jena.sparql.ARQConstants;
import com.hp.hpl.jena.sparql.util.Context;
import com.hp.hpl.jena.sparql.util.Symbol;
import com.ibm.team.integration.lqe.lib.httpclient.IHttpClientProvider;
import com.ibm.team.integration.lqe.lib.httpcontext.IHttpContextFactory;

import java.security.Principal;
import java.util.concurrent.atomic.AtomicBoolean;

public class ServiceUtil {
	
	/**
	 * Each of the four symbols below is built from this prefix plus its short name, so they stay
	 * distinct keys in one shared namespace.
	 */
	public static final String base = "http://com.ibm.team.integration.lqe.lib.dataset.query#"; 
	
	public static final Symbol symUserPrincipal = ARQConstants.allocSymbol(base, "userPrincipal");
	public static final Symbol symHttpContextFactory = ARQConstants.allocSymbol(base, "httpContextFactory");
	public static final Symbol symHttpClientProvider = ARQConstants.allocSymbol(base, "httpClientProvider");
	
	public static final Symbol symIsFederatedQuery = ARQConstants.allocSymbol(base, "isFederatedQuery");
		
	/**
	 * Context element for indicating the query metric Uri.
	 */
	public final static Symbol symMetricUri = Symbol.create("x-lqe-sym:metricUri");
	/**
	 * Context element for indicating the metric date Uri (if applicable).
	 */
	public final static Symbol symMetricDateUri = Symbol.create("x-lqe-sym:metricDateUri");

	/**
	 * A null metricUri leaves any value already stored under symMetricUri in place rather than
	 * clearing it.
	 */
	public static void setMetricUri(Context context, String metricUri) {
		if (metricUri != null) {
			context.set(symMetricUri, metricUri);
		}
	}

	/**
	 * As with setMetricUri, a null value is skipped, so an earlier metric date URI survives.
	 */
	public static void setMetricDateUri(Context context, String metricDateUri) {
		if (metricDateUri != null) {
			context.set(symMetricDateUri, metricDateUri);
		}
	}
	
	public static void setUserPrincipal(Context context, Principal userPrincipal) {
		if (context == null)
			throw new IllegalArgumentException("context must not be null");
		context.set(symUserPrincipal, userPrincipal);
	}
	
	public static Principal getUserPrincipal(Context context) {
		if (context == null)
			throw new IllegalArgumentException("context must not be null");
		// Returns null when nothing was stored under the key; a ClassCastException follows if some
		// other type was put there.
		return (Principal)context.get(symUserPrincipal);
	}
	
	public static void setHttpContextFactory(Context context, IHttpContextFactory httpContextFactory) {
		if (context == null)
			throw new IllegalArgumentException("context must not be null");
		context.set(symHttpContextFactory, httpContextFactory);
	}
	
	public static IHttpContextFactory getHttpContextFactory(Context context) {
		if (context == null)
			throw new IllegalArgumentException("context must not be null");
		return (IHttpContextFactory)context.get(symHttpContextFactory);
	}
	
	public static void setHttpClientProvider(Context context, IHttpClientProvider provider) {
		if (context == null)
			throw new IllegalArgumentException("context must not be null");
		context.set(symHttpClientProvider, provider);
	}
	
	public static IHttpClientProvider getHttpClientProvider(Context context) {
		if (context == null)
			throw new IllegalArgumentException("context must not be null");
		return (IHttpClientProvider)context.get(symHttpClientProvider);
	}
	
	public static void initFederatedQueryFlag(Context context) {
		if (context == null)
			throw new IllegalArgumentException("context must not be null");
		// A new AtomicBoolean set to false replaces any earlier holder, so calling this again
		// resets the flag for everyone reading this Context.
		context.set(symIsFederatedQuery, new AtomicBoolean(false));
	}
	
	public static void setFederatedQueryFlag(Context context, boolean value) {
		if (context == null)
			throw new IllegalArgumentException("context must not be null");
		// The holder is changed in place rather than replaced, so later readers of the same
		// Context see the new value without another Context.set.
		AtomicBoolean federatedQueryFlag = (AtomicBoolean)context.get(symIsFederatedQuery);
		if (federatedQueryFlag == null)
			throw new IllegalStateException(symIsFederatedQuery.getSymbol() + " must be initialized");
		federatedQueryFlag.set(value);
	}
	
	public static boolean isFederatedQuery(Context context) {
		if (context == null)
			throw new IllegalArgumentException("context must not be null");
		AtomicBoolean federatedQueryFlag = (AtomicBoolean)context.get(symIsFederatedQuery);
		if (federatedQueryFlag == null)
			throw new IllegalStateException(symIsFederatedQuery.getSymbol() + " must be initialized");
		// For example, after initFederatedQueryFlag and then setFederatedQueryFlag(ctx, true),
		// this returns true; after only initFederatedQueryFlag, it returns false.
		return federatedQueryFlag.get();
	}
}
