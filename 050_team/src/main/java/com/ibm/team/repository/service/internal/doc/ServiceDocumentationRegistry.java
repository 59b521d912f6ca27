package com.ibm.team.repository.service.internal.doc;

import com.ibm.juno.server.annotation.QParam;
import com.ibm.juno.server.annotation.RestMethod;
import com.ibm.juno.server.annotation.RestResource;
import com.ibm.team.foundation.documentation.annotation.ArchitecturalComment;
import com.ibm.team.foundation.documentation.annotation.Client;
import com.ibm.team.foundation.documentation.annotation.Comment;
import com.ibm.team.foundation.documentation.annotation.Consumes;
import com.ibm.team.foundation.documentation.annotation.DELETE;
import com.ibm.team.foundation.documentation.annotation.Example;
import com.ibm.team.foundation.documentation.annotation.GET;
import com.ibm.team.foundation.documentation.annotation.HEAD;
import com.ibm.team.foundation.documentation.annotation.HeaderParam;
import com.ibm.team.foundation.documentation.annotation.KnownClients;
import com.ibm.team.foundation.documentation.annotation.MethodExample;
import com.ibm.team.foundation.documentation.annotation.MethodExamples;
import com.ibm.team.foundation.documentation.annotation.POST;
import com.ibm.team.foundation.documentation.annotation.PUT;
import com.ibm.team.foundation.documentation.annotation.Produces;
import com.ibm.team.foundation.documentation.annotation.QueryParam;
import com.ibm.team.foundation.documentation.annotation.ResourceExample;
import com.ibm.team.foundation.documentation.annotation.ResourceExamples;
import com.ibm.team.foundation.documentation.annotation.ResponseStatusCode;
import com.ibm.team.foundation.documentation.annotation.ResponseStatusCodes;
import com.ibm.team.foundation.documentation.annotation.ServiceDescription;
import com.ibm.team.foundation.documentation.annotation.ServiceMethod;
import com.ibm.team.foundation.documentation.annotation.ServiceMethodDescription;
import com.ibm.team.foundation.documentation.annotation.ServiceMethodDescriptions;
import com.ibm.team.foundation.documentation.annotation.ServiceMotivation;
import com.ibm.team.foundation.documentation.annotation.ServiceName;
import com.ibm.team.foundation.documentation.annotation.SuppressApiDocumentation;
import com.ibm.team.foundation.documentation.annotation.UrlDescription;
import com.ibm.team.foundation.documentation.annotation.UrlDescriptions;
import com.ibm.team.foundation.documentation.annotation.Visibility;
import com.ibm.team.repository.common.FileLocator;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;
import com.ibm.team.repository.common.transport.ITeamRestService;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.internal.registry.IProvidedServiceElementDescriptor;
import com.ibm.team.repository.common.transport.internal.registry.IServiceProviderElementDescriptor;
import com.ibm.team.repository.common.transport.internal.registry.OsgiServicesManager;
import com.ibm.team.repository.common.transport.internal.registry.ServiceProviderRegistry;
import com.ibm.team.repository.common.transport.services.TeamServiceRegistry;
import com.ibm.team.repository.common.util.JazzLog;
import com.ibm.team.repository.service.JazzRestResource;

import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.soda.sat.core.internal.record.ExportProxyServiceRecord;
import org.osgi.framework.Bundle;

/**
 * Registry for Service Documentation entries
 */
public class ServiceDocumentationRegistry {

	
  /**
   * Load failures are reported through this logger rather than thrown: a class or service that
   * cannot be found gives a debug message, and a scenario or architecture resource that cannot be
   * read gives a warning.
   */
  private final JazzLog LOG = JazzLog.getLog(ServiceDocumentationRegistry.class);


  /**
   * Cached instance, read and replaced only inside the synchronized getRegistry; it stays null
   * until the first call.
   */
  private static ServiceDocumentationRegistry _registry = null;

  //Store the ServiceDocumentation objects in a map
  private Map<String, ServiceDocumentation> docs = new ConcurrentHashMap<String, ServiceDocumentation>();
  /**
   * docs is keyed by implementation class name and filled by processRestServicesExtensionPoint.
   * impldocs is keyed by registered service interface name and filled by
   * processRestServicesExtensionPointWithInterfaces. An entry is stored in either map only when
   * its class could be loaded through the contributing bundle.
   */
  private Map<String, ServiceDocumentation> impldocs = new ConcurrentHashMap<String, ServiceDocumentation>();
  
  //Store the scenarios in a map
  private Map<String, ScenarioDocumentation> scenarioById  = new ConcurrentHashMap<String, ScenarioDocumentation>();
  /**
   * scenarioById is keyed by each usage-scenario element's id attribute, while architectureById is
   * keyed by the resolved resource URL string, because the architecture pass reads no id
   * attribute. A duplicate key replaces the earlier document in the lookup map, but both documents
   * stay in their category's list.
   */
  private Map<String, ArchitectureDocumentation> architectureById  = new ConcurrentHashMap<String, ArchitectureDocumentation>();
  
  //Store Scenario Categories
  private Map<String, ScenarioCategory> scenarioCategories = new ConcurrentHashMap<String, ScenarioCategory>();
  /**
   * Both category maps are keyed by title. A second category with the same title replaces the
   * first before any content pass runs, so every item naming that title attaches to the surviving
   * category.
   */
  private Map<String, ArchitectureCategory> architectureCategories = new ConcurrentHashMap<String, ArchitectureCategory>();
  
  //Default Category Constants
  private static final String MISC_TITLE = "Miscellaneous";
  /**
   * Title and description of the fallback category, created on demand for items whose category
   * title matches no registered category. It gets ordinal 101, one above the default 100 given to
   * categories that declare no ordinal. A category explicitly declared with this title is reused
   * as the fallback.
   */
  private static final String MISC_DESCRIPTION = "Uncategorized services.";
  
  //Remember any exceptions that come up while looking up services for the Service Documentation Registry
  public List<Throwable> exceptions;

  /**
   * Private so that instances come only from getRegistry, which runs every processing pass on the
   * new object before returning it.
   */
  private ServiceDocumentationRegistry() {}

  /**
   * Return all entries in the registry by getting hold of the service documentations map
   *
   * @return
   */
  public Map<String, ServiceDocumentation> getServiceDocumentations() { return docs;  }
  
  /**
   * Returns the live interface-keyed map, not a copy. Entries exist only for interfaces that had a
   * provider descriptor and could be loaded through their contributing bundle.
   */
  public Map<String, ServiceDocumentation> getServiceDocumentationsForInterfaces() { return impldocs;  }

  /**
   * Return the scenario categories, keyed by title.
   */
  public Map<String, ScenarioCategory> getScenarios() { 
	  // The live map is returned, so a caller that changes it changes it for every other holder of
	  // this registry.
	  return scenarioCategories; 
  }
  
  public ArrayList<ScenarioCategory> getScenarioCategories() {
	  // A new list is built on each call. Its order follows the concurrent map's iteration order,
	  // and it is not sorted by ordinal here.
	  return new ArrayList<ScenarioCategory>(scenarioCategories.values());
  }
  
