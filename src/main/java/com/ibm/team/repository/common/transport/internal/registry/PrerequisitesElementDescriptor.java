package com.ibm.team.repository.common.transport.internal.registry;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;

import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Describes a prerequisites element: its required and optional services and its configuration
 * properties. All of that state lives in the delegate.
 */
public class PrerequisitesElementDescriptor 
  extends AbstractElementDescriptor 
	implements IPrerequisitesElementDescriptor {

    //delegate
    private IPrerequisitesElementDescriptor delegate;
        
        
    /**
     * Constructor
     * @param element the element being described
     */ 
    public PrerequisitesElementDescriptor(IConfigurationElement element) {
        super (element, "prerequisites");
    }


	/**
	 * Attempts to add an optional service.
	 * @param descriptor the optional service descriptor that is being added
	 * @return <code>true</code> if the optional service descriptor has not been
	 * 		previously added and <code>false</code> otherwise
	 */
	public boolean addOptionalService(IOptionalServiceElementDescriptor descriptor) {
		// Duplicates are detected by the delegate, and it reports them by returning false.
		IPrerequisitesElementDescriptor dlg = getDelegate();
		boolean added = dlg.addOptionalService (descriptor);
		return added;
	}


	/**
	 * Attempts to add a required service.
	 * @param descriptor the required service descriptor that is being added
	 * @return <code>true</code> if the required service descriptor has not been
	 * 		previously added and <code>false</code> otherwise
	 */
	public boolean addRequiredService(IRequiredServiceElementDescriptor descriptor) {
		IPrerequisitesElementDescriptor dlg = getDelegate();
		boolean added = dlg.addRequiredService (descriptor);
		return added;
	}


	protected void checkElement() {
		super.checkElement ();
	}


	public IConfigurationPropertiesElementDescriptor getConfigurationPropertiesElementDescriptor() {
		IPrerequisitesElementDescriptor dlg = getDelegate();
		IConfigurationPropertiesElementDescriptor descriptor;
		descriptor = dlg.getConfigurationPropertiesElementDescriptor ();
		return descriptor;
	}


	/**
	 * This is null until initialize() has run. Every forwarding method depends on it being set.
	 */
	private IPrerequisitesElementDescriptor getDelegate() {
    	return delegate;
    }


		/**
		 * Returns a list of the optional services.
		 * @return a list of the optional services
		 */
		public List<IOptionalServiceElementDescriptor> getOptionalServiceElementDescriptors() {
			IPrerequisitesElementDescriptor dlg = getDelegate();
			List<IOptionalServiceElementDescriptor> list = dlg.getOptionalServiceElementDescriptors ();
			return list;
		}


	/**
	 * Returns one optional service descriptor, looked up by service interface class name.
	 */
	public IOptionalServiceElementDescriptor getOptionalServiceElementDescriptors(
			String serviceInterfaceClassName
	) {
			IPrerequisitesElementDescriptor dlg = getDelegate();
			IOptionalServiceElementDescriptor descriptor;
			descriptor = dlg.getOptionalServiceElementDescriptors (serviceInterfaceClassName);
			return descriptor;
		}


    /**
     * Returns a list of the required services.
     * @return a list of the required services
     */
	public List<IRequiredServiceElementDescriptor> getRequiredServiceElementDescriptors() {
		IPrerequisitesElementDescriptor dlg = getDelegate();
		List<IRequiredServiceElementDescriptor> list = dlg.getRequiredServiceElementDescriptors ();
		return list;
	}


	/**
	 * Returns one required service descriptor, looked up by service interface class name.
	 */
	public IRequiredServiceElementDescriptor getRequiredServiceElementDescriptors(
			String serviceInterfaceClassName
	) {
		IPrerequisitesElementDescriptor dlg = getDelegate();
		IRequiredServiceElementDescriptor descriptor;
		descriptor = dlg.getRequiredServiceElementDescriptors (serviceInterfaceClassName);
		return descriptor;
	}


    /** 
     * @see com.ibm.team.repository.common.transport.AbstractElementDescriptor#initialize()
     */
    protected void initialize() {
		super.initialize ();
		// The delegate is created here rather than in the constructor, so it exists before
		// processChild adds anything to it.
		setDelegate (new SimplePrerequisitesElementDescriptor());
    }


	private void printDelegateOn(StringBuffer buffer) {
		Object dlg = getDelegate();
		printOn (buffer, "delegate", dlg);
	}


    /** 
     * @see com.ibm.team.repository.common.transport.AbstractElementDescriptor#printOn(StringBuffer)
     */
    protected void printOn(StringBuffer buffer) {
        super.printOn (buffer);
		// The delegate's contents are printed after the fields printed by the base class.
		printDelegateOn (buffer);
    }


    /** 
     * @see com.ibm.team.repository.common.transport.AbstractElementDescriptor#processChild(org.eclipse.core.runtime.IConfigurationElement)
     */
    protected void processChild(IConfigurationElement child) {
        String name = child.getName ();
        // A requiredService child matches in any letter case. It is parsed into its own descriptor
        // and added to the delegate.
        if (name.equalsIgnoreCase ("requiredService")) {
            IRequiredServiceElementDescriptor descriptor = new RequiredServiceElementDescriptor(child);
            addRequiredService (descriptor);
        } else if (name.equalsIgnoreCase ("optionalService")) {
            IOptionalServiceElementDescriptor descriptor;
            descriptor = new OptionalServiceElementDescriptor(child);
            addOptionalService (descriptor);
        } else if (name.equals ("configurationProperties")) {
            IConfigurationPropertiesElementDescriptor descriptor = new ConfigurationPropertiesElementDescriptor(child);
            // A later configurationProperties child replaces the descriptor set by an earlier one.
            setConfigurationPropertiesElementDescriptor (descriptor);
        } else {
        	// Any other child is handled by the base class.
        	super.processChild (child);
        }
    }


	/**
	 * Remove an optionalService
	 * @param optionalServiceDescriptor
	 */
	public void removeOptionalServiceElementDescriptor(IOptionalServiceElementDescriptor optionalServiceDescriptor) {
		IPrerequisitesElementDescriptor dlg = getDelegate();
		dlg.removeOptionalServiceElementDescriptor (optionalServiceDescriptor);
	}


	public void removeRequiredServiceElementDescriptor(IRequiredServiceElementDescriptor serviceDescriptor){
		IPrerequisitesElementDescriptor dlg = getDelegate();
		dlg.removeRequiredServiceElementDescriptor (serviceDescriptor);
	}


	/**
	 * Sets the configuration properties element descriptor for a prerequisites.
	 * @param configurationPropertiesElementDescriptor the value to used for the configuration
	 * 			properties element descriptor for a prerequisites
	 */
	public void setConfigurationPropertiesElementDescriptor(
			IConfigurationPropertiesElementDescriptor configurationPropertiesElementDescriptor) {
		IPrerequisitesElementDescriptor dlg = getDelegate();
		dlg.setConfigurationPropertiesElementDescriptor (configurationPropertiesElementDescriptor);
	}


	/**
     * Sets the value of the delegate.
     * @param delegate value to be used for the delegate
     */
    private void setDelegate(SimplePrerequisitesElementDescriptor delegate) {
        this.delegate = delegate;
    }


}
