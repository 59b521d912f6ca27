/*
 * Serves a read-only REST view of the OSGi service registry. GET / lists every registered service
 * interface as a link, and GET /{service} builds a ServiceDescriptor. That descriptor merges three
 * sources: reflection on the live service object, the provider descriptor's configuration
 * properties and prerequisites, and a reverse scan of all providers to find which ones depend on
 * the interface. GET /{service}/tree expands required and optional dependencies recursively,
 * sharing one set of visited names so cycles end. Every link is the servlet URI plus '/' plus an
 * interface name, so each entry points back into this resource.
 */
package com.ibm.team.repository.debug;

import com.ibm.juno.core.annotation.BeanProperty;
import com.ibm.juno.core.html.annotation.Html;
import com.ibm.juno.server.RestRequest;
import com.ibm.juno.server.RestServlet;
import com.ibm.juno.server.annotation.Attr;
import com.ibm.juno.server.annotation.Property;
import com.ibm.juno.server.annotation.RestMethod;
import com.ibm.juno.server.annotation.RestResource;
import com.ibm.juno.server.labels.ResourceOptions;
import com.ibm.team.repository.common.internal.util.StringUtils;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;
import com.ibm.team.repository.common.transport.ITeamRestService;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.internal.registry.IConfigurationPropertiesElementDescriptor;
import com.ibm.team.repository.common.transport.internal.registry.IConfigurationPropertyElementDescriptor;
import com.ibm.team.repository.common.transport.internal.registry.IOptionalServiceElementDescriptor;
import com.ibm.team.repository.common.transport.internal.registry.IPrerequisitesElementDescriptor;
import com.ibm.team.repository.common.transport.internal.registry.IProvidedServiceElementDescriptor;
import com.ibm.team.repository.common.transport.internal.registry.IProvidesElementDescriptor;
import com.ibm.team.repository.common.transport.internal.registry.IRequiredServiceElementDescriptor;
import com.ibm.team.repository.common.transport.internal.registry.IServiceProviderElementDescriptor;
import com.ibm.team.repository.common.transport.internal.registry.OsgiServicesManager;
import com.ibm.team.repository.common.transport.internal.registry.ServiceProviderRegistry;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.JazzRestResource;
import com.ibm.team.repository.service.internal.IServerStatusRestService;
import com.ibm.team.repository.service.internal.dto.ComponentStatusDTO;
import com.ibm.team.repository.service.internal.dto.ServiceStatusDTO;
import com.ibm.team.repository.service.internal.dto.StatusDTO;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.eclipse.soda.sat.core.internal.record.ExportProxyServiceRecord;

/**
 * REST interface into the services registry.
 * <p>
 * Allows you to inspect the services registry.
 */
@SuppressWarnings("serial")
@RestResource(
	path="/services",
	messages="nls/messages",
	properties={
		@Property(name="HtmlSerializer.uriAnchorText", value="lastToken")
	})
public class ServicesService extends DebugRestServletRestricted {

	/* GET / */
	@RestMethod(name="GET", path="/")
	public Set<URI> getServices(RestRequest req) throws Throwable {
		// The TreeSet keeps the listing sorted by URI and drops duplicate interface names.
		Set<URI> l = new TreeSet<URI>();
		for (Class<?> c : OsgiServicesManager.INSTANCE.getRegisteredServiceInterfaceClasses())
			l.add(new URI(req.getServletURI() + '/' + c.getName()));
		return l;
	}

	/* GET /{service} */
	@RestMethod(name="GET", path="/{service}",
		properties={
			@Property(name="HtmlDocSerializer.links", value="{up:'$R{requestParentURI}',options:'?method=OPTIONS',dependencies:'$R{requestURI}/tree'}")
		}
	)
	public ServiceDescriptor getServiceDetails(RestRequest req, @Attr String service) throws Throwable {
		return new ServiceDescriptor(service, req);
	}

	/* GET /{service}/tree */
	@RestMethod(name="GET", path="/{service}/tree")
	public Object getServiceDepenencyTree(RestRequest req, @Attr String service) throws Throwable {
		// Each request gets a new visited set, so no state is carried between requests.
		return getServiceTree(req, service, new HashSet<String>());
	}

	/*
	 * Serializable bean representing a specific service.
	 */
	public class ServiceDescriptor {