  public Map<String, ArchitectureCategory> getArchitectures() { 
	  // Live map keyed by title, with the same sharing rule as getScenarios.
	  return architectureCategories; 
  }
  
  public ArrayList<ArchitectureCategory> getArchitectureCategories() {
	  // A new unsorted list copy on each call, like getScenarioCategories.
	  return new ArrayList<ArchitectureCategory>(architectureCategories.values());
  }
  
  /**
   * Get the Registry object.  If the forceProcessing flag is set to true, always load a new registry object.  If set to false, only load
   * one instance for the entire lifetime of the server.
   *
   * @param forceProcessing true to always reload the registry; false to load one instance for the lifetime of the server
   * @param currentContext string representing the current context, used as prefix for the service paths.
   */
  public synchronized static ServiceDocumentationRegistry getRegistry(boolean forceProcessing, String currentContext) throws IOException, ClassNotFoundException {
    // Rebuilds when nothing is cached or when forced. A forced call swaps in a new instance, so
    // callers that kept the previous registry keep seeing its data. Because the method is static
    // and synchronized, concurrent callers wait until the whole rebuild finishes.
    if (_registry == null || forceProcessing) {
      _registry = new ServiceDocumentationRegistry();
      // Only the two service passes use currentContext. IOException from reading an annotation's
      // src resource propagates out of getRegistry; such a failure leaves the cached registry
      // partly filled.
      _registry.processRestServicesExtensionPoint(currentContext);
      _registry.processRestServicesExtensionPointWithInterfaces(currentContext);
      // Categories must be loaded before their content: processScenarios and processArchitectures
      // resolve each item's category by title in the maps filled here, and fall back to
      // Miscellaneous when the title is not found.
      _registry.processScenarioCategories();
      _registry.processScenarios();
      _registry.processArchitectureCategories();
      _registry.processArchitectures();
    }
    return _registry;
  }
  
  private void processScenarioCategories() {
	  // The same extension point holds both scenario-category and usage-scenario elements. This
	  // pass keeps only the categories, selected by element name, and processScenarios takes the
	  // rest.
	  IConfigurationElement[] extPtScenarios = Platform.getExtensionRegistry().getConfigurationElementsFor("com.ibm.team.repository.service.usageScenarioDocumentation");
	  for (IConfigurationElement extPtScenario : extPtScenarios) {
          if (extPtScenario.getName().equals("scenario-category")) {
              String title = extPtScenario.getAttribute("title");
              String ordinalVal = extPtScenario.getAttribute("ordinal");
              int ordinal;
              // A missing ordinal becomes 100. A non-numeric value makes Integer.parseInt throw
              // NumberFormatException, which nothing here catches, so it leaves getRegistry.
              if (ordinalVal == null) {
                  //if no ordinal is specified, put at end (100 ordinal)
        	      ordinal = 100;
              } else {
            	  ordinal = Integer.parseInt(ordinalVal);
              }
              // The category description comes from the element's text content, not from an
              // attribute.
              String description = extPtScenario.getValue();
              ScenarioCategory scenarioCategory = new ScenarioCategory(title, description, ordinal);
              // A later category with the same title replaces an earlier one.
              scenarioCategories.put(title,scenarioCategory);
          }
	  }
  }
  
  /**
   * Second pass over the scenario extension point that handles only usage-scenario elements. It
   * relies on processScenarioCategories having already filled scenarioCategories.
   */
  private void processScenarios() {
	  IConfigurationElement[] extPtScenarios = Platform.getExtensionRegistry().getConfigurationElementsFor("com.ibm.team.repository.service.usageScenarioDocumentation");
      for (IConfigurationElement extPtScenario : extPtScenarios) {
          if (extPtScenario.getName().equals("usage-scenario")) {
        	  try {
        		  //get the category.  If no category found or category not found in map, use placeholder category.
        		  String categoryValue = extPtScenario.getAttribute("category");
        		  ScenarioCategory category = scenarioCategories.get(categoryValue);
        		  if (category == null) {
        			  // Fallback lookup: an existing Miscellaneous category, whether declared or
        			  // created earlier in this pass, is reused. Otherwise one is created with
        			  // ordinal 101 and stored, so all later unmatched scenarios share it. The
        			  // fallback is created before the resource check, so it can exist even if the
        			  // scenario that triggered it is later dropped.
        			  category = scenarioCategories.get(MISC_TITLE);
                      if (category == null) {
    	    			  category = new ScenarioCategory(MISC_TITLE, "Uncategorized services.", 101);
    	    			  scenarioCategories.put(MISC_TITLE, category);
                      }
        		  }
        		  
        		  String title = extPtScenario.getAttribute("title");
        		  String summary = extPtScenario.getAttribute("summary");
        		  String resource = extPtScenario.getAttribute("resource");
        		  String id = extPtScenario.getAttribute("id");
        		  // The namespace identifier is the contributing bundle's symbolic name, so
        		  // resource is resolved as an entry path inside that bundle.
        		  String contributingBundleName = extPtScenario.getNamespaceIdentifier();
        		  Bundle contributingBundle = Platform.getBundle(contributingBundleName);
        		  URL url = contributingBundle.getEntry(resource);
        		  // A resource path with no matching bundle entry gives a null URL. The scenario
        		  // is then dropped: it is not indexed, not added to a category, and no warning is
        		  // logged.
        		  if (url != null) {
        			  InputStream resourceStream = url.openStream();
        			  // The whole HTML resource is read into memory and becomes the scenario body.
        			  String htmlResource = StringUtils.isToString(resourceStream);
        			  
        			  ScenarioDocumentation scenarioDoc = new ScenarioDocumentation();
        			  scenarioDoc.setId(id);
        			  scenarioDoc.setTitle(title);
        			  scenarioDoc.setSummary(summary);
        			  
        			  scenarioDoc.setBody(htmlResource);
        			  
        			  // Each scenario keeps the module ids of its jsModule child elements, in
        			  // their declared order.
        			  scenarioDoc.setJsModuleIds(getExtenstionJsModuleIds(extPtScenario));
        			  scenarioDoc.setBundleName(contributingBundleName);
        			  
        			  //get the relative path of any referenced resources, i.e. images
        			  //first, strip off the html name in resource
        			  int indexOfLastSlash = resource.lastIndexOf("/");
        			  // The relative path is the folder part of resource, used to resolve images
        			  // and other files the page references. For example,
        			  // "doc/scenarios/intro.html" gives "doc/scenarios". Both "intro.html" (no
        			  // slash) and "/intro.html" (slash at index 0) give the empty string, because
        			  // only an index above 0 is used.
        			  String relativePath = "";
        			  if (indexOfLastSlash > 0) {
        				  relativePath = resource.substring(0,indexOfLastSlash);
        			  }
        			  scenarioDoc.setRelativePath(relativePath);
        			  
        			  //put scenario into lookup map
        			  scenarioById.put(id, scenarioDoc);
        			  //add scenario to scenario category
        			  category.getScenarios().add(scenarioDoc);
    	          }
        	  } catch (IOException e) {
        		  // Only IOException is caught here. A scenario whose resource cannot be read is
        		  // logged and skipped, and it is never registered because both registrations come
        		  // after the read. The loop then continues with the next element.
        		  LOG.warn("Unable to load usage scenario documentation: " + extPtScenario.getAttribute("resource"));
        	  }
          }
      }
  }
  
