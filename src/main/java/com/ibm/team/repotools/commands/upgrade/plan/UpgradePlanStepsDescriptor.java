/*
 * Collects the step descriptors nested under a plan's steps element, in document order. Each child
 * is matched by element name to one of three step descriptor types, and any other name goes to the
 * base class.
 */
package com.ibm.team.repotools.commands.upgrade.plan;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;

class UpgradePlanStepsDescriptor extends AbstractElementDescriptor {

    /**
     * Created lazily; UpgradePlanDescriptor.getSteps hands out this same list.
     */
    private List<IUpgradePlanStepDescriptor> steps;


    protected UpgradePlanStepsDescriptor(IConfigurationElement element) {
        super(element, "steps"); //$NON-NLS-1$
    }


    public List<IUpgradePlanStepDescriptor> getStepDescriptors() {
        if (steps == null) {
            steps = new ArrayList<IUpgradePlanStepDescriptor>();
        }
        return steps;
    }


    @Override
    protected void processChild(IConfigurationElement child) {
        String name = child.getName();
        // Order follows the document, so a repotoolsStep followed by a classStep gives a
        // RepotoolsStepDescriptor and then a ClassStepDescriptor.
        if (name.equals(RepotoolsStepDescriptor.ELEMENT)) {
            getStepDescriptors().add(new RepotoolsStepDescriptor(child));
        } else if (name.equals(ExtensionStepDescriptor.ELEMENT)) {
            getStepDescriptors().add(new ExtensionStepDescriptor(child));
        } else if (name.equals(ClassStepDescriptor.ELEMENT)) {
            getStepDescriptors().add(new ClassStepDescriptor(child));
        } else {
            super.processChild(child);
        }
    }
}
