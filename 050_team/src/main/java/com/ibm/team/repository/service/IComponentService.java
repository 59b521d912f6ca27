package com.ibm.team.repository.service;

import com.ibm.team.foundation.documentation.annotation.Comment;
import com.ibm.team.foundation.documentation.annotation.ServiceDescription;
import com.ibm.team.foundation.documentation.annotation.ServiceName;
import com.ibm.team.foundation.documentation.annotation.Visibility;
import com.ibm.team.repository.common.model.PackageDescription;

import java.util.Collection;
import java.util.Map;

import org.eclipse.emf.ecore.EPackage;

/**
 * These annotations describe the service for generated documentation and do not change its
 * behaviour.
 */
@ServiceName("Component Service")
@ServiceDescription("Provides a way to retrieve data registered through the \"com.ibm.team.repository.common.components\" extension point.")
@Comment("Component information")
@Visibility("public")
public interface IComponentService {
	EPackage getPackage(String packageName);
	Collection<EPackage> getComponentPackages();

	/**
	 * Returns the model version recorded for one of the packages returned by getPackage or
	 * getComponentPackages.
	 */
	public String getModelVersion(EPackage pkg);
	
	/**
	 * Unfiltered counterpart of listPackageDescriptionsForClient, which selects by client
	 * properties.
	 */
	PackageDescription[] listPackageDescriptions();
	
	/**
	 * Returns the EPackage descriptions that match the given client parameters.
	 * 
	 * @param clientProperties  client properties for selecting correct EPackages
	 * @return EPackage descriptions
	 */
	PackageDescription[] listPackageDescriptionsForClient(Map<String,String> clientProperties);

	/**
	 * Simpler interface to determine if a component is valid simply given
	 * its ID instead of also going through the installed services map to 
	 * find something with mathcing ID.  
	 *  
	 * @param componentId 
	 * @return {@link Boolean} true if this component is available.
	 */
	boolean isValidComponent(String componentId);
	
	/**
	 * Returns the component IDs for installed services.
	 * 
	 * @return component IDs
	 */
	String[] getInstalledComponents() ;

	/**
	 * Returns the service URIs for a given component.
	 * 
	 * @param componentId  ID of component to get service URIs for
	 * @return service URIs
	 */
	String[] getServiceURIs(String componentId);

	/**
	 * Returns the service version numbers for a given component.
	 * 
	 * @param componentId  ID of component to get service version number for
	 * @param uri          service URI to get service version number for
	 * @return version number in major.minor format
	 */
	String getServiceVersion(String componentId, String uri);
}
