/*
 * Builds a registry of upgrade step descriptors from extension elements and hands out upgrade
 * steps by descriptor id. The inherited reader is set up with the plugin and extension point ids.
 * Each added element becomes a descriptor chosen by its element name and is stored under the
 * descriptor's id. It is dropped from the map when its extension is removed, so a step can only be
 * returned for a descriptor that is currently registered.
 */
package com.ibm.team.repotools.commands.upgrade.steps;

import com.ibm.team.repository.common.util.ExtensionRegistryReader;
import com.ibm.team.repotools.commands.upgrade.IUpgradeStep;
import com.ibm.team.repotools.commands.upgrade.IUpgradeStepFactory;
import com.ibm.team.repotools.commands.upgrade.steps.fileutils.DirectoryCopyStepElementDescriptor;
import com.ibm.team.repotools.commands.upgrade.steps.properties.PropertiesFileMigrationStepDescriptor;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;

public class DefaultUpgradeStepFactory extends ExtensionRegistryReader<IUpgradeStepElementDescriptor>  implements IUpgradeStepFactory {
    
    private static final String EXTENSION_POINT_ID = "steps";
    private static final String PLUGIN_ID = "com.ibm.team.repotools.commands.upgrade";
    /**
     * Keyed by descriptor id, so a later descriptor with the same id replaces the earlier one, and
     * removing either one then drops the shared entry.
     */
    private final Map<String, IUpgradeStepElementDescriptor> idToDescriptorMap = new HashMap<String, IUpgradeStepElementDescriptor>();
    
    public DefaultUpgradeStepFactory() {
        super(PLUGIN_ID, EXTENSION_POINT_ID);
    }

    @Override
    protected IUpgradeStepElementDescriptor handleExtensionAdded(IConfigurationElement element) throws Exception {
        String name = element.getName();
        // Any element name other than the two recognised ones leaves this null, so nothing is
        // stored and null goes back to the reader.
        IUpgradeStepElementDescriptor step = null;
        if (name.equals("propertiesFileMigrationStep")) {
            step = new PropertiesFileMigrationStepDescriptor(element);
        } else if (name.equals(DirectoryCopyStepElementDescriptor.ELEMENT)) {
            step = new DirectoryCopyStepElementDescriptor(element);
        }
        
        if (step != null) {
            idToDescriptorMap.put(step.getId(), step);
        }
        return step;
    }

    @Override
    protected void handleExtensionRemoved(IConfigurationElement element, IUpgradeStepElementDescriptor descriptor) throws Exception {
        idToDescriptorMap.remove(descriptor.getId());
    }

    @Override
    public IUpgradeStep getUpgradeStep(String id) {
        IUpgradeStepElementDescriptor stepDescriptor = idToDescriptorMap.get(id);
        if (stepDescriptor != null) {
            return stepDescriptor.getUpgradeStep();
        }
        return null;
    }

}
