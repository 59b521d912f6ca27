/*
 * Reads the "factories" extension point of this plugin and creates each contributed class.
 * Instances that implement IUpgradeStepFactory are kept under the contribution's id.
 * getUpgradeStep asks each kept factory in turn for a step by id, starting the factory before the
 * request and stopping it afterwards, and throws UpgradeException if none returns a step. Removing
 * an extension drops its factory before the base reader handles the removal.
 */
package com.ibm.team.repotools.commands.upgrade;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;
import com.ibm.team.repository.common.util.NLS;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;

public class UpgradeStepFactoryRegistry extends ExtensionRegistryReader<IUpgradeStepFactoryDescriptor> {
	/** Name of the extension that we are listening for */
	public static final String EXTENSION_ID = "factories"; //$NON-NLS-1$
	public static final String PLUGIN_ID = "com.ibm.team.repotools.commands.upgrade";
	
	//extension content id -> IUpgradeStepFactory
	private final Map<String, IUpgradeStepFactory> idToFactoryMap = new HashMap<String, IUpgradeStepFactory>();
	
	/**
	 * Creates an extension registry reader.
	 */
	public UpgradeStepFactoryRegistry() {
		super(PLUGIN_ID, EXTENSION_ID);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.repository.common.util.ExtensionRegistryReader#handleExtensionAdded(org.eclipse.core.runtime.IConfigurationElement)
	 */
    protected IUpgradeStepFactoryDescriptor handleExtensionAdded(IConfigurationElement element) throws Exception {
		UpgradeStepFactoryDescriptor desc = new UpgradeStepFactoryDescriptor(element);
		// A contribution whose class is not a factory still returns a descriptor but gets no map
		// entry. A repeated id replaces the earlier factory.
		Object obj = element.createExecutableExtension("class"); //$NON-NLS-1$
		
		if (obj instanceof IUpgradeStepFactory) {
			IUpgradeStepFactory factory = (IUpgradeStepFactory) obj;
			idToFactoryMap.put(desc.getId(), factory);
		}
		return desc;
	}
    
    protected void handleExtensionRemoved(IConfigurationElement element, IUpgradeStepFactoryDescriptor descriptor) throws Exception {
    	this.idToFactoryMap.remove(descriptor.getId());
    	super.handleExtensionRemoved(element, descriptor);
    }
    
    /**
	 * This extension element supports step factory registrations
	 */
	class UpgradeStepFactoryDescriptor extends AbstractElementDescriptor implements IUpgradeStepFactoryDescriptor {

		/**
		 * @param element the element to check
		 */
		protected UpgradeStepFactoryDescriptor(IConfigurationElement element) {
			super(element, "stepFactory"); //$NON-NLS-1$
		}
		
		public String getClassAttribute() {
			return getAttribute("class"); //$NON-NLS-1$
		}
		
		public String getId() {
			return getAttribute("id"); //$NON-NLS-1$
		}
	
		/*
		 * (non-Javadoc)
		 * @see com.ibm.team.repository.common.transport.AbstractElementDescriptor#checkElement()
		 */
		protected void checkElement() {
			super.checkElement();
			checkAttributeIsSet(getClassAttribute(), "class"); //$NON-NLS-1$
			checkAttributeIsSet(getId(), "id"); //$NON-NLS-1$
		}
	
	}

	/**
	 * @param id
	 * @return The upgrade step that matches the specified id
	 * @throws UpgradeException
	 */
	public IUpgradeStep getUpgradeStep(String id) throws UpgradeException {
		// HashMap order is not defined, so if two factories can supply the same id, which one
		// answers is not fixed.
		Iterator<Map.Entry<String, IUpgradeStepFactory>> iterator = this.idToFactoryMap.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, IUpgradeStepFactory> entry = iterator.next();
			IUpgradeStepFactory factory = entry.getValue();
			factory.start();
			try {
				IUpgradeStep step = factory.getUpgradeStep(id);
				if (step != null)
					return step;
			} finally {
				factory.stop();
			}
		}
		
		String message = "A step with the identifier \"{0}\" could not be found.";
		// The exception is only reached after every factory has returned null for the id.
		throw new UpgradeException(NLS.bind(message, id), true);
	}
}
