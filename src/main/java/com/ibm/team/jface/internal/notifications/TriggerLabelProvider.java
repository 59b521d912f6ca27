/*
 * Supplies the text, colors and fonts a JFace viewer uses to draw notification triggers. Text
 * comes from the trigger's own label, disabled triggers are drawn in the system dark gray, and
 * contributed triggers get a bold dialog font. That font is allocated through a local resource
 * manager that is released when the provider is disposed.
 */
package com.ibm.team.jface.internal.notifications;

import com.ibm.team.foundation.rcp.core.notification.NotificationTrigger;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.ui.PlatformUI;

public class TriggerLabelProvider extends LabelProvider implements IColorProvider, IFontProvider {

	/**
	 * Local manager layered on the shared JFace registry, so the bold font it creates can be
	 * released by dispose.
	 */
	private ResourceManager resources = new LocalResourceManager(JFaceResources.getResources());

	public String getText(Object element) {
		if (element instanceof NotificationTrigger) {
			NotificationTrigger t = (NotificationTrigger) element;
			return t.toLabel();
		}
		return super.getText(element);
	}

	public void dispose() {
		resources.dispose();
		super.dispose();
	}

	public Color getBackground(Object element) {
		return null;
	}

	public Color getForeground(Object element) {
		// Unlike getText, this casts without a type check, so every element must be a
		// NotificationTrigger; returning null keeps the viewer's default color.
		NotificationTrigger trigger = (NotificationTrigger) element;
		if (!trigger.isEnabled()) {
			return PlatformUI.getWorkbench().getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY);
		} else {
			return null;
		}
	}

	public Font getFont(Object element) {
		NotificationTrigger trigger = (NotificationTrigger) element;
		if (trigger.isContributed()) {
			// Derives a bold variant of the current dialog font and allocates it through the local
			// manager.
			return (Font) resources.get(JFaceResources.getFontDescriptor(JFaceResources.DIALOG_FONT).withStyle(SWT.BOLD));
		} else {
			return null;
		}
	}

}
