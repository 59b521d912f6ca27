/*
 * A link within a context, with its link type and service provider.
 */
package com.ibm.team.lpa.resources;

public interface ILink extends IResourceContent, ILinkHandle{
	IContextHandle getContext();
	String getLinkType();
	IServiceProviderHandle getServiceProvider();
}
