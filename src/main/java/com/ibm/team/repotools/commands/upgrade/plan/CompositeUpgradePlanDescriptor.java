/*
 * Builds a plan descriptor that places its own context properties and steps on top of those of a
 * parent plan, named by the inherit attribute. The parent is looked up lazily through a new
 * UpgradePlanRegistryReader and then cached for later calls. Both getContextProperties and
 * getSteps fetch the parent first and then merge in this plan's own entries. If no parent can be
 * found, either call fails with ParentUpgradePlanNotFoundException.
 */
package com.ibm.team.repotools.commands.upgrade.plan;

import com.ibm.team.repotools.commands.upgrade.ParentUpgradePlanNotFoundException;
import com.ibm.team.repotools.commands.upgrade.UpgradeException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Aggregates the properties and steps of a parent upgrade plan into this descriptor. 
 *
 */
public class CompositeUpgradePlanDescriptor extends UpgradePlanDescriptor {

    /**
     * Cached parent descriptor; it stays null until a lookup succeeds.
     */
    private IUpgradePlanDescriptor parentUpgradePlanDesc;


    public CompositeUpgradePlanDescriptor(IConfigurationElement element) {
        super(element);

    }


    protected void checkElement() {
        super.checkElement();
        // The registry reader builds this type only when inherit is present, and this check makes
        // the attribute mandatory here as well.
        checkAttributeIsSet(getInheritId(), "inherit");
    }


    @Override
    public Map<String, String> getContextProperties() throws UpgradeException {
        Map<String, String> allContextProps = new HashMap<String, String>();

        IUpgradePlanDescriptor parent = getParentUpgradePlanDescriptor();
        allContextProps.putAll(parent.getContextProperties());
        // The parent's properties are copied first, so this plan's values win on duplicate keys:
        // parent timeout=10 and own timeout=20 give 20.
        allContextProps.putAll(super.getContextProperties());

        return allContextProps;
    }


    @Override
    public List<IUpgradePlanStepDescriptor> getSteps() throws UpgradeException {
        List<IUpgradePlanStepDescriptor> allSteps = new ArrayList<IUpgradePlanStepDescriptor>();

        IUpgradePlanDescriptor parent = getParentUpgradePlanDescriptor();
        allSteps.addAll(parent.getSteps());
        // The parent's steps come first and this plan's steps follow; duplicates are not removed.
        allSteps.addAll(super.getSteps());

        return allSteps;
    }


    private IUpgradePlanDescriptor getParentUpgradePlanDescriptor() throws UpgradeException {
        // A failed lookup leaves the field null, so the next call looks the parent up again.
        if (parentUpgradePlanDesc == null) {

            String parentId = getInheritId();
            if (parentId != null) {
                UpgradePlanRegistryReader registry = new UpgradePlanRegistryReader();
                registry.start();
                try {
                    parentUpgradePlanDesc = registry.getPlanById(parentId);
                } finally {
                    // The reader is stopped even if getPlanById throws.
                    registry.stop();
                }
            }
            // This covers both a null inherit id and an id that matches no registered plan; the
            // exception gets the id, which may be null.
            if (parentUpgradePlanDesc == null) {
                throw new ParentUpgradePlanNotFoundException(parentId);
            }
        }

        return parentUpgradePlanDesc;
    }

}
