package com.ibm.rqm.print.render.fop.xml.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;

/**
 * URIResolver that iterates through a list of URIResolvers until a non null Source is returned.
 */
public class UriResolverChain implements URIResolver
{
	
	private final List<URIResolver> resolvers;
	
	private UriResolverChain(List<URIResolver> resolvers) {
		this.resolvers = resolvers;
	}
	
	/**
	 * At least one resolver is required. The order of the arguments is the order in which they are
	 * tried.
	 */
	public static UriResolverChain of(URIResolver resolver1, URIResolver...resolvers) { 
		final List<URIResolver> list = new ArrayList<>(1 + resolvers.length);
		list.add(resolver1);
		list.addAll(Arrays.asList(resolvers));
		return new UriResolverChain(list);
	}
	
	/**
	 * Iterate over the list of resolvers until a non null Source is returned; returns null if none resolves the uri.
	 */
	@Override
	public Source resolve(final String href, final String base) throws TransformerException
	{
		// A resolver that always returns a Source ends the chain, so resolvers listed after it are
		// never consulted.
		for (final URIResolver resolver : resolvers) {
			final Source result = resolver.resolve(href, base);
			if (result != null) {
				return result;
			}
		}
		
		return null;
	}
}
