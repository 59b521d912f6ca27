/*
 * Labels the row that stands for further query results, giving it an info icon and a message bound
 * to the count 1024. Elements of any other type leave the label unchanged.
 */
package com.ibm.team.internal.filesystem.ui.labelproviders;

import com.ibm.team.filesystem.ui.wrapper.MoreQueryResultsWrapper;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.jface.labelProviders.BaseLabelProvider;

import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;

public class MoreQueryResultsWrapperLabelProvider extends BaseLabelProvider {
	
	private Image image;
	
	public MoreQueryResultsWrapperLabelProvider() {
		image = getImage(ImagePool.INFO_OBJ);
	}

	public void updateLabel(ViewerLabel label, Object element) {
		if (element instanceof MoreQueryResultsWrapper) {
			String message= NLS.bind(Messages.MoreQueryResultsWrapperLabelProvider_text, Integer.valueOf(1024));
			label.setText(message);
			label.setImage(image);
		}
	}

}
