/*
 * Describes an upgrade step provided by a step factory registry, looked up by the element's id
 * attribute, which getUpgradeStep also sets as the step id.
 */
package com.ibm.team.repotools.commands.upgrade.plan;

import com.ibm.team.repotools.commands.upgrade.IUpgradeStep;
import com.ibm.team.repotools.commands.upgrade.UpgradeException;
import com.ibm.team.repotools.commands.upgrade.UpgradeStepFactoryRegistry;

import org.eclipse.core.runtime.IConfigurationElement;

class ExtensionStepDescriptor extends AbstractPlanStepDescriptor implements IUpgradePlanStepDescriptor {

    public static final String ELEMENT = "extensionStep"; //$NON-NLS-1$


    
    protected ExtensionStepDescriptor(IConfigurationElement element) {
        super(element, ELEMENT);
    }

    @Override
    public IUpgradeStep buildUpgradeStep() {
        UpgradeStepFactoryRegistry registry = new UpgradeStepFactoryRegistry();
        registry.start();
        
        try {
            // This override declares no checked exception, so an UpgradeException from the lookup
            // is rethrown wrapped in a RuntimeException.
            return registry.getUpgradeStep(getAttribute("id"));
        } catch (UpgradeException ex) {
            throw new RuntimeException(ex);
        }
        finally {
            // Stops the registry started above whether the lookup returns or throws.
            registry.stop();
        }
    }

    @Override
    protected void checkElement() {
        super.checkElement();
        checkAttributeIsSet(getAttribute("id"), "id"); //$NON-NLS-1$ //$NON-NLS-2$
    }

}