  private void processArchitectureCategories() {
	  // Uses the same parsing as processScenarioCategories, applied to the architecture extension
	  // point and its architecture-category elements.
	  IConfigurationElement[] extPtScenarios = Platform.getExtensionRegistry().getConfigurationElementsFor("com.ibm.team.repository.service.architectureDocumentation");
	  for (IConfigurationElement extPtScenario : extPtScenarios) {
          if (extPtScenario.getName().equals("architecture-category")) {
              String title = extPtScenario.getAttribute("title");
              String ordinalVal = extPtScenario.getAttribute("ordinal");
              int ordinal;
              // A missing ordinal becomes 100. A non-numeric value throws NumberFormatException
              // out of getRegistry.
              if (ordinalVal == null) {
                  //if no ordinal is specified, put at end (100 ordinal)
        	      ordinal = 100;
              } else {
            	  ordinal = Integer.parseInt(ordinalVal);
              }
              String description = extPtScenario.getValue();
              ArchitectureCategory architectureCategory = new ArchitectureCategory(title, description, ordinal);
              // Keyed by title; a duplicate title replaces the earlier category.
              architectureCategories.put(title,architectureCategory);
          }
	  }
  }
  
  /**
   * Mirrors processScenarios for architecture elements. It must run after
   * processArchitectureCategories so that category titles resolve.
   */
  private void processArchitectures() {
	  IConfigurationElement[] extPtScenarios = Platform.getExtensionRegistry().getConfigurationElementsFor("com.ibm.team.repository.service.architectureDocumentation");
      for (IConfigurationElement extPtScenario : extPtScenarios) {
          if (extPtScenario.getName().equals("architecture")) {
        	  try {
        		  //get the category.  If no category found or category not found in map, use placeholder category.
        		  String categoryValue = extPtScenario.getAttribute("category");
        		  ArchitectureCategory category = architectureCategories.get(categoryValue);
        		  if (category == null) {
        			  // Uses the same fallback rule as scenarios: reuse Miscellaneous or create it
        			  // once with ordinal 101. This branch uses the MISC_DESCRIPTION constant,
        			  // which holds the same text as the literal used in processScenarios.
        			  category = architectureCategories.get(MISC_TITLE);
                      if (category == null) {
    	    			  category = new ArchitectureCategory(MISC_TITLE, MISC_DESCRIPTION, 101);
    	    			  architectureCategories.put(MISC_TITLE, category);
                      }
        		  }
        		  
        		  String title = extPtScenario.getAttribute("title");
        		  String summary = extPtScenario.getAttribute("summary");
        		  String resource = extPtScenario.getAttribute("resource");
        		  String contributingBundleName = extPtScenario.getNamespaceIdentifier();
        		  Bundle contributingBundle = Platform.getBundle(contributingBundleName);
        		  URL url = contributingBundle.getEntry(resource);
        		  // A missing bundle entry silently drops the architecture, just as in
        		  // processScenarios.
        		  if (url != null) {
        			  InputStream resourceStream = url.openStream();
        			  String htmlResource = StringUtils.isToString(resourceStream);
        			  
        			  ArchitectureDocumentation architectureDoc = new ArchitectureDocumentation();
        			  // The id is the full bundle entry URL string, so getArchitecture must be
        			  // called with that same URL form. Two elements pointing at the same resource
        			  // in the same bundle produce the same id, and the later one replaces the
        			  // earlier in architectureById.
        			  String id = url.toString();
        			  architectureDoc.setId(id);
        			  architectureDoc.setTitle(title);
        			  architectureDoc.setSummary(summary);
        			  
        			  architectureDoc.setBody(htmlResource);
        			  
        			  architectureDoc.setJsModuleIds(getExtenstionJsModuleIds(extPtScenario));
        			  
        			  //put architecture into lookup map
        			  architectureById.put(id, architectureDoc);
        			  //add architecture to architecture category
        			  category.getArchitectures().add(architectureDoc);
    	          }
        	  } catch (IOException e) {
        		  // Logs the failing resource path and moves on; nothing from the failed element
        		  // is registered.
        		  LOG.warn("Unable to load architecture documentation: " + extPtScenario.getAttribute("resource"));
        	  }
          }
      }
  }
  
