/*
 * Labels baseline entries in a property tree. An inaccessible baseline is shown by the UUID of its
 * item handle. A readable baseline is shown with its component name, baseline id and baseline
 * name, plus a subcomponent cycle note when there is one. Both kinds get the baseline image, and
 * any other element leaves the label untouched.
 */
package com.ibm.team.filesystem.ide.ui.internal.properties;

import com.ibm.team.filesystem.ui.wrapper.BaselineWrapper;
import com.ibm.team.filesystem.ui.wrapper.InaccessibleBaselineWrapper;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.labelproviders.WorkspaceComponentLabelProvider;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.rcp.ui.internal.utils.BaseLabelProvider;

import org.eclipse.jface.viewers.ViewerLabel;

public class BaselinePropertyTreeLabelProvider extends BaseLabelProvider {

    @Override
    public void updateLabel(ViewerLabel label, Object element) {
        // For an inaccessible baseline only the wrapped item handle's UUID feeds the message; the
        // empty array means no further bind arguments.
        if (element instanceof InaccessibleBaselineWrapper) {
            InaccessibleBaselineWrapper wrapper = (InaccessibleBaselineWrapper) element;
            label.setText(NLS.bind(Messages.BaselinePropertyTreeLabelProvider_INACCESSIBLE_BASELINE,
                    wrapper.getWrappedItemHandle().getItemId().getUuidValue(), new Object[] {}));
            label.setImage(JazzResources.getImageWithDefault(getResources(), ImagePool.BASELINE));
        } else if (element instanceof BaselineWrapper) {
            BaselineWrapper baselineWrapper = (BaselineWrapper) element;
            String text = NLS.bind(Messages.BaselinePropertyTreeLabelProvider_COMPONENT_BASELINE, baselineWrapper.getComponent().getName(),
                    new Object[] { baselineWrapper.getBaseline().getId(), baselineWrapper.getBaseline().getName() });
            // A non-null cycle text is bound together with the already built component and
            // baseline text through a second message, so both appear in the final label.
            String subcomponentCycleText = WorkspaceComponentLabelProvider.getSubcomponentCycleText(baselineWrapper);
            if (subcomponentCycleText != null) {
                text = NLS.bind(Messages.WorkspaceComponentLabelProvider_0, text, new Object[] { subcomponentCycleText });
            }
            label.setText(text);
            label.setImage(JazzResources.getImageWithDefault(getResources(), ImagePool.BASELINE));
        }
    }

}
