/*
 * Chooses the icon and text for process specification model elements in the outline tree. Images
 * are picked by element type, and configuration data elements are labelled by their id. Every
 * other element, and every other label question, goes to the base label provider, which also
 * receives the state accessor.
 */
package com.ibm.team.process.internal.ide.ui.settings.outline;

import com.ibm.team.process.internal.common.model.specification.ConfigurationDataElement;
import com.ibm.team.process.internal.common.model.specification.DataElement;
import com.ibm.team.process.internal.common.model.specification.InitializationElement;
import com.ibm.team.process.internal.common.model.specification.ProcessSpecificationElement;
import com.ibm.team.process.internal.common.model.specification.ProjectConfigurationElement;
import com.ibm.team.process.internal.common.model.specification.TeamConfigurationElement;
import com.ibm.team.process.internal.ide.ui.ImagePool;

import org.eclipse.jface.resource.ImageDescriptor;

public class ProcessSpecificationModelLabelProvider extends AbstractProcessModelLabelProvider {

    public ProcessSpecificationModelLabelProvider(AbstractProcessStateAccessor helper) {
        super(helper);
    }

    @Override
    protected ImageDescriptor getImageDescriptor(Object element) {
        // The checks run top to bottom and the first matching type wins, so reordering them can
        // change the icon of an element that matches more than one type.
        if (element instanceof ProcessSpecificationElement) {
            return ImagePool.PROCESS_SPECIFICATION;
        } else if (element instanceof ProjectConfigurationElement) {
            return ImagePool.PROCESS_PROJECT_CONFIG;
        } else if (element instanceof DataElement) {
            return ImagePool.PROCESS_CONFIG_DATA;
        } else if (element instanceof ConfigurationDataElement) {
            return ImagePool.PROCESS_STATIC_CONFIGURATION_DATA;
        } else if (element instanceof InitializationElement) {
            return ImagePool.PROCESS_INITIALIZATION;
        } else if (element instanceof TeamConfigurationElement) {
            return ImagePool.PROCESS_TEAM_CONFIG;
        }

        // Elements of none of these types get whatever image the base provider chooses.
        return super.getImageDescriptor(element);
    }

    @Override
    public String getText(Object element) {
        // Configuration data is labelled by its id passed through checkId rather than by the base
        // text. All other elements keep the base label.
        if (element instanceof ConfigurationDataElement) {
            ConfigurationDataElement e = (ConfigurationDataElement) element;
            return checkId(e.getId());
        }
        return super.getText(element);
    }
}
