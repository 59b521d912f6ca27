package com.ibm.team.repository.service.internal.permission.read.dataaccess;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.transport.registry.ExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.service.permission.read.IChangeEventContextResolver;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Descriptor for extension elements configured with consumers of the {@link IChangeEventContextResolver} extension point.
 * The following example demonstrates how clients would configured this extension:
 * <pre> <extension
 * 		point="changeEventContextResolver">
 *  	<changeEventContextResolver>
 *			<extensionService class="com.example.implementation.client.ContextResolverImpl" />
 *			<supportedNamespaceURIs>
 * 				<namespace name="http://example.com/" />
 * 				<namespace name="http://example.com/foo/bar/" />
 *			</supportedNamespaceURIs>
 * 		</changeEventContextResolver>
 * </extension></pre>
 */
public class ChangeEventContextResolverDescriptor extends AbstractElementDescriptor {
	/**
	 * Set from the "extensionService" child in processChild. It stays null when the extension
	 * declares no such child.
	 */
	private IExtensionServiceElementDescriptor<IChangeEventContextResolver> extensionServiceElementDescriptor;
	/**
	 * Set from the "supportedNamespaceURIs" child. It stays null when that child is absent, and
	 * the registry checks for null before reading it.
	 */
	private SupportedNamespaceURIsDescriptor supportedNamespaceURIsDescriptor;
	
	/** The element being descripted. */
	public final static String ELEMENT = "changeEventContextResolver"; //$NON-NLS-1$
	
	/**
	 * Create a new descriptor for a ChangeEventContextResolver extension.
	 * 
	 * @param config The configuration element being searialized.
	 */
	public ChangeEventContextResolverDescriptor(
			IConfigurationElement config) {
		// ELEMENT is the element name this descriptor is built for, as in the example above.
		super(config, ELEMENT);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.repository.common.transport.AbstractElementDescriptor#initialize()
	 */
	@Override
	protected void initialize() {
		super.initialize();
	}
	/* (non-Javadoc)
	 * @see com.ibm.team.repository.common.transport.AbstractElementDescriptor#checkElement()
	 */
	@Override
	protected void checkElement() {
		super.checkElement();
	}
	/* (non-Javadoc)
	 * @see com.ibm.team.repository.common.transport.AbstractElementDescriptor#processChild(org.eclipse.core.runtime.IConfigurationElement)
	 */
	@Override
	protected void processChild(IConfigurationElement config)  {
		// Child names are matched exactly and case-sensitively. Any other child name is passed to
		// the superclass.
		String name= config.getName();
		if (name.equals("extensionService")) { //$NON-NLS-1$
			IExtensionServiceElementDescriptor<IChangeEventContextResolver> descriptor= new ExtensionServiceElementDescriptor<IChangeEventContextResolver>(config, IChangeEventContextResolver.class);
			// Each matching child overwrites the field, so a later "extensionService" child
			// replaces an earlier one.
			setExtensionServiceElementDescriptor(descriptor);
		} else if (name.equals("supportedNamespaceURIs")) { //$NON-NLS-1$
			SupportedNamespaceURIsDescriptor supportedNamespaceURIsDesc= new SupportedNamespaceURIsDescriptor(config);
			// As with extensionService, a later "supportedNamespaceURIs" child replaces an earlier
			// one.
			setSupportedNamespaceURIDescriptor(supportedNamespaceURIsDesc);			
		} else {
			super.processChild(config);
		}
	}

	/**
	 * Null when no "extensionService" child was processed.
	 */
	public IExtensionServiceElementDescriptor<IChangeEventContextResolver> getExtensionServiceElementDescriptor() {
		return extensionServiceElementDescriptor;
	}

	public void setExtensionServiceElementDescriptor(
			IExtensionServiceElementDescriptor<IChangeEventContextResolver> extensionServiceElementDescriptor) {
		this.extensionServiceElementDescriptor = extensionServiceElementDescriptor;
	}
	
	public void setSupportedNamespaceURIDescriptor(SupportedNamespaceURIsDescriptor supportedNamespaceURIsDescriptor) {
		this.supportedNamespaceURIsDescriptor= supportedNamespaceURIsDescriptor;
	}
	
	/**
	 * Null when no "supportedNamespaceURIs" child was processed.
	 */
	public SupportedNamespaceURIsDescriptor getSupportedNamespaceURIDescriptor() {
		return supportedNamespaceURIsDescriptor;
	}
}