  /** Get the Requirejs module ids from the associated jsModule configuration elements that are children of the given ExtPt configuration element */
  private static List<String> getExtenstionJsModuleIds(IConfigurationElement configEl) {
	  // The id attribute of each jsModule child is collected in child order. A child without an id
	  // contributes a null entry, because getAttribute returns null for a missing attribute.
	  IConfigurationElement[] jsModules = configEl.getChildren("jsModule");
	  // With no children, the shared immutable empty list is returned, so callers must not add to
	  // the result.
	  if (jsModules.length == 0)
		  return Collections.emptyList();
	  List<String> jsModuleIds = new ArrayList<String>(jsModules.length);
	  for (IConfigurationElement jsModule : jsModules) {
		  jsModuleIds.add(jsModule.getAttribute("id"));
	  }
	  return jsModuleIds;
  }

  
  /**
   * Builds interface-keyed entries in impldocs by reading documentation annotations from each
   * registered service interface class itself, loaded through its contributing bundle, rather than
   * from the implementation. The steps mirror processRestServicesExtensionPoint, but the URIs
   * differ. An alias is used exactly as given, with no leading slash added. JazzRestResource URIs
   * come from getResourceURI. Plain REST services get currentContext in front of "/service/".
   */
  private void processRestServicesExtensionPointWithInterfaces(String currentContext) throws IOException {
	  String bundle = null;
	  String interfaceName = null;
  
	  // Loops over the same registered interface set as the implementation pass, so each interface
	  // can produce an entry in both maps.
	  Set<Class<?>> clsSet  = OsgiServicesManager.INSTANCE.getRegisteredServiceInterfaceClasses();
	  Iterator<Class<?>> it = clsSet.iterator();
	  
	  while (it.hasNext()) {
		  Class<?> ser = it.next();
		  interfaceName = ser.getName();
		  Bundle contributingBundle = null;
		  IServiceProviderElementDescriptor sped= null;
	
		  sped = ServiceProviderRegistry.INSTANCE.getServiceProviderElementDescriptorForInterface(interfaceName);		
		  // Interfaces without a provider descriptor are skipped before any work, so they never
		  // appear in impldocs.
		  if(sped  == null) {
			  continue; 
		  }
		  
		  bundle = sped.getBundleSymbolicName();
		  contributingBundle = Platform.getBundle(bundle);
		    		  
		  ServiceDocumentation serviceDocumentation = new ServiceDocumentation();
		  // The TreeSet keeps entries in ImplementsInterfaces' natural ordering, which that type
		  // must supply. Entries that compare as equal collapse into one.
		  Set<ImplementsInterfaces> interfaces = new TreeSet<ImplementsInterfaces>();
		  	  
		  // For an interface, getInterfaces returns only the interfaces it directly extends, not
		  // the interface itself. An interface that extends nothing therefore gets an empty
		  // implemented-interface set and no path from this loop.
		  Class<?>[] interfs = ser.getInterfaces();
		  for(Class<?> i: interfs) {
			ImplementsInterfaces interf = new ImplementsInterfaces();

			// set the interface name
			String interfName = i.getName();
			interf.setInterfaceName(interfName);	        				
			
			// Only remoteable interfaces get a URI. Non-remoteable ones are still added to the
			// set, but without one.
			boolean hasPath = TeamServiceRegistry.INSTANCE.isServiceRemoteable(interfName);
			if(hasPath) {
				
				String uriAlias = ServiceProviderRegistry.INSTANCE.findAliasByServiceName(interfName);

				// A non-empty alias takes precedence. Otherwise the type of the live service
				// object decides the URI.
				if (!com.ibm.team.repository.common.internal.util.StringUtils.isEmpty(uriAlias)) {
	  				interf.setUri(URI.create(uriAlias));
	  			} else {
					Object serviceInt = null;
					try {
						// A failed lookup leaves serviceInt null, and null fails both instanceof
						// checks below, so the interface ends up with no URI.
						serviceInt = OsgiServicesManager.INSTANCE.getService(interfName);
						serviceInt = ExportProxyServiceRecord.unwrapProxy(serviceInt);
			        } catch (TeamServiceRegistryException e) {
			            LOG.debug("Class" + interfName+ "not Found" + e);
			        }
					if(serviceInt instanceof JazzRestResource)
					{
						JazzRestResource s = (JazzRestResource)serviceInt;
						interf.setUri(URI.create(s.getResourceURI()));		
					} else if(serviceInt instanceof ITeamRestService || serviceInt instanceof ITeamModelledRestService) {
						// For example, a context of "/jazz" and an interface named "a.b.IFoo" give
						// "/jazz/service/a.b.IFoo".
						interf.setUri(URI.create(currentContext + "/service/" + interfName));
					}
	  			}
				if(interf.getUri() != null)  {
					// Each remoteable interface that has a URI overwrites the service path, so the
					// last such interface in getInterfaces order wins. A RestResource or Path
					// annotation read further down replaces the path again.
					serviceDocumentation.setPath(interf.getUri().toString()); 
			    }				
			}
			interfaces.add(interf);
		  }
		  
		  serviceDocumentation.setAnnotatedService(true);
		
		  Class<?> serviceImplementation = null; 
		  try {
			  // The class is loaded by name through the contributing bundle so that its
			  // annotations are visible. On ClassNotFoundException only a debug message is logged,
			  // and nothing is stored in impldocs for this interface.
			  serviceImplementation = contributingBundle.loadClass(ser.getName());
		  } catch (ClassNotFoundException e) {
			  LOG.debug("Class" + ser.getName()+ "not Found" + e);
		  }						
	
		  serviceDocumentation.setImplInterfaces(interfaces);
		  serviceDocumentation.setAnnotatedService(true);
		
		  //If this is an Annotated Service
		  if (serviceImplementation != null) {
			  //Set other values if they are not null
			  // don't add documentation for this class if the SuppressApiDocumentation annotation is present
			  serviceDocumentation.setDocumented(!serviceImplementation.isAnnotationPresent(SuppressApiDocumentation.class));
			  // An explicit ServiceName value wins. Otherwise the simple class name is used; for
			  // example, "a.b.IFoo" gives "IFoo".
			  ServiceName serviceName = serviceImplementation
		              .getAnnotation(ServiceName.class);
		      if (serviceName != null) {
		          serviceDocumentation.setName(serviceName.value());
		      } else {
		          serviceDocumentation.setName(serviceImplementation.getSimpleName());
		      }
		  
		      ServiceMotivation serviceMotivation = serviceImplementation
		      .getAnnotation(ServiceMotivation.class);
			  // A non-empty src names a text resource whose content replaces the inline value. The
			  // resource is always looked up in the fixed bundle named in the call, not in the
			  // contributing bundle.
			  if (serviceMotivation != null) {
			      String descr = "";
			      if (serviceMotivation.src().length() > 0) {
			    	  URL url = FileLocator.find("com.ibm.team.repository.service",
			                  new Path(serviceMotivation.src()), null);
			          InputStream is = url.openStream();
			          descr = StringUtils.isToString(is);
			      } else {
			          descr = serviceMotivation.value();
			      }
			      serviceDocumentation.setMotivation(descr);
			  }
			  
			  
			  UrlDescription urlDescription = serviceImplementation
					.getAnnotation(UrlDescription.class);
			  // URL descriptions are keyed by currentContext plus the annotation's path. The
			  // single annotation and the container are both read, and a repeated path keeps the
			  // last description put.
			  if (urlDescription != null) {
				  serviceDocumentation.getUrlDescriptions().put(currentContext + urlDescription.path(),
					urlDescription);
			  }
			  UrlDescriptions descriptions = serviceImplementation
					.getAnnotation(UrlDescriptions.class);
			  if (descriptions != null) {
				  UrlDescription[] urlDescriptions = descriptions.value();
				  for (UrlDescription urlDescr : urlDescriptions) {
					  serviceDocumentation.getUrlDescriptions().put(currentContext + urlDescr.path(),
							urlDescr);
				  }
			  }

			  // Annotation members are never null, so the Path annotation is consulted only when
			  // RestResource is absent. For example, a context of "/jazz" and a RestResource path
			  // of "/foo" give "/jazz/foo", which replaces any interface-derived URI.
			  RestResource rr = serviceImplementation.getAnnotation(RestResource.class);
			  if (rr != null && rr.path() != null) {
			      serviceDocumentation.setPath(currentContext + rr.path());
			  } else {
			      com.ibm.team.foundation.documentation.annotation.Path path = serviceImplementation.getAnnotation(com.ibm.team.foundation.documentation.annotation.Path.class);
			      if (path != null) {
			          serviceDocumentation.setPath(currentContext + path.value());
			      }
			  }
			  		  
			  Comment serviceComment = serviceImplementation
					.getAnnotation(Comment.class);
			  // The class-level Comment value is stored as-is.
			  if (serviceComment != null) {
				  serviceDocumentation.setComment(serviceComment
						.value());
			  }
			  
			  ServiceDescription serviceDescription = serviceImplementation
					.getAnnotation(ServiceDescription.class);
			  // Uses the same src-or-value rule as the motivation: a non-empty src loads the text
			  // from the fixed bundle, otherwise the inline value is used.
			  if (serviceDescription != null) {
				  String descr = "";
				  if (serviceDescription.src().length() > 0) {
					  URL url = FileLocator.find(
							"com.ibm.team.repository.service", new Path(
									serviceDescription.src()), null);
					  InputStream is = url.openStream();
					  descr = StringUtils.isToString(is);
				  } else {
					  descr = serviceDescription.value();
				  }
				  serviceDocumentation.setDescription(descr);
			  }

			  ServiceMethodDescriptions methodDescriptions = serviceImplementation
					.getAnnotation(ServiceMethodDescriptions.class);
			  // When ServiceMethodDescriptions is present, the method entries come only from it,
			  // and the class's own methods are not scanned.
			  if (methodDescriptions != null) {
				  ServiceMethodDescription[] serviceMethodDescriptions = methodDescriptions
						.value();
				  for (ServiceMethodDescription serviceMethodDescription : serviceMethodDescriptions) {
					  ServiceMethod serviceMethod = new ServiceMethod();
					  // Annotation members are never null, so each method path is the service path
					  // with the description's path appended. For example, "/jazz/foo" plus "/bar"
					  // gives "/jazz/foo/bar".
					  if (serviceMethodDescription.path() == null) {
						  serviceMethod.setPath(serviceDocumentation.getPath());
					  } else {
						  serviceMethod.setPath(serviceDocumentation.getPath()
								+ serviceMethodDescription.path());
					  }

					  serviceMethod.setDescription(serviceMethodDescription
							.description());
					  // set the visibility
					  serviceMethod.setVisibility(serviceMethodDescription.visibility());

					  serviceMethod.addServicedMethod(serviceMethodDescription
							.method());
					  HeaderParam[] headers = serviceMethodDescription.headers();
					  for (HeaderParam headerParam : headers) {
						  serviceMethod.getHeaderParameters().add(headerParam);
					  }
					  QueryParam[] queryParams = serviceMethodDescription.queryParams();
					  for (QueryParam queryParam : queryParams) {
						  serviceMethod.getQueryParameters().add(queryParam);
					  }
					  MethodExample[] serviceExamples = serviceMethodDescription
							.examples();
					  for (MethodExample ex : serviceExamples) {
						  // Each example goes through processServiceExample, which may load its
						  // text from a resource and can throw IOException out of the whole scan.
						  processServiceExample(ex, serviceMethod);
					  }
					  ResponseStatusCode[] responseStatusCodes = serviceMethodDescription
							.responseStatusCodes();
					  for (ResponseStatusCode sc : responseStatusCodes) {
						  serviceMethod.getStatusCodes().add(sc);
					  }
					  serviceMethod.setInternal(serviceMethodDescription.internal());

					  //set produces
					  if (serviceMethodDescription.produces() != null
							&& serviceMethodDescription.produces().length > 0) {
						  serviceMethod.setProduces(serviceMethodDescription
								.produces());
					  }
					  // set consumes
					  if (serviceMethodDescription.consumes() != null
							&& serviceMethodDescription.consumes().length > 0) {
						  serviceMethod.setConsumes(serviceMethodDescription
								.consumes());
					  }
					  if (serviceMethodDescription.visibility() != null && serviceMethodDescription.visibility().length() > 0) {
						  // set visibility
						  serviceMethod.setVisibility(serviceMethodDescription.visibility());
					  }
					  serviceDocumentation.getServiceMethods().add(serviceMethod);
				  }
			  }  else {
				  // Without ServiceMethodDescriptions, method entries are discovered by reflection
				  // in extractMethods, using the service path computed above.
				  extractMethods(serviceImplementation, serviceDocumentation);
			  }
			  // The entry is stored before status codes, examples, clients, architecture text and
			  // visibility are added. The map holds the same object, so those later additions
			  // still appear in the stored entry.
			  impldocs.put(interfaceName, serviceDocumentation);
			  
			  // The single ResponseStatusCode annotation and the ResponseStatusCodes container are
			  // both honored, and their codes are appended together.
			  ResponseStatusCode responseStatusCode = serviceImplementation.getAnnotation(ResponseStatusCode.class);
			  if (responseStatusCode != null) {
				  serviceDocumentation.getResponseStatusCodes().add(responseStatusCode);
			  }
			  ResponseStatusCodes responseStatusCodes = serviceImplementation.getAnnotation(ResponseStatusCodes.class);
			  if (responseStatusCodes != null) {
				  for (ResponseStatusCode rst : responseStatusCodes.value()) {
					  serviceDocumentation.getResponseStatusCodes().add(rst);
				  }
			  }
			  //Resource Examples
			  ResourceExample resourceExample = serviceImplementation.getAnnotation(ResourceExample.class);
			  // Both the single ResourceExample and the ResourceExamples container are read.
			  // processResourceExample decides whether each one is kept.
			  if (resourceExample != null) {
				  processResourceExample(resourceExample, serviceDocumentation);
			  }

			  ResourceExamples resourceExamples = serviceImplementation.getAnnotation(ResourceExamples.class);
			  if (resourceExamples != null) {
				  for (ResourceExample re : resourceExamples.value()) {
					  processResourceExample(re, serviceDocumentation);
				  }
			  }
			  // Set known clients
			  KnownClients knownClients = serviceImplementation.getAnnotation(KnownClients.class);
			  // Known clients are appended in annotation order.
			  if (knownClients != null) {
				  for (Client client : knownClients.value()) {
					  serviceDocumentation.getKnownClients().add(client);
				  }
			  }

			  // set architecture informatoin
			  ArchitecturalComment archComment = serviceImplementation.getAnnotation(ArchitecturalComment.class);
			  if (archComment != null) {
				  String descr = "";
				  // Uses the same src-or-value rule as the motivation and description.
				  if (archComment.src().length() > 0) {
					  URL url = FileLocator.find("com.ibm.team.repository.service", new Path(archComment.src()), null);
					  InputStream is = url.openStream();
					  descr = StringUtils.isToString(is);
				  } else {
					  descr = archComment.value();
				  }
				  serviceDocumentation.setArchitecturalComment(descr);
			  }

			  // set class visibility
			  Visibility visibility = serviceImplementation.getAnnotation(Visibility.class);
			  // Class-level visibility is set only when the Visibility annotation is present.
			  if (visibility != null) {
				  serviceDocumentation.setVisibility(visibility.value());
			  }
		  }
	  }   
	}

