/*
 * Reads upgrade plan contributions from the extension point named by the plugin and extension ids
 * below, turning each configuration element into a plan descriptor. Elements with an inherit
 * attribute become composite descriptors that merge in a parent plan; all others become plain
 * descriptors. Both lookup methods walk the loaded descriptors in order and return the first
 * match, or null if none matches. CompositeUpgradePlanDescriptor starts this reader before its
 * lookup and stops it afterward.
 */
package com.ibm.team.repotools.commands.upgrade.plan;

import com.ibm.team.repository.common.util.ExtensionRegistryReader;

import java.util.Iterator;

import org.eclipse.core.runtime.IConfigurationElement;

public class UpgradePlanRegistryReader  extends ExtensionRegistryReader<IUpgradePlanDescriptor> {

    public final static String EXTENSION_ID = "plan"; //$NON-NLS-1$
    public final static String PLUGIN_ID = "com.ibm.team.repotools.commands.upgrade"; //$NON-NLS-1$
    
    
    public UpgradePlanRegistryReader() {
        super(PLUGIN_ID, EXTENSION_ID);

    }
    
    @Override
    protected IUpgradePlanDescriptor handleExtensionAdded(IConfigurationElement element) throws Exception {
    	String inheritId = element.getAttribute("inherit");
    	// For example, inherit="base" yields a composite descriptor that later resolves the plan
    	// with id base.
    	if (inheritId != null) {
            return new CompositeUpgradePlanDescriptor(element);
        }
        return new UpgradePlanDescriptor(element);
    }
    
    public IUpgradePlanDescriptor getPlanById(String id) {
    	for (Iterator iterator = getDescriptors().iterator(); iterator.hasNext();) {
			IUpgradePlanDescriptor desc = (IUpgradePlanDescriptor) iterator.next();
			String planId = desc.getId();
			// The first match wins; plans without an id are skipped, and a null argument matches
			// nothing.
			if (planId != null && planId.equals(id)) {
				return desc;
			}
		}
    	return null;
    }
    
    public IUpgradePlanDescriptor getPlanByContextRoot(String contextRoot) {
        for (Iterator iterator = getDescriptors().iterator(); iterator.hasNext();) {
            IUpgradePlanDescriptor desc = (IUpgradePlanDescriptor) iterator.next();
            // Only the new context root is compared; the old context root is ignored here.
            String planContextRoot = desc.getNewContextRoot();
            if (planContextRoot != null && planContextRoot.equals(contextRoot)) {
                return desc;
            }
        }
        return null;
    }
}