		/**
		 * Public fields are serialized as bean properties; "interface" and "class" are Java
		 * keywords, so they are set as property names through the annotation.
		 */
		public @BeanProperty(name="interface") String interfaceName;
		/**
		 * Stays null unless the OSGi lookup throws; it then holds the whole cause chain, outermost
		 * exception first.
		 */
		public List<java.lang.Throwable> exceptions;
		public List<URI> uri;
		public List<JavaMethod> methods;
		public @BeanProperty(name="class") String className;
		public List<String> parentClasses;
		public Set<String> interfaces;
		public String bundle;
		public String componentId;
		public Collection<ServiceProperty> properties;
		public Collection<Object> requiredServices;
		public Collection<Object> optionalServices;
		public Collection<Object> usedBy;
		public ServiceStatus status;
		public ResourceOptions rest;

		@SuppressWarnings("unchecked")
		ServiceDescriptor(String interfaceName, RestRequest req) throws Exception {
			this.interfaceName = interfaceName;

			// Defaults to an empty map so the property lookup further down works when the service
			// is missing or is not an AbstractService.
			Map<String,Object> configProps = Collections.emptyMap();
			String servletURI = req.getServletURI();

			/*
			 * Find service in OSGi.
			 */
			Object service = null;
			try {
				service = OsgiServicesManager.INSTANCE.getService(interfaceName);
				// The reflection below inspects the object returned by unwrapProxy, not the raw
				// lookup result.
				service = ExportProxyServiceRecord.unwrapProxy(service);
			} catch (Throwable e) {
				// If the lookup fails, service stays null, so the reflection block is skipped but
				// the registry-derived fields are still filled in.
				Throwable cause = e;
				exceptions = new LinkedList<Throwable>();
				while (cause != null) {
					exceptions.add(cause);
					cause = cause.getCause();
				}
			}

			/*
			 * Find component and service classes.
			 */
			if (service != null) {
				Class<?> c = service.getClass();
				className = c.getName();
				if (service instanceof AbstractService) {
					AbstractService as = (AbstractService)service;
					// This value is overwritten further down whenever the registry has a provider
					// descriptor for the interface.
					componentId = as.getComponentId();
					// Read the configuration properties field of the superclass by reflection.
					Field f = AbstractService.class.getDeclaredField("configurationPropertiesMap");
					// getDeclaredField finds the field whatever its access, and setAccessible lets
					// get read it; if the field does not exist, NoSuchFieldException leaves the
					// constructor and the request fails.
					f.setAccessible(true);
					configProps = (Map<String,Object>)f.get(as);
				}

				Class<?> p = c.getSuperclass();
				parentClasses = new ArrayList<String>();
				while (p != null && ! p.equals(Object.class)) {
					parentClasses.add(p.getName());
					p = p.getSuperclass();
				}
				// The walk collects the nearest superclass first and excludes Object, so reversing
				// gives top-down order: for C extends B extends A, the list is [A, B].
				Collections.reverse(parentClasses);

				// Find the interface class and list its methods.
				Class<?> interfaceClass = null;
				p = c;
				this.interfaces = new TreeSet<String>();
				// Only interfaces declared directly on the class or on one of its superclasses are
				// seen, not superinterfaces of those interfaces; if the requested interface is
				// only inherited that way, interfaceClass stays null and methods stays null.
				while (p != null) {
					for (Class<?> iface : p.getInterfaces()) {
						this.interfaces.add(iface.getName());
						if (iface.getName().equals(interfaceName))
							interfaceClass = iface;
					}
					p = p.getSuperclass();
				}
				if (interfaceClass != null) {
					methods = new ArrayList<JavaMethod>();
					// getDeclaredMethods returns only the methods declared on this interface
					// itself, not those inherited from its superinterfaces.
					for (Method m : interfaceClass.getDeclaredMethods())
						methods.add(new JavaMethod(m));
				}

				// Get options for REST servlets
				if (service instanceof RestServlet) {
					RestServlet s = (RestServlet)service;
					// The service servlet is initialised with this servlet's config before its
					// options are read.
					s.init(getServletConfig());
					rest = new ResourceOptions(s, req);
				}
			}

			/*
			 * Find properties list using descriptor.
			 */
			Map<String,ServiceProperty> m = new TreeMap<String,ServiceProperty>();
			// This lookup works by interface name alone, so bundle, properties and dependencies
			// are reported even when the OSGi lookup failed.
			IServiceProviderElementDescriptor sped = ServiceProviderRegistry.INSTANCE.getServiceProviderElementDescriptorForInterface(interfaceName);
			if (sped != null) {
				bundle = sped.getBundleSymbolicName();
				componentId = sped.getComponentIdAttribute();
				IPrerequisitesElementDescriptor ped = sped.getPrerequisitesElementDescriptor();
				if (ped != null) {
					IConfigurationPropertiesElementDescriptor cpeds = ped.getConfigurationPropertiesElementDescriptor();
					if (cpeds != null) {
						for (IConfigurationPropertyElementDescriptor cped : cpeds.getConfigurationPropertyElementDescriptors()) {
							ServiceProperty sp = new ServiceProperty(cped);
							// Values of sensitive properties are never exposed; they are reported
							// as "*".
							if (cped.getAccessPolicy() == IConfigurationPropertyElementDescriptor.AccessPolicy.SENSITIVE)
								sp.currentValue = "*";
							else if (configProps != null)
								sp.currentValue = configProps.get(sp.name);
							// The TreeMap sorts the properties by name, and a later descriptor
							// with the same name replaces an earlier one.
							m.put(sp.name, sp);
						}
					}
					// Both dependency lists stay null when the provider has no prerequisites
					// element.
					requiredServices = new LinkedList<Object>();
					for (IRequiredServiceElementDescriptor rsed : ped.getRequiredServiceElementDescriptors())
						requiredServices.add(new URI(servletURI+'/'+rsed.getInterfaceAttribute()));
					optionalServices = new LinkedList<Object>();
					for (IOptionalServiceElementDescriptor osed : ped.getOptionalServiceElementDescriptors())
						optionalServices.add(new URI(servletURI+'/'+osed.getInterfaceAttribute()));
				}
				IProvidesElementDescriptor pred = sped.getProvidesElementDescriptor();
				if (pred != null) {
					for (IProvidedServiceElementDescriptor psed : pred.getProvidedServiceElementDescriptors()) {
						String uriAlias = psed.getUriAliasAttribute();
						// A leading slash is dropped before appending, so an alias of "/foo" and
						// one of "foo" give the same URI.
						if (! StringUtils.isEmpty(uriAlias)) {
							if (uriAlias.startsWith("/"))
								uriAlias = uriAlias.substring(1);
							if (uri == null)
								uri = new LinkedList<URI>();
							uri.add(URI.create(getPublicRepositoryURL() + uriAlias));
						}
					}
				}
			}

			this.properties = m.values();

			// These fallback URIs apply only when no provided-service alias produced one: a
			// JazzRestResource reports its own resource URI, and team REST services get "service/"
			// plus the interface name appended to the public repository URL.
			if (uri == null && service != null) {
				if (service instanceof JazzRestResource) {
					JazzRestResource s = (JazzRestResource)service;
					uri = new LinkedList<URI>();
					uri.add(URI.create(s.getResourceURI()));
				} else if (service instanceof ITeamRestService || service instanceof ITeamModelledRestService) {
					uri = new LinkedList<URI>();
					uri.add(URI.create(getPublicRepositoryURL() + "service/" + interfaceName));
				}
			}

			// Reverse dependency scan: for each provider that names this interface as a required
			// or optional prerequisite, every interface it provides is added. A provider that
			// names it more than once adds duplicates.
			usedBy = new LinkedList<Object>();
			for (IServiceProviderElementDescriptor d : ServiceProviderRegistry.INSTANCE.getServiceProviderElementDescriptors()) {
				IPrerequisitesElementDescriptor ped = d.getPrerequisitesElementDescriptor();
				if (ped != null) {
					for (IRequiredServiceElementDescriptor rsed : ped.getRequiredServiceElementDescriptors()) {
						if (rsed.getInterfaceAttribute().equals(interfaceName))
							for (IProvidedServiceElementDescriptor provided : d.getProvidesElementDescriptor().getProvidedServiceElementDescriptors())
								usedBy.add(new URI(servletURI+'/'+provided.getInterfaceAttribute()));
					}
					for (IOptionalServiceElementDescriptor rsed : ped.getOptionalServiceElementDescriptors()) {
						if (rsed.getInterfaceAttribute().equals(interfaceName))
							for (IProvidedServiceElementDescriptor provided : d.getProvidesElementDescriptor().getProvidedServiceElementDescriptors())
								usedBy.add(new URI(servletURI+'/'+provided.getInterfaceAttribute()));
					}
				}
			}

			// Get status of service.
			try {
				// A TeamServiceRegistryException from this lookup is swallowed and status stays
				// null; if several entries match the interface, the last one wins.
				IServerStatusRestService ssrs = (IServerStatusRestService)OsgiServicesManager.INSTANCE.getServiceByClass(IServerStatusRestService.class);
				for (ComponentStatusDTO cs : ssrs.getComponentsAndStatus()) {
					List<ServiceStatusDTO> lss = cs.getServiceStatuses();
					for (ServiceStatusDTO ss : lss) {
						StatusDTO s = ss.getStatus();
						if (s.getInterfaceName().equals(interfaceName))
							status = new ServiceStatus(s);
					}
				}
			} catch (TeamServiceRegistryException e) {}
		}
	}

