/*
 * Describes a configurationProperties element of a service extension and builds its validator. The
 * initialize method reads the validatorClass attribute and creates an empty list, and processChild
 * then appends one ConfigurationPropertyElementDescriptor to that list for each
 * configurationProperty child, so processChild relies on that list already existing. The
 * createValidatorInstance method instantiates the class named by validatorClass and reports any
 * failure as a TeamServiceRegistryException whose localized message names that class.
 */
package com.ibm.team.repository.common.transport.internal.registry;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.internal.nls.Messages;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IConfigurationPropertyValidator;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;

/**
 * This implementation of {@link IConfigurationPropertiesElementDescriptor}
 * provides the implementation.
 */
class ConfigurationPropertiesElementDescriptor
   extends AbstractElementDescriptor
   implements IConfigurationPropertiesElementDescriptor
{
   /**
    * Key of the localized message pattern, which is bound with the validator class name in both
    * failure paths of createValidatorInstance.
    */
   private final static String NLS_FAILED_TO_CREATE_VALIDATOR =
      "ConfigurationPropertiesElementDescriptor.FailedToCreateValidator"; //$NON-NLS-1$

   /**
    * Both fields are set in initialize; the list is then filled child by child in processChild.
    */
   private String validatorClassAttribute;
   private List<IConfigurationPropertyElementDescriptor> configurationPropertyElementDescriptors;

   /**
    * Constructor.
    * 
    * @param element The {@link IConfigurationElement} that represents the element
    * to be handled by this instance.
    */
   ConfigurationPropertiesElementDescriptor( IConfigurationElement element )
   {
      // Passes the element name this descriptor handles to the superclass.
      super( element, "configurationProperties" ); //$NON-NLS-1$
   }

   /**
    * {@inheritDoc}
    */
   public IConfigurationPropertyValidator createValidatorInstance()
      throws TeamServiceRegistryException
   {
      IConfigurationPropertyValidator validator = null;
      // Read before the try block so that both the null-result path and the CoreException path can
      // name the class in their messages.
      String validatorClassName = getValidatorClassAttribute();
      try
      {
         validator =
            (IConfigurationPropertyValidator) createInstance( "validatorClass" ); //$NON-NLS-1$
         // A null instance is reported with the same message as a failed creation.
         if( validator == null )
         {
            String pattern = Messages.getServerString( NLS_FAILED_TO_CREATE_VALIDATOR );
            String message = NLS.bind( pattern, validatorClassName );
            throw new TeamServiceRegistryException( message );
         }
      }
      catch( CoreException exception )
      {
         IStatus status = exception.getStatus();
         // Keeps the status message and its underlying cause, then nests that exception under one
         // whose message names the validator class.
         TeamServiceRegistryException exp =
            new TeamServiceRegistryException( status.getMessage(), status.getException() );

         String pattern = Messages.getServerString( NLS_FAILED_TO_CREATE_VALIDATOR );
         String message = NLS.bind( pattern, validatorClassName );
         throw new TeamServiceRegistryException( message, exp );
      }
      return validator;
   }

   /**
    * {@inheritDoc}
    */
   public List<IConfigurationPropertyElementDescriptor> getConfigurationPropertyElementDescriptors()
   {
      // Returns the field itself rather than a copy, so later additions from processChild are
      // visible through it.
      return configurationPropertyElementDescriptors;
   }

   /**
    * {@inheritDoc}
    */
   public String getValidatorClassAttribute()
   {
      return validatorClassAttribute;
   }

   /**
    * {@inheritDoc}
    */
   protected void initialize()
   {
      super.initialize();
      setValidatorClassAttribute( getAttribute( "validatorClass" ) ); //$NON-NLS-1$
      // The capacity of 7 only sizes the list at the start; it still grows if there are more
      // children.
      setConfigurationPropertyElementDescriptors( new ArrayList<IConfigurationPropertyElementDescriptor>( 7 ) );
   }

   /**
    * {@inheritDoc}
    */
   protected void processChild( IConfigurationElement child )
   {
      String name = child.getName();
      // Only an exact, case-sensitive name match is taken here; every other child name goes to the
      // superclass.
      if( name.equals( "configurationProperty" ) ) //$NON-NLS-1$
      {
         IConfigurationPropertyElementDescriptor descriptor = new ConfigurationPropertyElementDescriptor( child );
         List<IConfigurationPropertyElementDescriptor> list = getConfigurationPropertyElementDescriptors();
         list.add( descriptor );
      }
      else
      {
         super.processChild( child );
      }
   }

   /**
    * Sets the {@link IConfigurationPropertyElementDescriptor} elements nested
    * in this element.
    * 
    * @param configurationPropertyElementDescriptors The
    * {@link IConfigurationPropertyElementDescriptor} elements nested in this
    * element.
    */
   private void setConfigurationPropertyElementDescriptors( List<IConfigurationPropertyElementDescriptor> configurationPropertyElementDescriptors )
   {
      this.configurationPropertyElementDescriptors = configurationPropertyElementDescriptors;
   }

   /**
    * Set called during initialization to collect the attribute.
    * 
    * @param validatorClassAttribute the validatorClassAttribute to set
    */
   private void setValidatorClassAttribute( String validatorClassAttribute )
   {
      this.validatorClassAttribute = validatorClassAttribute;
   }
}
