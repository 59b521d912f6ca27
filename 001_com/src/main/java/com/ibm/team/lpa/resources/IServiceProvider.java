/*
 * Agent offering a title plus details, services and consumer registry resource handles.
 */
package com.ibm.team.lpa.resources;

public interface IServiceProvider extends IAgent, IServiceProviderHandle {
	String getTitle();
	IResourceHandle getDetailsUrl();
	IResourceHandle getServicesUrl();
	IResourceHandle getConsumerRegistry();
}
