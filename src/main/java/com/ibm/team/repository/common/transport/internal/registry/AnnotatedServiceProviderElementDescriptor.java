/*
 * Wraps an existing service provider descriptor and builds its prerequisites, provided services,
 * properties and configuration properties from the @Service annotations on an implementation
 * class, plus that class's @RestResource path. Creating implementation instances, resolving the
 * implementation class and reading the component id are left to the wrapped descriptor. The
 * constructor gathers the annotations first. It then builds the inner prerequisites and provides
 * descriptors, whose constructors read serviceAnnotations and implClass from the enclosing
 * instance. The messages bundle is read only when a description or display name is requested.
 */
package com.ibm.team.repository.common.transport.internal.registry;

import com.ibm.juno.core.utils.ReflectionUtils;
import com.ibm.juno.server.annotation.RestResource;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.services.IService;
import com.ibm.team.repository.service.IConfigurationPropertyValidator;
import com.ibm.team.repository.service.IServiceProviderWrapperFactory;
import com.ibm.team.repository.service.Messages;
import com.ibm.team.repository.service.annotation.ConfigProperty;
import com.ibm.team.repository.service.annotation.FilteredService;
import com.ibm.team.repository.service.annotation.ProvidesProperty;
import com.ibm.team.repository.service.annotation.ProvidesService;
import com.ibm.team.repository.service.annotation.Service;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

