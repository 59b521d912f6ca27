/*
 * Gives every element the same pending-patches folder image and fixed message text, whatever the
 * element is.
 */
package com.ibm.team.internal.filesystem.ui.labelproviders;

import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.rcp.ui.internal.utils.BaseLabelProvider;

import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.swt.graphics.Image;

public class PatchModelLabelProvider extends BaseLabelProvider {

	/**
	 * Looked up once when the provider is created and reused for each label.
	 */
	private Image theImage = (Image) getResources().get(ImagePool.PENDING_PATCHES_FOLDER);

	public void updateLabel(ViewerLabel label, Object element) {
		label.setImage(theImage);
		label.setText(Messages.PatchModelLabelProvider_0); 
	}

}
