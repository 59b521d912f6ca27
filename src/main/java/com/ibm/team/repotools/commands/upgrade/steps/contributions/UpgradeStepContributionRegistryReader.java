/*
 * Reads the "upgradeContribution" extension point of the upgrade plugin and keeps a descriptor for
 * each recognised contribution element. Callers then ask for the properties file migration
 * contributions aimed at one step id.
 */
package com.ibm.team.repotools.commands.upgrade.steps.contributions;

import com.ibm.team.repository.common.util.ExtensionRegistryReader;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;

public class UpgradeStepContributionRegistryReader extends ExtensionRegistryReader<IUpgradeStepContribution> {
    public static final String EXTENSION_ID = "upgradeContribution";

    public UpgradeStepContributionRegistryReader() {
        super("com.ibm.team.repotools.commands.upgrade", EXTENSION_ID);
    }

    @Override
    protected IUpgradeStepContribution handleExtensionAdded(IConfigurationElement element) throws Exception {
        String name = element.getName();
        // Only properties file migration contributions are recognised; any other element name
        // returns null.
        if (name.equals(IPropertiesFileMigrationContribution.ELEMENT)) {
            return new PropertiesFileMigrationStepContribution(element);
        }
        return null;
    }
    
    /**
     * Scans every descriptor the reader currently holds and keeps those of the properties
     * migration kind whose stepId equals the given id, in the order getDescriptors returns them.
     * With no match, the result is a new empty list.
     */
    public List<IPropertiesFileMigrationContribution> getPropertiesFileMigrationContributions(String stepId) {
        List<IPropertiesFileMigrationContribution> contributions = new ArrayList<IPropertiesFileMigrationContribution>();
        for (IUpgradeStepContribution contribution : getDescriptors()) {
            if (contribution instanceof IPropertiesFileMigrationContribution) {
                IPropertiesFileMigrationContribution c = (IPropertiesFileMigrationContribution)contribution;
                String descStepId = c.getStepId();
                if (descStepId.equals(stepId)) {
                    contributions.add(c);
                }
            }
        }
        
        
        return contributions;
    }
}
