/*
 * Parses a properties-file migration element into source and target attributes, an optional
 * handler class and property-change entries grouped by key, then builds the upgrade step from
 * them. Change entries come from child elements and from contributions registered under this
 * step's id, which are read once when the grouping map is first needed.
 */
package com.ibm.team.repotools.commands.upgrade.steps.properties;

import com.ibm.team.repotools.commands.upgrade.IUpgradeStep;
import com.ibm.team.repotools.commands.upgrade.steps.AbstractUpgradeStepElementDescriptor;
import com.ibm.team.repotools.commands.upgrade.steps.contributions.IPropertiesFileMigrationContribution;
import com.ibm.team.repotools.commands.upgrade.steps.contributions.UpgradeStepContributionRegistryReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

public class PropertiesFileMigrationStepDescriptor extends
		AbstractUpgradeStepElementDescriptor implements
		IPropertiesFileMigrationStepDescriptor {

	private IUpgradeStep step;
	private IPropertiesFileMigrationHandler fileHandler;
	
	private Map<String, List<IPropertyChangeElementDescriptor>> changeDescs;
	
	private static Log LOGGER = LogFactory.getLog(PropertiesFileMigrationStepDescriptor.class);

	public PropertiesFileMigrationStepDescriptor(IConfigurationElement element) {
		super(element, IPropertiesFileMigrationStepDescriptor.ELEMENT);
	}

	/**
	 * Property-change children become descriptors filed under their key; any other child goes to
	 * the base class.
	 */
	@Override
	protected void processChild(IConfigurationElement child) {
		String name = child.getName();
		if (name.equals(IPropertyChangeElementDescriptor.ELEMENT)){
			PropertyChangeElementDescriptor desc = new PropertyChangeElementDescriptor(child);
			addPropertyChangeDescriptor(desc);
		}else{
			super.processChild(child);
		}
	}
	
	/**
	 * Entries sharing a key are appended to one list in arrival order, so duplicates are kept
	 * rather than replaced; fetching the map may first trigger the one-time contribution load.
	 */
	private void addPropertyChangeDescriptor(IPropertyChangeElementDescriptor desc){
		String key = desc.getKey();
		
		Map<String, List<IPropertyChangeElementDescriptor>> changes = getPropertyChangeDescriptors();
		List<IPropertyChangeElementDescriptor> descList = changes.get(key);
		if(descList == null){
			descList = new ArrayList<IPropertyChangeElementDescriptor>();
			changes.put(key, descList);
		}
		descList.add(desc);		
	}
	
	public String getSource(){
		return getAttribute("source"); //$NON-NLS-1$
	}
	
	public String getTarget(){
		return getAttribute("target");	 //$NON-NLS-1$
	}	

	/**
	 * Source and target are both required on top of the base class checks.
	 */
	@Override
	protected void checkElement() {
		super.checkElement();
	    checkAttributeIsSet(getSource(), "source"); //$NON-NLS-1$
	    checkAttributeIsSet(getTarget(), "target"); //$NON-NLS-1$

	}
	
	/**
	 * The map is assigned before contributions are read, so the nested addPropertyChangeDescriptor
	 * calls see it as non-null and do not reload; contributed entries therefore land ahead of the
	 * child entry whose addition first triggered the load.
	 */
	private Map<String, List<IPropertyChangeElementDescriptor>> getPropertyChangeDescriptors(){
	    if(changeDescs == null){
		
	        changeDescs = new HashMap<String, List<IPropertyChangeElementDescriptor>>();
			
			//Now with contributed descriptors
			UpgradeStepContributionRegistryReader registry = new UpgradeStepContributionRegistryReader();
			registry.start();
			
			try {
				List<IPropertiesFileMigrationContribution> contributors = registry.getPropertiesFileMigrationContributions(getId());
				for (IPropertiesFileMigrationContribution c : contributors) {
					List<IPropertyChangeElementDescriptor> descList = c.getPropertyChangeElementDescriptors();
					for (IPropertyChangeElementDescriptor desc : descList) {
						addPropertyChangeDescriptor(desc);
					}
				}
				
			} finally {
				// Stopping in finally releases the registry even when reading a contribution
				// throws.
				registry.stop();
			}
	    }
		
		return changeDescs;
	}
	
	/**
	 * Built once and reused, so the handler and attributes read here are fixed by the first call.
	 */
	public IUpgradeStep getUpgradeStep() {
		if (step == null) {
			step = new PropertiesFileMigrationUpgradeStep(getPropertyFileHandler(), getSource(), getTarget());
		}
		
		return step;
	}
	
	private String getHandlerClassAttribute(){
		return getAttribute("handler"); //$NON-NLS-1$
	}
	
	/**
	 * Returns a handler for this file.  If the client didn't specify a handler, then a
	 * DefaultPropertiesFileMigrationHandler will be returned.
	 * 
	 * @return The handler that will do the file migration
	 */
	public IPropertiesFileMigrationHandler getPropertyFileHandler() {
		// With a handler attribute the class is instantiated through the extension registry; if
		// creation fails or yields the wrong type the error is only logged, fileHandler stays
		// null, null is returned and the next call tries again.
		String handlerClass = getHandlerClassAttribute();
		if(fileHandler == null &&
		   handlerClass != null){
			Object obj = null;
			try {
				obj = getElement().createExecutableExtension("handler"); //$NON-NLS-1$
			} catch (CoreException ex) {
				LOGGER.error("Error creating properties file migration handler", ex); //$NON-NLS-1$
			}
			
			if (obj instanceof IPropertiesFileMigrationHandler)
				fileHandler =  (IPropertiesFileMigrationHandler) obj;
			else
				LOGGER.error(String.format("The class '%s' that was specified for the file migration handler is not of type: %s", handlerClass, IPropertiesFileMigrationHandler.class.getName())); //$NON-NLS-1$
		}else if(handlerClass == null){
			// With no handler attribute this branch runs on every call, building a new default
			// handler over the shared change map.
			fileHandler = new DefaultPropertiesFileMigrationHandler(getPropertyChangeDescriptors());
		}
		
		return fileHandler;
	}
}
