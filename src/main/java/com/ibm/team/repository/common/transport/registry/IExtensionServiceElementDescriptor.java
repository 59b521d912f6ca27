/*
 * Contract for the descriptor of an extensionService configuration element: element and attribute
 * names, a start/stop lifecycle, access to the interface and implementation classes, editing of
 * required and optional prerequisite services, and listener registration.
 * ExtensionServiceContainerElementDescriptor builds one per matching child and attaches a listener
 * whose activated and deactivated callbacks drive its own activation flag.
 */
package com.ibm.team.repository.common.transport.registry;

import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.internal.registry.IAbstractServiceElementDescriptor;

public interface IExtensionServiceElementDescriptor<T> extends
		IAbstractServiceElementDescriptor {

	/**
	 * ExtensionServiceContainerElementDescriptor.processChild compares child names against this
	 * value ignoring case.
	 */
	static final String ELEMENT = "extensionService"; //$NON-NLS-1$

	/**
	 * Names of attributes on the extensionService element.
	 */
	static final String COMPONENT_ID_ATTRIBUTE = "componentId"; //$NON-NLS-1$

	static final String IMPLEMENTATION_CLASS_ATTRIBUTE = "implementationClass"; //$NON-NLS-1$

	public abstract void start() throws TeamServiceRegistryException;

	public abstract void stop() throws TeamServiceRegistryException;

	public abstract boolean isStarted();

	public abstract Class<T> getInterfaceClass();

	/**
	 * Both overloads can fail with TeamServiceRegistryException; the second adds an
	 * injectDependency flag.
	 */
	public abstract T getImplementation() throws TeamServiceRegistryException;
	
	public abstract T getImplementation(boolean injectDependency) throws TeamServiceRegistryException;

	/**
	 * The bound K extends T limits the candidate to T or a subtype.
	 */
	@SuppressWarnings("unchecked")
	public abstract <K extends T> void setKindOfImplementationClass(
			Class<K> candidate);

	@SuppressWarnings("unchecked")
	public abstract Class<T> getImplementationClass()
			throws ClassNotFoundException;

	public abstract String getBundleSymbolicName();

	/**
	 * Required and optional prerequisites are edited separately; each add comes with and without
	 * an implementation class name, and each remove is keyed by interface class only.
	 */
	public abstract void addRequiredPrerequisiteService(
			Class<?> interfaceClass, String implementationClassName);

	public abstract void addRequiredPrerequisiteService(Class<?> interfaceClass);

	public abstract void removeRequiredPrerequisiteService(
			Class<?> interfaceClass);

	public abstract void addOptionalPrerequisiteService(
			Class<?> interfaceClass, String implementationClassName);

	public abstract void addOptionalPrerequisiteService(Class<?> interfaceClass);

	public abstract void removeOptionalPrerequisiteService(
			Class<?> interfaceClass);

	/**
	 * Listeners are typed by T, and the container descriptor registers one to track activation.
	 */
	public abstract void addListener(
			IExtensionServiceElementDescriptorListener<T> listener);

	public abstract void removeListener(
			IExtensionServiceElementDescriptorListener<T> listener);

	@Deprecated
	public abstract void unregisterService() throws TeamServiceRegistryException;

	@Deprecated
	public abstract void registerService(Class<T> serviceClass) throws TeamServiceRegistryException;

}
