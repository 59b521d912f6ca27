package com.ibm.team.filesystem.ide.ui.process.providers;

import com.ibm.team.internal.filesystem.ui.labelproviders.ComponentWrapperLabelProvider;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;

/**
 * Label provider for viewers whose elements may be plain strings as well as component wrappers. A
 * String element is shown as its own text with no image. Every other element, along with
 * listeners, disposal and label-property checks, goes to a ComponentWrapperLabelProvider that this
 * instance creates and owns.
 */
public class StringOrComponentWrapperLabelProvider implements ILabelProvider {

	ComponentWrapperLabelProvider real = new ComponentWrapperLabelProvider();

	public void addListener(ILabelProviderListener listener) {
		real.addListener(listener);
	}

	public void dispose() {
		real.dispose();
	}

	public boolean isLabelProperty(Object element, String property) {
		return real.isLabelProperty(element, property);
	}

	public void removeListener(ILabelProviderListener listener) {
		real.removeListener(listener);
	}

	public Image getImage(Object element) {
		if (element instanceof String)
			return null;
		return real.getImage(element);
	}

	public String getText(Object element) {
		if (element instanceof String)
			return (String) element;
		return real.getText(element);
	}

}
