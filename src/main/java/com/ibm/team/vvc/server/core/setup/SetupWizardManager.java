/*
 * Builds, once and lazily, the list of setup-wizard steps declared as "step" elements under the
 * setupWizard extension point of com.ibm.team.vvc.server.core. SetupFrontService reads that list
 * to describe the wizard. Each step is a live view over its configuration element and reads its
 * attributes on every call. The list is sorted by order once, at registration.
 */
package com.ibm.team.vvc.server.core.setup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

public class SetupWizardManager {

  private final static String STEP = "step"; //$NON-NLS-1$
  private final static String ORDER = "order"; //$NON-NLS-1$
  private final static String ID = "id"; //$NON-NLS-1$
  private final static String NAME= "name"; //$NON-NLS-1$
  private final static String PROXY= "proxy"; //$NON-NLS-1$
  private final static String URL= "url"; //$NON-NLS-1$

  private final static String SETUP_INITIALIZER_EXT_POINT_ID = "setupWizard"; //$NON-NLS-1$

  /**
   * getRegisteredSteps returns this list itself, so every caller shares the same instance.
   */
  private List<IWizardStep> fSteps = new ArrayList<IWizardStep>();

  private static SetupWizardManager _instance = null;
  
  /**
   * Synchronized, so concurrent first calls create and register the steps only once. _instance is
   * assigned before registration, so if the extension lookup throws, later calls get a manager
   * with an empty step list.
   */
  public synchronized static SetupWizardManager getInstance() {
    if (_instance == null) {
      _instance = new SetupWizardManager();
   // init wizard steps
      IConfigurationElement[] configs = Platform.getExtensionRegistry()
          .getExtensionPoint("com.ibm.team.vvc.server.core", SETUP_INITIALIZER_EXT_POINT_ID) //$NON-NLS-1$
          .getConfigurationElements();
      _instance.register(configs);
    }
    return _instance;
  }
  
  private SetupWizardManager() {}

  /**
   * Attributes are read on each call. Order is parsed with Integer.parseInt, which throws on a
   * missing or non-numeric value. Proxy is true only for "true", ignoring case, per
   * Boolean.parseBoolean.
   */
  private IWizardStep getDescriptor(final IConfigurationElement element) {
    return new IWizardStep() {
      public String getStepId() {
        return element.getAttribute(ID);
      }
      public String getStepName() {
        return element.getAttribute(NAME);
      }
      public int getOrder() {
        return Integer.parseInt(element.getAttribute(ORDER));
      }
      public boolean getProxy() {
        return Boolean.parseBoolean(element.getAttribute(PROXY));
      }
      public String getUrl() {
        return element.getAttribute(URL);
      }
    };
  }

  public List<IWizardStep> getRegisteredSteps() {
    return fSteps;
  }
  
  private void configureElement(final IConfigurationElement config) {
    IWizardStep descriptor= getDescriptor(config);
    fSteps.add(descriptor);
  }

  private void register(final IConfigurationElement[] configs) {
    // Elements are walked from last to first. Collections.sort is stable, so steps with equal
    // order end up in reverse declaration order.
    for (int i= configs.length; --i >= 0;) {
      IConfigurationElement config = configs[i];
      String name = config.getName();
      if (STEP.equals(name)) {
        configureElement(config);
      }
    }
    Collections.sort(fSteps, new Comparator<IWizardStep>() {
      public int compare(IWizardStep p1, IWizardStep p2) {             
        // Ascending by order: orders 1 and 3 give -2, so the step with order 1 comes first.
        return p1.getOrder() - p2.getOrder();
      }
    });
  }
}
