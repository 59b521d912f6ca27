/*
 * Labels viewer elements for baselines that cannot be accessed, using a localized message bound to
 * the wrapped item's UUID as text and the shared baseline image.
 */
package com.ibm.team.internal.filesystem.ui.labelproviders;

import com.ibm.team.filesystem.ui.wrapper.InaccessibleBaselineWrapper;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.rcp.ui.internal.utils.BaseLabelProvider;

import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;

public class InaccessibleBaselineLabelProvider extends BaseLabelProvider {
	@Override
	public void updateLabel(ViewerLabel label, Object element) {
		if (element instanceof InaccessibleBaselineWrapper) {
			InaccessibleBaselineWrapper wrapper = ((InaccessibleBaselineWrapper) element);
			// NLS.bind fills the message pattern's first argument with the UUID string.
			String labelText = NLS.bind(Messages.BaselinePropertyTreeLabelProvider_INACCESSIBLE_BASELINE, wrapper.getWrappedItemHandle().getItemId().getUuidValue());
			label.setText(labelText);
		}
		// Runs for every element, so non-wrapper elements still get the baseline image while
		// keeping their existing text.
		label.setImage((Image) getResources().get(ImagePool.BASELINE));
	}
}
