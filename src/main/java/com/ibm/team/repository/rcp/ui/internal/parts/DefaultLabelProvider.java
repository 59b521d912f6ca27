package com.ibm.team.repository.rcp.ui.internal.parts;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * The label provider of last resort, for elements that no other label provider knows: a status
 * shows its message and the image of its severity, any other element its string form.
 */
public class DefaultLabelProvider extends LabelProvider {

	public String getText(Object element) {
		if (element instanceof IStatus) {
			return ((IStatus) element).getMessage();
		}
		return element == null ? "" : element.toString(); //$NON-NLS-1$
	}

	public Image getImage(Object element) {
		if (element instanceof IStatus) {
			switch (((IStatus) element).getSeverity()) {
			case IStatus.ERROR:
				return JFaceResources.getImage(Dialog.DLG_IMG_MESSAGE_ERROR);
			case IStatus.WARNING:
				return JFaceResources.getImage(Dialog.DLG_IMG_MESSAGE_WARNING);
			case IStatus.INFO:
				return JFaceResources.getImage(Dialog.DLG_IMG_MESSAGE_INFO);
			default:
				return null;
			}
		}
		return null;
	}
}
