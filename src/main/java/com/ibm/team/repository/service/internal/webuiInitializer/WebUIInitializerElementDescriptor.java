package com.ibm.team.repository.service.internal.webuiInitializer;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.transport.registry.ExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.service.IWebUIInitializer;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Encapsulate the element description that enables WebUIInitializers extensions.
 * <p>
 * An example XML schema:
 * </p>
 * 
 * <pre>
 *
 * &lt;extension
 *   point=&quot;com.ibm.team.repository.service.webuiInitializations&quot; &gt;
 *   &lt;webuiInitialization id=&quot;myCustomSerivce&quot;&gt;
 *     &lt;extensionService
 *       serviceInterfaceName=&quot;org.acme.project.IFoo&quot;
 *      	className=&quot;org.acme.project.impl.FooImpl&quot;
 *      &gt;
 *     &lt;relationSpecification
 *      relationId=&quot;com.ibm.team.build.system&quot;
 *      sourceArtifactClass=&quot;com.ibm.team.build.common.model.IBuildDefinition&quot;
 *      targetArtifactClass=&quot;com.ibm.team.build.internal.common.model.ISomething&quot;
 *     /&gt;
 *      &lt;property name=&quot;property name&quot; value=&quot;property value&quot;/&gt;
 *     &lt;/extensionService&gt;
 *   &lt;/webuiInitialization&gt;
 * &lt;/extension&gt;
 * 
 * </pre>
 * 
 * </p>
 */
public class WebUIInitializerElementDescriptor extends AbstractElementDescriptor implements IWebUIInitializerElementDescriptor {
    /**
     * Set only by processChild when it sees an extensionService child, and null otherwise.
     * checkChildren requires exactly one child of any kind.
     */
    private IExtensionServiceElementDescriptor<IWebUIInitializer> extensionServiceElementDescriptor;
	private String idAttribute;

	/**
	 * Initializes 'webuiInitialization' element type
	 * 
	 * @param configurationElement
	 *            the webuiInitialization element which must be non-null
	 * @param id
	 *            the id associated with the descriptor
	 *            
	 * @exception IllegalArgumentException
	 *                if <code>id</code> is null or <code>configurationElement</code> is 
	 *                not a valid "webuiInitialization" tag.
	 * 
	 */
	public WebUIInitializerElementDescriptor(IConfigurationElement configurationElement, String id) {
		// The id is validated only after the superclass constructor returns. A null id throws
		// IllegalArgumentException.
		super(configurationElement, "webuiInitialization"); //$NON-NLS-1$
		setIdAttribute(id);
	}

	private void checkChildren() {
		int children = getNumberOfChildren();
		// Zero children, or two or more, throw. Every nested child is counted, not only
		// extensionService elements.
		if (children == 1)
			return;
		String pattern = "The bundle '%s' has a <%s> element that does not contain exactly one nested <%s> element"; //$NON-NLS-1$
		String bundleSymbolicName = getBundleSymbolicName();
		String elementName = getElementName();
		String message = String.format(pattern, bundleSymbolicName, elementName, "extensionService"); //$NON-NLS-1$
		throw new IllegalArgumentException(message);
	}

	/**
	 * Checks the element content. Clients may override.
	 * Subclasses must extend to check element description.
	 * 
	 * @exception IllegalArgumentException
	 *                if element description is ill-formed.
	 */
	protected void checkElement() {
		// The superclass checks run first, then the child count.
		super.checkElement();
		checkChildren();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
    public IExtensionServiceElementDescriptor<IWebUIInitializer> getExtensionServiceElementDescriptor() {
		return extensionServiceElementDescriptor;
	}
	
	/**
	 * {@inheritDoc}
	 */	
	@Override
    public String getIdAttribute() {
		return idAttribute;
	}
	
	private void printExtensionServiceElementDescriptorOn(StringBuffer buffer) {
		Object value = getExtensionServiceElementDescriptor();
		printOn(buffer, "extensionService", value); //$NON-NLS-1$
	}

	/**
	 * Prints the value of the "id" attribute to the specified string buffer.
	 * 
	 * @param buffer
	 *            the buffer being printed to
	 */
	private void printIdAttributeOn(StringBuffer buffer) {
		String value = getIdAttribute();
		printOn(buffer, "id", value); //$NON-NLS-1$
	}
	
	/**
	 * Fills the specified string buffer with a string representation of the
	 * receiver.
	 * <p>
	 * Subclasses must override.
	 * </p>
	 * 
	 * @param buffer
	 *            the buffer being printed
	 */
	protected void printOn(StringBuffer buffer) {
		// Output order is the superclass fields, then the id, then the extension service.
		super.printOn(buffer);
		printIdAttributeOn(buffer);
		printExtensionServiceElementDescriptorOn(buffer);
	}

	/**
	 * Creates child elements.
	 * 
	 * @param child
	 *            the configuration element, which must be non-null
	 */
	protected void processChild(IConfigurationElement child) {
		String name = child.getName();
		// The name is compared ignoring case, so "ExtensionService" is accepted too. Any other
		// child name is left to the superclass.
		if (name.equalsIgnoreCase("extensionService")) { //$NON-NLS-1$
			extensionServiceElementDescriptor = new ExtensionServiceElementDescriptor<IWebUIInitializer>(child, IWebUIInitializer.class);
		} else {
			super.processChild(child);
		}
	}

	private void setIdAttribute(String idAttribute) {
	   // Null is rejected, but an empty string is accepted.
	   if (idAttribute == null)
		   throw new IllegalArgumentException("idAttribute must not be null"); //$NON-NLS-1$
	   this.idAttribute = idAttribute;
	}
}
