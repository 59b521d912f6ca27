/*
 * Describes one "datamigrationHandler" configuration element through the hooks of
 * AbstractElementDescriptor. initialize reads the name and id attributes. processChild turns an
 * extensionService child into a typed descriptor for IDataMigrationHandler and hands other
 * children to the base class. checkElement adds a rule that rejects an element with no children,
 * naming the bundle, element, name and id in the error message.
 */
package com.ibm.team.repository.migration.internal.util;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.transport.registry.ExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.migration.internal.impl.IDataMigrationHandler;
import com.ibm.team.repository.migration.internal.nls.Messages;

import org.eclipse.core.runtime.IConfigurationElement;

class DataMigrationHandlerDescriptor extends AbstractElementDescriptor implements IDataMigrationHandlerDescriptor
{
   // Constants
   //
	private static final String NO_NESTED_ELEMENT_IN_EXTENSION_ERROR = "DataMigrationHandlerDescriptor.NoNestedElementInExtensionError";  //$NON-NLS-1$

   // Fields
   //
   private String nameAttribute;
   private String idAttribute;


   /**
    * Set only by processChild when an extensionService child is seen; it stays null otherwise.
    */
   private IExtensionServiceElementDescriptor<IDataMigrationHandler> extensionServiceElementDescriptor;

   // Constructors
   //
   DataMigrationHandlerDescriptor(IConfigurationElement element)
   {
      // The element name handed to the base class for this kind of descriptor.
      super(element, "datamigrationHandler");  //$NON-NLS-1$
   }

   // Operations
   //
   private void checkChildren()
   {
      boolean hasChildren;
      {
         hasChildren = hasChildren();
      }
      if (hasChildren)
      {
         return;
      }
      String bundleName = getBundleSymbolicName();
      String elementName = getElementName();
      // Stands in for a missing name or id, so that the error message still shows a readable
      // value.
      String unspecified = "<unspecified>";  //$NON-NLS-1$
      String name = getNameAttribute();
      name = name == null ? unspecified : name;
      String id = getIdAttribute();
      id = id == null ? unspecified : id;

      String pattern = Messages.getServerString(NO_NESTED_ELEMENT_IN_EXTENSION_ERROR);
      // The arguments bind in order: bundle, element name, the required child name, then name and
      // id.
      String message = NLS.bind(pattern, new Object[] {bundleName, elementName, "extensionService", name, id}); //$NON-NLS-1$
      throw new IllegalArgumentException(message);
   }

   @Override
   protected void checkElement()
   {
      // The base class checks run first; the children check runs only if they pass.
      super.checkElement();
      checkChildren();
   }

   public IExtensionServiceElementDescriptor<IDataMigrationHandler> getExtensionServiceElementDescriptor()
   {
      return extensionServiceElementDescriptor;
   }

   public String getNameAttribute()
   {
      return nameAttribute;
   }

   public String getIdAttribute()
	{
		return idAttribute;
	}   

   @Override
   protected void initialize()
   {
	   super.initialize();
	   // Either attribute may be null, and checkChildren copes with that when it builds its
	   // message.
	   setNameAttribute(getAttribute("name"));  //$NON-NLS-1$
	   setIdAttribute(getAttribute("id"));  //$NON-NLS-1$
   }

   @Override
   protected void processChild(IConfigurationElement child)
   {
      String name = child.getName();
      // The child name is matched without regard to case; with several extensionService children,
      // each one overwrites the descriptor, so the last one is kept.
      if (name.equalsIgnoreCase("extensionService")) //$NON-NLS-1$
      {
         IExtensionServiceElementDescriptor<IDataMigrationHandler> descriptor =
            new ExtensionServiceElementDescriptor<IDataMigrationHandler>(child, IDataMigrationHandler.class);
         setExtensionServiceElementDescriptor(descriptor);
      }
      else
      {
        // Children that are not extensionService go to the base class unchanged.
        super.processChild(child);
      }
   }

   // Accessors
   //
   private void setExtensionServiceElementDescriptor(IExtensionServiceElementDescriptor<IDataMigrationHandler> extensionServiceElementDescriptor)
   {
      this.extensionServiceElementDescriptor = extensionServiceElementDescriptor;
   }

   private void setNameAttribute(String nameAttribute)
   {
      this.nameAttribute = nameAttribute;
   }

   /**
    * Stores the id attribute read in initialize.
    */
   private void setIdAttribute(String packageUriAttribute)
   {
	   this.idAttribute = packageUriAttribute;
   }


}
