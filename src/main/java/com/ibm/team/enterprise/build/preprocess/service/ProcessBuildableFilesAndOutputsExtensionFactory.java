/*
 * Collects the implementations contributed to an extension point into a list held by a lazily
 * created shared instance. The constructor walks each configuration element of the point and
 * instantiates its "class" attribute. It records the interface names listed under the element's
 * prerequisites on the new object and keeps only objects that implement the expected interface. An
 * element that fails to load is logged and skipped, so the others still load. getInstance builds
 * the instance on its first call and returns that same one afterwards.
 */
package com.ibm.team.enterprise.build.preprocess.service;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class ProcessBuildableFilesAndOutputsExtensionFactory
{
    private static Log logger = LogFactory.getLog("com.ibm.team.enterprise.build.preprocess.service");
    private static String EXTENSIONPOINT_ID = "com.ibm.team.enterprise.build.preprocess.buildableFilesAndOutputs";
    private static ProcessBuildableFilesAndOutputsExtensionFactory instance;
    /**
     * Filled only by the constructor. getExtensions hands out this list itself rather than a copy.
     */
    private final List<IProcessBuildableFilesAndOutputs> extensions = new ArrayList<IProcessBuildableFilesAndOutputs>();

    public ProcessBuildableFilesAndOutputsExtensionFactory() {

      IExtensionRegistry registry = Platform.getExtensionRegistry();
      IExtensionPoint extensionPoint =
        registry.getExtensionPoint(EXTENSIONPOINT_ID);

      IConfigurationElement[] members = extensionPoint.getConfigurationElements();
      for (int m = 0; m < members.length; m++) {
        IConfigurationElement member = members[m];
        // The try sits inside the loop so one broken contribution does not stop the remaining
        // elements from loading.
        try {
          IProcessBuildableFilesAndOutputs ext = createExtension(member);
          if (ext != null) {
            this.extensions.add(ext);
          }
        } catch (Exception e) {
          logger.error("An error occurred when parsing extension point", e);
        }
      }
    }

    private IProcessBuildableFilesAndOutputs createExtension(IConfigurationElement element)
      throws ClassNotFoundException
    {
      try
      {
        // A CoreException from instantiation is rethrown below as ClassNotFoundException, which
        // the constructor's catch logs.
        Object obj = element.createExecutableExtension("class");

        // Objects of any other type produce null, which the constructor drops.
        if ((obj instanceof IProcessBuildableFilesAndOutputs)) {
          IProcessBuildableFilesAndOutputs ext = (IProcessBuildableFilesAndOutputs)obj;

          // For example, two prerequisites children with one requiredService each add two
          // interface names. A requiredService without an interface attribute passes null.
          IConfigurationElement[] prerequisiteElements = element.getChildren("prerequisites");
          int prerequisiteCount = prerequisiteElements.length;
          for (int i = 0; i < prerequisiteCount; i++) { IConfigurationElement prerequisiteElement = prerequisiteElements[i];
            IConfigurationElement[] requiredServiceElements = prerequisiteElement.getChildren("requiredService");

            int requiredServiceCount = requiredServiceElements.length;
            for (int j = 0; j < requiredServiceCount; j++) { IConfigurationElement requiredServiceElement = requiredServiceElements[j];
              String interfaceName = requiredServiceElement.getAttribute("interface");
              ext.addRequiredService(interfaceName);
            }

          }

          return ext;
        }
        return null;
      }
      catch (CoreException e)
      {
        throw new ClassNotFoundException(e.getLocalizedMessage(), e);
      }
    }

    public List<IProcessBuildableFilesAndOutputs> getExtensions() {
      return this.extensions;
    }

    /**
     * Lazy creation: the registry is read on the first call, and later calls reuse the stored
     * instance.
     */
    public static ProcessBuildableFilesAndOutputsExtensionFactory getInstance() {
      if (instance == null) {
        instance = new ProcessBuildableFilesAndOutputsExtensionFactory();
      }
      return instance;
    }
  
}
