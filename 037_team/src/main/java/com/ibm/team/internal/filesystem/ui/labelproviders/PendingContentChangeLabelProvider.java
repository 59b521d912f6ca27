/*
 * Labels each pending Patch with its own description and a shared patch icon created once in the
 * constructor; an element that is not a Patch fails the cast.
 */
package com.ibm.team.internal.filesystem.ui.labelproviders;

import com.ibm.team.filesystem.rcp.core.patches.Patch;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.repository.rcp.ui.internal.utils.BaseLabelProvider;

import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.swt.graphics.Image;

public class PendingContentChangeLabelProvider extends BaseLabelProvider
{
    private Image image;
	public PendingContentChangeLabelProvider() {
	    super();
	    image = getResources().createImage(ImagePool.PATCH_ICON);
	}
	
	public void updateLabel(ViewerLabel label, Object element)
	{
	    Patch change = (Patch) element;
	    label.setImage(image);
	    label.setText(change.getDescription());
	}
}
