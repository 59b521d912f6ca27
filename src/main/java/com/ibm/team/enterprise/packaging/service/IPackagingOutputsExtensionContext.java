/*
 * Gives packaging outputs extensions typed service lookup and the public repository URL.
 */
package com.ibm.team.enterprise.packaging.service;

public interface IPackagingOutputsExtensionContext {

	<T> T getService(Class<T> serviceClass);
	
	String getPublicRepositoryURL();
}
