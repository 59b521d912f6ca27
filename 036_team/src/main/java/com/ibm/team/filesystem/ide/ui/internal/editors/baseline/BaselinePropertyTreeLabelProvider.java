/*
 * Supplies the label text and baseline icon for nodes in a baseline property tree. An element that
 * is an inaccessible baseline shows only its item UUID, because no component or baseline details
 * are read for it. A readable baseline shows its component name, baseline id and baseline name,
 * plus any subcomponent cycle text. Elements of any other type leave the label untouched.
 */
package com.ibm.team.filesystem.ide.ui.internal.editors.baseline;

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

	public void updateLabel(ViewerLabel label, Object element) {
		if (element instanceof InaccessibleBaselineWrapper) {
			InaccessibleBaselineWrapper wrapper = (InaccessibleBaselineWrapper)element;
			// Only the handle's UUID is used here; neither a component nor a baseline name is read
			// for an inaccessible baseline.
			label.setText(NLS.bind(Messages.BaselinePropertyTreeLabelProvider_INACCESSIBLE_BASELINE, wrapper.getWrappedItemHandle().getItemId().getUuidValue()));
			label.setImage(JazzResources.getImageWithDefault(getResources(), ImagePool.BASELINE));
		} else if (element instanceof BaselineWrapper) {
			BaselineWrapper baselineWrapper = (BaselineWrapper)element;
			String componentLabel = NLS.bind(Messages.BaselinePropertyTreeLabelProvider_COMPONENT_BASELINE, baselineWrapper.getComponent().getName(), new Object[] {baselineWrapper.getBaseline().getId(), baselineWrapper.getBaseline().getName()});
			String subcomponentCycleText = WorkspaceComponentLabelProvider.getSubcomponentCycleText(baselineWrapper);
			// The cycle text is null when there is nothing to report, and the plain component
			// label is kept; otherwise the label is wrapped again with the cycle text appended.
			if (subcomponentCycleText != null) {
				componentLabel = NLS.bind(Messages.WorkspaceComponentLabelProvider_0, componentLabel, new Object[] {subcomponentCycleText});
			}
			label.setText(componentLabel);
			label.setImage(JazzResources.getImageWithDefault(getResources(), ImagePool.BASELINE));
		}
	}
	
}
