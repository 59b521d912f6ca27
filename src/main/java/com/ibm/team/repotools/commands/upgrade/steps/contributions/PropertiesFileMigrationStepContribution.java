/*
 * Parses a "propertiesFileMigrationStepContribution" element and collects each "propertyChange"
 * child as a property change descriptor.
 */
package com.ibm.team.repotools.commands.upgrade.steps.contributions;

import com.ibm.team.repotools.commands.upgrade.steps.properties.IPropertyChangeElementDescriptor;
import com.ibm.team.repotools.commands.upgrade.steps.properties.PropertyChangeElementDescriptor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;

public class PropertiesFileMigrationStepContribution extends AbstractUpgradeStepContribution implements IPropertiesFileMigrationContribution {

    /**
     * Created on first use, so the list exists even when the element has no property changes. The
     * getter hands back this same list, which callers can modify.
     */
    private List<IPropertyChangeElementDescriptor> changes;
    
    public PropertiesFileMigrationStepContribution(
            IConfigurationElement element) {
        super(element, ELEMENT);
    }

    @Override
    public List<IPropertyChangeElementDescriptor> getPropertyChangeElementDescriptors() {
        if (changes == null) {
            changes = new ArrayList<IPropertyChangeElementDescriptor>();
        }
        return changes;
    }

    @Override
    protected void processChild(IConfigurationElement child) {
        String name = child.getName();
        // Children with other names are left to the parent's handling.
        if (name.equals("propertyChange")) {
            getPropertyChangeElementDescriptors().add(new PropertyChangeElementDescriptor(child));
        } else {
            super.processChild(child);
        }
    }

}
