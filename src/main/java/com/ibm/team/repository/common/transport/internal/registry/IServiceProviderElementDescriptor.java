package com.ibm.team.repository.common.transport.internal.registry;

import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.services.IService;

import org.osgi.framework.BundleContext;

/**
 * Describes a <code>serviceProvider</code> extension.
 */
public interface IServiceProviderElementDescriptor extends IAbstractServiceElementDescriptor {
	/**
	 * Start policy of a service provider, read from its startPolicy attribute: EARLY or LAZY.
	 */
	public enum StartPolicy {
		EARLY,
		LAZY
	}

	/**
	 * Name of the extension element and of its attributes, as they appear in the contributing
	 * bundle's extension.
	 */
	static final String ELEMENT = "serviceProvider";
	static final String COMPONENT_ID_ATTRIBUTE = "componentId";
	static final String IMPLEMENTATION_CLASS_ATTRIBUTE = "implementationClass";
	static final String START_POLICY_ATTRIBUTE = "startPolicy";
	
	/**
	 * Returns the bundle context that contributed this service provider extension.
	 * @return the bundle context that contributed this service provider extension
	 * 
	 */
    public BundleContext getBundleContext ();
    
    public String getBundleSymbolicName();
    
    /**
     * Returns an instance of the implementation described by this service provider extension.
     * 
     * @return an instance of the implementation described by this service provider extension
     * 
     */
    public IService getImplementation() throws TeamServiceRegistryException;
    
    /**
     * The flag chooses whether checkXOSGIDependencies applies before the implementation is
     * returned.
     */
    public IService getImplementation(boolean checkXOSGIDependencies) throws TeamServiceRegistryException;
    
    /**
     * Returns the implementation class of the service described by this extension.
     * The implementation class is the class that implements the interface(s) provided
     * by this service.
     * @return the implementation class of the service described by this extension
     * 
     */
    public Class<?> getImplementationClass() throws ClassNotFoundException;

	/**
	 * Returns the <code>provides</code> element descriptor for this descriptor.
	 * @return the <code>provides</code> element descriptor for this descriptor
	 * 
	 */
	public IProvidesElementDescriptor getProvidesElementDescriptor ();

	/**
	 * Returns the start policy for this service.
	 * 
	 * @return the start policy
	 */
	public StartPolicy getStartPolicy ();
	
	/**
	 * Returns whether this service provider provides the given interface.
	 * @param interfaceName
	 * @return <code>true</code> if the interface is provided
	 */
	public boolean providesInterface(String interfaceName);

}
