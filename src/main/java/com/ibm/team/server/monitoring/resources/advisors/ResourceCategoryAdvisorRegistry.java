/*
 * Collects category advisors into one list, held by an eagerly created singleton. The private
 * constructor first loads every advisor contributed to the category advisor extension point, then
 * appends the built-in service advisor, so the service advisor always comes last. Callers read the
 * list through getCategoryAdvisors.
 */
package com.ibm.team.server.monitoring.resources.advisors;

import com.ibm.team.server.monitoring.Activator;
import com.ibm.team.server.monitoring.resources.advisors.internal.ServiceCategoryAdvisor;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * Registry for category advisors
 */
public class ResourceCategoryAdvisorRegistry {
	/**
	 * The singleton instance
	 */
	public static final ResourceCategoryAdvisorRegistry INSTANCE = new ResourceCategoryAdvisorRegistry();
	public static final String PLUGIN_ID = "com.ibm.team.server.monitoring";
	public static final String CATEGORY_ADVISOR_EXT_ID = PLUGIN_ID + ".resourceCategoryAdvisor";
	private List<ICategoryAdvisor> advisors = new ArrayList<ICategoryAdvisor>();
	private static Log LOGGER = Activator.getLog(ResourceCategoryAdvisorRegistry.class);
	
	private ResourceCategoryAdvisorRegistry(){
		loadAdvisors();
		
		// add our service category advisor
		advisors.add(new ServiceCategoryAdvisor());
	}

	private void loadAdvisors() {
		IExtensionRegistry reg = Platform.getExtensionRegistry();
		IConfigurationElement[] elements = reg.getConfigurationElementsFor(CATEGORY_ADVISOR_EXT_ID);
		// Each configuration element is instantiated from its "class" attribute. Objects that
		// don't implement ICategoryAdvisor are dropped without notice. A CoreException skips only
		// the element that raised it.
		for(int i=0, s=elements.length; i < s; i++){
			IConfigurationElement element = elements[i];
			try {
				Object advisor = element.createExecutableExtension("class");
				if (advisor instanceof ICategoryAdvisor) {
					advisors.add((ICategoryAdvisor)advisor);
				}
			} catch (CoreException e) {
				LOGGER.error("Error creating category advisor", e);
			}
		}
	}
	
	/**
	 * Retrieve all category advisors
	 * @return list of category advisors
	 */
	public List<ICategoryAdvisor> getCategoryAdvisors() {
		// Returns the registry's own list, so any change a caller makes to it is seen by every
		// other caller.
		return advisors;
	}
}