	// The encountered set is shared across the whole recursion, so each interface is expanded at
	// most once and later or cyclic references appear as a bare URI. For example, if A requires B
	// and B requires A, the result is {interface:A, required:[{interface:B, required:[URI of
	// A]}]}.
	private static Object getServiceTree(RestRequest req, String interfaceName, Set<String> encountered) throws Exception {
		ServiceTree t = new ServiceTree();

		t.interfaceName = new URI(req.getServletURI() + '/' + interfaceName);

		if (! encountered.contains(interfaceName)) {
			encountered.add(interfaceName);
			IServiceProviderElementDescriptor sped = ServiceProviderRegistry.INSTANCE.getServiceProviderElementDescriptorForInterface(interfaceName);
			if (sped != null) {
				IPrerequisitesElementDescriptor ped = sped.getPrerequisitesElementDescriptor();
				if (ped != null) {
					for (IRequiredServiceElementDescriptor rsed : ped.getRequiredServiceElementDescriptors()) {
						if (t.required == null)
							t.required = new LinkedList<Object>();
						t.required.add(getServiceTree(req, rsed.getInterfaceAttribute(), encountered));
					}
					for (IOptionalServiceElementDescriptor osed : ped.getOptionalServiceElementDescriptors()) {
						if (t.optional == null)
							t.optional = new LinkedList<Object>();
						t.optional.add(getServiceTree(req, osed.getInterfaceAttribute(), encountered));
					}
				}
			}
		}

		// If no dependencies involved, return just the interface name.
		if (t.required == null && t.optional == null)
			return t.interfaceName;

		// Otherwise, return the full tree.
		return t;
	}

