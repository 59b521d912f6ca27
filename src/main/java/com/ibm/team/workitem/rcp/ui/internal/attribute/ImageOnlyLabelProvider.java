package com.ibm.team.workitem.rcp.ui.internal.attribute;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;

/**
 * Shows only the image of the label provider it wraps, for columns whose text is hidden. The
 * wrapped provider stays available for places that need the text, such as tooltips.
 */
public class ImageOnlyLabelProvider implements ILabelProvider {

	private final ILabelProvider fLabelProvider;

	public ImageOnlyLabelProvider(ILabelProvider labelProvider) {
		fLabelProvider = labelProvider;
	}

	public ILabelProvider getWrappedLabelProvider() {
		return fLabelProvider;
	}

	public org.eclipse.swt.graphics.Image getImage(Object element) {
		return fLabelProvider.getImage(element);
	}

	/**
	 * @return an empty text: the column shows the image alone
	 */
	public String getText(Object element) {
		return ""; //$NON-NLS-1$
	}

	public void addListener(ILabelProviderListener listener) {
		fLabelProvider.addListener(listener);
	}

	public void removeListener(ILabelProviderListener listener) {
		fLabelProvider.removeListener(listener);
	}

	public boolean isLabelProperty(Object element, String property) {
		return fLabelProvider.isLabelProperty(element, property);
	}

	public void dispose() {
		fLabelProvider.dispose();
	}
}
