/*
 * Describes an upgrade step implemented by a class named in the class attribute, instantiated
 * through the plugin registry each time the step is built.
 */
package com.ibm.team.repotools.commands.upgrade.plan;

import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repotools.commands.upgrade.IUpgradeStep;
import com.ibm.team.repotools.commands.upgrade.UpgradeException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

public class ClassStepDescriptor extends AbstractPlanStepDescriptor {

    public static final String ELEMENT = "classStep"; //$NON-NLS-1$


    public ClassStepDescriptor(IConfigurationElement element) {
        super(element, ELEMENT);

    }


    /**
     * The fully qualified name of the class
     * 
     * @return the class name
     */
    private String getClassAttribute() {
        return getAttribute("class");
    }


    @Override
    IUpgradeStep buildUpgradeStep() throws UpgradeException {
        Object obj = null;

        try {
            // A CoreException here, for example for a class that cannot be loaded, becomes an
            // UpgradeException without the class name.
            obj = getElement().createExecutableExtension("class");
        } catch (CoreException e) {
            throw new UpgradeException("Error occurred creating the upgrade step defined as a classStep", true);
        }

        if (obj instanceof IUpgradeStep) {
            return (IUpgradeStep) obj;
        }

        // Reached when the created object does not implement IUpgradeStep, and the message names
        // the configured class and the required interface.
        String classAttribute = getClassAttribute();
        String message = "The class defined for the step: \"{0}\" is not of type: {1}";
        throw new UpgradeException(NLS.bind(message, classAttribute, IUpgradeStep.class.getName()), true);
    }


    protected void checkElement() {
        super.checkElement();
        // Runs after the displayName check inherited from the base class.
        checkAttributeIsSet(getClassAttribute(), "class");
    }

}
