/*
 * Labels outline elements for the process customization editor. The team customization root gets
 * the process settings image, and every other element falls back to the inherited image choice,
 * which has the state accessor passed to the constructor.
 */
package com.ibm.team.process.internal.ide.ui.settings.outline;

import com.ibm.team.process.internal.common.model.customization.TeamCustomizationElement;
import com.ibm.team.process.internal.ide.ui.ImagePool;

import org.eclipse.jface.resource.ImageDescriptor;

public class ProcessCustomizationModelLabelProvider extends
        AbstractProcessModelLabelProvider {

    public ProcessCustomizationModelLabelProvider(
            AbstractProcessStateAccessor helper) {
        super(helper);
    }

    protected ImageDescriptor getImageDescriptor(Object element) {
        if (element instanceof TeamCustomizationElement) {
            return ImagePool.PROCESS_SETTINGS;
        } else {
            return super.getImageDescriptor(element);
        }
    }

}
