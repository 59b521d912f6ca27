package com.ibm.rqm.print.render.fop.xml.util;

import javax.xml.transform.URIResolver;

import org.apache.fop.apps.FOURIResolver;

/**
 * Utility class which may be used to create URIResolvers for URI intake and/or resource interception.
 */
public class UriResolvers
{
	private UriResolvers()
	{
		
	}
	
	/**
	 * A new FOURIResolver is created on every call.
	 */
	public static URIResolver createFoUriResolver()
	{
		return new FOURIResolver();
	}
	
	/**
	 * Unlike createFoUriResolver, this returns the shared singleton.
	 */
	public static URIResolver createPrintUriResolver()
	{
		return PrintUriResolver.INSTANCE;
	}
	
}