  /**
   * Builds implementation-keyed entries in docs. For each registered service interface it fetches
   * the live service, unwraps any export proxy to reach the implementing object, reloads that
   * object's class through the contributing bundle, and reads the annotations from it. URIs here
   * have no context prefix: an alias gets a leading slash, JazzRestResource uses getPath, and
   * plain REST services use "/service/" plus the interface name.
   */
  private void processRestServicesExtensionPoint(String currentContext) throws IOException {
    String bundle = null;
    String interfaceName = null;

        //get the list of all registered service interfaces

    Set<Class<?>> clsSet  = OsgiServicesManager.INSTANCE.getRegisteredServiceInterfaceClasses();
    Iterator<Class<?>> it = clsSet.iterator();
    while (it.hasNext()) {
         Class<?> ser = it.next();
         interfaceName = ser.getName();
         Object service = null;
         // Any Throwable from the lookup is caught so that one broken service cannot stop the
         // scan. service stays null and this interface gets no entry. The cause chain, outermost
         // first, is recorded in the public exceptions field, which stays null if no lookup fails.
         try {
        	 //get the proxy for this service
             service = OsgiServicesManager.INSTANCE.getService(interfaceName);
             //unwrap the proxy if it is one
             service = ExportProxyServiceRecord.unwrapProxy(service);
         } catch (Throwable e) {
             Throwable cause = e;
             exceptions = new LinkedList<Throwable>();
             while (cause != null) {
                 exceptions.add(cause);
                 cause = cause.getCause();
             }
         }
         Bundle contributingBundle = null;
         IServiceProviderElementDescriptor sped = null;
         sped = ServiceProviderRegistry.INSTANCE.getServiceProviderElementDescriptorForInterface(interfaceName);
         // The service has already been fetched, but an interface without a provider descriptor is
         // still skipped.
         if (sped == null) {
        	 continue;
         }
         bundle = sped.getBundleSymbolicName();
         contributingBundle = Platform.getBundle(bundle);
         // A null service, for example after a failed lookup, produces no entry.
         if (service != null) {
        	 Class<?> implClass = service.getClass();
        	 String implClassName = implClass.getName();
        	 Class<?> serviceImplementation = null;
        	 try {
        		 // The class is reloaded by name through the contributing bundle, and its
        		 // annotations are read from that loaded class. If loading fails, the interface
        		 // set is still built but nothing is stored in docs.
        		 serviceImplementation = contributingBundle.loadClass(implClass.getName());
        	 } catch (ClassNotFoundException e) {
        		 LOG.debug("Class" + implClass.getName()+ "not Found" + e);
        	 }
             //Create a ServiceDocumentation object that will be added to the Map.
             ServiceDocumentation serviceDocumentation = new ServiceDocumentation();

             //Get all the interface names for the service
             Set<ImplementsInterfaces> interfaces = new TreeSet<ImplementsInterfaces>();
             // Unlike the interface pass, the implemented interfaces come from the provider
             // descriptor registered for the implementation class name, that is, every interface
             // it is declared to provide.
             IServiceProviderElementDescriptor d = ServiceProviderRegistry.INSTANCE.getServiceProviderElementDescriptor(implClassName);
             for (IProvidedServiceElementDescriptor psed: d.getProvidesElementDescriptor().getProvidedServiceElementDescriptors()) {
           	    ImplementsInterfaces interf = new ImplementsInterfaces();

                // set the interface name
                String interfName = psed.getInterfaceAttribute();
                interf.setInterfaceName(interfName);	        		

                
                boolean hasPath = TeamServiceRegistry.INSTANCE.isServiceRemoteable(interfName);
                if(hasPath) {
    				
    				String uriAlias = ServiceProviderRegistry.INSTANCE.findAliasByServiceName(interfName);

    				if (!com.ibm.team.repository.common.internal.util.StringUtils.isEmpty(uriAlias)) {
    	  				// For example, an alias of "foo" becomes "/foo".
    	  				interf.setUri(URI.create("/" + uriAlias));
    	  			} else {
    					Object serviceInt = null;
    					try {
    						serviceInt = OsgiServicesManager.INSTANCE.getService(interfName);
    						serviceInt = ExportProxyServiceRecord.unwrapProxy(serviceInt);
    			        } catch (TeamServiceRegistryException e) {
    			            LOG.debug("Class" + interfName+ "not Found" + e);
    			        }
    					if(serviceInt instanceof JazzRestResource)
    					{
    						JazzRestResource s = (JazzRestResource)serviceInt;
    						interf.setUri(URI.create(s.getPath()));		
    					} else if(serviceInt instanceof ITeamRestService || serviceInt instanceof ITeamModelledRestService) {
    						// There is no context prefix here: interface "a.b.IFoo" gives
    						// "/service/a.b.IFoo".
    						interf.setUri(URI.create("/service/" + interfName));
    					}
    	  			}
    				if(interf.getUri() != null)  {
    					// The last remoteable interface with a URI sets the path. This pass reads
    					// no RestResource or Path annotation afterwards, so the path and every
    					// method path below rest on that interface URI.
    					serviceDocumentation.setPath(interf.getUri().toString()); 
    			    }				
    			}
                interfaces.add(interf);	        		
             }
             serviceDocumentation.setImplInterfaces(interfaces);
             serviceDocumentation.setAnnotatedService(true);
             // Only this pass records the implementing class name on the entry.
             serviceDocumentation.setImplementingClass(implClassName);
             
             
             //If this is an Annotated Service
             if (serviceImplementation != null) {
            	 //Set other values if they are not null
                 // don't add documentation for this class if the SuppressApiDocumentation annotation is present
                 serviceDocumentation.setDocumented(!serviceImplementation.isAnnotationPresent(SuppressApiDocumentation.class));
                 // Uses the same naming rule as the interface pass: ServiceName value, otherwise
                 // the simple class name.
                 ServiceName serviceName = serviceImplementation
                         .getAnnotation(ServiceName.class);
                 if (serviceName != null) {
                     serviceDocumentation.setName(serviceName.value());
                 } else {
                     serviceDocumentation.setName(serviceImplementation.getSimpleName());
                 }

                 ServiceMotivation serviceMotivation = serviceImplementation
                         .getAnnotation(ServiceMotivation.class);
                 // The src resource is read from the fixed bundle, and its content replaces the
                 // inline value when src is non-empty.
                 if (serviceMotivation != null) {
                     String descr = "";
                     if (serviceMotivation.src().length() > 0) {
                         URL url = FileLocator.find("com.ibm.team.repository.service",
                                 new Path(serviceMotivation.src()), null);
                         InputStream is = url.openStream();
                         descr = StringUtils.isToString(is);
                     } else {
                         descr = serviceMotivation.value();
                     }
                     serviceDocumentation.setMotivation(descr);
                 }
                 
                 
                 UrlDescription urlDescription = serviceImplementation
                         .getAnnotation(UrlDescription.class);
                 // Keyed by currentContext plus path, even though the service path in this pass
                 // carries no context.
                 if (urlDescription != null) {
                     serviceDocumentation.getUrlDescriptions().put(currentContext + urlDescription.path(),
                         urlDescription);
                 }
                 UrlDescriptions descriptions = serviceImplementation
                         .getAnnotation(UrlDescriptions.class);
                 if (descriptions != null) {
                     UrlDescription[] urlDescriptions = descriptions.value();
                     for (UrlDescription urlDescr : urlDescriptions) {
                         serviceDocumentation.getUrlDescriptions().put(currentContext + urlDescr.path(),
                                 urlDescr);
                     }
                 }

                 Comment serviceComment = serviceImplementation
                         .getAnnotation(Comment.class);
                 if (serviceComment != null) {
                     serviceDocumentation.setComment(serviceComment
                             .value());
                 }
                 ServiceDescription serviceDescription = serviceImplementation
                         .getAnnotation(ServiceDescription.class);
                 // Uses the same src-or-value rule as the motivation.
                 if (serviceDescription != null) {
                     String descr = "";
                     if (serviceDescription.src().length() > 0) {
                         URL url = FileLocator.find(
                                 "com.ibm.team.repository.service", new Path(
                                         serviceDescription.src()), null);
                         InputStream is = url.openStream();
                         descr = StringUtils.isToString(is);
                     } else {
                         descr = serviceDescription.value();
                     }
                     serviceDocumentation.setDescription(descr);
                 	}

                 ServiceMethodDescriptions methodDescriptions = serviceImplementation
                         .getAnnotation(ServiceMethodDescriptions.class);
                 if (methodDescriptions != null) {
                     ServiceMethodDescription[] serviceMethodDescriptions = methodDescriptions
                             .value();
                     for (ServiceMethodDescription serviceMethodDescription : serviceMethodDescriptions) {
                         ServiceMethod serviceMethod = new ServiceMethod();
                         // Annotation members are never null, so the service path always gets the
                         // description's path appended. For example, "/service/a.b.IFoo" plus
                         // "/items" gives "/service/a.b.IFoo/items".
                         if (serviceMethodDescription.path() == null) {
                             serviceMethod.setPath(serviceDocumentation.getPath());
                         } else {
                             serviceMethod.setPath(serviceDocumentation.getPath()
                                     + serviceMethodDescription.path());
                         }

                         serviceMethod.setDescription(serviceMethodDescription
                                 .description());
                         serviceMethod.setVisibility(serviceMethodDescription.visibility());
                         serviceMethod.addServicedMethod(serviceMethodDescription
                                 .method());
                         HeaderParam[] headers = serviceMethodDescription.headers();
                         for (HeaderParam headerParam : headers) {
                             serviceMethod.getHeaderParameters().add(headerParam);
                         }
                         QueryParam[] queryParams = serviceMethodDescription.queryParams();
                         for (QueryParam queryParam : queryParams) {
                             serviceMethod.getQueryParameters().add(queryParam);
                         }
                         MethodExample[] serviceExamples = serviceMethodDescription
                                 .examples();
                         for (MethodExample ex : serviceExamples) {
                             processServiceExample(ex, serviceMethod);
                         }
                         ResponseStatusCode[] responseStatusCodes = serviceMethodDescription
                                 .responseStatusCodes();
                         for (ResponseStatusCode sc : responseStatusCodes) {
                             serviceMethod.getStatusCodes().add(sc);
                         }
                         serviceMethod.setInternal(serviceMethodDescription.internal());

                         //set produces
                         if (serviceMethodDescription.produces() != null
                                 && serviceMethodDescription.produces().length > 0) {
                             // Set only when at least one content type is listed.
                             serviceMethod.setProduces(serviceMethodDescription
                                     .produces());
                             
                         }
                         // set consumes
                         if (serviceMethodDescription.consumes() != null
                                 && serviceMethodDescription.consumes().length > 0) {
                             serviceMethod.setConsumes(serviceMethodDescription
                                     .consumes());
                         }
                         if (serviceMethodDescription.visibility() != null && serviceMethodDescription.visibility().length() > 0) {
                        	 // set visibility
                        	 serviceMethod.setVisibility(serviceMethodDescription.visibility());
                         }
                         serviceDocumentation.getServiceMethods().add(serviceMethod);
                     }
                 }  else {
                	 // Without the container annotation, methods are found by reflection against
                	 // the interface-derived path.
                	 extractMethods(serviceImplementation, serviceDocumentation);
                 }
                 // Keyed by implementation class name. If several registered interfaces resolve to
                 // the same implementation, each one rebuilds the entry and the last build
                 // replaces the earlier ones.
                 docs.put(implClassName, serviceDocumentation);
                 
                 ResponseStatusCode responseStatusCode = serviceImplementation.getAnnotation(ResponseStatusCode.class);
                 // As in the interface pass, the single and container status code annotations both
                 // contribute.
                 if (responseStatusCode != null) {
                	 serviceDocumentation.getResponseStatusCodes().add(responseStatusCode);
                 }
                 ResponseStatusCodes responseStatusCodes = serviceImplementation.getAnnotation(ResponseStatusCodes.class);
                 if (responseStatusCodes != null) {
                	 for (ResponseStatusCode rst : responseStatusCodes.value()) {
                		 serviceDocumentation.getResponseStatusCodes().add(rst);
                	 }
                 }
                 //Resource Examples
                 ResourceExample resourceExample = serviceImplementation.getAnnotation(ResourceExample.class);
                 // Both example forms are processed; an empty inline example is dropped inside
                 // processResourceExample.
                 if (resourceExample != null) {
                	 processResourceExample(resourceExample, serviceDocumentation);
                 }

                 ResourceExamples resourceExamples = serviceImplementation.getAnnotation(ResourceExamples.class);
                 if (resourceExamples != null) {
                	 for (ResourceExample re : resourceExamples.value()) {
                		 processResourceExample(re, serviceDocumentation);
                	 }
                 }
                 // Set known clients
                 KnownClients knownClients = serviceImplementation.getAnnotation(KnownClients.class);
                 // Known clients are appended in annotation order.
                 if (knownClients != null) {
                	 for (Client client : knownClients.value()) {
                		 serviceDocumentation.getKnownClients().add(client);
                	 }
                 }

                 // set architecture informatoin
                 ArchitecturalComment archComment = serviceImplementation.getAnnotation(ArchitecturalComment.class);
                 if (archComment != null) {
                     String descr = "";
                     // Uses the same src-or-value rule for the architectural comment.
                     if (archComment.src().length() > 0) {
                         URL url = FileLocator.find("com.ibm.team.repository.service", new Path(archComment.src()), null);
                         InputStream is = url.openStream();
                         descr = StringUtils.isToString(is);
                     } else {
                         descr = archComment.value();
                     }
                     serviceDocumentation.setArchitecturalComment(descr);
                 }

                 // set class visibility
                 Visibility visibility = serviceImplementation.getAnnotation(Visibility.class);
                 // Set only when Visibility is present.
                 if (visibility != null) {
                     serviceDocumentation.setVisibility(visibility.value());
                 }

             }
                    
         }
    }
  }
  /**
   * Handle the case of the ResourceExample Annotation
   */
  private void processResourceExample(ResourceExample resourceExample, ServiceDocumentation serviceDocumentation) throws IOException {
      // Two forms are handled. A non-empty src loads the example text from the fixed bundle, and
      // the example is added whenever that text is non-null, even with an empty title. The inline
      // form is added only when both title and value are non-empty; for example, title "Create"
      // with an empty value is dropped. The description is copied in both forms.
      Example example = new Example();
      if (resourceExample.src().length() > 0) {
    	  URL url = FileLocator.find("com.ibm.team.repository.service",
                  new Path(resourceExample.src()), null);
          InputStream is = url.openStream();
          String exampleSrc = StringUtils.isToString(is);
          if (exampleSrc != null) {
              example.title = resourceExample.title();
              example.description = resourceExample.description();
              example.example = exampleSrc;
              serviceDocumentation.getResourceExamples().add(example);
          }
      } else {
    	  example.title = resourceExample.title();
          example.description = resourceExample.description();
          example.example = resourceExample.value();
          if (example.title.length() > 0 && example.example.length() > 0) {
              serviceDocumentation.getResourceExamples().add(example);
          }
      }

  }
  /**
   * Handle the case of the ServiceExample Annotation
   */
  private void processServiceExample(MethodExample serviceExample, ServiceMethod serviceMethod) throws IOException {
      // A non-empty src replaces the example text with the resource content read from the fixed
      // bundle. In the inline form, the annotation's description member becomes the example text.
      // In both branches the example is added to the method with no emptiness check, and only
      // title and text are set.
      Example example = new Example();
      if (serviceExample.src().length() > 0) {
          URL url = FileLocator.find("com.ibm.team.repository.service",
                  new Path(serviceExample.src()), null);
          InputStream is = url.openStream();
          String exampleSrc = StringUtils.isToString(is);
          if (example != null) {
              example.title = serviceExample.title();
              example.example = exampleSrc;
              serviceMethod.getExamples().add(example);
          }
      } else {
          example.title = serviceExample.title();
          example.example = serviceExample.description();
          serviceMethod.getExamples().add(example);
      }

  }
  /**
   * This methods extracts the method information for the REST documentation,
   * if the ServiceMethodDescriptions annotation is not present.
   * @param serviceImplementation
   * @param serviceDocumentation
   * @throws IOException
   */
  private void extractMethods(Class<?> serviceImplementation, ServiceDocumentation serviceDocumentation) throws IOException {
      // getMethods returns every public method, inherited ones included. Only methods with at
      // least one HTTP verb become entries, and methods marked SuppressApiDocumentation are
      // skipped before any verb check.
      for (Method m : serviceImplementation.getMethods()) {
          RestMethod rm = null;
          if (!m.isAnnotationPresent(SuppressApiDocumentation.class)) {
              boolean isJunoRestService = false;
              ServiceMethod serviceMethod = new ServiceMethod();
              // The RestMethod name is compared exactly with upper-case verbs, so a name such as
              // "get" or "OPTIONS" sets no verb and the method is dropped by the check below. HEAD
              // is never set on this branch.
              if (m.isAnnotationPresent(RestMethod.class)) {
                  isJunoRestService = true;
                  rm = m.getAnnotation(RestMethod.class);
                  serviceMethod.setGET(rm.name().equals("GET"));
                  serviceMethod.setPOST(rm.name().equals("POST"));
                  serviceMethod.setPUT(rm.name().equals("PUT"));
                  serviceMethod.setDELETE(rm.name().equals("DELETE"));

              } else {
                  // Without RestMethod, the documentation verb annotations decide, and several
                  // verbs can be true for one method.
                  serviceMethod.setHEAD(m.isAnnotationPresent(HEAD.class));
                  serviceMethod.setGET(m.isAnnotationPresent(GET.class));
                  serviceMethod.setPOST(m.isAnnotationPresent(POST.class));
                  serviceMethod.setPUT(m.isAnnotationPresent(PUT.class));
                  serviceMethod.setDELETE(m.isAnnotationPresent(DELETE.class));
              }
              if (serviceMethod.isGET() || serviceMethod.isHEAD() || serviceMethod.isPOST()
                      || serviceMethod.isPUT() || serviceMethod.isDELETE()) {
                  serviceMethod.setDocumented(!m.isAnnotationPresent(SuppressApiDocumentation.class));
                  if (isJunoRestService) {
                      // The RestMethod path is appended to the service path. For example,
                      // "/service/a.b.IFoo" plus "/items" gives "/service/a.b.IFoo/items".
                      serviceMethod.setPath(serviceDocumentation.getPath() + rm.path());
                  } else {
                      com.ibm.team.foundation.documentation.annotation.Path path = m.getAnnotation(com.ibm.team.foundation.documentation.annotation.Path.class);
                      // Without a method-level Path annotation, the method shares the service path
                      // unchanged.
                      if (path == null) {
                          serviceMethod.setPath(serviceDocumentation.getPath());
                      } else {
                          serviceMethod.setPath(serviceDocumentation.getPath() + path.value());
                      }
                  }
                  // add produces
                  Produces produces = m.getAnnotation(Produces.class);
                  // Set only when the method carries Produces or Consumes, so otherwise
                  // ServiceMethod's defaults stay in place.
                  if (produces != null) {
                      serviceMethod.setProduces(produces.value());
                  }
                  // add consumes
                  Consumes consumes = m.getAnnotation(Consumes.class);
                  if (consumes != null) {
                      serviceMethod.setConsumes(consumes.value());
                  }
                  Comment comment = m.getAnnotation(Comment.class);
                  if (comment != null) {
                      serviceMethod.setDescription(comment.value());
                  }
                  // Scans every parameter's annotations. QParam annotations go to the QParameters
                  // list and HeaderParam annotations to the header list, and any other parameter
                  // annotation is ignored.
                  Annotation[][] paramAnnotations = m.getParameterAnnotations();
                  if (paramAnnotations != null) {
                      for (Annotation[] parameterAnnotations : paramAnnotations) {
                          for (Annotation annotation : parameterAnnotations) {
                              if (annotation.annotationType().equals(QParam.class)) {
                                  QParam queryParam = (QParam) annotation;
                                  serviceMethod.getQParameters().add(queryParam);
                              } else if (annotation.annotationType().equals(HeaderParam.class)) {
                                  HeaderParam headerParam = (HeaderParam)annotation;
                                  serviceMethod.getHeaderParameters().add(headerParam);
                              }
                          }
                      }
                  }
                  // Only the ResponseStatusCodes container is read at method level. Its codes are
                  // appended in order.
                  ResponseStatusCodes statusCodes = m
                  .getAnnotation(ResponseStatusCodes.class);
                  if (statusCodes != null) {
                      for (ResponseStatusCode statusCode : statusCodes.value()) {
                          serviceMethod.getStatusCodes().add(statusCode);
                      }
                  }
                  // A single MethodExample and the MethodExamples container are both processed,
                  // and each example may load resource text.
                  MethodExample example = m.getAnnotation(MethodExample.class);
                  if (example != null) {
                      processServiceExample(example, serviceMethod);
                  }
                  MethodExamples examples = m.getAnnotation(MethodExamples.class);
                  if (examples != null) {
                      for (MethodExample svcEx : examples.value()) {
                          processServiceExample(svcEx, serviceMethod);
                      }
                  }
                  // Method-level clients and visibility are copied only when their annotations are
                  // present.
                  KnownClients knownClients = m.getAnnotation(KnownClients.class);
                  if (knownClients != null) {
                	  for (Client client : knownClients.value()) {
                		  serviceMethod.getKnownClients().add(client);
                	  }
                  }
                  Visibility visibility = m.getAnnotation(Visibility.class);
                  if (visibility != null) {
                	  serviceMethod.setVisibility(visibility.value());
                  }
                  
                  // The method is added in getMethods order, which Java reflection does not
                  // guarantee to be stable.
                  serviceDocumentation.getServiceMethods().add(serviceMethod);
              }
          }
      }
  }
  public ScenarioDocumentation getScenario(String scenarioId) {
	  // Returns null for an unknown id. A null id throws NullPointerException, because the map is
	  // a ConcurrentHashMap.
	  return scenarioById.get(scenarioId);
  }
  public ArchitectureDocumentation getArchitecture(String architectureId) {
	  // The key is the architecture's resolved resource URL string, as built in
	  // processArchitectures, and an unknown key gives null.
	  return architectureById.get(architectureId);
  }
  
}
