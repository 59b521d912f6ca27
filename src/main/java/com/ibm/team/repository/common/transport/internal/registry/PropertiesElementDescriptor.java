package com.ibm.team.repository.common.transport.internal.registry;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;

import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Describes a properties element, a list of property children. The list is held by the delegate.
 */
class PropertiesElementDescriptor 
  extends AbstractElementDescriptor 
	implements IPropertiesElementDescriptor {

    //delegate
    private IPropertiesElementDescriptor delegate;
        
        
    /**
     * Constructor
     * @param element the element being described
     */ 
    PropertiesElementDescriptor(IConfigurationElement element) {
        super (element, "properties");
    }

	/**
	 * Adds the specified property to this properties descriptor.
	 * @param descriptor the property to be added
	 */
	public void add(IPropertyElementDescriptor descriptor) {
		// Forwards to the delegate, so it must not be called before initialize() has set the
		// delegate.
		IPropertiesElementDescriptor dlg = getDelegate();
		dlg.add (descriptor);
	}


	/**
     * Returns the value of the delegate.
     *
     * @return the value of the delegate
     */
    private IPropertiesElementDescriptor getDelegate() {
    	return delegate;
    }


	/**
	 * Returns <code>property</code> element descriptors.
	 * @return the <code>property</code> element descriptors
	 */
	public List<IPropertyElementDescriptor> getPropertyElementDescriptors() {
		IPropertiesElementDescriptor dlg = getDelegate();
		List<IPropertyElementDescriptor> descriptors;
		descriptors = dlg.getPropertyElementDescriptors ();
		return descriptors;
	}


    /** 
     * @see com.ibm.team.repository.common.transport.AbstractElementDescriptor#initialize()
     */
    protected void initialize() {
		super.initialize ();
		// The delegate must exist before processChild runs, because each property child is added
		// to it.
		setDelegate (new SimplePropertiesElementDescriptor());
    }


	private void printDelegateOn(StringBuffer buffer) {
		Object dlg = getDelegate();
		printOn (buffer, "delegate", dlg);
	}


    /** 
     * @see com.ibm.team.repository.common.transport.AbstractElementDescriptor#printOn(java.lang.StringBuffer)
     */
    protected void printOn(StringBuffer buffer) {
        super.printOn (buffer);
		printDelegateOn (buffer);
    }



    /** 
     * @see com.ibm.team.repository.common.transport.AbstractElementDescriptor#processChild(org.eclipse.core.runtime.IConfigurationElement)
     */
    protected void processChild(IConfigurationElement child) {
        String name = child.getName ();
        // A property child matches in any letter case. Other children are handled by the base
        // class.
        if (name.equalsIgnoreCase ("property")) {
            IPropertyElementDescriptor property = new PropertyElementDescriptor(child);
            add (property);
        } else {
        	super.processChild (child);
        }
    }


	/**
	 * Removes the specified property from this properties descriptor.
	 * @param descriptor the property to be removed
	 */
	public void remove(IPropertyElementDescriptor descriptor) {
		// Removal is done by the delegate, matching by its own rules.
		IPropertiesElementDescriptor dlg = getDelegate();
		dlg.remove (descriptor);
	}


    /**
     * Sets the value of the delegate.
     * @param delegate value to be used for the delegate
     */
    private void setDelegate(IPropertiesElementDescriptor delegate) {
        this.delegate = delegate;
    }


}
