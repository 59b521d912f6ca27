/*
 * Base for plan step descriptors: holds the displayName, description and id attributes plus an
 * optional enablement expression. Subclasses build the concrete step in buildUpgradeStep,
 * getUpgradeStep then copies the three attributes onto it, and shouldEnable evaluates the
 * enablement child against an execution context.
 */
package com.ibm.team.repotools.commands.upgrade.plan;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repotools.commands.upgrade.ExpressionBasedEnablementStrategy;
import com.ibm.team.repotools.commands.upgrade.IEnablementStrategy;
import com.ibm.team.repotools.commands.upgrade.IUpgradeExecutionContext;
import com.ibm.team.repotools.commands.upgrade.IUpgradeStep;
import com.ibm.team.repotools.commands.upgrade.UpgradeException;

import org.eclipse.core.runtime.IConfigurationElement;

public abstract class AbstractPlanStepDescriptor extends AbstractElementDescriptor implements IUpgradePlanStepDescriptor {

    /**
     * Set from an enablement child; with several such children the last one wins, and with none it
     * stays null.
     */
    private IEnablementStrategy enablementStrategy;


    protected AbstractPlanStepDescriptor(IConfigurationElement element, String name) {
        super(element, name);

    }


    @Override
    protected void checkElement() {
        super.checkElement();
        // Every step kind must carry a displayName, and subclasses add their own required
        // attributes after this check.
        checkAttributeIsSet(getDisplayName(), "displayName");
    }


    @Override
    public String getDisplayName() {
        return getAttribute("displayName"); //$NON-NLS-1$
    }


    @Override
    public String getDescription() {
        return getAttribute("description"); //$NON-NLS-1$
    }


    @Override
    public String getId() {
        return getAttribute("id"); //$NON-NLS-1$
    }


    @Override
    public final IUpgradeStep getUpgradeStep() throws UpgradeException {
        // Subclasses may return null, in which case nothing is copied and null is passed on.
        IUpgradeStep step = buildUpgradeStep();
        if (step != null) {
            step.setDisplayName(getDisplayName());
            step.setDescription(getDescription());
            step.setId(getId());
        }
        return step;
    }


    @Override
    protected void processChild(IConfigurationElement child) {
        String name = child.getName();
        if (name.equals("enablement")) { //$NON-NLS-1$
            enablementStrategy = new ExpressionBasedEnablementStrategy(child);
        } else {
            super.processChild(child);
        }
    }


    @Override
    public boolean shouldEnable(IUpgradeExecutionContext context) {
        // A step with no enablement child is always enabled.
        boolean enable = true;
        if (enablementStrategy != null) {
            enable = enablementStrategy.evaluate(context);
        }
        return enable;
    }


    /**
     * Build the upgrade step that will be run as part of the whole upgrade execution
     * 
     * @return the upgrade step
     */
    abstract IUpgradeStep buildUpgradeStep() throws UpgradeException;

}