	/** Bean for representing service tree */
	@Html(noTables=true,noTableHeaders=true)
	public static class ServiceTree {
		/**
		 * required and optional stay null rather than empty, and getServiceTree relies on that to
		 * detect leaves.
		 */
		public @BeanProperty(name="interface") URI interfaceName;
		public Collection<Object> required, optional;
	}

	// Simple classes used for serialization
	//------------------------------------------------------------------------------------------------

	/** Bean for serializing service properties */
	public static class ServiceProperty {
		public String name, displayName, type;
		public Object currentValue;
		public String defaultValue, accessPolicy, updatePolicy;

		/**
		 * Copies the descriptor's attributes; currentValue is left for the caller to fill in, or
		 * to mask.
		 */
		ServiceProperty(IConfigurationPropertyElementDescriptor d) {
			this.name = d.getNameAttribute();
			this.displayName = d.getDisplayableNameAttribute();
			this.accessPolicy = d.getAccessPolicyAttribute();
			this.type = d.getTypeAttribute();
			this.updatePolicy = d.getUpdatePolicyAttribute();
			this.defaultValue = d.getDefaultAttribute();
		}
	}

	/** Bean for representing service status */
	public static class ServiceStatus {
		public String code, message;

		ServiceStatus(StatusDTO s) {
			// The status code is reported as its literal string form.
			this.code = s.getCode().getLiteral();
			this.message = s.getMessage();
		}
	}

	/** Bean for serializing Java reflection methods */
	public static class JavaMethod {
		public String name;
		public List<String> params = new ArrayList<String>();
		public String returns;

		private JavaMethod(Method m) {
			this.name = m.getName();
			// Simple names drop the package, so types with the same name from different packages
			// look the same here.
			this.returns = m.getReturnType().getSimpleName();
			for (Class<?> pt : m.getParameterTypes())
				params.add(pt.getSimpleName());
		}
	}
}