public class AnnotatedServiceProviderElementDescriptor extends
		ServiceProviderElementDescriptor {
	/**
	 * Delegate used for implementation lookup, the implementation class, the component id, and as
	 * the fallback in providesInterface.
	 */
	private IServiceProviderElementDescriptor existing;
	private Class<?> implClass;
	/**
	 * Every inner descriptor iterates all of these annotations, but getStartPolicy reads only
	 * index 0, so an empty array makes it throw ArrayIndexOutOfBoundsException.
	 */
	private Service[] serviceAnnotations;
	/**
	 * Null when the class lacks the annotation; a non-empty path replaces any provided-service URI
	 * alias.
	 */
	private RestResource restResource;
	private Messages messages;

	public AnnotatedServiceProviderElementDescriptor(
			ServiceProviderElementDescriptor existing, Class<?> implClass) {
		super(existing.element);
		this.existing = existing;
		this.implClass = implClass;
		// The order returned here decides which annotation wins for the start policy and the
		// validator lookup.
		this.serviceAnnotations = ReflectionUtils.findAnnotations(Service.class, implClass).toArray(new Service[0]);
		this.restResource = implClass.getAnnotation(RestResource.class);
		// These must come after serviceAnnotations is set, because their constructors read it
		// immediately.
		this.prerequisitesElementDescriptor = new AnnotatedPrerequisitesElementDescriptor();
		this.providesElementDescriptor = new AnnotatedProvidesElementDescriptor();
		this.messages = Messages.getMessages(implClass);
	}

	@Override
	public IService getImplementation() throws TeamServiceRegistryException {
		return existing.getImplementation();
	}

	@Override
	public IService getImplementation(boolean deactivatedOKP)
			throws TeamServiceRegistryException {
		return existing.getImplementation(deactivatedOKP);
	}

	@Override
	public Class<?> getImplementationClass() throws ClassNotFoundException {
		return existing.getImplementationClass();
	}

	@Override
	public StartPolicy getStartPolicy() {
		// Only the first annotation counts, even when several declare different start policies.
		return this.serviceAnnotations[0].startPolicy();
	}

	@Override
	public boolean providesInterface(String interfaceClassName) {
		// getInterfaces returns only interfaces declared directly on implClass, not those
		// inherited from superclasses or superinterfaces, so those cases fall through to the
		// wrapped descriptor.
		for (Class<?> c : implClass.getInterfaces()) {
			if (c.getName().equals(interfaceClassName))
				return true;
		}
		return existing.providesInterface(interfaceClassName);
	}
	
	private class AnnotatedPrerequisitesElementDescriptor extends
			SimplePrerequisitesElementDescriptor {

		private AnnotatedPrerequisitesElementDescriptor() {
			super();
			
			// Four separate passes run over all annotations, so the lists are grouped by kind:
			// plain required, then filtered required, then plain optional, then filtered optional.
			// Plain entries carry a null filter.
			for (Service s : serviceAnnotations) {
				for (Class<?> x : s.requiredServices())
					addRequiredService(new AnnotatedRequiredServiceElementDescriptor(
							x.getName(), null));
			}
			
			for (Service s : serviceAnnotations) {
				for (FilteredService x : s.requiredFilteredServices())
					addRequiredService(new AnnotatedRequiredServiceElementDescriptor(
							x.service().getName(), x.filter()));
			}
			
			for (Service s : serviceAnnotations) {
				for (Class<?> x : s.optionalServices())
					addOptionalService(new AnnotatedOptionalServiceElementDescriptor(x
							.getName(), null));
			}
			
			for (Service s : serviceAnnotations) {
				for (FilteredService x : s.optionalFilteredServices())
					addOptionalService(new AnnotatedOptionalServiceElementDescriptor(x
							.service().getName(), x.filter()));
			}
			
			// Configuration properties hang off the prerequisites descriptor and are collected
			// from every annotation by the nested constructor.
			this.setConfigurationPropertiesElementDescriptor(new AnnotatedConfigurationPropertiesElementDescriptor());
		}
	}

	private static class AnnotatedRequiredServiceElementDescriptor implements
			IRequiredServiceElementDescriptor {
		private String interfaceAttribute;
		private String filterAttribute;

		private AnnotatedRequiredServiceElementDescriptor(String interfaceValue,
				String filterValue) {
			this.interfaceAttribute = interfaceValue;
			this.filterAttribute = filterValue;
		}

		@Override
		public String getInterfaceAttribute() {
			return interfaceAttribute;
		}

		@Override
		public String getFilterAttribute() {
			return filterAttribute;
		}

	}

	private static class AnnotatedOptionalServiceElementDescriptor implements
			IOptionalServiceElementDescriptor {
		private String interfaceAttribute;
		private String filterAttribute;

		private AnnotatedOptionalServiceElementDescriptor(String interfaceValue,
				String filterValue) {
			this.interfaceAttribute = interfaceValue;
			this.filterAttribute = filterValue;
		}

		@Override
		public String getInterfaceAttribute() {
			return interfaceAttribute;
		}

		@Override
		public String getFilterAttribute() {
			return filterAttribute;
		}

	}

	private class AnnotatedConfigurationPropertiesElementDescriptor implements
			IConfigurationPropertiesElementDescriptor {

		/**
		 * Holds the ConfigProperty entries of all annotations, in annotation order and then
		 * declaration order.
		 */
		private List<IConfigurationPropertyElementDescriptor> configProps = new LinkedList<IConfigurationPropertyElementDescriptor>();

		private AnnotatedConfigurationPropertiesElementDescriptor() {
			for (Service s : serviceAnnotations) {
				for (ConfigProperty p : s.configProperties())
					configProps
							.add(new AnnotatedConfigurationPropertyElementDescriptor(
									p));
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		public IConfigurationPropertyValidator createValidatorInstance()
				throws TeamServiceRegistryException {
			try {
				// Object.class marks an unset validator, so the first annotation naming another
				// class wins. newInstance needs an accessible no-argument constructor, and any
				// failure, including the cast, is rethrown as TeamServiceRegistryException. Null
				// means no annotation named a validator.
				for (Service s : serviceAnnotations) {
					if (s.configPropertyValidator() != Object.class)
						return (IConfigurationPropertyValidator) s
								.configPropertyValidator().newInstance();
				}
			} catch (Exception e) {
				throw new TeamServiceRegistryException(e);
			}
			return null;
		}

		@Override
		public List<IConfigurationPropertyElementDescriptor> getConfigurationPropertyElementDescriptors() {
			return configProps;
		}

		@SuppressWarnings("unchecked")
		@Override
		public String getValidatorClassAttribute() {
			// Makes the same first-non-Object choice as createValidatorInstance but returns only
			// the class name, without instantiating it.
			for (Service s : serviceAnnotations) {
				if (s.configPropertyValidator() != Object.class)
					return s.configPropertyValidator().getName();
			}
			return null;
		}
	}

	private class AnnotatedConfigurationPropertyElementDescriptor implements
			IConfigurationPropertyElementDescriptor {

		private ConfigProperty p;

		private AnnotatedConfigurationPropertyElementDescriptor(
				ConfigProperty p) {
			this.p = p;
		}

		@Override
		public AccessPolicy getAccessPolicy() {
			// Bridges the annotation's enum to the descriptor's enum by constant name; valueOf
			// throws IllegalArgumentException if no constant with that name exists.
			return AccessPolicy.valueOf(p.accessPolicy().toString());
		}

		@Override
		public String getAccessPolicyAttribute() {
			return p.accessPolicy().toString();
		}

		@Override
		public String getDefaultAttribute() {
			return p.defaultValue();
		}

		@Override
		public String getDescriptionAttribute() {
			String d = p.description();
			// A leading "%" marks a message key: "%timeout.desc" is looked up as "timeout.desc" in
			// the bundle for implClass, while text without the prefix is returned unchanged.
			if (d.startsWith("%"))
				d = messages.getClientString(d.substring(1));
			return d;
		}

		@Override
		public String getDisplayableNameAttribute() {
			String d = p.displayableName();
			// Same "%" key convention as the description.
			if (d.startsWith("%"))
				d = messages.getClientString(d.substring(1));
			return d;
		}

		@Override
		public String getNameAttribute() {
			return p.name();
		}

		@Override
		public String getQualifiedName() {
			String name = getNameAttribute();
			String componentId = existing.getComponentIdAttribute();
			// Prefixes the component id unless the name already starts with it. With component id
			// "com.example.svc", the name "timeout" becomes "com.example.svc.timeout", and
			// "com.example.svc.timeout" is returned as is.
			if (name.startsWith(componentId))
				return name;
			else
				return componentId + '.' + name;
		}

		@Override
		public String getRequiredAttribute() {
			// Renders the boolean as "true" or "false".
			return String.valueOf(p.required());
		}

		@Override
		public IConfigurationElement getServiceProviderElement() {
			// Annotation-based properties have no backing plugin configuration element.
			return null;
		}

		@Override
		public String getImplementationClassName() {
			return implClass.getName();
		}

		@Override
		public String getTypeAttribute() {
			return p.type();
		}

		@Override
		public UpdatePolicy getUpdatePolicy() {
			return UpdatePolicy.valueOf(p.updatePolicy().toString());
		}

		@Override
		public String getUpdatePolicyAttribute() {
			return p.updatePolicy().toString();
		}
	}

	private class AnnotatedProvidesElementDescriptor implements
			IProvidesElementDescriptor {

		private List<IProvidedServiceElementDescriptor> providedServices = new LinkedList<IProvidedServiceElementDescriptor>();
		private SimplePropertiesElementDescriptor properties = new SimplePropertiesElementDescriptor();

		private AnnotatedProvidesElementDescriptor() {
			// For each annotation, explicit provides entries win. Without them, each directly
			// declared interface of implClass is provided, and a class with no interfaces provides
			// itself. So two annotations without provides list the same interfaces twice.
			for (Service s : serviceAnnotations) {
				if (s.provides().length != 0)
					for (ProvidesService ps : s.provides())
						providedServices
								.add(new AnnotatedProvidedServiceElementDescriptor(ps));
				else {
					if (implClass.getInterfaces().length > 0)
						for (Class<?> c : implClass.getInterfaces())
							providedServices
									.add(new AnnotatedProvidedServiceElementDescriptor(
											c));
					else
						providedServices
								.add(new AnnotatedProvidedServiceElementDescriptor(
										implClass));
				}

				// Provided properties of all annotations are merged into one shared set, separate
				// from the per-service properties of each ProvidesService.
				for (ProvidesProperty pp : s.providesProperties())
					this.properties.add(new AnnotatedPropertyElementDescriptor(
							pp));
			}
		}

		@Override
		public IProvidedServiceElementDescriptor getProvidedServiceElementDescriptors(
				String interfaceClassName) {
			// Linear scan by interface name; the first match is returned, or null when none
			// matches.
			for (IProvidedServiceElementDescriptor d : getProvidedServiceElementDescriptors()) {
				if (d.getInterfaceAttribute().equals(interfaceClassName))
					return d;
			}
			return null;
		}

		@Override
		public List<IProvidedServiceElementDescriptor> getProvidedServiceElementDescriptors() {
			return providedServices;
		}

		@Override
		public IPropertiesElementDescriptor getPropertiesElementDescriptor() {
			return properties;
		}
	}

	private static class AnnotatedPropertyElementDescriptor implements
			IPropertyElementDescriptor {
		private ProvidesProperty pp;

		AnnotatedPropertyElementDescriptor(ProvidesProperty pp) {
			this.pp = pp;
		}

		@Override
		public String getNameAttribute() {
			return pp.name();
		}

		@Override
		public String getValueAttribute() {
			return pp.value();
		}

	}

	private class AnnotatedProvidedServiceElementDescriptor implements IProvidedServiceElementDescriptor {

		/**
		 * Service type; ps is null when built from a bare class.
		 */
		private Class<?> c;
		private ProvidesService ps;
		private SimplePropertiesElementDescriptor properties;
		@SuppressWarnings("rawtypes")
		private IServiceProviderWrapperFactory wrapperFactory;
		
		/**
		 * Used for explicit ProvidesService entries; only this constructor fills in properties and
		 * the wrapper factory.
		 */
		private AnnotatedProvidedServiceElementDescriptor(
				ProvidesService ps) {
			this.ps = ps;
			this.c = ps.service();
			this.properties = new SimplePropertiesElementDescriptor();
			
			for (ProvidesProperty pp : ps.properties())
				this.properties
						.add(new AnnotatedPropertyElementDescriptor(pp));
		
			try {
				// Object.class means no wrapper factory. If creating one fails, the trace is
				// printed and wrapperFactory stays null, so descriptor construction still
				// succeeds.
				if (ps.wrapperFactory() != Object.class)
					this.wrapperFactory = (IServiceProviderWrapperFactory) ps
							.wrapperFactory().newInstance();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Used for inferred interfaces or the class itself; properties and wrapperFactory stay
		 * null, so their getters return null.
		 */
		private AnnotatedProvidedServiceElementDescriptor(Class<?> c) {
			this.c = c;
		}

		@Override
		public String getInterfaceAttribute() {
			return c.getName();
		}

		@Override
		public Class<?> getInterfaceClass() throws ClassNotFoundException {
			return c;
		}

		@Override
		public IPropertiesElementDescriptor getPropertiesElementDescriptor() {
			return properties;
		}

		@Override
		public String getUriAliasAttribute() {
			String uriAlias = null;
			
			if (ps != null)
				uriAlias = ps.uriAlias();
			
			// a non-empty REST resource path overrides the alias of the provided service
			if (restResource != null && !restResource.path().isEmpty())
				uriAlias = restResource.path();
			
			// Normalizes the alias: "/api" becomes "api", an empty alias becomes null, and "api"
			// is kept. Only one leading slash is removed.
			if (uriAlias != null) {
				if (uriAlias.startsWith("/"))
					uriAlias = uriAlias.substring(1);
				else
					if (uriAlias.isEmpty())
						uriAlias = null;
			}
			
			return uriAlias;
		}

		@Override
		public IServiceProviderWrapperFactory<?> getWrapperFactory()
				throws CoreException {
			return wrapperFactory;
		}

		@Override
		public String getWrapperFactoryClassAttribute() {
			// Object.class means none was configured, so the result is null; otherwise it is the
			// factory class name.
			return (ps.wrapperFactory() == Object.class) ? null : ps
					.wrapperFactory().getName();
		}
	}
}
