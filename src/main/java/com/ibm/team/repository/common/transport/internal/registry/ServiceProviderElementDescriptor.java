/*
 * Reads one "serviceProvider" configuration element into a descriptor: the componentId,
 * implementationClass and startPolicy attributes, plus optional "prerequisites" and "provides"
 * children that become nested descriptors. initialize fills the attribute fields and processChild
 * fills the child descriptors, both overriding the base class. The service implementation is built
 * from the implementationClass attribute the first time it is asked for and then cached. Creation
 * and lookup synchronize on the descriptor, so concurrent callers share a single instance.
 * checkElement validates the required attributes and the presence of children, and printOn renders
 * the attributes as text.
 */
package com.ibm.team.repository.common.transport.internal.registry;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.internal.nls.Messages;
import com.ibm.team.repository.common.transport.services.IService;
import com.ibm.team.repository.common.util.NLS;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;

public class ServiceProviderElementDescriptor extends AbstractElementDescriptor
		implements IServiceProviderElementDescriptor {

	private static final String FAILED_TO_CREATE_SERVICE_INSTANCE = "ServiceProviderElementDescriptor.FailedToCreateServiceInstance"; //$NLS-1$
	private static final String SERVICE_IMPLEMENTED_DOES_NOT_IMPLEMENT_ISERVICE = "ServiceProviderElementDescriptor.ServiceImplementedDoesNotImplementIService"; //$NLS-1$
	private static final String SERVICE_PROVIDER_ELEMENT_DESCRIPTOR_UNKNOWN_START_POLICY = "ServiceProviderElementDescriptor.UnknownStartPolicy"; //$NLS-1$
	private String componentIdAttribute;
	private IService implementation;
	private String implementationClassAttribute;
	/**
	 * Stays null until processChild sees a matching child; a later child with the same name
	 * replaces the earlier descriptor.
	 */
	protected IPrerequisitesElementDescriptor prerequisitesElementDescriptor;
	protected IProvidesElementDescriptor providesElementDescriptor;
	private StartPolicy startPolicy;
	protected IConfigurationElement element;

	public ServiceProviderElementDescriptor(IConfigurationElement element) {
		super(element, "serviceProvider"); //$NLS-1$
		this.element = element;
	}
	
	/**
	 * Reads the cache without locking; both callers here call it inside a synchronized block.
	 */
	private IService basicGetImplementation() {
		return implementation;
	}

	private void checkComponentIdAttribute() {
		String value = getComponentIdAttribute();
		checkAttributeIsSet(value, "componentId"); //$NLS-1$
	}

	/**
	 * Base checks run first, then the two required attributes, then the requirement that the
	 * element has children.
	 */
	protected void checkElement() {
		super.checkElement();
		checkComponentIdAttribute();
		checkImplementationClassAttribute();
		checkHasChildren();
	}

	private void checkImplementationClassAttribute() {
		String value = getImplementationClassAttribute();
		checkAttributeIsSet(value, "implementationClass"); //$NLS-1$
	}

	/**
	 * There are three failure paths: createInstance returns null, the instance does not implement
	 * IService, or createInstance throws CoreException. In each case the thrown exception names
	 * the component id and the implementation class.
	 */
	private IService createImplementation() throws TeamServiceRegistryException {
		IService service = null;
		String componentId = getComponentIdAttribute();
		String implementationClassName = getImplementationClassAttribute();
		try {
			Object instance = createInstance("implementationClass"); //$NLS-1$
			if (instance == null) {
				String pattern = Messages
						.getServerString(FAILED_TO_CREATE_SERVICE_INSTANCE);
				String message = NLS.bind(pattern, componentId, new Object[] { implementationClassName });
				throw new TeamServiceRegistryException(message);
			}
			if (instance instanceof IService) {
				service = (IService)instance;
			} else {
				String pattern = Messages
						.getServerString(SERVICE_IMPLEMENTED_DOES_NOT_IMPLEMENT_ISERVICE);
				String message = NLS.bind(pattern, implementationClassName,
						new Object[] { IService.class.getName() });
				throw new TeamServiceRegistryException(message);
			}
		} catch (CoreException exception) {
			// The status message and cause are wrapped in an inner exception, which becomes the
			// cause of the outer one that carries the component id and class name.
			IStatus status = exception.getStatus();
			TeamServiceRegistryException exp = new TeamServiceRegistryException(status.getMessage(),
					status.getException());
			String pattern = Messages
					.getServerString(FAILED_TO_CREATE_SERVICE_INSTANCE);
			String message = NLS.bind(pattern, componentId, new Object[] { implementationClassName });
			throw new TeamServiceRegistryException(message, exp);
		}
		return service;
	}

	public String getComponentIdAttribute() {
		return componentIdAttribute;
	}

	public IService getImplementation() throws TeamServiceRegistryException {
		IService implementation;
		// Locking prevents two threads from both creating an instance. A failed creation throws
		// before setImplementation, so the cache stays empty and the next call tries again.
		synchronized (this) {
			IService object = basicGetImplementation();
			if (object == null) {
				object = createImplementation();
				setImplementation(object);
			}
			implementation = this.implementation;
		}
		return implementation;
	}

	/**
	 * When create is false this never builds an instance; it returns the cached one or null.
	 */
	public IService getImplementation(boolean create) throws TeamServiceRegistryException {
		IService service;
		synchronized (this) {
			IService object = basicGetImplementation();
			if (object == null && create) {
				object = createImplementation();
				setImplementation(object);
			}
			service = object;
		}
		return service;
	}

	public Class getImplementationClass() throws ClassNotFoundException {
		String implementationClass = getImplementationClassAttribute();
		// A ClassNotFoundException propagates to the caller; the activation manager owner turns it
		// into a registry exception.
		Class clazz = loadClass(implementationClass);
		return clazz;
	}

	public String getImplementationClassAttribute() {
		return implementationClassAttribute;
	}

	public IPrerequisitesElementDescriptor getPrerequisitesElementDescriptor() {
		return prerequisitesElementDescriptor;
	}

	public IProvidesElementDescriptor getProvidesElementDescriptor() {
		return providesElementDescriptor;
	}

	public StartPolicy getStartPolicy() {
		return startPolicy;
	}

	protected void initialize() {
		super.initialize();
		setComponentIdAttribute(getAttribute("componentId")); //$NLS-1$
		setImplementationClassAttribute(getAttribute("implementationClass")); //$NLS-1$
		// EARLY's name is passed alongside the attribute key, and setStartPolicy then parses
		// whatever string comes back.
		setStartPolicy(getAttribute("startPolicy", StartPolicy.EARLY.name())); //$NLS-1$
	}

	private void printComponentIdAttributeOn(StringBuffer buffer) {
		String value = getComponentIdAttribute();
		printOn(buffer, "componentId", value); //$NLS-1$
	}

	private void printImplementationClassAttributeOn(StringBuffer buffer) {
		String value = getImplementationClassAttribute();
		printOn(buffer, "implementationClass", value); //$NLS-1$
	}

	/**
	 * Fields are printed in this order: base data, implementation class, bundle symbolic name,
	 * component id, start policy.
	 */
	protected void printOn(StringBuffer buffer) {
		basicPrintOn(buffer);
		printImplementationClassAttributeOn(buffer);
		printBundleSymbolicNameOn(buffer);
		printComponentIdAttributeOn(buffer);
		printStartPolicyOn(buffer);
	}	

	private void printStartPolicyOn(StringBuffer buffer) {
		Object value = getStartPolicy();
		printOn(buffer, "startPolicy", value); //$NLS-1$
	}

	protected void processChild(IConfigurationElement child) {
		String name = child.getName();
		// Child names are compared case-insensitively, so "Provides" also matches. Any other name
		// goes to the base class.
		if (name.equalsIgnoreCase("prerequisites")) { //$NLS-1$
			IPrerequisitesElementDescriptor prerequisites = new PrerequisitesElementDescriptor(child);
			setPrerequisitesElementDescriptor(prerequisites);
		} else if (name.equalsIgnoreCase("provides")) { //$NLS-1$
			IProvidesElementDescriptor provides = new ProvidesElementDescriptor(child);
			setProvidesElementDescriptor(provides);
		} else {
			super.processChild(child);
		}
	}

	private void setComponentIdAttribute(String componentIdAttribute) {
		this.componentIdAttribute = componentIdAttribute;
	}

	private void setImplementation(IService implementation) {
		this.implementation = implementation;
	}

	private void setImplementationClassAttribute(String implementationClassAttribute) {
		this.implementationClassAttribute = implementationClassAttribute;
	}

	private void setPrerequisitesElementDescriptor(
			IPrerequisitesElementDescriptor prerequisitesElementDescriptor) {
		this.prerequisitesElementDescriptor = prerequisitesElementDescriptor;
	}

	private void setProvidesElementDescriptor(
			IProvidesElementDescriptor providesElementDescriptor) {
		this.providesElementDescriptor = providesElementDescriptor;
	}

	private void setStartPolicy(String policy) {
		// Matching ignores case, so "lazy" gives LAZY. An unknown value such as "eager" gives
		// EARLY and logs a warning naming the rejected value and the policy used.
		if (policy.equalsIgnoreCase(StartPolicy.EARLY.name())) {
			this.startPolicy = StartPolicy.EARLY;
		} else if (policy.equalsIgnoreCase(StartPolicy.LAZY.name())) {
			this.startPolicy = StartPolicy.LAZY;
		} else {
			this.startPolicy = StartPolicy.EARLY;
			String pattern = Messages.getServerString(SERVICE_PROVIDER_ELEMENT_DESCRIPTOR_UNKNOWN_START_POLICY);
			String message = NLS.bind(pattern, policy, new Object[]{this.startPolicy});
			logWarning(message);
		}
	}

	/**
	 * The match is an exact, case-sensitive equals on each interface attribute. It returns false
	 * when there is no provides child, for example a provider with only prerequisites.
	 */
	public boolean providesInterface(String interfaceClassName) {
		IProvidesElementDescriptor providesElementDesc = getProvidesElementDescriptor();
		if (providesElementDesc != null) {
			for (IProvidedServiceElementDescriptor providedServiceDescriptor : providesElementDesc
					.getProvidedServiceElementDescriptors()) {
				if (providedServiceDescriptor.getInterfaceAttribute().equals(interfaceClassName))
					return true;
			}
		}
		return false;
	}
	
	/**
	 * Exposes the base class's hasChildren check through a public method.
	 */
	public boolean hasChildElements() {
		return super.hasChildren();
	}

}
