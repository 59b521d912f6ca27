package com.ibm.team.repository.common.transport.internal.registry;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.util.NLS;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Provides access/implementation for the
 * <code>&lt;configurationProperty&gt;</code> element, which is nested in the
 * service extension point element. For example:
 * <p>
 * <pre>
 * 	&lt;configurationProperty
 *      name=&quot;com.ibm.team.process.implementation&quot;
 *  	default=&quot;&quot;
 *  	type=&quot;LONG&quot;
 *  	required=&quot;false&quot;
 *  	accessPolicy=&quot;&quot;
 *  	updatePolicy=&quot;&quot;
 *  	description=&quot;&quot;
 *  	displayableName=&quot;&quot;
 *  	/&gt;
 * </pre>
 * </p>
 * The <code>&lt;configurationProperty&gt;</code> element contains properties
 * that can be applied to a runtime configuration of a service. It is useful for
 * adding declarative configuration properties to a service via the Team Service
 * Registry.
 */
class ConfigurationPropertyElementDescriptor
   extends AbstractElementDescriptor
   implements IConfigurationPropertyElementDescriptor
{
   private String nameAttribute;
   private String defaultAttribute;
   private String accessPolicyAttribute;
   private String typeAttribute;
   private String updatePolicyAttribute;
   private String requiredAttribute;

   /**
    * Constructor.
    * 
    * @param element The {@link IConfigurationElement} that represents the element
    * to be handled by this instance.
    */
   ConfigurationPropertyElementDescriptor( IConfigurationElement element )
   {
      super( element, "configurationProperty" ); //$NON-NLS-1$
   }

   /**
    * Determines whether the access policy attribute is set to a legal value.
    */
   private void checkAccessPolicy()
   {
      // Legal values come from the enum constant names, so they match what getAccessPolicy's
      // valueOf accepts; a constant added to AccessPolicy becomes legal here with no other change.
      IConfigurationPropertyElementDescriptor.AccessPolicy values[] =
         IConfigurationPropertyElementDescriptor.AccessPolicy.values();
      String legalValues[] = new String[values.length];
      for( int nX = 0;nX < values.length;nX++ )
      {
         legalValues[nX] = values[nX].name();
      }
      String value = getAccessPolicyAttribute();
      checkAttributeIsLegal( value, "accessPolicy", false, legalValues ); //$NON-NLS-1$
   }

   /**
    * Verifies that the description attribute is set.
    */
   private void checkDescription()
   {
      String value = getDescriptionAttribute();
      checkAttributeIsSet( value, "description", false ); //$NON-NLS-1$
   }

   /**
    * Verifies that the displayable name attribute is set.
    */
   private void checkDisplayableName()
   {
      String value = getDisplayableNameAttribute();
      checkAttributeIsSet( value, "displayableName", false ); //$NON-NLS-1$
   }

   /**
    * {@inheritDoc}
    */
   protected void checkElement()
   {
      super.checkElement();
      checkName();
      checkDescription();
      checkDisplayableName();
      checkAccessPolicy();
      checkType();
      checkUpdatePolicy();
      checkRequired();
   }

   /**
    * Check that the name attribute of the configuration property is set.
    */
   private void checkName()
   {
      String value = getNameAttribute();
      checkAttributeIsSet( value, "name", false ); //$NON-NLS-1$
      checkNameDoesNotStartWithComponentId();
   }

   /**
    * Checks that the component's id is not used as the name prefix.
    */
   private void checkNameDoesNotStartWithComponentId()
   {
      String value = getNameAttribute();
      String componentId = getComponentId();
      // A matching prefix only leads to a logged warning; this check never rejects the element.
      boolean componentIdPrefix = value.startsWith( componentId );
      if( componentIdPrefix )
      {
         warnComponentIdUsedAsNamePrefix( componentId );
      }
   }

   /**
    * Determines whether the required attribute is set to a legal value.
    */
   private void checkRequired()
   {
      String value = getRequiredAttribute();
      // Initialize passes TRUE as the fallback for this attribute, so only an explicit value other
      // than TRUE or FALSE is at issue here.
      checkAttributeIsLegal( value,
         "required", //$NON-NLS-1$
         false,
         new String[] {
               IConfigurationPropertyElementDescriptor.TRUE, IConfigurationPropertyElementDescriptor.FALSE} );
   }

   /**
    * Determines whether the type attribute is set to a legal value.
    */
   private void checkType()
   {
      String value = getTypeAttribute();
      // Unlike the access and update policies, the legal types are a fixed list not tied to an
      // enum; a new type has to be added to this array.
      checkAttributeIsLegal( value, "type", false, new String[] { //$NON-NLS-1$
            "STRING", "LONG", "INTEGER", "BOOLEAN"} ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
   }

   /**
    * Determines whether the updatePolicy attribute is set to a legal value.
    */
   private void checkUpdatePolicy()
   {
      IConfigurationPropertyElementDescriptor.UpdatePolicy values[] =
         IConfigurationPropertyElementDescriptor.UpdatePolicy.values();
      // Same derivation as checkAccessPolicy: the legal strings are the UpdatePolicy constant
      // names, matching what getUpdatePolicy's valueOf accepts.
      String[] legalValues = new String[values.length];
      for( int nX = 0;nX < values.length;nX++ )
      {
         legalValues[nX] = values[nX].name();
      }
      String value = getUpdatePolicyAttribute();
      checkAttributeIsLegal( value, "updatePolicy", false, legalValues ); //$NON-NLS-1$
   }

   /**
    * {@inheritDoc}
    */
   public IConfigurationPropertyElementDescriptor.AccessPolicy getAccessPolicy()
   {
      // Enum.valueOf throws IllegalArgumentException for a string that is not a constant name and
      // NullPointerException for null, so this relies on the attribute having passed
      // checkAccessPolicy.
      return IConfigurationPropertyElementDescriptor.AccessPolicy.valueOf( getAccessPolicyAttribute() );
   }

   /**
    * {@inheritDoc}
    */
   public String getAccessPolicyAttribute()
   {
      return accessPolicyAttribute;
   }

   /**
    * Returns the <code>componentId</code> attribute of the enclosing
    * <code>&lt;serviceProvider&gt;</code> or
    * <code>&lt;extensionService&gt;</code> element. The component id uniquely
    * identifies the service.
    * 
    * @return The component id of the enclosing
    * <code>&lt;serviceProvider&gt;</code> or
    * <code>&lt;extensionService&gt;</code> element, or <code>null</code> if
    * neither encloses this element.
    */
   private String getComponentId()
   {
      // if the ancestor is a service provider then
      // get the componentId attribute of the service provider
      IConfigurationElement serviceProviderElement = getServiceProviderElement();
      // The serviceProvider ancestor is tried first; if both kinds enclose this element, its
      // componentId is used instead of the extensionService's.
      if( serviceProviderElement != null )
      {
         // return the component id of the service provider
         String componentId = serviceProviderElement.getAttribute( "componentId" ); //$NON-NLS-1$
         return componentId;
      }
      // the owner is an extension service, so get its componentId
      IConfigurationElement extensionServiceElement = getExtensionServiceElement();
      if( extensionServiceElement != null )
      {
         // return the component id of the extension service
         String componentId =
            extensionServiceElement.getAttribute( "componentId" ); //$NON-NLS-1$
         return componentId;
      }
      // could not find the service provider or extension service component id
      return null;
   }

   /**
    * {@inheritDoc}
    */
   public String getDefaultAttribute()
   {
      return defaultAttribute;
   }

   /**
    * {@inheritDoc}
    */
   public String getDescriptionAttribute()
   {
      // Description and displayable name are read from the element on each call instead of being
      // stored during initialize like the other attributes.
      return getAttribute( "description" ); //$NON-NLS-1$
   }

   /**
    * {@inheritDoc}
    */
   public String getDisplayableNameAttribute()
   {
      return getAttribute( "displayableName" ); //$NON-NLS-1$
   }

   /**
    * Returns the enclosing <code>&lt;extensionService&gt;</code> element.
    * 
    * @return The <code>&lt;extensionService&gt;</code> ancestor of this
    * element, or <code>null</code> if there is none.
    */
   private IConfigurationElement getExtensionServiceElement()
   {
      IConfigurationElement extensionServiceElement =
         getAncestor( "extensionService" ); //$NON-NLS-1$
      return extensionServiceElement;
   }

   /**
    * {@inheritDoc}
    */
   public String getNameAttribute()
   {
      return nameAttribute;
   }

   /**
    * {@inheritDoc}
    */
   public String getQualifiedName()
   {
      String name = getNameAttribute();
      String componentId = getComponentId();
      // Example: componentId "x.svc" and name "timeout" give "x.svc.timeout"; a name already
      // starting with "x.svc", such as "x.svc.timeout" or "x.svcTimeout", is returned as is, since
      // this is a plain string prefix test.
      if( name.startsWith( componentId ) )
      {
         return name;
      }
      StringBuilder buffer = new StringBuilder( componentId );
      buffer.append( '.' );
      buffer.append( name );
      String qualifiedName = buffer.toString();
      return qualifiedName;
   }

   /**
    * {@inheritDoc}
    */
   public String getRequiredAttribute()
   {
      return requiredAttribute;
   }

   /**
    * Returns the enclosing <code>&lt;serviceProvider&gt;</code> element.
    * 
    * @return The <code>&lt;serviceProvider&gt;</code> ancestor of this
    * element, or <code>null</code> if there is none.
    */
   public IConfigurationElement getServiceProviderElement()
   {
      IConfigurationElement serviceProviderElement =
         getAncestor( "serviceProvider" ); //$NON-NLS-1$
      return serviceProviderElement;
   }

   /**
    * {@inheritDoc}
    */
   public String getTypeAttribute()
   {
      return typeAttribute;
   }

   /**
    * {@inheritDoc}
    */
   public IConfigurationPropertyElementDescriptor.UpdatePolicy getUpdatePolicy()
   {
      return IConfigurationPropertyElementDescriptor.UpdatePolicy.valueOf( getUpdatePolicyAttribute() );
   }

   /**
    * {@inheritDoc}
    */
   public String getUpdatePolicyAttribute()
   {
      return updatePolicyAttribute;
   }

   /**
    * {@inheritDoc}
    */
   protected void initialize()
   {
      super.initialize();
      setNameAttribute( getAttribute( "name" ) ); //$NON-NLS-1$
      setDefaultAttribute( getAttribute( "default" ) ); //$NON-NLS-1$
      setTypeAttribute( getAttribute( "type" ) ); //$NON-NLS-1$
      setAccessPolicyAttribute( getAttribute( "accessPolicy" ) ); //$NON-NLS-1$
      setUpdatePolicyAttribute( getAttribute( "updatePolicy" ) ); //$NON-NLS-1$
      // TRUE is passed as the fallback, so a property without a required attribute is treated as
      // required.
      setRequiredAttribute( getAttribute( "required", //$NON-NLS-1$
         IConfigurationPropertyElementDescriptor.TRUE ) );
   }

   /**
    * Appends a printout of the {@link #getAccessPolicyAttribute() access
    * policy attribute} to the provided buffer.
    * 
    * @param buffer
    */
   private void printAccessAttributeOn( StringBuffer buffer )
   {
      String value = getAccessPolicyAttribute();
      printOn( buffer, "accessPolicy", value ); //$NON-NLS-1$
   }

   /**
    * Appends a printout of the {@link #getDefaultAttribute() default attribute}
    * to the provided buffer.
    * 
    * @param buffer
    */
   private void printDefaultAttributeOn( StringBuffer buffer )
   {
      String value = getDefaultAttribute();
      printOn( buffer, "default", value ); //$NON-NLS-1$
   }

   /**
    * Appends a printout of the {@link #getDescriptionAttribute() description
    * attribute} to the provided buffer.
    * 
    * @param buffer
    */
   private void printDescriptionAttributeOn( StringBuffer buffer )
   {
      String value = getDescriptionAttribute();
      printOn( buffer, "description", value ); //$NON-NLS-1$
   }

   /**
    * Appends a printout of the {@link #getDisplayableNameAttribute() displayable
    * name attribute} to the provided buffer.
    * 
    * @param buffer
    */
   private void printDisplayableNameAttributeOn( StringBuffer buffer )
   {
      String value = getDisplayableNameAttribute();
      printOn( buffer, "displayableName", value ); //$NON-NLS-1$
   }

   /**
    * Appends a printout of the {@link #getNameAttribute() name attribute} to
    * the provided buffer.
    * 
    * @param buffer
    */
   private void printNameAttributeOn( StringBuffer buffer )
   {
      String value = getNameAttribute();
      printOn( buffer, "name", value ); //$NON-NLS-1$
   }

   /**
    * {@inheritDoc}
    */
   protected void printOn( StringBuffer buffer )
   {
      // Fields print in this order after the superclass output; reordering these calls changes the
      // printed layout.
      super.printOn( buffer );
      printNameAttributeOn( buffer );
      printDisplayableNameAttributeOn( buffer );
      printDescriptionAttributeOn( buffer );
      printDefaultAttributeOn( buffer );
      printTypeAttributeOn( buffer );
      printAccessAttributeOn( buffer );
      printUpdatePolicyAttributeOn( buffer );
      printRequiredAttributeOn( buffer );
   }

   /**
    * Appends a printout of the {@link #getRequiredAttribute() required
    * attribute} to the provided buffer.
    * 
    * @param buffer
    */
   private void printRequiredAttributeOn( StringBuffer buffer )
   {
      String value = getRequiredAttribute();
      printOn( buffer, "required", value ); //$NON-NLS-1$
   }

   /**
    * Appends a printout of the {@link #getTypeAttribute() type attribute} to
    * the provided buffer.
    * 
    * @param buffer
    */
   private void printTypeAttributeOn( StringBuffer buffer )
   {
      String value = getTypeAttribute();
      printOn( buffer, "type", value ); //$NON-NLS-1$
   }

   /**
    * Appends a printout of the {@link #getUpdatePolicyAttribute() updatePolicy
    * attribute} to the provided buffer.
    * 
    * @param buffer
    */
   private void printUpdatePolicyAttributeOn( StringBuffer buffer )
   {
      String value = getUpdatePolicyAttribute();
      printOn( buffer, "updatePolicy", value ); //$NON-NLS-1$
   }

   /**
    * Set called during initialization to collect the attribute.
    * 
    * @param accessPolicyAttribute the accessPolicyAttribute to set
    */
   private void setAccessPolicyAttribute( String accessPolicyAttribute )
   {
      this.accessPolicyAttribute = accessPolicyAttribute;
   }

   /**
    * Set called during initialization to collect the attribute.
    * 
    * @param defaultAttribute the defaultAttribute to set
    */
   private void setDefaultAttribute( String defaultAttribute )
   {
      this.defaultAttribute = defaultAttribute;
   }

   /**
    * Set called during initialization to collect the attribute.
    * 
    * @param nameAttribute the nameAttribute to set
    */
   private void setNameAttribute( String nameAttribute )
   {
      this.nameAttribute = nameAttribute;
   }

   /**
    * Set called during initialization to collect the attribute.
    * 
    * @param requiredAttribute the requiredAttribute to set
    */
   private void setRequiredAttribute( String requiredAttribute )
   {
      this.requiredAttribute = requiredAttribute;
   }

   /**
    * Set called during initialization to collect the attribute.
    * 
    * @param typeAttribute the typeAttribute to set
    */
   private void setTypeAttribute( String typeAttribute )
   {
      this.typeAttribute = typeAttribute;
   }

   /**
    * Set called during initialization to collect the attribute.
    * 
    * @param updatePolicyAttribute the updatePolicyAttribute to set
    */
   private void setUpdatePolicyAttribute( String updatePolicyAttribute )
   {
      this.updatePolicyAttribute = updatePolicyAttribute;
   }

   /**
    * Warns of the case where the component id is used as a prefix to
    * configuration property element's name attribute.
    * 
    * @param componentId The component id of the service provider or extension
    * service.
    */
   private void warnComponentIdUsedAsNamePrefix( String componentId )
   {
      String bundleSymbolicName = getBundleSymbolicName();
      String name = getNameAttribute();
      String pattern =
         "The {0} bundle''s {1} uses the component id \"{2}\" as the prefix to a <{3}> element''s \"{4}\" attribute with the value \"{5}\"."; //$NON-NLS-1$
      String message =
         NLS.bind( pattern, bundleSymbolicName, new Object[] {
               "plugin.xml", //$NON-NLS-1$
               componentId,
               "configurationProperty", //$NON-NLS-1$
               "name", //$NON-NLS-1$
               name} );
      // Logged only; nothing is thrown, so the remaining checks still run.
      logWarning( message );
   }

   /**
    * {@inheritDoc}
    */
   public String getImplementationClassName()
   {
      IConfigurationElement serviceProviderElement = getServiceProviderElement();
      // Only a serviceProvider ancestor is consulted here, unlike getComponentId, which falls back
      // to the extensionService ancestor.
      return serviceProviderElement.getAttribute( "implementationClass" ); //$NON-NLS-1$
   }
}
