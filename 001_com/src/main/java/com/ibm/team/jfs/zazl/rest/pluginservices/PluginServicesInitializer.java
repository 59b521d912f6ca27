/*
 * Publishes OSGi services declared in the bundle's Export-PluginService manifest header. start
 * parses the header into elements and resolves each element's interface and implementation
 * classes. It wraps the implementation's no-argument constructor and its optional activate,
 * deactivate and modify methods in a PluginServiceAdapter, then registers a ServiceMetaFactory
 * under the interface name. Each registration is kept in a list that stop walks to unregister, so
 * start must run before stop. An element whose classes, constructor or registration fail is logged
 * and skipped, and the other elements are still registered.
 */
package com.ibm.team.jfs.zazl.rest.pluginservices;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import unnamed.BasicHeaderValueParser;
import unnamed.Bundle;
import unnamed.BundleContext;
import unnamed.HeaderElement;
import unnamed.Log;
import unnamed.LogFactory;
import unnamed.NameValuePair;
import unnamed.ServiceFactory;
import unnamed.ServiceRegistration;

public class PluginServicesInitializer {
  private static Log logger = LogFactory.getLog(PluginServicesInitializer.class);
  
  private static final String PLUGIN_SERVICES_HEADER = "Export-PluginService";
  private static final String PLUGIN_SERVICE_ID = "pluginServiceId";
  private static final String IMPL = "impl";
  private static final String ID = "id";
  
  /**
   * Filled by start and cleared by stop, so it is null before start and after stop.
   */
  private List<ServiceRegistration>  serviceRegistrations;
  
  public void start(BundleContext _context) {
    serviceRegistrations = new ArrayList<ServiceRegistration>();
    
    // find plugin services to publish
    final Bundle bundle = _context.getBundle();
    Dictionary headers = bundle.getHeaders();
    // The header is parsed with HTTP header syntax: elements are comma-separated, and each carries
    // semicolon-separated name=value parameters such as pluginServiceId, impl and an optional id.
    String exportHeaders = (String) headers.get(PLUGIN_SERVICES_HEADER);

    HeaderElement[] exportHeaderElements = BasicHeaderValueParser.parseElements(
        exportHeaders, null);
    
    for (HeaderElement exportHeaderElement : exportHeaderElements) {
      // The pluginServiceId value names the interface class that the service is registered under.
      String serviceId = exportHeaderElement.getParameterByName(PLUGIN_SERVICE_ID).getValue();
      Class interfaceClass;
      try {
        // Both the interface and implementation classes are loaded and initialized through the
        // class loader of the Bundle object's own class.
        interfaceClass = Class.forName(serviceId, true, bundle.getClass().getClassLoader());
      } catch (Throwable t) {
        if (logger.isErrorEnabled()) {
          // if an interface is missing, we cannot register the service, so skip it
          logger.error(t.getLocalizedMessage());
        }
        continue;
      }
      Class clazz;
      try {
        clazz = Class.forName(exportHeaderElement.getParameterByName(IMPL).getValue(), true, bundle.getClass().getClassLoader());
      } catch (Throwable t) {
        if (logger.isErrorEnabled()) {
          // if interface specification is broken, we cannot register the service, so skip it
          logger.error(t.getLocalizedMessage());
        }
        continue;
      }
      
      // find Constructor and Methods used for publishing service
      Constructor constructor = null;
      try {
        // An empty parameter array selects the public no-argument constructor, which the adapter
        // needs in order to create instances.
        constructor = clazz.getConstructor(new Class[0]);
      } catch (Throwable t1) {
        if (logger.isErrorEnabled()) {
          // if no noarg constructor exists, we cannot register the service, so skip it
          logger.error(t1.getLocalizedMessage());
        }
        continue;
      }
      String filterName = null;
      Method deactivateMethod = null;
      Method modifyMethod = null;

      // filterName is optional
      try {
        // The optional id parameter becomes the service.filtername property; if it is absent,
        // filterName stays null and the property is not set.
        NameValuePair filterNameValuePair = exportHeaderElement.getParameterByName(ID);
        if (filterNameValuePair != null) {
          filterName = filterNameValuePair.getValue();
        }
      } catch (Throwable t) {
        // ignore
      }

      // activate and deactivate methods are optional
      Method activateMethod = findMethod("activate", clazz);
      // deactivate and modify are looked up only when activate exists, so a class with modify but
      // no activate gets no lifecycle methods at all.
      if (activateMethod != null) {
        deactivateMethod = findMethod("deactivate", clazz);
      }

      // modify method is optional
      if (activateMethod != null) {
        modifyMethod = findMethod("modify", clazz);
      }
      try {
        // create declarative service component
        PluginServiceAdapter component = new PluginServiceAdapter(constructor, activateMethod, deactivateMethod, modifyMethod);

        // register service with given serviceId
        Dictionary props = new Hashtable();

        if (filterName != null) {
          final Object value = filterName;
          props.put("service.filtername", value);
        }
        // service.vendor is copied from the bundle's Bundle-Vendor manifest header.
        props.put("service.vendor", bundle.getHeaders().get(
            org.osgi.framework.Constants.BUNDLE_VENDOR));

        // The implementation class is loaded through the bundle itself before the factory is
        // registered.
        bundle.load(clazz.getName());
        // Registering a ServiceFactory rather than an object makes the framework ask the factory
        // for the service object per requesting bundle, instead of sharing one instance.
        ServiceFactory factory = new ServiceMetaFactory(_context, component);
        ServiceRegistration serviceRegistration = _context.registerService(interfaceClass
            .getName(), factory, props);
        serviceRegistrations.add(serviceRegistration);
      } catch (Throwable t1) {
        if (logger.isErrorEnabled()) {
          // we cannot register the service, so skip it
          logger.error(t1.getLocalizedMessage());
        }        
        continue;
      }
    }
  }

  public void stop(BundleContext _context) {
    // Unregisters every service that start recorded.
    for (ServiceRegistration serviceRegistration : serviceRegistrations) {
      if (serviceRegistration != null) {
        serviceRegistration.unregister();
      }
    }
    serviceRegistrations = null;    
  }
  
  /**
   * Looks up a public method with this name that takes a single Map parameter, and returns null
   * instead of throwing when there is none.
   */
  private Method findMethod(String methodName, Class<?> clazz) {
    Method method = null;
    try {
      method = clazz.getMethod(methodName, new Class[] { Map.class });
    } catch (Throwable t) {
      // ignore, method is optional
    }
    return method;
  }     
}
