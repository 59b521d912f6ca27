/*
 * An action that always stands for a menu separator. It has no id, no images and empty texts, is
 * always enabled and visible, and ignores listeners and run() because its state never changes.
 */
package com.ibm.team.repository.rcp.ui.internal.menus;

import com.ibm.team.repository.rcp.common.IChangeListener;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;

/**
 * A menu action that represents a separator
 */
public final class SeparatorExt implements IActionExt {

	private static SeparatorExt instance;
	
	/**
	 * Creates the shared instance on the first call and returns that same object afterwards.
	 */
	public static SeparatorExt getInstance() {
		if (instance == null) {
			instance = new SeparatorExt();
		}
		return instance;
	}
	
	public String getId() {
		// a separator does not need an id
		return null;
	}

	/**
	 * Nothing about a separator changes, so listeners are neither stored nor notified.
	 */
	public void addChangeListener(IChangeListener l) {
		// do nothing
	}

	public void removeChangeListener(IChangeListener l) {
		// do nothing
	}

	public ImageDescriptor getImage() {
		return null;
	}

	public ImageDescriptor getDisabledImage() {
		return null;
	}
	
	/**
	 * Returns empty strings rather than null for the texts.
	 */
	public String getTooltipText() {
		return ""; //$NON-NLS-1$
	}

	public ImageDescriptor getHoverImage() {
		return null;
	}

	public String getText() {
		return ""; //$NON-NLS-1$
	}

	public boolean isEnabled() {
		return true;
	}

	public boolean isVisible() {
		return true;
	}

	public IMenuExt getSubmenu() {
		return null;
	}

	public boolean getSelection() {
		return false;
	}
	
	public void run() {
		//no action
	}

	public int getStyle() {
		return SWT.SEPARATOR;
	}

}
