/*
 * Wraps one healthTest configuration element and validates it. The checkElement and processChild
 * hooks of AbstractElementDescriptor are overridden here. The id and description getters read
 * attributes from the element on each call rather than caching them. The single nested
 * extensionService child becomes the service descriptor. Through it the registry starts and stops
 * the test and obtains its IHealthTest implementation.
 */
package com.ibm.team.repository.service.internal.health;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.transport.registry.ExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.util.NLS;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Class to parse and validate the healthTest extension.
 */
public class HealthTestDescriptor extends AbstractElementDescriptor {

   /**
    * Element name passed to the superclass, which uses it to identify the element being parsed.
    */
   private static final String NAME = "healthTest"; //$NON-NLS-1$
   private static final String SHORT_DESCRIPTION_ATTRIBUTE = "shortDescription"; //$NON-NLS-1$
   private static final String LONG_DESCRIPTION_ATTRIBUTE = "longDescription"; //$NON-NLS-1$
   private static final String ID_ATTRIBUTE = "id"; //$NON-NLS-1$

   /**
    * Set only by processExtensionServiceElementDescriptor and stays null until an extensionService
    * child is processed.
    */
   private IExtensionServiceElementDescriptor<IHealthTest> serviceDescriptor;

   public HealthTestDescriptor(IConfigurationElement element) {
      super(element, NAME);
   }

   public IExtensionServiceElementDescriptor<IHealthTest> getExtensionServiceElementDescriptor() {
      return serviceDescriptor;
   }

   @Override
   protected void checkElement() {
      // Runs the inherited checks first, then the attribute checks, and finally the check on the
      // number of children.
      super.checkElement();
      checkShortDescriptionAttribute();
      checkLongDescriptionAttribute();
      checkIdAttribute();
      checkChildren();
   }

   /**
    * Passes the value and the attribute name to the inherited checkAttributeIsSet.
    */
   private void checkShortDescriptionAttribute() {
      String shortDescription = getShortDescription();
      checkAttributeIsSet(shortDescription, SHORT_DESCRIPTION_ATTRIBUTE);
   }

   private void checkLongDescriptionAttribute() {
      String longDescription = getLongDescription();
      checkAttributeIsSet(longDescription, LONG_DESCRIPTION_ATTRIBUTE);
   }

   private void checkIdAttribute() {
      String longDescription = getLongDescription();
      checkAttributeIsSet(longDescription, LONG_DESCRIPTION_ATTRIBUTE);
   }

   public String getShortDescription() {
      return getAttribute(SHORT_DESCRIPTION_ATTRIBUTE);
   }

   public String getLongDescription() {
      return getAttribute(LONG_DESCRIPTION_ATTRIBUTE);
   }

   /**
    * The registry uses this value as its map key.
    */
   public String getId() {
      return getAttribute(ID_ATTRIBUTE);
   }

   /**
    * Exactly one child is required. For example, an element with zero children or with two fails,
    * and the message names the bundle, the element and extensionService.
    */
   private void checkChildren() {
      int children = getNumberOfChildren();
      if (children == 1) {
         return;
      }
      String pattern = "The bundle \"{0}\" has a <{1}> element that does not contain exactly one nested <{2}> element"; //$NON-NLS-1$
      String bundleSymbolicName = getBundleSymbolicName();
      String elementName = getElementName();
      String message = NLS.bind(pattern, bundleSymbolicName, elementName, "extensionService"); //$NON-NLS-1$
      throw new IllegalArgumentException(message);
   }

   @Override
   protected void processChild(IConfigurationElement child) {
      String name = child.getName();
      // The match ignores case, so ExtensionService is also accepted. Any other child name goes to
      // the superclass handling.
      if (name.equalsIgnoreCase("extensionService")) //$NON-NLS-1$
      {
         processExtensionServiceElementDescriptor(child);
      } else {
         super.processChild(child);
      }
   }

   private void processExtensionServiceElementDescriptor(IConfigurationElement child) {
      // Typed to IHealthTest so that getImplementation returns a test instance.
      serviceDescriptor = new ExtensionServiceElementDescriptor<IHealthTest>(child, IHealthTest.class);
   }
}
