/*
 * Describes one upgrade step that runs a repotools command, read from a repotoolsStep element with
 * a cmdName attribute and nested parameter children. As children are processed, each parameter's
 * name is appended in document order to a list that is created lazily. buildUpgradeStep opens a
 * command registry and resolves cmdName to a command descriptor. It then wraps that command and
 * the parameter list in a RepotoolsUpgradeStep, and reports a failed lookup or failed creation as
 * UpgradeException.
 */
package com.ibm.team.repotools.commands.upgrade.plan;

import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repotools.command.ICommand;
import com.ibm.team.repotools.command.registry.GenericCommandsRegistryReader;
import com.ibm.team.repotools.command.registry.ICommandElementDescriptor;
import com.ibm.team.repotools.commands.upgrade.IUpgradeStep;
import com.ibm.team.repotools.commands.upgrade.RepotoolsUpgradeStep;
import com.ibm.team.repotools.commands.upgrade.UpgradeException;
import com.ibm.team.repotools.commands.upgrade.nls.Messages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

public class RepotoolsStepDescriptor extends AbstractPlanStepDescriptor implements IUpgradePlanStepDescriptor {

    /**
     * Element name that UpgradePlanStepsDescriptor matches to create this type.
     */
    public static final String ELEMENT = "repotoolsStep"; //$NON-NLS-1$

    private List<String> parameters;


    protected RepotoolsStepDescriptor(IConfigurationElement element) {
        super(element, ELEMENT);
    }


    @Override
    public IUpgradeStep buildUpgradeStep() throws UpgradeException {
        // A new registry reader is created on every build and is stopped in the finally block
        // below.
        GenericCommandsRegistryReader registry = new GenericCommandsRegistryReader("com.ibm.team.repotools.rcp");

        RepotoolsUpgradeStep step;

        try {
            registry.start();

            // get the command id or name
            String cmdName = getCommandName();

            // lookup in the command registry to find the correct command
            ICommandElementDescriptor cmdDesc = registry.getDescriptor(cmdName);
            // If the command name is not registered, the build fails with a message naming that
            // command.
            if (cmdDesc == null) {
                throw new UpgradeException(NLS.bind(Messages.getClientString("RepotoolsStepDescriptor.couldNotFindCommand"), cmdName)); //$NON-NLS-1$
            }

            try {
                ICommand command = cmdDesc.getCommand();
                // Passes the list held by this descriptor, as returned by getParameters.
                step = new RepotoolsUpgradeStep(command, getParameters());
            } catch (CoreException e) {
                // A failure to create the command is reported as UpgradeException naming the
                // command.
                throw new UpgradeException(NLS.bind(Messages.getClientString("RepotoolsStepDescriptor.createCommandError"), cmdName)); //$NON-NLS-1$
            }

        } finally {
            // Runs on success and on both failure paths.
            registry.stop();
        }

        return step;
    }


    protected void checkElement() {
        super.checkElement();
        checkAttributeIsSet(getCommandName(), "cmdName");
    }


    @Override
    protected void processChild(IConfigurationElement child) {
        String name = child.getName();

        if (name.equals("parameter")) { //$NON-NLS-1$
            String parmName = child.getAttribute("name"); //$NON-NLS-1$
            // Parameter elements without a name are skipped; duplicate names are kept in order.
            if (parmName != null) {
                getParameters().add(parmName);
            }
        } else {
            super.processChild(child);
        }
    }


    public List<String> getParameters() {
        // Creating the list lazily means callers never get null, even when no parameter children
        // exist.
        if (parameters == null) {
            parameters = new ArrayList<String>();
        }
        return parameters;
    }


    public String getCommandName() {
        return getAttribute("cmdName");
    }

}
